/*
 * Stand-in for com.huawei.android.media.AudioServiceEx, the phone platform's audio service extension.
 */
package com.huawei.android.media;

import android.util.Log;

import java.util.Map;

/**
 * Audio service extension. This platform has no virtual audio devices: removing one does nothing and fails.
 */
public final class AudioServiceEx {
    private static final String TAG = "AudioServiceEx";

    private static final int RESULT_NOT_SUPPORTED = -1;

    private static final AudioServiceEx INSTANCE = new AudioServiceEx();

    private AudioServiceEx() {
    }

    /**
     * Returns the service client.
     *
     * @return the client
     */
    public static AudioServiceEx getInstance() {
        return INSTANCE;
    }

    /**
     * Removes a virtual audio device (the app calls this reflectively).
     *
     * @param deviceId the device
     * @param serviceId the service
     * @param type the device type
     * @param params more parameters
     * @return -1: no virtual audio on this platform
     */
    public int removeVirtualAudio(String deviceId, String serviceId, int type, Map<String, Object> params) {
        Log.i(TAG, "no virtual audio: removeVirtualAudio " + type);
        return RESULT_NOT_SUPPORTED;
    }
}
