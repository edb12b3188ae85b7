package com.huawei.camera2.api.platform.service;

/**
 * Interface of the audio record status service.
 */
public interface AudioRecordStatusService {

    /**
     * Add the callback used to listen to the audio record busy status.
     *
     * @param audioRecordStatusCallback used to listen to the audio record busy status.
     */
    void setStateCallback(AudioRecordStatusCallback audioRecordStatusCallback);

    /**
     * Callback used to listen to the audio record busy status.
     */
    interface AudioRecordStatusCallback {

        /**
         * Called when audio recording is available.
         */
        void onAudioRecordAvailable();

        /**
         * Called when audio recording is busy.
         */
        void onAudioRecordBusy();
    }
}
