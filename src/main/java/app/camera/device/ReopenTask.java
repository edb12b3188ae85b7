/*
 * Reopens the mono camera of the held DualCameraSession, reading its id, callbacks and handler
 * when run rather than when constructed.
 */
package app.camera.device;

public final class ReopenTask implements Runnable {
    public final OpenParamsHolder holder;

    public ReopenTask(OpenParamsHolder openParamsHolder) {
        this.holder = openParamsHolder;
    }

    @Override
    public final void run() {
        DualCameraSession dualCameraSession = this.holder.session;
        dualCameraSession.monoSession.openCamera(dualCameraSession.cameraId, dualCameraSession.monoDeviceCallback, dualCameraSession.handler, dualCameraSession.monoOpenCallback);
    }
}
