/*
 * Holds location fields for widget content. setValue stores coordinates, place names and altitude.
 * getText picks one by formatKey and falls back to localized placeholder strings when a stored
 * value is empty. For LOCATION and LOCATION1, a text held in HealthStore takes priority over the
 * stored fields. That text is cleared once it equals location, so it keeps being shown until
 * setValue supplies the same value. ALTITUDE and USER_EDIT read HealthStore's SharedPreferences
 * while holding the HealthStore instance as a lock. isSubscribed checks formatKey against
 * KeyListProvider's list for argument 1.
 */
package unnamed;

import com.huawei.camera.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.secure.android.common.util.LogsUtil;

import java.util.List;

public final class WeatherLocationData extends WidgetContent
{
    public static final String TAG = "WM_" + WeatherLocationData.class.getSimpleName();
    
    public String longitude = "";
    
    public String longitudeText = "";
    
    public String latitude = "";
    
    public String latitudeText = "";
    
    /**
     * getText returns this value for ALTITUDE when the preferences hold no usable altitude.
     */
    public String altitude = "8848";
    
    public String location = "";
    
    /**
     * setValue assigns this together with location, but getText gives it its own empty-value
     * placeholder.
     */
    public String location1 = "";

    @Override
    public boolean isRealtime()
    {
        return true;
    }

    @Override
    public String getText(Context context)
    {
        // Reassigned from the context on every call, so healthStore is never null in the cases
        // below that use it.
        healthStore = HealthStore.getInstance(context);
        switch (formatKey)
        {
            case "LOCATION":
                // The HealthStore text wins over location. If location is "Paris" and the held
                // text is "Paris", the held text is cleared, so later calls read location
                // directly; this call still returns "Paris".
                if (healthStore.getLocationTextWithKeyName() != null)
                {
                    LogsUtil.d(TAG, "null != mWmLogicData.getLocationTextWithKeyName");
                    String textLocation = healthStore.getLocationTextWithKeyName();
                    if (TextUtils.equals(location, textLocation))
                    {
                        healthStore.setLocationTextWithKeyName(null);
                        LogsUtil.d(TAG, "mWmLogicData set text null");
                    }
                    return textLocation;
                }
                LogsUtil.d(TAG, "null == mWmLogicData.getLocationTextWithKeyName");
                if (TextUtils.equals(location, ""))
                {
                    return context.getResources().getString(R.string.data_location_null);
                }
                return location;
            case "LOCATION1":
                if (healthStore.getLocationTextWithKeyName() != null)
                {
                    LogsUtil.d(TAG, "null != mWmLogicData.getLocationTextWithKeyName");
                    String textLocation1 = healthStore.getLocationTextWithKeyName();
                    // The match is tested against location, not location1. Because setValue
                    // assigns both from the same LOCATION text, they differ only if assigned
                    // directly.
                    if (TextUtils.equals(location, textLocation1))
                    {
                        healthStore.setLocationTextWithKeyName(null);
                        LogsUtil.d(TAG, "mWmLogicData set text null");
                    }
                    return textLocation1;
                }
                LogsUtil.d(TAG, "null == mWmLogicData.getLocationTextWithKeyName");
                if (TextUtils.equals(location1, ""))
                {
                    return context.getResources().getString(R.string.data_location1_null);
                }
                return location1;
            case "LONGITUDE":
                return longitude;
            case "LONGITUDE_TEXT":
                if (TextUtils.equals(longitudeText, ""))
                {
                    return context.getResources().getString(R.string.data_longitude_null);
                }
                return longitudeText;
            case "LATITUDE":
                return latitude;
            case "LATITUDE_TEXT":
                if (TextUtils.equals(latitudeText, ""))
                {
                    return context.getResources().getString(R.string.data_latitude_null);
                }
                return latitudeText;
            case "ALTITUDE":
                String altitudeStr = null;
                // preferences may be null, in which case altitudeStr stays null.
                synchronized (healthStore)
                {
                    SharedPreferences preferences = healthStore.preferences;
                    if (preferences != null)
                    {
                        altitudeStr = preferences.getString("ALTITUDE", null);
                    }
                }
                try
                {
                    // Parsing normalizes integers: "0123" becomes "123". "12.5" fails and keeps
                    // the raw "12.5". A null string also throws NumberFormatException and stays
                    // null.
                    altitudeStr = String.valueOf(Integer.parseInt(altitudeStr));
                } catch (NumberFormatException e)
                {
                    LogsUtil.f(TAG, "DecoratorAltitudeRunnable Integer.parseInt error");
                }
                // An empty or null result falls back to the altitude field, so a missing
                // preference with no setValue call returns "8848".
                if (!TextUtils.isEmpty(altitudeStr))
                {
                    return altitudeStr;
                }
                return altitude;
            case "USER_EDIT":
                String userEdit;
                synchronized (healthStore)
                {
                    SharedPreferences preferences = healthStore.preferences;
                    userEdit = preferences == null ? null : preferences.getString("USER_EDIT", null);
                }
                // A stored value, even an empty string, is returned as stored.
                if (null != userEdit)
                {
                    String storedUserEdit = null;
                    synchronized (healthStore)
                    {
                        SharedPreferences preferences = healthStore.preferences;
                        if (preferences != null)
                        {
                            storedUserEdit = preferences.getString("USER_EDIT", null);
                        }
                    }
                    return storedUserEdit;
                }
                // With no stored USER_EDIT value, the data_user_edit_null resource string is
                // returned.
                if (TextUtils.equals("", ""))
                {
                    return context.getResources().getString(R.string.data_user_edit_null);
                }
                return "";
            default:
                return formatKey;
        }
    }

    @Override
    public void setValue(String keyName, @NonNull String text)
    {
        // LOCATION fills both location fields. setValue has no LOCATION1 or USER_EDIT key, so
        // USER_EDIT text comes only from the preferences.
        if (TextUtils.equals(keyName, "LOCATION"))
        {
            location = text;
            location1 = text;
        }
        if (TextUtils.equals(keyName, "LONGITUDE"))
        {
            longitude = text;
        }
        if (TextUtils.equals(keyName, "LATITUDE"))
        {
            latitude = text;
        }
        if (TextUtils.equals(keyName, "LONGITUDE_TEXT"))
        {
            longitudeText = text;
        }
        if (TextUtils.equals(keyName, "LATITUDE_TEXT"))
        {
            latitudeText = text;
        }
        if (TextUtils.equals(keyName, "ALTITUDE"))
        {
            altitude = text;
        }
    }

    @Override
    public boolean isSubscribed()
    {
        // A null list means not subscribed. Otherwise the result is true on the first entry that
        // exactly equals formatKey.
        List<String> locationSubscriber = KeyListProvider.getKeys(1);
        if (null == locationSubscriber)
        {
            return false;
        }
        // The loop variable shadows the location field; only list entries are compared here.
        for (String location : locationSubscriber)
        {
            if (TextUtils.equals(location, formatKey))
            {
                return true;
            }
        }
        return false;
    }
}
