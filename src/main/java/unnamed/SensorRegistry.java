package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.secure.android.common.util.LogsUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers listeners with the device's accelerometer, each one at most once.
 */
public final class SensorRegistry {
    private static final String TAG = "WM_SensorRegistry";

    /**
     * volatile, so the double-checked lock in getInstance never hands out a registry that is only
     * partly built.
     */
    private static volatile SensorRegistry instance;

    private final SensorManager sensorManager;

    private final Set<SensorEventListener> listeners = new HashSet<>();

    private SensorRegistry(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Returns the registry of the application.
     *
     * @param context a context
     * @return the registry
     */
    public static SensorRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (SensorRegistry.class) {
                if (instance == null) {
                    // The application context is kept so that the singleton holds no activity. The
                    // context given in later calls is ignored.
                    instance = new SensorRegistry(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Registers a listener with the accelerometer; a listener already registered stays as it is.
     *
     * @param listener the listener
     * @param context the context of the caller
     */
    public synchronized void register(SensorEventListener listener, Context context) {
        // The set keeps a listener from being registered twice. A null listener is skipped.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            LogsUtil.d(TAG, "no accelerometer for " + context.getPackageName());
            return;
        }
        // Only a listener that the sensor manager accepted is recorded, so a refused one is
        // neither counted nor unregistered later.
        if (sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_UI)) {
            listeners.add(listener);
        }
    }

    /**
     * Unregisters a listener; one that is not registered is ignored.
     *
     * @param listener the listener
     */
    public synchronized void unregister(SensorEventListener listener) {
        // Only listeners the set held reach the sensor manager, so unknown listeners are ignored.
        if (listeners.remove(listener)) {
            sensorManager.unregisterListener(listener);
        }
    }
}
