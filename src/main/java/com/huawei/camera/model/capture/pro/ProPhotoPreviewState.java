/*
 * Preview state for pro photo mode; onStart defers to PreviewState, while onStop is overridden
 * with an empty body, so the parent's stop logic does not run.
 */
package com.huawei.camera.model.capture.pro;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PreviewState;

public class ProPhotoPreviewState extends PreviewState {

    public ProPhotoPreviewState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

    }

}
