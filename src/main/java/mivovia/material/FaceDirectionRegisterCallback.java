/*
 * Receives the outcome of a face direction awareness registration and records it on the owning
 * SwingController. The controller is told that registration has finished whatever the outcome, and
 * its faceDirectionRegistered flag is set only when the result code is 3.
 */
package mivovia.material;

import com.huawei.camera2.utils.Log;
import com.huawei.hiai.awareness.service.IRequestCallBack;
import com.huawei.hiai.awareness.service.RequestResult;

/**
 * Face direction register call back.
 */
final class FaceDirectionRegisterCallback extends IRequestCallBack.a
{
    final SwingController owner;

    FaceDirectionRegisterCallback(SwingController controller)
    {
        this.owner = controller;
    }

    @Override
    public final void onRequestResult(RequestResult requestResult)
    {
        SwingController controller = this.owner;
        // Called before any check, so the controller hears that registration finished even for a
        // null or failing result.
        controller.onFaceDirectionRegisterFinished();
        if (requestResult == null)
        {
            Log.error("P", "registerAwarenessListener: face direction requestResult is null");
        }
        else
        {
            int awarenessResultCode = requestResult.a();
            if (awarenessResultCode != 3)
            {
                Log.error("P", "face direction register fail");
            }
            else
            {
                controller.faceDirectionRegistered = true;
                Log.debug("P", "face direction register success");
            }
        }
    }
}
