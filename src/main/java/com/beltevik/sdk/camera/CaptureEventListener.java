package com.beltevik.sdk.camera;

/**
 * Single-method callback, so it can be supplied as a lambda.
 */
public interface CaptureEventListener {
    /**
     * Called when an image is captured
     * @param captureEvent capture event
     */
    void onCapture(CaptureEvent captureEvent);
}
