package unnamed;

import android.content.Context;

/**
 * A weather service request for a position: the request data plus what is asked for, the weather
 * itself or the altitude.
 */
public class WeatherQuery extends RequestData {
    /**
     * True when the weather is asked for, false for the altitude.
     */
    public boolean isWeather;

    /**
     * What is asked for: "weather" or "altitude".
     */
    public String type;

    /**
     * Creates a query for a position.
     *
     * @param context a context, for the package name
     * @param latitude the latitude
     * @param longitude the longitude
     */
    public WeatherQuery(Context context, double latitude, double longitude) {
        // isWeather and type stay false and null here; the caller sets them to choose between
        // weather and altitude.
        super(context, latitude, longitude);
    }
}
