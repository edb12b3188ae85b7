/*
 * Turns accelerometer readings into a debounced device orientation in degrees and reports it to
 * subclasses through onOrientationChanged. When face direction is enabled, a detected face
 * direction from AwarenessExpService takes precedence over the sensor angle. The face callback
 * writes faceDetected and faceOrientation, and the sensor listener reads them on each event. The
 * static enable and disable register and unregister the listeners and toggle the enabled flag.
 * setSensorRate and the schedule methods queue work on one single-thread executor, so tasks run
 * one at a time in submission order, and the constructor queues one task through scheduleEnable
 * before returning.
 */
package mivovia.material;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import androidx.annotation.NonNull;

import com.airbnb.lottie.StepById;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class OrientationListener {
    /**
     * Single thread, so queued tasks never overlap and run in the order they were submitted.
     */
    private final ExecutorService executor;
    private boolean faceDetected;
    private boolean faceDirectionEnabled;
    private int faceOrientation;
    private AwarenessExpService.FaceDirectionAwarenessCallback faceDirectionCallback;
    private boolean enabled;
    /**
     * Last accepted orientation in degrees. It starts at ORIENTATION_UNKNOWN (-1), and that value
     * also takes part in the 45 degree comparison in onSensorChanged.
     */
    private int orientation;
    private PlatformService platformService;
    private int sensorRate;
    private Sensor sensor;
    private AwarenessExpService awarenessService;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;


    public OrientationListener(Context context, @NonNull PlatformService platformService) {
        this.orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        this.enabled = false;
        // Read once here, so later changes to the configuration do not affect this instance.
        this.faceDirectionEnabled = CustomConfigurationUtil.isSwingFaceDirectionEnabled();
        this.executor = Executors.newSingleThreadExecutor();
        this.faceDirectionCallback = new AwarenessExpService.FaceDirectionAwarenessCallback() {
            @Override
            public void onFaceDirectionChanged(int deg) {
                if (deg < 0) {
                    faceDetected = false;
                    Log.info("OrientationEventListener", "face direction not detected");
                    return;
                }
                // Maps the face direction index to degrees before the UI rotation mapping: 0 gives
                // 0, 1 gives 270, 2 gives 180 and 3 gives 90.
                int degree = deg < 0 ? -1 : (360 - deg * 90) % 360;
                faceOrientation = LandscapeUtil.getUiRotateDegreeToPost(degree);
                faceDetected = true;
                Log.info("OrientationEventListener", "face direction detected, orientation=" + faceOrientation);
            }
        };
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorRate = SensorManager.SENSOR_DELAY_NORMAL;
        this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.platformService = platformService;
        // Without an accelerometer no listener is created; enable and disable check sensor first,
        // so they only log a warning.
        if (this.sensor != null) {
            this.sensorListener = new OrientationSensorListener();
        }
        this.scheduleEnable();
    }

    /**
     * Does nothing unless a sensor exists and the listener is enabled. The face callback is
     * removed only if enable obtained the awareness service.
     */
    public static void disable(OrientationListener listener) {
        if (listener.sensor == null) {
            Log.warn("OrientationEventListener", "Cannot detect sensors. Invalid disable");
        } else if (listener.enabled) {
            Log log = Log.begin("OrientationEventListener", "disabled");
            listener.sensorManager.unregisterListener(listener.sensorListener);
            if (listener.faceDirectionEnabled && listener.awarenessService != null) {
                listener.awarenessService.removeFaceDirectionCallback(listener.faceDirectionCallback);
            }
            listener.enabled = false;
            log.end();
        }
    }

    public static void enable(OrientationListener listener) {
        if (listener.sensor == null) {
            Log.warn("OrientationEventListener", "Cannot detect sensors. Not enabled");
        } else if (!listener.enabled) {
            Log log = Log.begin("OrientationEventListener", "enabled");
            // Uses the current sensorRate, so a rate set while disabled takes effect at the next
            // enable.
            listener.sensorManager.registerListener(listener.sensorListener, listener.sensor, listener.sensorRate);
            if (listener.faceDirectionEnabled) {
                if (listener.platformService != null) {
                    // The service is looked up on every enable. When platformService is null, the
                    // service from an earlier enable, if any, is reused.
                    listener.awarenessService = listener.platformService.getService(AwarenessExpService.class);
                }

                if (listener.awarenessService != null) {
                    listener.awarenessService.addFaceDirectionCallback(listener.faceDirectionCallback);
                }
            }

            listener.enabled = true;
            log.end();
        }
    }

    /**
     * initial is true only for the single first non -1 tilt angle, which bypasses the stability
     * checks; every later call passes false.
     */
    public abstract void onOrientationChanged(int orientation, boolean initial);

    /**
     * Used here only in the stable-reading debug log.
     */
    protected abstract int getCachedOrientation();

    public final void scheduleSensorUpdate() {
        androidx.activity.ActionById task = new androidx.activity.ActionById(this, 4);
        this.executor.execute(task);
    }

    public final void scheduleEnable() {
        StepById task = new StepById(this, 5);
        this.executor.execute(task);
    }

    public final void setSensorRate(final int rate) {
        Runnable runnable = () -> {
            Log.debug("OrientationEventListener", "reset sensor rate:" + rate);
            // Setting the same rate does nothing. Otherwise the rate is stored; while disabled
            // nothing more happens, because enable reads the rate when it registers.
            if (rate != sensorRate) {
                sensorRate = rate;
                if (!enabled) {
                    Log.debug("OrientationEventListener", "reset sensor rate while not enable sensor");
                } else {
                    // Both tasks go to the same single thread after this runnable finishes, so the
                    // sensor update task runs first and the enable task runs after it.
                    scheduleSensorUpdate();
                    scheduleEnable();
                    Log.debug("OrientationEventListener", "reset sensor rate finish");
                }

            }
        };
        executor.execute(runnable);
    }

    private final class OrientationSensorListener implements SensorEventListener {
        /**
         * lastAngle and lastStableTime only throttle the debug logging and play no part in
         * choosing the orientation.
         */
        private int lastAngle;
        /**
         * Counts rejected jumps larger than 45 degrees; once it reaches 10, the next differing
         * angle is accepted.
         */
        private int unstableCount = 0;
        private long lastStableTime = 0L;
        private int skippedOutputTimes = 0;
        private long lastLogTime = 0L;
        private boolean firstOutput = true;

        OrientationSensorListener() {
            this.lastAngle = 0;
        }

        // Tilt angle in degrees within [0, 360), or -1 when the device lies too flat to tell.
        private static int computeAngle(float x, float y, float z) {
            int angle = -1;
            // Requires sqrt(x²+y²) to be at least |z|/2. A flat reading such as (0, 0, 9.8) gives
            // 0 >= 96.04, which is false, so the result is -1.
            if ((x * x + y * y) * 4.0F >= z * z) {
                // 57.29578 converts radians to degrees. An upright raw reading (0, 9.8, 0) arrives
                // as x=0, y=-9.8, and atan2(9.8, 0) is 90, giving 0. A raw reading of (9.8, 0, 0)
                // gives atan2(0, -9.8) = 180, so -90, which is normalized to 270.
                angle = 90 - Math.round((float) Math.atan2(-y, x) * 57.29578F);

                // The outer loop body runs once, and the inner loops bring any value into [0,
                // 360).
                while (true) {
                    while (angle >= 360) {
                        angle -= 360;
                    }

                    while (angle < 0) {
                        angle += 360;
                    }
                    break;
                }
            }

            return angle;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings are negated first, so both the raw-data callback and computeAngle receive
            // the negated values.
            float rx = -event.values[0];
            float ry = -event.values[1];
            float rz = -event.values[2];
            // Assumes every instance is an StickerOrientationController.OrientationListener; any other
            // subclass makes this cast throw on the first sensor event.
            StickerOrientationController controller = ((StickerOrientationController.DeviceOrientationListener) OrientationListener.this).controller;
            if (controller.angleCallback != null) {
                controller.angleCallback.onSensorDataChanged(rx, ry, rz);
            }

            int angle = computeAngle(rx, ry, rz);
            double magnitude = Math.sqrt(rx * rx + ry * ry + rz * rz);
            // Only readings whose vector length lies inside this band count as stable. Outside it,
            // the debug log is limited to one line per second.
            boolean haveSense = magnitude >= 4.903325080871582D && magnitude <= 14.709975242614746D;
            if (!haveSense) {
                if (System.currentTimeMillis() - this.lastLogTime > 1000L) {
                    this.lastLogTime = System.currentTimeMillis();
                    Log.debug("OrientationEventListener", Log.Domain.RPT, "onSensorChanged:Unstable rx=" + rx + " ry=" + ry + " rz=" + rz + " angleZ=" + computeAngle(rx, ry, rz));
                }
            } else {
                // Wrapped difference: 350 against 10 gives 340, which folds to 20.
                int dAngle = Math.abs(lastAngle - angle);
                if (dAngle > 180) {
                    dAngle = 360 - dAngle;
                }

                // Log only when the angle moved noticeably or the last report is older than a second.
                boolean shouldOutput = !(dAngle <= 45 && System.currentTimeMillis() - lastStableTime <= 1000L);
                if (shouldOutput) {
                    this.lastAngle = angle;
                    this.lastStableTime = System.currentTimeMillis();
                }

                if (shouldOutput) {
                    Log.debug("OrientationEventListener", Log.Domain.RPT, "onSensorChanged:Stable rx=" + rx + " ry=" + ry + " rz=" + rz + " angleZ=" + angle + " mOrientation=" + orientation + " skippedOutputTimes=" + skippedOutputTimes + ", cacheOrientation: " + getCachedOrientation());
                    this.skippedOutputTimes = 0;
                } else {
                    ++this.skippedOutputTimes;
                }
            }

            // This runs even for out-of-band readings, so the first usable angle is reported once
            // without any debouncing.
            if (this.firstOutput && angle != -1) {
                onOrientationChanged(angle, true);
                this.firstOutput = false;
            }

            boolean faceStable = false;
            int compare;
            // Whenever face direction is enabled, a detected face wins over the tilt angle. The
            // band check applies only to the sensor angle.
            if (!faceDirectionEnabled || !faceDetected) {
                magnitude = Math.sqrt(rx * rx + ry * ry + rz * rz);
                if (magnitude < 4.903325080871582D || magnitude > 14.709975242614746D) {
                    unstableCount = 0;
                    return;
                }

                compare = angle;
            } else {
                compare = faceOrientation;
                faceStable = true;
            }

            // When the device is too flat or there is no usable reading, the count resets and the
            // callback receives -1, while orientation keeps its last value.
            if (compare == -1) {
                unstableCount = 0;
                if (controller.angleCallback != null) {
                    controller.angleCallback.onOrientationAngleChanged(-1);
                }

            } else {
                if (compare != orientation) {
                    int lastOriention = orientation;
                    boolean stable = false;
                    // Face readings are accepted at once. Sensor angles are accepted when they are
                    // within 45 degrees of the current orientation, or after ten rejected larger
                    // jumps.
                    if (this.unstableCount >= 10 || faceStable) {
                        unstableCount = 0;
                        stable = true;
                    } else {
                        // Example: with orientation 0 and compare 90 the difference is 90, so the
                        // count rises. Starting from the initial -1, only angles 0 to 44 and 314
                        // to 359 pass right away.
                        int dAngle = Math.abs(compare - lastOriention);
                        if (dAngle > 180) {
                            dAngle = 360 - dAngle;
                        }

                        if (dAngle > 45) {
                            // unstableCount is not reset by readings equal to orientation, so
                            // rejected jumps keep accumulating across them.
                            ++this.unstableCount;
                        } else {
                            this.unstableCount = 0;
                            stable = true;
                        }
                    }

                    if (stable) {
                        unstableCount = 0;
                        orientation = compare;
                        onOrientationChanged(orientation, false);
                    }
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
