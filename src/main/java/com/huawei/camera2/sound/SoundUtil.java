package com.huawei.camera2.sound;

import android.content.Context;

/**
 * Entry point of the camera sounds for modes and functions; it forwards to {@link SoundClips}.
 */
public final class SoundUtil {
    private SoundUtil() {
    }

    /**
     * Plays the sound of an action through the enforced player.
     *
     * @param context context
     * @param action sound action
     */
    public static void playSound(Context context, int action) {
        // SoundClips takes the action first and the context second, the reverse of this method.
        SoundClips.playSound(action, context);
    }

    /**
     * Plays the sound of an action through the normal player, which the mute settings silence.
     *
     * @param context context
     * @param action sound action
     */
    public static void playNormalSound(Context context, int action) {
        SoundClips.playNormalSound(action, context);
    }

    /**
     * Starts or ends the burst sound.
     *
     * @param context context
     * @param isOn true when the burst starts, false when it ends
     */
    public static void playBrustSound(Context context, boolean isOn) {
        // true starts the repeating burst sound and false ends it.
        SoundClips.setBurstSoundEnabled(context, isOn);
    }

    /**
     * Sets the mute state chosen in the camera settings.
     *
     * @param isMute true to mute
     */
    public static void setSettingMute(boolean isMute) {
        // The setting flag is kept apart from the system flag set by setSysMute. Each is forwarded
        // on its own.
        SoundClips.setSettingMute(isMute);
    }

    /**
     * Sets the mute state of the system volume.
     *
     * @param isMute true when the system is muted
     */
    public static void setSysMute(boolean isMute) {
        SoundClips.setSysMute(isMute);
    }
}
