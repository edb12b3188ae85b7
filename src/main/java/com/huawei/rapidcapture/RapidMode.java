/*
 * Reads the rapid-capture setting from the app's default shared preferences and reports whether it
 * equals one of three mode strings, compared case-insensitively. The three methods share no state:
 * each one rereads the preference on every call, falls back to a string resource default when the
 * key is absent, and logs the value it read, so a changed setting is seen on the next call.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.camera2.utils.Log;

public class RapidMode {
    /**
     * True only for "startwithtake", in any letter case; any other value, including the default,
     * gives false.
     */
    public static boolean rapidWithStart(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String rapidMode = mSharedPreferences.getString("pref_camera_rapid_capture_key", context.getString(com.huawei.camera.R.string.pref_camera_rapid_capture_default));
        Log.i("RapidCaptureService", "RapidMode : " + rapidMode);
        if ("startwithtake".equalsIgnoreCase(rapidMode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for "rapidoff", in any letter case.
     */
    public static boolean rapidOff(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String rapidMode = mSharedPreferences.getString("pref_camera_rapid_capture_key", context.getString(com.huawei.camera.R.string.pref_camera_rapid_capture_default));
        Log.i("RapidCaptureService", "RapidMode : " + rapidMode);
        if ("rapidoff".equalsIgnoreCase(rapidMode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for "startonly", in any letter case.
     */
    public static boolean startOnly(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String rapidMode = mSharedPreferences.getString("pref_camera_rapid_capture_key", context.getString(com.huawei.camera.R.string.pref_camera_rapid_capture_default));
        Log.i("RapidCaptureService", "RapidMode : " + rapidMode);
        if ("startonly".equalsIgnoreCase(rapidMode)) {
            return true;
        } else {
            return false;
        }
    }
}
