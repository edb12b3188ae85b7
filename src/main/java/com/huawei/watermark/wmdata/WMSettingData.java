package com.huawei.watermark.wmdata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The watermark library's settings, kept in a preferences file of their own.
 */
public final class WMSettingData {
    private static final String PREFERENCES_NAME = "watermark_settings";

    private static WMSettingData sInstance;

    private final SharedPreferences mPreferences;

    private WMSettingData(Context context) {
        // The application context is used here, so the singleton does not keep a caller's activity
        // alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the settings of the application.
     *
     * @param context a context of the application
     * @return the single instance
     */
    public static synchronized WMSettingData getInstance(Context context) {
        // Only the first caller's context is used. Later calls return that instance whatever
        // context they pass.
        if (sInstance == null) {
            sInstance = new WMSettingData(context);
        }
        return sInstance;
    }

    /**
     * Stores a flag.
     *
     * @param key the setting's name
     * @param value its value
     */
    public void setBooleanValue(String key, boolean value) {
        // apply() writes to disk in the background. A read straight after this already sees the
        // new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads a flag.
     *
     * @param key the setting's name
     * @param defaultValue returned when the setting was never stored
     * @return the stored value or the default
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Removes every stored setting.
     */
    public void clear() {
        // Empties only this module's own preferences file.
        mPreferences.edit().clear().apply();
    }
}
