/*
 * Turns raw three-axis sensor readings into a device rotation snapped to 0, 90, 180 or 270
 * degrees, and pushes each change to registered listeners. The constructor looks up the sensor
 * service and the default sensor of type 1. enable and disable register and unregister the inner
 * listener. Its onSensorChanged filters each reading in three stages before notifying: a flatness
 * check, a jump debounce, then a 75-degree hysteresis. lastOrientation and reportedOrientation are
 * shared between the controller and the inner listener, and -1 in either means no value yet.
 */
package com.huawei.qcamera.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;

import java.util.ArrayList;
import java.util.Iterator;

public final class OrientationController {
    private SensorEventListener sensorListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    private int sensorDelay;
    private boolean enabled = false;
    /**
     * Last accepted raw angle in 0..359, or -1 before any reading is accepted; the jump filter
     * measures new readings against it.
     */
    private int lastOrientation = -1;
    /**
     * Last snapped angle sent to listeners, or -1 before the first notification, which makes the
     * first accepted reading always reportable.
     */
    private int reportedOrientation = -1;
    private ArrayList listeners = new ArrayList(10);

    public OrientationController(@NonNull Context context, int sensorDelay) {
        Object service = context.getSystemService("sensor");
        if (service instanceof SensorManager) {
            this.sensorManager = (SensorManager) service;
        } else {
            // Without a SensorManager, sensor and sensorListener stay null, so enable and disable
            // only log a warning.
            return;
        }
        this.sensorDelay = sensorDelay;
        this.sensor = this.sensorManager.getDefaultSensor(1);
        if (this.sensor != null) {
            this.sensorListener = new OrientationSensorListener();
        }
    }

    public final void addListener(OrientationChangedLisenter listener) {
        // Duplicates are ignored, so a listener added twice is still called once per change.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    static void notifyOrientationChanged(OrientationController orientationController, int orientation) {
        Iterator it = orientationController.listeners.iterator();
        while (it.hasNext()) {
            ((OrientationChangedLisenter) it.next()).onOrientationChanged(orientation);
        }
    }

    public final void release() {
        // With sensorManager null, enable no longer registers, and disable no longer unregisters,
        // because both check it.
        this.sensorManager = null;
        this.listeners.clear();
    }

    public final void disable() {
        if (this.sensor == null) {
            Log.warn("OrientationEventListener", "Cannot detect sensors. Invalid disable");
        } else if (this.enabled && this.sensorManager != null) {
            Log.debug("OrientationEventListener", "OrientationEventListener disabled");
            this.sensorManager.unregisterListener(this.sensorListener);
            this.enabled = false;
        }
    }

    public final void enable() {
        if (this.sensor == null) {
            Log.warn("OrientationEventListener", "Cannot detect sensors. Not enabled");
        } else if (!this.enabled && this.sensorManager != null) {
            Log.debug("OrientationEventListener", "OrientationEventListener enabled");
            this.sensorManager.registerListener(this.sensorListener, this.sensor, this.sensorDelay);
            this.enabled = true;
        }
    }

    private final class OrientationSensorListener implements SensorEventListener {
        /**
         * Counts consecutive rejected large jumps; a flat reading or an accepted reading resets it
         * to 0.
         */
        private int pendingCount = 0;

        OrientationSensorListener() {
        }

        @Override
        public final void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = -values[0];
            float y = -values[1];
            float z = -values[2];
            int orientation;
            // Only trust the reading when the device is not lying too flat.
            if ((y * y + x * x) * 4.0F >= z * z) {
                // 57.29578 converts radians to degrees. Raw values [0, 9.8, 0] give atan2(9.8, 0)
                // = 90 degrees, so the orientation is 0. Raw values [9.8, 0, 0] give 180 degrees,
                // so -90, which the loops below normalise to 270.
                orientation = 90 - Math.round((float) Math.atan2(-y, x) * 57.29578F);
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            } else {
                orientation = -1;
            }
            if (orientation == -1) {
                this.pendingCount = 0;
                return;
            }
            OrientationController controller = OrientationController.this;
            // An unchanged angle skips all filtering and leaves pendingCount as it is.
            if (controller.lastOrientation != orientation) {
                boolean accepted;
                // Large jumps are ignored until they have been seen several times in a row.
                if (this.pendingCount < 10) {
                    // Distance is taken the short way round the circle, so 350 against 10 gives 20
                    // and is accepted. After 10 consecutive rejections, the next differing reading
                    // is accepted whatever its distance. With lastOrientation still -1, a first
                    // reading of 270 gives a distance of 89 and is held back.
                    int diff = Math.abs(orientation - controller.lastOrientation);
                    if ((diff > 180 ? 360 - diff : diff) > 45) {
                        this.pendingCount++;
                        accepted = false;
                    } else {
                        accepted = true;
                    }
                } else {
                    accepted = true;
                }
                if (accepted) {
                    this.pendingCount = 0;
                    controller.lastOrientation = orientation;
                    boolean shouldUpdate = controller.reportedOrientation == -1;
                    if (!shouldUpdate) {
                        int distance = Math.abs(controller.lastOrientation - controller.reportedOrientation);
                        // A new report needs the accepted angle to be at least 75 degrees from the
                        // reported one: with 0 reported, an angle of 60 stays put and an angle of
                        // 80 goes on.
                        shouldUpdate = MathUtil.min(distance, 360 - distance) >= 75;
                    }
                    if (!shouldUpdate) {
                        return;
                    }
                    // Rounds to the nearest multiple of 90 and wraps 360 to 0: 80 gives 125/90*90
                    // = 90, and 320 gives 360 % 360 = 0.
                    int rounded = (controller.lastOrientation + 45) / 90 * 90 % 360;
                    if (rounded == controller.reportedOrientation) {
                        return;
                    }
                    controller.reportedOrientation = rounded;
                    OrientationController.notifyOrientationChanged(controller, controller.reportedOrientation);
                }
            }
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    public interface OrientationChangedLisenter {
        void onOrientationChanged(int orientation);
    }
}
