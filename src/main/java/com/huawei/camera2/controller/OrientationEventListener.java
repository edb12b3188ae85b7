/*
 * Turns accelerometer readings into a device rotation angle from 0 to 359 degrees and passes each
 * accepted change to subclasses through onOrientationChanged. The constructor picks the
 * accelerometer and queues enable(); enable, disable and setSensorRate all run as tasks on one
 * single-thread executor, so sensor registration changes happen in the order they are called. Each
 * sensor event goes through RotationSensorListener.onSensorChanged, which drops readings whose
 * magnitude is far from gravity, converts the rest with calculateAngle and holds back large jumps.
 * When the swing-face option is on, a face direction from the awareness service replaces the
 * sensor angle; its callback writes faceOrientation and faceDirectionDetected, which the sensor
 * handler reads.
 */
package com.huawei.camera2.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class OrientationEventListener {
    /**
     * Last accepted angle, -1 until a first change is accepted; each new angle is compared with it
     * to decide whether anything is reported.
     */
    private int orientation = -1;
    private SensorManager sensorManager;
    private int sensorRate;
    private Sensor sensor;
    /**
     * Read and written only inside executor tasks, so repeated enable or disable calls never
     * register or unregister twice.
     */
    private boolean enabled = false;

    private int faceOrientation;
    private boolean swingFaceEnabled;
    /**
     * While true and swingFaceEnabled, the face orientation replaces the accelerometer angle in
     * onSensorChanged.
     */
    private boolean faceDirectionDetected;

    private final Executor executor;
    private PlatformService platformService;

    public OrientationEventListener(Context context, PlatformService platformService) {
        swingFaceEnabled = CustomConfigurationUtil.isSwingFaceDirectionEnabled();

        // A single worker runs queued tasks in submission order, so a disable queued before an
        // enable always finishes first.
        executor = Executors.newSingleThreadExecutor();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorRate = SensorManager.SENSOR_DELAY_NORMAL;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        this.platformService = platformService;

        // Without an accelerometer, sensorListener stays null; enable and disable test sensor
        // first, so that null never reaches the sensor manager.
        if (sensor != null) {
            sensorListener = new RotationSensorListener();
        }

        enable();
    }

    /**
     * Read here only to be written into the debug log.
     */
    protected abstract int getCacheOrientation();

    /** Receives the sign-inverted accelerometer values of every sensor event. */
    protected void onSensorDataChanged(float x, float y, float z) {
    }

    /** Receives -1 when no orientation can be derived from the current sensor event. */
    protected void onOrientationAngleChanged(int angle) {
    }

    private SensorEventListener sensorListener;

    private class RotationSensorListener implements SensorEventListener {
        private int pendingCount = 0;
        private int stableAngle = 0;
        private long stableTime = 0;
        private int skippedOutputTimes = 0;
        private long lastUnstableLogTime = 0;
        private boolean isFirstReport = true;

        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean skipCurrentFrame = false;
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            OrientationEventListener.this.onSensorDataChanged(x, y, z);

            int angleZ = calculateAngle(AngleOrientation.RZ, x, y, z);

            double g = Math.sqrt(x * x + y * y + z * z);
            // The magnitude must lie between half and one and a half standard gravity, about 4.9
            // to 14.7 m/s²; outside that range the reading is not used as an orientation.
            if (!(g >= SensorManager.STANDARD_GRAVITY / 2
                    && g <= SensorManager.STANDARD_GRAVITY * 1.5)) {
                // Limits the unstable-reading log to one line per second.
                if (System.currentTimeMillis() - lastUnstableLogTime > 1000) {
                    lastUnstableLogTime = System.currentTimeMillis();
                    Log.debug(TAG, Log.Domain.RPT, "onSensorChanged:Unstable rx=" + x
                            + " ry=" + y + " rz=" + z
                            + " angleZ=" + calculateAngle(AngleOrientation.RZ, x, y, z));
                }
            } else {
                int diffAngle = Math.abs(stableAngle - angleZ);
                if (diffAngle > 180) {
                    diffAngle = 360 - diffAngle;
                }
                // The circular difference keeps wraparound small: 350 against 10 gives 340, so 20.
                // stableAngle and skippedOutputTimes only feed the debug log and do not gate any
                // reported angle.
                if (diffAngle > 45
                        || System.currentTimeMillis() - stableTime > 1000) {
                    stableAngle = angleZ;
                    stableTime = System.currentTimeMillis();

                    skipCurrentFrame = true;
                }

                if (skipCurrentFrame) {
                    Log.debug(TAG, Log.Domain.RPT, "onSensorChanged:Stable rx=" + x
                            + " ry=" + y + " rz=" + z + " angleZ=" + angleZ
                            + " mOrientation=" + orientation + " skippedOutputTimes="
                            + skippedOutputTimes + ", cacheOrientation: " + getCacheOrientation());
                    skippedOutputTimes = 0;
                } else {
                    skippedOutputTimes++;
                }
            }

            // The first usable angle is sent once with isFirstReport true, before the magnitude
            // check and the jump hold-back are applied.
            if (isFirstReport ) {
                if ( angleZ != -1) {
                    OrientationEventListener.this.onOrientationChanged(angleZ, true);
                    isFirstReport = false;
                }
            }

            int newOrientation = -1;
            boolean isFaceDirection = false;
            // The face path skips both the magnitude check and the hold-back, so a new face
            // orientation is applied at once.
            if (swingFaceEnabled && faceDirectionDetected) {
                newOrientation = faceOrientation;
                isFaceDirection = true;
            } else {
                if (!(g >= SensorManager.STANDARD_GRAVITY / 2
                        && g <= SensorManager.STANDARD_GRAVITY * 1.5)) {
                    pendingCount = 0;
                    return;
                } else {
                    newOrientation = angleZ;
                }
            }

            // An angle of -1 means the horizontal component was too small; it also clears any
            // pending jump.
            if (newOrientation == -1) {
                pendingCount = 0;
                OrientationEventListener.this.onOrientationAngleChanged(-1);
            } else if (newOrientation != orientation) {
                boolean canChangeOrientation = true;

                int curOrientation = orientation;
                // Jumps over 45 degrees are held back: going from 0 to 90 differs by 90, so it is
                // skipped and pendingCount rises. pendingCount resets only on an accepted change,
                // a -1 angle or an out-of-range magnitude, so the eleventh held-back event since
                // then is accepted. Changes of 45 degrees or less apply at once, so the reported
                // angle follows small tilts degree by degree.
                if (pendingCount < 10 && !isFaceDirection) {
                    int diffOrientation = Math.abs(newOrientation - curOrientation);
                    if (diffOrientation > 180) {
                        diffOrientation = 360 - diffOrientation;
                    }
                    if (diffOrientation > 45) {
                        canChangeOrientation = false;
                        pendingCount++;
                    }
                }

                if (canChangeOrientation) {
                    pendingCount = 0;
                    orientation = newOrientation;
                    OrientationEventListener.this.onOrientationChanged(orientation, false);
                }
            }
        }

        /**
         * RX and RY permute the axes first; only RZ is passed in this code. It returns -1 unless
         * x² + y² is at least a quarter of z². Trace: a raw reading (0, 9.81, 0) becomes y =
         * -9.81, atan2(9.81, 0) is 90 degrees, and the result is 90 - 90 = 0.
         */
        private int calculateAngle(AngleOrientation sensorOrientation, float x, float y, float z) {
            int curAngle = -1;
            switch (sensorOrientation) {
                case RX:
                    float tempValue = y;
                    y = z;
                    z = x;
                    x = tempValue;
                    break;
                case RY:
                    tempValue = y;
                    y = z;
                    z = tempValue;
                    break;
                case RZ:
                    break;
                default:
                    x = y = z = 0;
                    break;
            }
            if (x * x + y * y >= 0.25f * z * z) {
                float direction = (float) Math.atan2(-y, x);
                curAngle = 90 - Math.round(direction * (float) (180 / Math.PI));
                // 90 minus an atan2 result from -180 to 180 gives -90 to 270, which these loops
                // bring into 0 to 359.
                while (curAngle >= 360) {
                    curAngle -= 360;
                }
                while (curAngle < 0) {
                    curAngle += 360;
                }
            }
            return curAngle;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    public void setSensorRate(int newRate) {
        // The disable and enable called inside this task only queue further tasks behind it, so
        // unregistering and re-registering with the new rate run after it. When not enabled, the
        // stored rate is used by the next enable.
        executor.execute(() -> {
            Log.info(TAG, "reset sensor rate:" + newRate);
            if (newRate != sensorRate) {
                sensorRate = newRate;
                if (enabled == false) {
                    Log.debug(TAG, "reset sensor rate while not enable sensor");
                    return;
                }
                disable();
                enable();
                Log.debug(TAG, "reset sensor rate finish");
            }
        });
    }

    public void disable() {
        executor.execute(() -> {
            if (sensor == null) {
                Log.warn(TAG, "Cannot detect sensors. Invalid disable");
            } else if (enabled == true) {
                Log log = Log.begin(TAG, "disabled");
                sensorManager.unregisterListener(sensorListener);
                if (swingFaceEnabled && awarenessService != null) {
                    awarenessService.removeFaceDirectionCallback(faceDirectionCallback);
                }

                enabled = false;
                log.end();
            }
        });
    }

    public void enable() {
        executor.execute(() -> {
            if (sensor == null) {
                Log.warn(TAG, "Cannot detect sensors. Not enabled");
            } else if (enabled == false) {
                Log log = Log.begin(TAG, "enabled");
                sensorManager.registerListener(sensorListener, sensor, sensorRate);
                if (swingFaceEnabled) {
                    if (platformService != null) {
                        // The service is looked up again on every enable, so disable removes the
                        // callback from the most recently fetched service.
                        awarenessService = platformService.getService(AwarenessExpService.class);
                    }
                    if (awarenessService != null) {
                        awarenessService.addFaceDirectionCallback(faceDirectionCallback);
                    }
                }
                enabled = true;
                log.end();
            }
        });
    }

    /**
     * Receives each accepted angle from 0 to 359, and once the first usable angle with
     * isFirstReport true.
     */
    public abstract void onOrientationChanged(int orientation, boolean isFirstReport);

    private AwarenessExpService awarenessService;

    private AwarenessExpService.FaceDirectionAwarenessCallback faceDirectionCallback =
            new AwarenessExpService.FaceDirectionAwarenessCallback() {
                @Override
                public void onFaceDirectionChanged(int direction) {
                    // Direction 1 gives (360 - 90) % 360 = 270 before conversion; a negative
                    // direction clears the flag so the accelerometer angle is used again.
                    if (direction >= 0) {
                        // direction is given in quarter turns
                        faceOrientation = LandscapeUtil.getUiRotateDegreeToPost((360 - direction * 90) % 360);
                        faceDirectionDetected = true;
                        Log.info(TAG, "face direction detected, orientation="
                                + faceOrientation);
                    } else {
                        faceDirectionDetected = false;
                        Log.info(TAG, "face direction not detected");
                    }
                }
            };

    enum AngleOrientation {
        RX,
        RY,
        RZ
    }

    private static final String TAG = "OrientationEventListener";
}
