package com.huawei.camera.controller;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.function.pro.ProFunctionExtension;
import com.huawei.camera2.impl.cameraservice.surface.ServiceHostSurfaceProcessController;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

/**
 * A posted task that runs one view or surface action on a target with one argument; the action
 * code picks the action and fixes the types of target and argument.
 */
public final class ViewDispatchRunnable2 implements Runnable {
    private static final String TAG = "ViewDispatchRunnable2";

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
    public ViewDispatchRunnable2(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Target and argument must match the types each case casts to. A mismatch throws
        // ClassCastException when the task runs, not when it is posted.
        switch (action) {
            case 0:
                CameraActivityController.refreshSurfaceOnResume((CameraActivityController) target,
                        (PreviewController) argument);
                break;
            // The orientation is read from the argument's bus when the task runs, so it reflects
            // the state at run time rather than at posting.
            case 2:
                ((EffectRotateOptionImageScrollBarAdapter) target).onOrientationChanged(
                        RotationUtil.getStickerOrientationEvent(((FunctionEnvironmentInterface) argument).getBus()));
                break;
            case 3:
                ProFunctionExtension.onCharacteristicsReady((ProFunctionExtension) target,
                        (SilentCameraCharacteristics) argument);
                break;
            case 4:
                ServiceHostSurfaceProcessController.updateCreateSurfaceCallback(
                        (ServiceHostSurfaceProcessController) target, (CameraService.CreateSurfaceCallback) argument);
                break;
            // Code 1 and any unknown code only log a warning; target and argument are left
            // untouched.
            default:
                Log.warn(TAG, "unknown action " + action);
                break;
        }
    }
}
