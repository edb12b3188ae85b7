/*
 * Turns accelerometer readings into a rotation angle from 0 to 359 degrees and reports each change
 * to a subclass through onOrientationChanged. The constructor looks up the default accelerometer
 * and creates the inner listener only if one exists. enable registers that listener with the
 * SensorManager at the chosen rate and disable unregisters it; the mEnabled flag makes repeated
 * calls do nothing. The inner listener stores the last computed angle and reports only changes. A
 * reading taken while the device lies nearly flat becomes ORIENTATION_UNKNOWN, which is stored but
 * never reported.
 */
package com.huawei.camera.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.camera.util.Log;

/**
 * Orientation Event Listener
 */
public abstract class OrientationEventListener {
    private static final String TAG = "OrientationEventListener";
    private static final int ORIENTATION_UNKNOWN = -1;

    /**
     * Last angle the sensor callback computed, or ORIENTATION_UNKNOWN; used only to suppress
     * repeated reports of the same value.
     */
    private int mOrientation = -1;
    private Sensor mSensor;
    private SensorEventListener mSensorEventListener;
    private int mRate;
    private SensorManager mSensorManager;
    /**
     * Prevents registering or unregistering the same listener twice.
     */
    private boolean mEnabled = false;

    /**
     * Orientation Event Listener.
     *
     * @param context The Context.
     * @param rate One of {@link SensorManager#SENSOR_DELAY_NORMAL},
     *            {@link SensorManager#SENSOR_DELAY_UI},
     *            {@link SensorManager#SENSOR_DELAY_GAME},
     *            {@link SensorManager#SENSOR_DELAY_FASTEST}
     */
    public OrientationEventListener(Context context, int rate) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mRate = rate;
        // Without an accelerometer mSensorEventListener stays null, and enable and disable return
        // early so the null listener is never passed to the SensorManager.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mSensor != null) {
            mSensorEventListener = new SensorEventListenerImpl();
        }
    }

    /**
     * Orientation Event Listener.
     *
     * @param context The Context.
     */
    public OrientationEventListener(Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    class SensorEventListenerImpl implements SensorEventListener {
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[0];
            float Y = -values[1];
            float Z = -values[2];
            // Squared length of the X/Y component, with no square root because it is only compared
            // against Z*Z.
            float magnitude = X * X + Y * Y;
            // don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= Z * Z) {
                float oneEightyOverPi = 57.29577957855f;
                // atan2 gives -180..180 degrees. Upright example: values[1]=9.8 gives Y=-9.8,
                // atan2(9.8, 0)=90°, so orientation = 90-90 = 0.
                float angle = (float) Math.atan2(-Y, X) * oneEightyOverPi;
                // 90 minus an angle in -180..180 lies in -90..270; the loops below wrap it into
                // 0..359, e.g. angle 135 gives -45, which becomes 315.
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            } else if ((Z * Z - magnitude * 4) > 25) {
                onOrientationInvalid();
            }
            // Storing ORIENTATION_UNKNOWN here means that returning from flat to the same angle as
            // before is reported again.
            if (orientation != mOrientation) {
                mOrientation = orientation;
                if (mOrientation != ORIENTATION_UNKNOWN) {
                    OrientationEventListener.this.onOrientationChanged(orientation);
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Enables the OrientationListener so it will continuously notify
     * the changes of orientation.
     */
    public void enable() {
        if (mSensor == null) {
            Log.w(TAG, "Cannot detect sensors. Not enabled");
            return;
        }
        if (!mEnabled) {
            mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
            mEnabled = true;
        }
    }

    /**
     * Disables the OrientationListener.
     */
    public void disable() {
        if (mSensor == null) {
            Log.w(TAG, "Cannot detect sensors. Invalid disable");
            return;
        }
        if (mEnabled) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mEnabled = false;
        }
    }

    /**
     * No-op hook; it is called on every clearly flat reading, not only when the state changes.
     */
    protected void onOrientationInvalid() {
    }

    /**
     * Receives only values in 0..359, and only when the value differs from the previous reading.
     */
    public abstract void onOrientationChanged(int orientation);
}
