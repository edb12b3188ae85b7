/*
 * Maps a requested panorama state class to a new front-panorama state bound to the given capture
 * mode. Preview, capturing and saving requests get the Front subclasses, and the help class gets
 * FrontPanoramaHelpState. Each call builds a new instance, so callers that switch states receive a
 * fresh object every time and nothing is cached.
 */
package com.huawei.camera.model.capture.panorama.front;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.FrontPanoramaHelpState;
import com.huawei.camera.model.capture.panorama.PanoramaCaptureState;
import com.huawei.camera.model.capture.panorama.PanoramaCapturingState;
import com.huawei.camera.model.capture.panorama.PanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.PanoramaSavingState;
import com.huawei.camera.model.capture.panorama.PanoramaStateFactory;
import com.huawei.camera.util.AssertUtil;

public class FrontPanoramaStateFactory implements PanoramaStateFactory {

    @Override
    public PanoramaCaptureState getState(CaptureMode captureMode, Class stateClass) {
        PanoramaCaptureState state = null;
        // Classes are compared with equals, so a subclass of PanoramaPreviewState passed in does
        // not match and falls through to the assertion.
        if (PanoramaPreviewState.class.equals(stateClass)) {
            state = new FrontPanoramaPreviewState(captureMode);
        } else if (PanoramaCapturingState.class.equals(stateClass)) {
            state = new FrontPanoramaCapturingState(captureMode);
        } else if (PanoramaSavingState.class.equals(stateClass)) {
            state = new FrontPanoramaSavingState(captureMode);
        } else if (FrontPanoramaHelpState.class.equals(stateClass)) {
            state = new FrontPanoramaHelpState(captureMode);
        } else {
            // Any other class fails the assertion; if AssertUtil.Assert returns, null is returned.
            AssertUtil.Assert(false);
        }
        return state;
    }
}
