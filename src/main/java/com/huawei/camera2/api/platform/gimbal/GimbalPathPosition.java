package com.huawei.camera2.api.platform.gimbal;

/**
 * GimbalPathPosition is the util object used in PATH motion story of the Gimbal location.
 */
public class GimbalPathPosition {

    /**
     * Nothing here checks these values; they are stored exactly as given.
     */
    private double offset;
    private double duration;
    private GimbalAngle angles;
    private int rotationMode;

    /**
     * Creates a path position.
     *
     * @param offset offset of the specific camera.
     * @param duration duration of required gimbal rotation.
     * @param angles rotation of required position.
     * @param rotationMode rotation mode of required position.
     */
    public GimbalPathPosition(double offset, double duration, GimbalAngle angles, int rotationMode) {
        this.offset = offset;
        this.duration = duration;
        // The GimbalAngle is held by reference, not copied, so its clamping is the only range
        // limit on a path point.
        this.angles = angles;
        this.rotationMode = rotationMode;
    }

    public GimbalAngle getAngles() {
        return angles;
    }

    public double getDuration() {
        return duration;
    }

    public double getOffset() {
        return offset;
    }

    public int getRotationMode() {
        return rotationMode;
    }

    /**
     * Setters allow any field to change after construction, including setting angles to null.
     */
    public void setAngles(GimbalAngle angles) {
        this.angles = angles;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setRotationMode(int rotationMode) {
        this.rotationMode = rotationMode;
    }

}
