/*
 * Relays audio record available and busy events to at most one callback, the last one passed to
 * setStateCallback. Passing null stops relaying, and events that arrive before any callback is set
 * are dropped.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.AudioRecordStatusService;

public class DefaultAudioRecordStatusService implements AudioRecordStatusService , AudioRecordStatusService.AudioRecordStatusCallback{
    private AudioRecordStatusCallback audioRecordStatusCallback;

    @Override
    public void setStateCallback(AudioRecordStatusService.AudioRecordStatusCallback callback) {
        // Replaces any earlier callback rather than adding to it.
        audioRecordStatusCallback = callback;
    }

    @Override
    public void onAudioRecordAvailable() {
        if (audioRecordStatusCallback != null) {
            audioRecordStatusCallback.onAudioRecordAvailable();
        }
    }

    @Override
    public void onAudioRecordBusy() {
        if (audioRecordStatusCallback != null) {
            audioRecordStatusCallback.onAudioRecordBusy();
        }
    }
}
