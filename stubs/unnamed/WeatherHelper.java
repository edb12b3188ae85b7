/*
 * Stand-in for the weather service behind the weather watermarks (unnamed.WeatherHelper): it follows the device's
 * position, and the service answers no data, so no weather altitude is reported.
 */
package unnamed;

import android.content.Context;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.huawei.secure.android.common.util.LogsUtil;

/**
 * Follows the device's position for the weather watermarks and asks the weather service, on its
 * own thread, for the altitude of each new position. No weather service can be had here: the
 * service is a stand-in that answers no data, so no weather altitude is ever reported and the sea
 * level pressure stays the standard atmosphere.
 */
public final class WeatherHelper {
    private static final String TAG = "Watermark_WMWeatherHelper";

    /**
     * Coordinate value of an unknown position.
     */
    private static final double INVALID_COORDINATE = -100000.0;

    /**
     * The weather service that is asked; here the stand-in that answers no data.
     */
    private static final WeatherService NO_WEATHER_SERVICE = (latitude, longitude) -> null;

    /**
     * The context the weather service is bound with.
     */
    public final Context context;

    /**
     * Takes the positions of the location service.
     */
    public final LocationListener locationListener = this::onLocation;

    /**
     * Positions are passed on only while running.
     */
    public volatile boolean running;

    /**
     * The latitude of the last position, -100000.0 while none is known.
     */
    public volatile double latitude = INVALID_COORDINATE;

    /**
     * The longitude of the last position, -100000.0 while none is known.
     */
    public volatile double longitude = INVALID_COORDINATE;

    /**
     * The thread that asks the weather service, null while stopped.
     */
    public AltitudeThread altitudeThread;

    /**
     * The binding to the weather service. It stays null: no weather service can be bound here.
     */
    public ServiceConnection serviceConnection;

    /**
     * The air pressure at sea level, in hPa, the altitude is measured against.
     */
    public volatile float seaLevelPressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;

    private final WeatherService weatherService = NO_WEATHER_SERVICE;

    private volatile WeatherCallback weatherCallback;

    /**
     * Told of the new positions and of the altitudes the weather service gives.
     */
    public interface WeatherCallback {
        /**
         * Called with a new position.
         *
         * @param latitude the latitude
         * @param longitude the longitude
         */
        void onPositionChanged(double latitude, double longitude);

        /**
         * Called with the altitude the weather service gave for the position.
         *
         * @param altitude the altitude in meters
         */
        void onAltitude(String altitude);
    }

    /**
     * The weather service: the altitude of a position, or null when it has no data.
     */
    private interface WeatherService {
        String queryAltitude(double latitude, double longitude);
    }

    /**
     * Creates the helper.
     *
     * @param context a context
     */
    public WeatherHelper(Context context) {
        this.context = context;
    }

    /**
     * Sets the callback told of positions and altitudes.
     *
     * @param callback the callback, may be null
     */
    public void setWeatherCallback(WeatherCallback callback) {
        weatherCallback = callback;
    }

    /**
     * Forgets the binding and the weather data, as after a release.
     */
    public void reset() {
        serviceConnection = null;
        seaLevelPressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
    }

    private void onLocation(double newLongitude, double newLatitude) {
        latitude = newLatitude;
        longitude = newLongitude;
        if (!running) {
            return;
        }
        WeatherCallback callback = weatherCallback;
        if (callback != null) {
            callback.onPositionChanged(newLatitude, newLongitude);
        }
        AltitudeThread thread = altitudeThread;
        if (thread != null) {
            thread.condition.open();
        }
    }

    private void queryAltitude() {
        double lat = latitude;
        double lng = longitude;
        if (lat == INVALID_COORDINATE || lng == INVALID_COORDINATE) {
            return;
        }
        String altitude = weatherService.queryAltitude(lat, lng);
        if (TextUtils.isEmpty(altitude)) {
            LogsUtil.d(TAG, "queryAltitude: no weather data");
            return;
        }
        WeatherCallback callback = weatherCallback;
        if (callback != null) {
            callback.onAltitude(altitude);
        }
    }

    /**
     * Asks the weather service each time its condition is opened, until it is stopped.
     */
    public final class AltitudeThread extends Thread {
        /**
         * Set before the condition is opened to end the thread.
         */
        public volatile boolean stopped;

        /**
         * Opened to wake the thread.
         */
        public final ConditionVariable condition = new ConditionVariable();

        /**
         * Creates the thread.
         */
        public AltitudeThread() {
            super("WmAltitudeThread");
        }

        @Override
        public void run() {
            // The first pass asks for the position already known.
            condition.open();
            while (true) {
                condition.block();
                condition.close();
                if (stopped) {
                    break;
                }
                if (running) {
                    queryAltitude();
                }
            }
            LogsUtil.d(TAG, "altitude thread ended");
        }
    }
}
