/*
 * Picks one of six handlers by the action code and calls it with the target and argument cast to
 * the types that handler takes; codes 0, 1, 3, 4, 5 and 9 each map to one handler, and any other
 * code only logs a warning. Most handlers are static methods of the target's class, but code 3
 * goes through the local switchMode, which finds the mode switch service through the environment's
 * platform service.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.graphics.Bitmap;

import app.ui.container.TipScreenArea;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.beauty.BeautyPortraitFunction;
import com.huawei.camera2.function.pictureinpicture.PictureInPictureView;
import com.huawei.camera2.utils.Log;

/**
 * A posted task that runs one action on a target with one argument; the action code picks the
 * action and fixes the types of target and argument.
 */
public final class DispatchRunnable2 implements Runnable {
    private static final String TAG = "DispatchRunnable2";

    private final int action;
    /**
     * The casts in run fix the real types, so a target or argument of another type throws
     * ClassCastException only when the task runs, not when it is built.
     */
    private final Object target;
    private final Object argument;

    /**
     * Creates the task.
     *
     * @param action the action code
     * @param target the object that the action works on
     * @param argument the argument of the action
     */
    public DispatchRunnable2(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Codes 2, 6, 7 and 8, and any other value, fall to the default branch and do nothing but
        // log.
        switch (action) {
            case 0:
                CameraActivityController.preStartGallery((CameraActivityController) target, (Activity) argument);
                break;
            case 1:
                com.huawei.camera2.function.pro.ProFunctionExtension.updateExposureView(
                        (com.huawei.camera2.function.pro.ProFunctionExtension) target, (String) argument);
                break;
            case 3:
                switchMode((FunctionEnvironmentInterface) target, (String) argument);
                break;
            case 4:
                BeautyPortraitFunction.updateOrientation((BeautyPortraitFunction) target,
                        (FunctionEnvironmentInterface) argument);
                break;
            case 5:
                PictureInPictureView.updatePipBitmap((PictureInPictureView) target, (Bitmap) argument);
                break;
            case 9:
                TipScreenArea.moveModesIconLeft((TipScreenArea) target,
                        (GlobalChangeEvent.FullScreenNarrowEvent) argument);
                break;
            default:
                Log.warn(TAG, "unknown action " + action);
                break;
        }
    }

    /**
     * The switch is skipped with a warning when either lookup gives null: a null platform service
     * or a missing ModeSwitchService both end at the log line, so the current mode stays as it
     * was.
     */
    private static void switchMode(FunctionEnvironmentInterface env, String modeName) {
        PlatformService platformService = env.getPlatformService();
        ModeSwitchService modeSwitchService =
                platformService == null ? null : platformService.getService(ModeSwitchService.class);
        if (modeSwitchService == null) {
            Log.warn(TAG, "no mode switch service, cannot switch to " + modeName);
            return;
        }
        modeSwitchService.setCurrentMode(modeName);
    }
}
