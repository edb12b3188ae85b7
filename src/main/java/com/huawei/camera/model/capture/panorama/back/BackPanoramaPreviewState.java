/*
 * Ties the panorama direction and the small preview flag to the lifetime of the preview state.
 * onStart restores the direction that the last onStop remembered, choosing horizontal when that
 * value is none, and turns the small preview on. onStop remembers the current direction, sets it
 * to none and turns the small preview off.
 */
package com.huawei.camera.model.capture.panorama.back;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.panorama.PanoramaPreviewState;
import com.huawei.camera.model.parameter.BackPanoramaParameter;
import com.huawei.camera.model.parameter.menu.PanoramaDirectionParameter;

public class BackPanoramaPreviewState extends PanoramaPreviewState {

    /**
	 * Constructor to create back panorama preview state.
	 * 
	 * @param mode capture mode.
	 */
    public BackPanoramaPreviewState(CaptureMode mode) {
        super(mode);
    }

    @Override
    public void onStop() {
        super.onStop();
        PanoramaDirectionParameter direction = mCaptureMode
                .getParameter(PanoramaDirectionParameter.class);
        // Remembered before being overwritten with none so that onStart can restore it;
        // BackPanoramaMode ignores the change to none.
        direction.rememberCurrentValue();
        direction.set("none");
        mCaptureMode.setParameter(direction, true);
        
        BackPanoramaParameter backNeedShowSmallPreview = mCaptureMode
                .getParameter(BackPanoramaParameter.class);
        backNeedShowSmallPreview.setNeedShowSmallPreview(false);
        mCaptureMode.setParameter(backNeedShowSmallPreview, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        PanoramaDirectionParameter direction = mCaptureMode
                .getParameter(PanoramaDirectionParameter.class);
        if (direction != null) {
            // Example: remembered none becomes horizontal, while remembered vertical is restored
            // as vertical.
            if ("none".equalsIgnoreCase(direction.getLastValue())) {
                direction.set("horizontal");
            } else {
                direction.set(direction.getLastValue());
            }
            mCaptureMode.setParameter(direction, true);
        }
        
        BackPanoramaParameter backNeedShowSmallPreview = mCaptureMode
                .getParameter(BackPanoramaParameter.class);
        backNeedShowSmallPreview.setNeedShowSmallPreview(true);
        mCaptureMode.setParameter(backNeedShowSmallPreview, true);
    }

}
