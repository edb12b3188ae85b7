/*
 * Tears down the camera a dual-camera switch moves away from, looked up in the owner's
 * cameraDevices by switchState.fromId. It destroys that camera's session, opens releaseGate so the
 * new session's onConfigured stops waiting, then closes the camera, reports the close to the
 * switch state and opens switchCondition.
 */
package app.camera.device;

import com.huawei.camera2.impl.cameraservice.utils.Log;

public final class CloseOldCameraTask implements Runnable {
    public final DualCameraDevice owner;

    public CloseOldCameraTask(DualCameraDevice obj) {
        this.owner = obj;
    }

    @Override
    public final void run() {
        DualCameraDevice obj = this.owner;
        CaptureSessionImpl oldCamera = (CaptureSessionImpl) obj.cameraDevices.get(obj.switchState.fromId);
        // A missing camera still opens the gate and marks the close as done, though
        // switchCondition is left as it is.
        if (oldCamera == null) {
            Log.error("r", "dualphy-oldCamera is null");
            obj.releaseGate.open();
            obj.switchState.onOldCameraClosed();
        } else {
            String id = oldCamera.getId();
            Log.debug("r", "workHandler.post " + obj.switchState.fromId + "/" + id + ":" + oldCamera);
            Log abortLog = Log.begin("r", null, "dualphy-abortCaptures-" + id);
            oldCamera.destroyCaptureSession();
            abortLog.end();
            obj.releaseGate.open();
            Log closeLog = Log.begin("r", null, "dualphy-closeCamera-" + id);
            oldCamera.close();
            obj.eventHub.onEvent("afterCloseCamera", null);
            obj.switchState.onOldCameraClosed();
            obj.switchCondition.open();
            closeLog.end();
        }
    }
}
