package com.huawei.camera.model.capture;

/**
 * State of a mode while a still capture it has sent to the device is under way: a second press of
 * the shutter takes no new picture.
 */
public class CapturingState extends AbstractCaptureState {

    /**
     * Creates the state for this mode.
     *
     * @param captureMode the mode that sent the capture
     */
    public CapturingState(CaptureMode captureMode) {
        super(captureMode);
    }

    /**
     * Refuses a new capture while one is under way.
     *
     * @return false
     */
    @Override
    public boolean onCapture() {
        // This method changes no state, so another state must replace this one before captures
        // work again.
        return false;
    }
}
