package com.huawei.camera.controller.hm;

import android.view.SurfaceView;

import app.ixdezo.CloseUpPreviewFunction;
import app.mode3.ModePluginWrap;
import app.ui.container.TipScreenArea;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.impl.cameraservice.surface.NormalSurfaceProcessController;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.camera2.utils.Log;

/**
 * A task posted to the UI thread that runs one action on a target with one argument; the action
 * code picks the action and fixes the types of target and argument.
 */
public final class UiEventActionRunnable implements Runnable {
    private static final String TAG = "UiEventActionRunnable";

    private final int action;
    private final Object target;
    private final Object argument;

    /**
     * Creates the task.
     *
     * @param action the action code
     * @param target the object that the action works on
     * @param argument the argument of the action
     */
    public UiEventActionRunnable(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // The action codes are sparse (3, 7, 10, 11). Any other code only logs a warning, so a new
        // action needs its own case here.
        switch (action) {
            case 3:
                // The casts are unchecked. A target or argument of the wrong class for the code
                // throws ClassCastException on the UI thread.
                CloseUpPreviewFunction.refreshSurfaceView((CloseUpPreviewFunction) target, (SurfaceView) argument);
                break;
            case 7:
                NormalSurfaceProcessController.updateCreateSurfaceCallback((NormalSurfaceProcessController) target,
                        (CameraService.CreateSurfaceCallback) argument);
                break;
            case 10:
                TipScreenArea.moveModesIconRight((TipScreenArea) target,
                        (GlobalChangeEvent.FullScreenNarrowEvent) argument);
                break;
            case 11:
                CurveBarLayout.refreshForMode((CurveBarLayout) target, (ModePluginWrap) argument);
                break;
            default:
                Log.warn(TAG, "unknown action " + action);
                break;
        }
    }
}
