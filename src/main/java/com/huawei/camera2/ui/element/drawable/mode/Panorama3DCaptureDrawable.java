package com.huawei.camera2.ui.element.drawable.mode;

import com.huawei.camera2.ui.element.drawable.layer.LoadingDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;

/**
 * Loading drawable for 3D panorama capture: show() cancels the loading, which only starts
 * through startLoading().
 */
public class Panorama3DCaptureDrawable extends LoadingDrawableUnStop {

    public Panorama3DCaptureDrawable(VideoDrawableUnStop videoDrawable, LoadingRingDrawable loadingDrawable) {
        super(videoDrawable, loadingDrawable);
    }

    /**
     * Overridden so that showing this drawable never starts the loading animation; it only cancels
     * whatever is running.
     */
    @Override
    public void show() {
        onCancel();
    }

    /**
     * The only entry into the inherited show() behaviour, so loading starts here alone.
     */
    @Override
    public void startLoading() {
        super.show();
    }
}
