package com.huawei.camera2.modebase;

/**
 * Callback interface, used in {@link Recorder#addRecordStateCallback(RecordStateCallback)}.
 */
public interface RecordStateCallback {
    /**
     * Called with recorder info events.
     * No need to implement this method by default.
     *
     * @param message the info message.
     * @param value the info value.
     */
    default void onHandleInfo(int message, int value) {
    }

    /**
     * Called when recording is paused.
     */
    default void onPaused() {
    }

    /**
     * Called when recording is resumed.
     */
    default void onResumed() {
    }

    /**
     * Called when recording stops.
     */
    default void onStopped() {
    }

    /**
     * Called for a capture while recording.
     * No need to implement this method, by default.
     */
    default void onCaptureWhenRecording() {
    }
}
