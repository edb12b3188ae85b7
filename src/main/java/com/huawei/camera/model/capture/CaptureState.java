package com.huawei.camera.model.capture;

/**
 * CaptureState interface.
 */
public interface CaptureState {
    /**
     * When state start, whether initialization or resume from other state.
     */
    public void onStart();

    /**
     * When state stop, whether pause or move to other.
     */
    public void onStop();

    /**
     * Whether capture supported.
     */
    public boolean onCapture();

    /**
     * Get current capture mode.
     * @return Current capture mode.
     */
    public CaptureMode getCurrentMode();

    /**
     * Stop capture.
     * @return Whether stop capture supported
     */
    public boolean stopCapture();

    /**
     * Back pressed.
     * @return Whether back capture supported
     */
    public boolean onBackPressed();
}
