/*
 * Stand-in for com.huawei.secure.android.common.intent.SafeBundle of the maker's secure SDK: a Bundle reader that
 * does not throw on a malformed bundle.
 */
package com.huawei.secure.android.common.intent;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

/**
 * Reads a Bundle (null reads as empty), catching what a malformed bundle throws and giving the default value.
 */
public class SafeBundle {
    private static final String TAG = "SafeBundle";

    private final Bundle bundle;

    /**
     * Wraps the given bundle.
     *
     * @param bundle the bundle, or null
     */
    public SafeBundle(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /**
     * Reads a String.
     *
     * @param key the key
     * @return the value, or null
     */
    public String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (RuntimeException e) {
            Log.e(TAG, "getString exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads an int.
     *
     * @param key the key
     * @return the value, or 0
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Reads an int.
     *
     * @param key the key
     * @param defaultValue the value when there is none
     * @return the value
     */
    public int getInt(String key, int defaultValue) {
        try {
            return bundle.getInt(key, defaultValue);
        } catch (RuntimeException e) {
            Log.e(TAG, "getInt exception: " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Reads a boolean.
     *
     * @param key the key
     * @return the value, or false
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Reads a boolean.
     *
     * @param key the key
     * @param defaultValue the value when there is none
     * @return the value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return bundle.getBoolean(key, defaultValue);
        } catch (RuntimeException e) {
            Log.e(TAG, "getBoolean exception: " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Reads a nested Bundle.
     *
     * @param key the key
     * @return the value, or null
     */
    public Bundle getBundle(String key) {
        try {
            return bundle.getBundle(key);
        } catch (RuntimeException e) {
            Log.e(TAG, "getBundle exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads a Parcelable.
     *
     * @param key the key
     * @param <T> the type of the value
     * @return the value, or null
     */
    public <T extends Parcelable> T getParcelable(String key) {
        try {
            return bundle.getParcelable(key);
        } catch (RuntimeException e) {
            Log.e(TAG, "getParcelable exception: " + e.getMessage());
            return null;
        }
    }
}
