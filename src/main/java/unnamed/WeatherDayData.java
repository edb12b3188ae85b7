/*
 * Holds weather text for widget content. setValue stores a string under one of eight fixed keys,
 * and getText returns the field that matches the inherited formatKey. The defaults "", "du" and
 * "unknown" are what getText returns before setValue has set those keys. isSubscribed reports
 * whether formatKey is in the key list that KeyListProvider returns for argument 2, and isRealtime
 * returns true unconditionally.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

public final class WeatherDayData extends WidgetContent
{
    public String temperature = "";
    
    public String temperatureLow = "";
    
    public String temperatureHigh = "";
    
    public String temperatureUnit = "du";
    
    public String windSpeed = "";
    
    public String windDirection = "";
    
    public String weather = "unknown";
    
    public String weatherIcon = "unknown";

    @Override
    public boolean isRealtime()
    {
        return true;
    }

    @Override
    public String getText(Context context)
    {
        // A switch on a String throws NullPointerException when formatKey is null, so formatKey
        // must be set before this call.
        switch (formatKey)
        {
            case "TEMPERATURE":
                return temperature;
            case "TEMPERATURE_LOW":
                return temperatureLow;
            case "TEMPERATURE_HIGH":
                return temperatureHigh;
            case "TEMPERATURE_UNIT":
                return temperatureUnit;
            case "WIND_SPEED":
                return windSpeed;
            case "WIND_DIRECTION":
                return windDirection;
            case "WEATHER":
                return weather;
            case "WEATHER_ICON":
                return weatherIcon;
            default:
                // An unknown key is returned unchanged; for example, formatKey "HUMIDITY" yields
                // the text "HUMIDITY".
                return formatKey;
        }
    }

    @Override
    public void setValue(String keyName, @NonNull String text)
    {
        // These are separate ifs rather than else-if. Because the keys are distinct, at most one
        // field changes per call. An unknown or null keyName changes nothing, since
        // TextUtils.equals accepts null.
        if (TextUtils.equals(keyName, "TEMPERATURE"))
        {
            temperature = text;
        }
        if (TextUtils.equals(keyName, "TEMPERATURE_LOW"))
        {
            temperatureLow = text;
        }
        if (TextUtils.equals(keyName, "TEMPERATURE_HIGH"))
        {
            temperatureHigh = text;
        }
        if (TextUtils.equals(keyName, "TEMPERATURE_UNIT"))
        {
            temperatureUnit = text;
        }
        if (TextUtils.equals(keyName, "WIND_SPEED"))
        {
            windSpeed = text;
        }
        if (TextUtils.equals(keyName, "WIND_DIRECTION"))
        {
            windDirection = text;
        }
        if (TextUtils.equals(keyName, "WEATHER"))
        {
            weather = text;
        }
        if (TextUtils.equals(keyName, "WEATHER_ICON"))
        {
            weatherIcon = text;
        }
    }

    @Override
    public boolean isSubscribed()
    {
        // A null list counts as not subscribed.
        List<String> hworkSubscriber = KeyListProvider.getKeys(2);
        if (null == hworkSubscriber)
        {
            return false;
        }
        // The match is exact and case-sensitive, and the scan stops at the first equal entry.
        for (String hwork : hworkSubscriber)
        {
            if (TextUtils.equals(hwork, formatKey))
            {
                return true;
            }
        }
        return false;
    }
}
