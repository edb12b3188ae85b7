package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.huawei.secure.android.common.util.LogsUtil;

/**
 * Tells its listener when the device is shaken, read from the accelerometer.
 */
public final class ShakeHelper {
    private static final String TAG = "WM_ShakeHelper";

    /**
     * How far the acceleration must go beyond gravity, in m/s², to count as a shake.
     */
    private static final float SHAKE_THRESHOLD = 12.0f;

    /**
     * Shakes closer together than this, in milliseconds, count as one.
     */
    private static final long SHAKE_INTERVAL_MS = 1000L;

    /**
     * The application context, for the sensor registry.
     */
    public final Context context;

    /**
     * Shakes are reported only while enabled.
     */
    public volatile boolean enabled;

    /**
     * The accelerometer listener that finds the shakes.
     */
    public final SensorEventListener sensorCallback = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            onAcceleration(event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private ShakeListener listener;

    private long lastShakeTime;

    /**
     * Told when the device is shaken.
     */
    public interface ShakeListener {
        /**
         * Called on each shake.
         */
        void onShake();
    }

    /**
     * Creates the helper.
     *
     * @param context a context
     */
    public ShakeHelper(Context context) {
        this.context = context;
    }

    /**
     * Sets the listener told of the shakes.
     *
     * @param listener the listener, may be null
     */
    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Stops finding shakes: the accelerometer listener is unregistered and the listener dropped.
     */
    public void stop() {
        enabled = false;
        // The registry ignores a listener it does not hold, so stop may be called more than once.
        SensorRegistry.getInstance(context).unregister(sensorCallback);
        listener = null;
    }

    private void onAcceleration(float x, float y, float z) {
        ShakeListener shakeListener = listener;
        if (!enabled || shakeListener == null) {
            return;
        }
        // This is the size of the acceleration minus gravity, so a device at rest gives about 0.
        // Example: (0, 0, 22) gives 22 - 9.81 = 12.19, just over the threshold.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        // elapsedRealtime is not moved by wall clock changes, so the interval check cannot be
        // skipped or stretched by them.
        long now = SystemClock.elapsedRealtime();
        // Both limits are strict. A second strong reading within one second of the last reported
        // shake is dropped and does not restart the interval.
        if (force > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            LogsUtil.d(TAG, "onShake");
            shakeListener.onShake();
        }
    }
}
