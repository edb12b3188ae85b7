/*
 * Receives the outcome of an eye gaze awareness registration and records it on the owning
 * SwingController. The controller is told that registration has finished whatever the outcome, and
 * its eyeGazeRegistered flag is set only when the result code is 3.
 */
package mivovia.material;

import com.huawei.camera2.utils.Log;
import com.huawei.hiai.awareness.service.IRequestCallBack;
import com.huawei.hiai.awareness.service.RequestResult;

/**
 * Eye gazing register call back.
 */
final class EyeGazeRegisterCallback extends IRequestCallBack.a
{
    final SwingController owner;

    EyeGazeRegisterCallback(SwingController controller)
    {
        this.owner = controller;
    }

    @Override
    public final void onRequestResult(RequestResult requestResult)
    {
        SwingController controller = this.owner;
        // Called before any check, so the controller hears that registration finished even for a
        // null or failing result.
        controller.onEyeGazeRegisterFinished();
        if (requestResult == null)
        {
            Log.error("P", "registerAwarenessListener: eye gaze requestResult is null");
        }
        else
        {
            int awarenessResultCode = requestResult.a();
            if (awarenessResultCode != 3)
            {
                Log.error("P", "eye gaze register fail");
            }
            else
            {
                controller.eyeGazeRegistered = true;
                Log.debug("P", "eye gaze register success");
            }
        }
    }
}
