package com.huawei.camera.model.capture;

/**
 * State of a photo-capture intent once its picture has been taken and processed, before it is
 * shown for review: the saving bar goes away and no new capture is taken.
 */
public class SavedPictureState extends AbstractCaptureState {

    /**
     * Creates the state for this mode.
     *
     * @param captureMode the mode that took the picture
     */
    public SavedPictureState(CaptureMode captureMode) {
        super(captureMode);
    }

    /**
     * Refuses a new capture until the picture has been reviewed.
     *
     * @return false
     */
    @Override
    public boolean onCapture() {
        // Always false, and this method changes no state, so another state must replace this one
        // before a new capture.
        return false;
    }
}
