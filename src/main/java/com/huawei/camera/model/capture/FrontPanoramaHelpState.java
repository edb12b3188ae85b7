package com.huawei.camera.model.capture;

import com.huawei.camera.model.capture.panorama.PanoramaCaptureState;
import com.huawei.camera2.utils.Log;

/**
 * State of the front panorama mode while its help screen shows: captures are refused until the
 * help parameter is turned off, which moves the mode to its preview state.
 */
public class FrontPanoramaHelpState extends PanoramaCaptureState {
    private static final String TAG = "FrontPanoramaHelpState";

    /**
     * Creates the help state of this mode.
     *
     * @param captureMode the front panorama mode
     */
    public FrontPanoramaHelpState(CaptureMode captureMode) {
        super(captureMode);
    }

    /**
     * Refuses the capture while the help shows.
     *
     * @return false
     */
    @Override
    public boolean onCapture() {
        // The log line is the only trace of a refused press. This method never changes state;
        // leaving the help happens elsewhere.
        Log.debug(TAG, "capture refused while the front panorama help shows");
        return false;
    }
}
