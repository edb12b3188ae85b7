package com.huawei.camera.model.capture.panorama.front;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.panorama.PanoramaPreviewState;

/**
 * Preview state of the front panorama mode: a capture starts the stitch algorithm as in the other
 * panorama modes, and the pages show the front panorama guide while it lasts.
 */
public class FrontPanoramaPreviewState extends PanoramaPreviewState {

    /**
     * Creates the preview state of this mode.
     *
     * @param captureMode the front panorama mode
     */
    public FrontPanoramaPreviewState(CaptureMode captureMode) {
        // Adds no behavior of its own. Everything is inherited from PanoramaPreviewState, so
        // changes there reach the front mode too.
        super(captureMode);
    }
}
