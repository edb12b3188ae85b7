/*
 * Defers one of two calls until run, chosen by kind: a mode-switch notice to CollaborationActivity
 * with two strings, or showing the abnormal SD card dialog with a Runnable and a UI service.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.abnormalsdcarddetect.AbnormalSdCardFunction;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;

    public RunnableDispatcher(int kind, Object target, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        Object target = this.target;
        // Kind 0 selects the mode-switch call and any other value shows the dialog; target and
        // arguments must match that call's types or the casts fail.
        switch (kind) {
            case 0: CollaborationActivity.onModeSwitchBegin((CollaborationActivity) target, (String) firstArg, (String) secondArg); break;
            default: AbnormalSdCardFunction.showAbnormalSdCardDialog((AbnormalSdCardFunction) target, (Runnable) firstArg, (UiServiceInterface) secondArg); break;
        }
    }
}
