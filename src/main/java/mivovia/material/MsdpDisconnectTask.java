/*
 * Counterpart of the connect task, with the action chosen by kind. Kind 0 handles the swing
 * service going away for a SwingServiceConnection target; any other kind calls
 * CameraDisableController.onPause on the target. On disconnect the controller's disconnectService
 * runs first, then isServiceConnected is cleared and the flat state callback is removed if the
 * flat state service is present.
 */
package mivovia.material;

import com.huawei.camera2.controller.CameraDisableController;
import com.huawei.camera2.utils.Log;

/**
 * When swing service disconnected, remove msdp callback; otherwise runs the
 * camera disable controller pause action.
 */
public final class MsdpDisconnectTask implements Runnable
{
    public final int kind;
    public final Object target;

    public MsdpDisconnectTask(Object obj, int kind)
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
                SwingController.SwingServiceConnection swingServiceConnection = (SwingController.SwingServiceConnection) obj;
                Log.debug("P", "onSwingServiceDisconnected, remove msdp callback");
                SwingController controller = swingServiceConnection.controller;
                // Runs while isServiceConnected is still true, because the flag is cleared only on
                // the next line.
                SwingController.disconnectService(controller);
                controller.isServiceConnected = false;
                if (controller.msdpFlatStateService != null)
                {
                    controller.msdpFlatStateService.removeMsdpFlatStateCallback(controller.msdpFlatStateCallback);
                }
                return;
            default:
                CameraDisableController.onPause((CameraDisableController) obj);
                return;
        }
    }
}
