package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.huawei.secure.android.common.util.LogsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The sensors behind the watermark texts: the barometer gives the altitude, the step counter the
 * day's steps. Readings are passed to the listener while the service is enabled.
 */
public final class SensorService {
    private static final String TAG = "WM_SensorService";

    /**
     * The barometer, a {@link PressureSensor}.
     */
    public final WatermarkCallback sensorSource;

    /**
     * Readings are passed on only while enabled.
     */
    public volatile boolean enabled;

    /**
     * Turns each air pressure reading into an altitude for the listener.
     */
    public final PressureListener altitudeListener = this::onPressure;

    /**
     * Counts the day's steps.
     */
    public final StepTracker tracker;

    /**
     * Passes the day's steps to the listener.
     */
    public final StepTracker.StepCallback trackerCallback = this::onSteps;

    private final WeatherHelper weatherHelper;

    private SensorListener listener;

    private String lastAltitude;

    private String lastSteps;

    /**
     * Told of the altitude and the health data the sensors give.
     */
    public interface SensorListener extends ManagerListener {
        /**
         * Called with the altitude read from the barometer.
         *
         * @param altitude the altitude in meters
         */
        void onStickerText(String altitude);
    }

    /**
     * Told of each air pressure reading.
     */
    public interface PressureListener {
        /**
         * Called with a reading.
         *
         * @param pressure the air pressure in hPa
         */
        void onPressureChanged(float pressure);
    }

    /**
     * Creates the service.
     *
     * @param context a context
     * @param weatherHelper the weather helper, whose sea level pressure the altitude is measured
     *     against
     */
    public SensorService(Context context, WeatherHelper weatherHelper) {
        this.weatherHelper = weatherHelper;
        sensorSource = new PressureSensor(context);
        tracker = new StepTracker(context);
    }

    /**
     * Sets the listener told of the readings.
     *
     * @param listener the listener, may be null
     */
    public void setListener(SensorListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the last known altitude and steps to the listener at once, so they show without
     * waiting for the next reading.
     */
    public void startUpdates() {
        // The listener is read once into a local, so a release that clears it between the check
        // and the call cannot cause a null dereference.
        SensorListener current = listener;
        if (!enabled || current == null) {
            return;
        }
        if (!TextUtils.isEmpty(lastAltitude)) {
            current.onStickerText(lastAltitude);
        }
        if (!TextUtils.isEmpty(lastSteps)) {
            // The steps carry no calories here, so an empty text is passed, as the listener
            // allows.
            current.onTextPair(lastSteps, "");
        }
    }

    /**
     * Stops the sensors and drops the listener.
     */
    public void release() {
        // Cleared first, so readings that arrive while the sensors are being stopped are dropped.
        enabled = false;
        // The cast holds because the constructor always sets sensorSource to a PressureSensor.
        PressureSensor pressureSensor = (PressureSensor) sensorSource;
        if (pressureSensor.sensorManager != null) {
            pressureSensor.sensorManager.unregisterListener(pressureSensor.sensorListener);
        }
        pressureSensor.callback = null;
        tracker.stop();
        // lastAltitude and lastSteps are kept, so startUpdates can show them again once the
        // service is enabled and a listener is set.
        listener = null;
    }

    private void onPressure(float pressure) {
        // Measured against the sea level pressure the weather helper holds at the moment of the
        // reading.
        String altitude = String.valueOf(WmCommonUtils.getAltitude(weatherHelper.seaLevelPressure, pressure));
        SensorListener current = listener;
        // Only a changed text is passed on, so a steady reading does not update the watermark on
        // every sensor event.
        if (enabled && current != null && !TextUtils.equals(altitude, lastAltitude)) {
            lastAltitude = altitude;
            current.onStickerText(altitude);
        }
    }

    private void onSteps(int steps) {
        String text = String.valueOf(steps);
        SensorListener current = listener;
        if (enabled && current != null && !TextUtils.equals(text, lastSteps)) {
            lastSteps = text;
            // The step counter gives no calories.
            current.onTextPair(text, "");
        }
    }

    /**
     * Counts the day's steps with the step counter. The counter counts from the device's start,
     * so the first count of each day is kept as that day's base.
     */
    public static final class StepTracker {
        private static final String BASE_KEY = "HEALTH_STEP_BASE_";

        private final Context context;

        private final SensorManager sensorManager;

        private StepCallback callback;

        private final SensorEventListener stepListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The step counter reports its count as a float in values[0]; the cast drops any
                // fraction.
                onCount((int) event.values[0]);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        /**
         * Told of the day's steps.
         */
        public interface StepCallback {
            /**
             * Called with the steps walked today.
             *
             * @param steps the steps
             */
            void onSteps(int steps);
        }

        StepTracker(Context context) {
            this.context = context;
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        /**
         * Starts counting; without a step counter nothing is reported.
         *
         * @param stepCallback told of the day's steps
         */
        public void start(StepCallback stepCallback) {
            Sensor counter = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (counter == null) {
                LogsUtil.d(TAG, "no step counter");
                return;
            }
            callback = stepCallback;
            // The callback is set before registering, so the first event already finds it. Without
            // a counter, the earlier callback stays as it was.
            sensorManager.registerListener(stepListener, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }

        /**
         * Stops counting.
         */
        public void stop() {
            if (sensorManager != null) {
                sensorManager.unregisterListener(stepListener);
            }
            callback = null;
        }

        private void onCount(int count) {
            StepCallback current = callback;
            // Events that arrive after stop find no callback and are ignored.
            if (current == null) {
                return;
            }
            HealthStore store = HealthStore.getInstance(context);
            // The key ends in the local date as yyyyMMdd, so each day keeps its own base.
            String key = BASE_KEY + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
            int base;
            try {
                // A missing or unreadable stored base fails to parse, including null, and is
                // treated as no base (-1).
                base = Integer.parseInt(store.getValue(key));
            } catch (NumberFormatException e) {
                base = -1;
            }
            // A count below the base means the device restarted today: counting starts again.
            if (base < 0 || count < base) {
                base = count;
                store.setValue(key, String.valueOf(base));
            }
            // Example: a base of 5000 and a count of 5300 report 300 steps. After a restart, a
            // count of 120 is below 5000, so 120 becomes the base and 0 is reported.
            current.onSteps(count - base);
        }
    }
}
