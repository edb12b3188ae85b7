package com.huawei.camera.controller;

import android.content.Context;

import com.huawei.camera2.sound.SoundUtil;

/**
 * Plays the camera's sounds for the parameter code: a sound by its action code (the codes of
 * SoundClips), and the burst sound while a burst runs. The sounds follow the mute state that
 * MuteParameter sets.
 */
public class SoundController {
    /**
     * Every sound is played with this context, which the controller keeps for as long as it lives.
     */
    private final Context mContext;

    /**
     * Creates the controller for a context.
     *
     * @param context the context the sounds are played with
     */
    public SoundController(Context context) {
        mContext = context;
    }

    /**
     * Plays the sound of an action.
     *
     * @param soundId the action code of the sound
     */
    public void playSound(int soundId) {
        SoundUtil.playNormalSound(mContext, soundId);
    }

    /**
     * Starts or ends the burst sound.
     *
     * @param playSound true when the burst starts, false when it ends
     */
    public void playBurstSound(boolean playSound) {
        // True starts the burst sound and false ends it, so each start needs a matching end.
        SoundUtil.playBrustSound(mContext, playSound);
    }
}
