package com.huawei.camera2.api.platform.gimbal;

/**
 * Using the Euler Angle to describe the Gimbal rotate angle.
 */
public class GimbalAngle {
    /**
     * Ranges are not symmetric: roll spans -40 to 170 and yaw spans -70 to 105, so pitch's plus or
     * minus 30 cannot be reused for the other axes.
     */
    private static final double MAX_PITCH = 30; // degrees
    private static final double MIN_PITCH = -30; // degrees

    private static final double MAX_ROLL = 170; // degrees
    private static final double MIN_ROLL = -40; // degrees

    private static final double MAX_YAW = 105; // degrees
    private static final double MIN_YAW = -70; // degrees

    private double pitch;
    private double roll;
    private double yaw;

    /**
     * All parameters are in the unit of degrees.
     *
     * @param pitch Range is: -30 to +30, e.g. the value will be truncated to -30
     * if you give a value equals -50, so do yaw and roll.
     * @param roll roll
     * @param yaw yaw
     */
    public GimbalAngle(double pitch, double roll, double yaw) {
        // Out-of-range input is clamped, never rejected, e.g. pitch 50 becomes 30 and roll -90
        // becomes -40. NaN fails both comparisons and is stored unchanged.
        if (pitch < MIN_PITCH) {
            pitch = MIN_PITCH;
        } else if (pitch > MAX_PITCH) {
            pitch = MAX_PITCH;
        }
        this.pitch = pitch;
        if (roll < MIN_ROLL) {
            roll = MIN_ROLL;
        } else if (roll > MAX_ROLL) {
            roll = MAX_ROLL;
        }
        this.roll = roll;
        if (yaw < MIN_YAW) {
            yaw = MIN_YAW;
        } else if (yaw > MAX_YAW) {
            yaw = MAX_YAW;
        }
        this.yaw = yaw;
    }

    public double getPitch() {
        return pitch;
    }

    public double getRoll() {
        return roll;
    }

    public double getYaw() {
        return yaw;
    }
}
