/*
 * Tracks device orientation through the rotation-vector sensor and reports three angles measured
 * against a reference orientation. The constructor checks once whether the sensor exists, and
 * registerSensor attaches the listener. resetSensor arms the listener so that it stores the next
 * event's rotation matrix as the reference. Each later event compares its own matrix with that
 * reference and publishes angles that the getters return. The listener callback writes the flags
 * and angle fields, and the getters read them without any locking.
 */
package com.huawei.camera2.mode.panorama.algo.front;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * Use rotate vector to get the 'rotate x,y,z' degree.
 *
 */

public class SensorProcessor {
    private static final String TAG = "OSGI_NCAM_" + SensorProcessor.class.getSimpleName();
    /**
     * Both arrays hold a 4x4 row-major rotation matrix as filled by
     * SensorManager.getRotationMatrixFromVector. mInitMatrix is the reference taken at the first
     * event after resetSensor, and mRotationMatrix holds the latest orientation.
     */
    private final float[] mRotationMatrix = new float[16];
    private final float[] mInitMatrix = new float[16];
    private SensorManager mSensorManager;
    private Sensor mRotationVectorSensor;
    private boolean mSensorHasRegister = false;
    /**
     * mSensorReset and mSensorInit form a two-step handshake: resetSensor sets reset to 1 and init
     * to 0, and the next event clears reset and sets init, after which angles are computed. Both
     * start at 0, so until resetSensor is called every event publishes zero angles.
     */
    private int mSensorReset;
    private int mSensorInit;
    private float mAngleRotateY = 0;
    private IPanoramaModeContext mContext;
    private float mAngleBetweenX2Y = 0;
    private float mAngleBetweenZ2Y = 0;
    private boolean mHasSensorGetMessage = false;

    private boolean mHasRotatSensor = false;

    /**
     * Sensor availability is probed once here; registerSensor relies on this result and hasSensor
     * returns it.
     */
    public SensorProcessor(IPanoramaModeContext mContext) {
        this.mContext = mContext;
        mHasRotatSensor =  getSensorValid();
    }

    /**
     * TO get sensor type is valid.
     *
     * @return boolean
     */
    private boolean getSensorValid() {
        List<Sensor> allSensors;
        boolean ret = false;
        // The SensorManager is looked up lazily from the plugin context; if that context is null
        // the manager stays null and the result is false.
        if (mSensorManager == null && mContext.getPluginContext() != null) {
            mSensorManager = (SensorManager) mContext.getPluginContext().getSystemService(Context.SENSOR_SERVICE);
        }
        allSensors = null;
        if (null != mSensorManager) {
            allSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        }

        if (allSensors != null) {
            int sizeValue = allSensors.size();
            for (int i = 0; i < sizeValue; i++) {
                // Stops at the first rotation-vector sensor found; an empty or missing list leaves
                // the result false.
                if (allSensors.get(i).getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    ret = true;
                    break;
                }
            }

        }
        Log.d(TAG, "getSensorValid ret == " + ret);
        return ret;
    }

    /**
     * Reset sensor after off.
     */
    public void resetSensor() {
        mSensorReset = 1;
        mSensorInit = 0;
    }

    /**
     * Sensor is register ok.
     *
     * @return boolean
     */
    public boolean hasRegistered() {
        return mSensorHasRegister;
    }

    /**
     * Regist rotate vector if valid.
     */
    public void registerSensor() {
        // A true flag means getSensorValid found a non-null SensorManager, so mSensorManager is
        // usable here; without the sensor this call does nothing and hasRegistered stays false.
        if (mHasRotatSensor) {
            if (mRotationVectorSensor == null) {
                mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
            // The last argument is the sampling period in microseconds, asking for events about
            // every 10 ms.
            mSensorManager.registerListener(myRotationListener, mRotationVectorSensor, 10000);
            mSensorHasRegister = true;
        }
    }

    /**
     * Unregist rotate vector listener.
     */
    public void unRegisterSensor() {
        // Clearing mHasSensorGetMessage keeps hasGetSensorMessage false until an event arrives
        // after the next registration; the reference matrix and the handshake flags are left as
        // they are.
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(myRotationListener);
        }
        mSensorHasRegister = false;
        mHasSensorGetMessage = false;
    }

