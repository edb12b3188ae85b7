/*
 * Stand-in for com.huawei.audioalgo.AudioAlgoClient, the client of the phone's audio algorithm service (the recording
 * scenes of stereo and directional recording); it hands its key=value parameters to the platform's audio parameters.
 */
package com.huawei.audioalgo;

import android.app.ActivityThread;
import android.content.Context;
import android.media.AudioManager;

/**
 * Reads and writes the audio algorithm's parameters ("RECORD_SUPPORTEDSCENE", "RECORD_SCENE=video", ...) through the
 * audio service, where the phone's audio HAL keeps them.
 */
public class AudioAlgoClient {
    private Context context;

    public void bindService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void unbindService(Context context) {
        this.context = null;
    }

    public String getParameter(String key) {
        return audio().getParameters(key);
    }

    public void setParameter(String keyValue) {
        audio().setParameters(keyValue);
    }

    private AudioManager audio() {
        Context from = context != null ? context : ActivityThread.currentApplication();
        return (AudioManager) from.getSystemService(Context.AUDIO_SERVICE);
    }
}
