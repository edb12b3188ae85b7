package com.huawei.camera2.function.melbelor;

/**
 * HorizonAngleUtil.
 */
final class HorizonAngleUtil {
    /**
     * Used to determine whether or not the current angle in horizontal or vertical aligned.
     *
     * @param angle the angle to be tested.
     * @return true if the angle is horizontal or vertical, else false.
     */
    public static boolean isLevelAngle(float angle) {
        // Java's % keeps the sign, so -89 % 90 is -89; using abs covers negative angles. Within
        // about 1 degree of any multiple of 90 counts as level.
        float angle90Remainder = angle % 90;
        return (Math.abs(angle90Remainder) < 1.00001d) || (Math.abs(angle90Remainder) > 88.99999d);
    }
}
