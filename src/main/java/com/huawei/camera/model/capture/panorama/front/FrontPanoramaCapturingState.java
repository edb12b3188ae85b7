/*
 * Capturing state created by the front panorama state factory; it adds no behaviour, and onStop
 * only delegates to the panorama capturing state.
 */
package com.huawei.camera.model.capture.panorama.front;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.panorama.PanoramaCapturingState;

public class FrontPanoramaCapturingState extends PanoramaCapturingState {

    public FrontPanoramaCapturingState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStop(){
        super.onStop();
    }
}
