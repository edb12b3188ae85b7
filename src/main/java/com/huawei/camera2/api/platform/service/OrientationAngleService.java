package com.huawei.camera2.api.platform.service;

/**
 * Orientation angle change service.
 */


public interface OrientationAngleService {

    /**
     * Add a callback which gets called when orientation angle changed.
     * @param callback The callback {@link OrientationAngleCallback}.
     */
    void addOrientationAngleCallback(OrientationAngleCallback callback);

    /**
     * Remove a callback which gets called when orientation angle changed.
     * @param callback The callback {@link OrientationAngleCallback}.
     */
    void removeOrientationAngleCallback(OrientationAngleCallback callback);

    /**
     * OrientationAngle callback for components.
     */
    abstract class OrientationAngleCallback {
        /**
         * Called when orientation angle changed.<br>
         * angle:[0,45] portrait <br>
         * angle:[46,135] landscape <br>
         * angle:[136,225] reverse portrait <br>
         * angle:[226,315] reverse landscape <br>
         * angle:[316,360] portrait <br>
         * @param angle The angle after change
         */
        public abstract void onOrientationAngleChanged(int angle);

        /**
         * Called when accelerometer sensor data changed.<br>
         * @param x The x-axis of Accelerometer sensor changed
         * @param y The y-axis of Accelerometer sensor changed
         * @param z The z-axis of Accelerometer sensor changed
         */
        public abstract void onSensorDataChanged(float x, float y, float z);
    }
}
