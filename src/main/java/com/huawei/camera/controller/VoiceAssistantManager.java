package com.huawei.camera.controller;

import android.content.Intent;

import com.huawei.camera2.api.platform.Bus;

/**
 * Manager for the communication between camera app side and voice assistant
 */
public interface VoiceAssistantManager {

    /**
     * Whether the voice assistant is enabled.
     *
     * @return true if enabled,false otherwise
     */
    boolean isAvailable();

    /**
     * Parse the deep-link intent from the voice assistant side.
     *
     * @param intent Voice assistant intent which will be fired.
     * @return true if parse success,false otherwise.
     */
    boolean parseCaptureIntent(Intent intent);

    /**
     * Called on capture mode attached
     * @param appBus Application event bus.
     */
    void onCaptureModeAttached(Bus appBus);

    /**
     * Called on preview ready.
     * @param appBus Application event bus.
     */
    void onPreviewReady(Bus appBus);

    /**
     * Called on activity pause
     */
    void onPause();

    /**
     * Retrieve the target camera id.
     *
     * @return String,Identification for camera id.
     */
    String getCameraId();

    /**
     * Retrieve the target mode name.
     *
     * @return String,Identification for the mode name.
     */
    String getModeName();

    /**
     * Retrieve the target Intent action.
     *
     * @return String,Identification for the Intent action .
     */
    String getIntentAction();

    /**
     * Sets the timing value
     *
     * @param countdTime  Timed capture value
     */
    void setCountDownTime(int countdTime);

    /**
     * Retrieve scheduled capture value.
     *
     * @return Timed capture value.
     */
    int getCountDownTime();

    /**
     * Whether only open Camera.
     *
     * @return Whether only open camera.
     */
    boolean isOpenCameraOnly();
}
