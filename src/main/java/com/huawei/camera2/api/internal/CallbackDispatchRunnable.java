/*
 * Packs a receiver, one argument and an integer code into a Runnable so that a call can be posted
 * now and run later. When run executes, it casts both objects to the types the code selects and
 * either forwards them to a static helper or logs the code of a processed item. The constructor
 * checks nothing, so a wrong pairing of code and objects shows up only as a ClassCastException
 * inside run.
 */
package com.huawei.camera2.api.internal;

import app.camera.focus.SuperMacroController;

import android.content.Context;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.secure.android.common.util.LogsUtil;


import app.shortcut.MediaProviderBinder;

import unnamed.PriorityItem;
import unnamed.WatermarkResourceUtils;

/* Runs the action selected by type on the receiver with the given argument. */
public final class CallbackDispatchRunnable implements Runnable {
    public final Object receiver;
    public final Object argument;
    /**
     * Picks the branch in run; it is final, so one instance always makes the same call each time
     * it runs.
     */
    public final int type;

    public CallbackDispatchRunnable(int type, Object receiver, Object argument) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any type other than 3, 5, 6 or 7 falls to the default branch, which expects a ProgressCallback
        // and a PriorityItem.
        switch (this.type) {
            case 3:
                SuperMacroController.showToast2((SuperMacroController) this.receiver, (String) this.argument);
                break;
            case 5:
                BaseInnerDrawable.invokeHideVoiceMiniDrawable((BaseInnerDrawable) this.receiver, (Runnable) this.argument);
                break;
            case 6:
                UiServiceImpl.registerUiTypeCallback((UiServiceImpl) this.receiver, (OnUiTypeChangedCallback) this.argument);
                break;
            case 7:
                MediaProviderBinder.bindProvider((MediaProviderBinder) this.receiver, (Context) this.argument);
                break;
            default: {
                WatermarkResourceUtils.ProgressCallback progressCallback = (WatermarkResourceUtils.ProgressCallback) this.receiver;
                PriorityItem priorityItem = (PriorityItem) this.argument;
                String tag = WatermarkResourceUtils.logTag;
                // The argument must be non-null here, because its code is read before anything is
                // logged.
                String code = priorityItem.code;
                LogsUtil.d("WM_WmManager", "onPackageProcessed:" + code);
                break;
            }
        }
    }
}
