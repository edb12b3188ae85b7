package com.huawei.rapidcapture;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;

/**
 * RapidMute.
 */
public class RapidMute {
    private static final String TAG = "RapidMute";

    /**
     * judge if rapid capture need mute or not.
     * @param context application context
     * @return if rapid capture need mute
     */
    public static boolean shouldMute(Context context) {
        boolean mute = false;

        // Without mute support the answer is always false, whatever the preference or ringer mode.
        if (CustomConfigurationUtil.isMuteSupported()) {
            String cameramute = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("menu_item_mute_key", "off");
            Log.i(TAG, "RapidMute : " + cameramute);
            // Only "on", in any case, mutes; a missing preference defaults to "off".
            mute = "on".equalsIgnoreCase(cameramute);
            Log.i(TAG, "RapidMute : " + mute);

            // The ringer mode is consulted only when the preference did not already mute.
            if (!mute) {
                //judge if sound mode is mute.
                mute = isSystemMute(context);
            }
        } else {
            mute = false;//do not mute
        }

        return mute;
    }

    /**
     * Check if sound mode is silent or vibration of sound mode.
     * @param context application context
     * @return true if sound mode is silent or vibration of sound mode.
     */
    private static boolean isSystemMute(Context context) {
        boolean mute = false;
        // The AudioManager result is cast and used directly, with no null check.
        int soundMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        // Both silent and vibrate count as mute; only normal mode lets sound play.
        if (soundMode == AudioManager.RINGER_MODE_SILENT
                || soundMode == AudioManager.RINGER_MODE_VIBRATE) {
            mute = true;
        }
        return mute;
    }
}
