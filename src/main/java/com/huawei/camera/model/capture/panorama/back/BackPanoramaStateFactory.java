/*
 * Builds the back-camera subclass for each base panorama state class that the mode asks for.
 */
package com.huawei.camera.model.capture.panorama.back;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.panorama.PanoramaCaptureState;
import com.huawei.camera.model.capture.panorama.PanoramaCapturingState;
import com.huawei.camera.model.capture.panorama.PanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.PanoramaSavingState;
import com.huawei.camera.model.capture.panorama.PanoramaStateFactory;
import com.huawei.camera.util.AssertUtil;

public class BackPanoramaStateFactory implements PanoramaStateFactory {

    @Override
    public PanoramaCaptureState getState(CaptureMode mode, Class state) {
        PanoramaCaptureState captureState = null;
        // Matches by exact class equality, so only the three base classes are recognised; a
        // subclass passed in falls to the last branch.
        if (PanoramaPreviewState.class.equals(state)) {
            captureState = new BackPanoramaPreviewState(mode);
        } else if (PanoramaCapturingState.class.equals(state)) {
            captureState = new BackPanoramaCapturingState(mode);
        } else if (PanoramaSavingState.class.equals(state)) {
            captureState = new BackPanoramaSavingState(mode);
        } else {
            // For any other class this calls AssertUtil.Assert(false) and, if that returns, yields
            // null.
            AssertUtil.Assert(false);
        }
        return captureState;
    }

}
