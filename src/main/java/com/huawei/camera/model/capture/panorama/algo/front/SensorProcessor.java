/*
 * Tracks how far the device has turned from a reference pose, using the rotation vector sensor.
 * The constructor checks once for such a sensor, and registerSensor attaches the listener only if
 * one exists. resetSensor arms a flag so the next event stores the reference matrix. Each later
 * event compares the current matrix with it and stores three angles in degrees for the getters.
 * Until a reset has been taken, events still arrive but store 0 for all three angles.
 */
package com.huawei.camera.model.capture.panorama.algo.front;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.camera.util.AppUtil;

import java.util.List;

/**
 * Class to describe sensor messages gotten when panorama preview.
 */
public class SensorProcessor {

    private SensorManager mSensorManager;
    private Sensor mRotationVectorSensor;
    /**
     * With 16 entries getRotationMatrixFromVector fills a row-major 4x4 matrix indexed
     * row*4+column; columns 0, 1 and 2 are the device X, Y and Z axes in world coordinates.
     */
    private final float[] mRotationMatrix = new float[16];
    private final float[] mInitMatrix = new float[16];
    /**
     * Used as 0/1 flags with mSensorReset: reset 1 means take the reference on the next event,
     * init 1 means a reference exists and angles can be computed.
     */
    private int mSensorInit;
    private int mSensorReset;
    private boolean mSensorHasRegister = false;
    private float mAngleRotateY = 0.0f;
    private float mAngleBetweenX2Y = 0.0f;
    private float mAngleBetweenZ2Y = 0.0f;
    private boolean mHasSensorGetMessage = false;

    final SensorEventListener myRotationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events that arrive after unRegisterSensor cleared this flag are ignored.
            if (mSensorHasRegister) {
                double thetaFinal = 0.0;
                double alpha = 0.0;
                double beta = 0.0;
                if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    if (mSensorReset == 1) {
                        mSensorReset = 0;
                        mSensorInit = 1;
                        // This event only records the reference; the angle fields below are set to
                        // 0 for it.
                        SensorManager.getRotationMatrixFromVector(mInitMatrix, event.values);
                    } else if (mSensorInit == 1) {

                        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
                        double vecX = mRotationMatrix[2] * 1;
                        double vecY = mRotationMatrix[6] * 1;
                        double vecZ = mRotationMatrix[10] * 1;
                        // x and y project the current Z axis onto the reference X and Z axes.
                        // Example: an unchanged pose gives x 0, y 1 and 0 degrees; current Z along
                        // reference X gives x 1, y 0 and 90 degrees, and along minus X gives minus
                        // 90.
                        double x = mInitMatrix[0] * vecX + mInitMatrix[4] * vecY + mInitMatrix[8] * vecZ;
                        double y = mInitMatrix[2] * vecX + mInitMatrix[6] * vecY + mInitMatrix[10] * vecZ;
                        double thetaTemp = Math.sqrt(x * x + y * y);
                        // When the current Z axis lies close to the reference Y axis the projected
                        // length falls to 0.2 or below, the heading would be unstable, and the
                        // angle stays 0.
                        if (thetaTemp > 0.2) {
                            thetaFinal = (Math.acos(y / thetaTemp)) * 180 / Math.PI;
                            if (x < 0.0) {
                                thetaFinal = -thetaFinal;
                            }
                        }
                        vecX = mRotationMatrix[0] * 1;
                        vecY = mRotationMatrix[4] * 1;
                        vecZ = mRotationMatrix[8] * 1;
                        // Angle between the current X axis and the reference Y axis (column 1,
                        // indices 1, 5, 9); in an unchanged pose the dot product is 0, so alpha is
                        // 90.
                        alpha = (Math.acos(mInitMatrix[1] * vecX + mInitMatrix[5] * vecY
                                + mInitMatrix[9] * vecZ))
                                * 180 / Math.PI;
                        vecX = mRotationMatrix[2] * 1;
                        vecY = mRotationMatrix[6] * 1;
                        vecZ = mRotationMatrix[10] * 1;
                        // Same measure for the current Z axis, also 90 in an unchanged pose.
                        beta = (Math.acos(mInitMatrix[1] * vecX + mInitMatrix[5] * vecY
                                + mInitMatrix[9] * vecZ))
                                * 180 / Math.PI;
                    }
                }
                mAngleRotateY = (float) thetaFinal;
                mAngleBetweenX2Y = (float) alpha;
                mAngleBetweenZ2Y = (float) beta;
                // Set on every event while registered, including events before a reference exists.
                mHasSensorGetMessage = true;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private boolean mHasRotatSensor = false;

    /**
	 * Constructor.
	 */
    public SensorProcessor() {
        mHasRotatSensor = getSensorValid();
    }

    /**
     * Fetches the SensorManager once and scans all sensors, stopping at the first rotation vector
     * type.
     */
    private boolean getSensorValid() {
        boolean ret = false;
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) AppUtil.getSystemService(Context.SENSOR_SERVICE);
        }
        List<Sensor> allSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i = 0; i < allSensors.size(); i++) {
            if (allSensors.get(i).getType() == Sensor.TYPE_ROTATION_VECTOR) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
	 * Reset sensor.
	 */
    public void resetSensor() {
        // Takes effect on the next sensor event; the previous angles stay readable until then.
        mSensorReset = 1;
        mSensorInit = 0;
    }

    /**
	 * Return whether register sensor.
     * 
     * @return The boolean to indicate whether register sensor.
	 */
    public boolean hasRegistered() {
        return mSensorHasRegister;
    }
    
    /**
	 * Register sensor.
	 */
    public void registerSensor() {
        // Without a rotation vector sensor nothing is registered and hasRegistered stays false.
        if (mHasRotatSensor) {
            if (mRotationVectorSensor == null) {
                mRotationVectorSensor = mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
            // 10000 is the sampling period in microseconds, so events are requested about every 10
            // ms.
            mSensorManager.registerListener(myRotationListener, mRotationVectorSensor, 10000);
            mSensorHasRegister = true;
        }
    }

    /**
	 * Unregister sensor.
	 */
    public void unRegisterSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(myRotationListener);
        }
        mSensorHasRegister = false;
        // The angle fields keep their last values; only the message flag is cleared.
        mHasSensorGetMessage = false;
    }
    
    /**
	 * Return whether has rotation sensor.
     * 
     * @return The boolean to indicate whether has rotation sensor.
	 */
    public boolean hasSensor() {
        return mHasRotatSensor;
    }

    /**
	 * Get the angle information about rotation.
     * 
     * @return The info about rotate angle.
	 */
    public float getAngleRotateY() {
        return mAngleRotateY;
    }

    /**
	 * Get the angle information between X-axis and Y-axis.
     * 
     * @return The info about angle between X-axis and Y-axis.
	 */
    public float getAngleBetweenX2Y() {
        return mAngleBetweenX2Y;
    }

    /**
	 * Get the angle information between Z-axis and Y-axis.
     * 
     * @return The info about angle between Z-axis and Y-axis.
	 */
    public float getAngleBetweenZ2Y() {
        return mAngleBetweenZ2Y;
    }

    /**
	 * Return whether get sensor message.
     * 
     * @return The boolean to indicate whether get sensor message.
	 */
    public boolean hasGetSensorMessage() {
        return mHasSensorGetMessage;
    }
}
