/*
 * Forwards audio-record availability and busy events to at most one state callback; setting a
 * callback replaces the previous one, and setting null stops forwarding.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.AudioRecordStatusService;

/**
 * Relays audio record status to a single state callback
 */
public final class AudioRecordStatusRelay implements AudioRecordStatusService, AudioRecordStatusService.AudioRecordStatusCallback {
    /**
     * Stays null until setStateCallback is called, and while it is null both events are dropped.
     */
    private AudioRecordStatusService.AudioRecordStatusCallback stateCallback = null;
    @Override
    public void setStateCallback(AudioRecordStatusService.AudioRecordStatusCallback callback) {
        stateCallback = callback;
    }

    @Override
    public void onAudioRecordAvailable() {
        if(stateCallback != null) {
            stateCallback.onAudioRecordAvailable();
        }
    }

    @Override
    public void onAudioRecordBusy() {
        if(stateCallback != null) {
            stateCallback.onAudioRecordBusy();
        }
    }
}
