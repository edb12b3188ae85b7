/*
 * Runnable that dispatches on a numeric type. Type 0 expects a
 * CameraApi2Module.ModeSwitchCallbackImpl and posts a CameraApi2ModuleRunnable for its holder to
 * the main thread; every other type expects a FlipTipViewController and calls onBarrierTimeout on
 * it. A target of the wrong class for its type fails with a ClassCastException.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.utils.HandlerThreadUtil;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int type;

    public TaskRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ModeSwitchService.ModeSwitchCallback2 callback2 = (CameraApi2Module.ModeSwitchCallbackImpl) this.target;
                HandlerThreadUtil.runOnMainThread(new CameraApi2ModuleRunnable(((CameraApi2Module.ModeSwitchCallbackImpl) callback2).holder));
                return;
            default:
                FlipTipViewController.onBarrierTimeout((FlipTipViewController) this.target);
                return;
        }
    }
}
