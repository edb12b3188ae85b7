package com.huawei.camera2.api.platform.service;

/**
 * RecordStateService.
 */
public interface RecordStateService {

    /**
     *Recording state
     */
    enum RecordState {
        /**
         * IDLE is the state with no recording under way. The other four values are the stages of
         * one recording.
         */
        IDLE,
        PRE_PROCESS,
        RECORDING,
        PAUSE,
        STOPPING
    }

    /**
     * Change recording state.
     * @param state recording state
     */
    void setState(RecordState state);

    /**
     * Get recording state.
     * @return recording state
     */
    RecordState getState();
}