    /**
     * Has sensor.
     *
     * @return boolean
     */
    public boolean hasSensor() {
        return mHasRotatSensor;
    }

    /**
     * Get rotate angle of y axis.
     *
     * @return rotate y value
     */
    public float getAngleRotateY() {
        return mAngleRotateY;
    }

    /**
     * Get angle between x2y.
     *
     * @return value
     */
    public float getAngleBetweenX2Y() {
        return mAngleBetweenX2Y;
    }


    /**
     * Get angle between z2y.
     *
     * @return value
     */
    public float getAngleBetweenZ2Y() {
        return mAngleBetweenZ2Y;
    }

    /**
     * Check sensor value is got or not.
     *
     * @return boolean
     */
    public boolean hasGetSensorMessage() {
        return mHasSensorGetMessage;
    }

    final SensorEventListener myRotationListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // Events are ignored unless registered, so callbacks arriving after unRegisterSensor leave
        // the published angles unchanged. The reset event, and any event before the first reset,
        // publish 0 for all three angles but still set mHasSensorGetMessage.
        public void onSensorChanged(SensorEvent event) {
            if (mSensorHasRegister) {
                double angle = 0;
                double angle2z = 0;
                double angle2x = 0;
                if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    // keep the first matrix after a reset as reference
                    if (mSensorReset == 1) {
                        mSensorReset = 0;
                        mSensorInit = 1;
                        SensorManager.getRotationMatrixFromVector(mInitMatrix, event.values);
                    } else if (mSensorInit == 1) {
                        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
                        double anglez1 = mRotationMatrix[2];
                        double anglex1 = mRotationMatrix[6];
                        double angley1 = mRotationMatrix[10];
                        // anglez2 and anglex2 are the dot products of the current matrix's third
                        // column with the reference's first and third columns.
                        double anglez2 = mInitMatrix[0] * anglez1 + mInitMatrix[4] * anglex1 + mInitMatrix[8] * angley1;
                        double anglex2 = mInitMatrix[2] * anglez1 + mInitMatrix[6] * anglex1 + mInitMatrix[10] * angley1;
                        double l_x2z = Math.sqrt(anglez2 * anglez2 + anglex2 * anglex2);
                        // angle is the direction of that projection in degrees, signed by anglez2.
                        // With no rotation the values are 0 and 1, giving 0; if the current third
                        // column equals the reference first column the result is 90, and if it
                        // equals its negation the result is -90. A projection of length 0.2 or
                        // less leaves angle at 0.
                        if (l_x2z > 0.2) {
                            angle = 180 * Math.acos(anglex2 / l_x2z) / Math.PI;
                            if (anglez2 < 0) {
                                angle = -angle;
                            }
                        }
                        double anglez3 = mRotationMatrix[0];
                        double anglex3 = mRotationMatrix[4];
                        double angley3 = mRotationMatrix[8];
                        // Dot product of the current first column with the reference second
                        // column, converted to degrees by acos; with no rotation these columns are
                        // perpendicular and the result is 90.
                        double angle3 = mInitMatrix[1] * anglez3 + mInitMatrix[5] * anglex3 + mInitMatrix[9] * angley3;
                        angle2z = 180 * Math.acos(angle3) / Math.PI;
                        double anglez4 = mRotationMatrix[2];
                        double anglex4 = mRotationMatrix[6];
                        double angley4 = mRotationMatrix[10];
                        // Same measure for the current third column, which also reads 90 when the
                        // orientation matches the reference.
                        double angle4 = mInitMatrix[1] * anglez4 + mInitMatrix[5] * anglex4 + mInitMatrix[9] * angley4;
                        angle2x = 180 * Math.acos(angle4) / Math.PI;
                    }
                }
                // All three angles are published together after each handled event.
                mAngleRotateY = (float) angle;
                mAngleBetweenX2Y = (float) angle2z;
                mAngleBetweenZ2Y = (float) angle2x;
                mHasSensorGetMessage = true;
            }
        }
    };
}
