package unnamed;

import android.content.Context;

import com.huawei.camera2.utils.HandlerThreadUtil;

/**
 * Asks the weather service for the weather and the altitude of the current position. The
 * requests run on the single thread executor ({@link DispatchRunnable} kind 0); a position of
 * -100000.0 means unknown, and nothing is asked then.
 */
public final class WeatherLocator {
    /**
     * Log tag.
     */
    public static final String TAG = "WeatherLocator";

    /**
     * Coordinate value of an unknown position.
     */
    public static final double INVALID_COORDINATE = -100000.0;

    final Context context;
    final IRequestCityWeather weatherClient;
    /**
     * Both coordinates start at INVALID_COORDINATE and stay there until requestWeather sets them.
     */
    double latitude = INVALID_COORDINATE;
    double longitude = INVALID_COORDINATE;
    WeatherQuery altitudeQuery;
    WeatherQuery weatherQuery;

    /**
     * Creates the locator.
     *
     * @param context a context
     * @param weatherClient the connected weather service, may be null
     */
    public WeatherLocator(Context context, IRequestCityWeather weatherClient) {
        this.context = context;
        this.weatherClient = weatherClient;
    }

    /**
     * Takes a new position and asks for its weather and altitude. A changed position drops the
     * queries of the old one.
     *
     * @param newLatitude the latitude
     * @param newLongitude the longitude
     */
    public void requestWeather(double newLatitude, double newLongitude) {
        // Exact double comparison: any change at all drops both queries, so none built for the old
        // position is reused.
        if (newLatitude != latitude || newLongitude != longitude) {
            altitudeQuery = null;
            weatherQuery = null;
        }
        latitude = newLatitude;
        longitude = newLongitude;
        // Every call queues a request, even for an unchanged position; the single thread executor
        // runs them one at a time in order.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new DispatchRunnable(this, 0));
    }

    /**
     * Receives a value that the locator reports.
     */
    public interface ValueCallback {
        /**
         * Called with the value.
         *
         * @param value the value
         */
        void onValue(float value);
    }
}
