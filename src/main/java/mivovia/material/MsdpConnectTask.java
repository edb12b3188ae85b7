/*
 * Runnable whose action is chosen by kind. Kind 0 treats the target as a SwingServiceConnection
 * and handles the swing service coming up; any other kind treats it as a CameraDisableController
 * and finishes its activity. On connection the controller is marked connected, eye gaze
 * registration starts only if callbacks are already waiting, and the flat state callback is added
 * when the flat state service exists.
 */
package mivovia.material;

import com.huawei.camera2.controller.CameraDisableController;
import com.huawei.camera2.utils.Log;

/**
 * When swing service connected, add msdp callback; otherwise runs the
 * camera disable controller finish action.
 */
public final class MsdpConnectTask implements Runnable
{
    public final int kind;
    public final Object target;

    public MsdpConnectTask(Object obj, int kind)
    {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run()
    {
        int i = this.kind;
        Object obj = this.target;
        switch (i)
        {
            case 0:
                // A target whose type does not match its kind throws ClassCastException here.
                SwingController.SwingServiceConnection swingServiceConnection = (SwingController.SwingServiceConnection) obj;
                Log.debug("P", "onSwingServiceConnected, add msdp callbacks");
                SwingController controller = swingServiceConnection.controller;
                controller.isServiceConnected = true;
                if (!controller.eyeGazeCallbacks.isEmpty())
                {
                    SwingController.registerEyeGaze(controller);
                }
                if (controller.msdpFlatStateService != null)
                {
                    controller.msdpFlatStateService.addMsdpFlatStateCallback(controller.msdpFlatStateCallback);
                }
                return;
            default:
                CameraDisableController.finishActivity((CameraDisableController) obj);
                return;
        }
    }
}
