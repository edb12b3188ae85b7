/*
 * Posted on the owner's handler once the back camera opens; opens the front camera with the
 * owner's front callbacks.
 */
package app.camera.device;

public final class OpenFrontCameraTask implements Runnable {
    public final DualCameraDevice owner;

    public OpenFrontCameraTask(DualCameraDevice owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        DualCameraDevice obj = owner;
        
        obj.frontDevice.openCamera(String.valueOf(obj.getFrontCameraId()), obj.frontDeviceCallback, obj.handler, obj.frontOpenCallback);
    }
}
