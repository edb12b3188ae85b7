/*
 * Loading drawable for 3D panorama capture that swaps the meaning of show and startLoading: a
 * plain show cancels, and only startLoading runs the parent's show.
 */
package com.huawei.camera2.ui.element.drawable.mode;

import com.huawei.camera2.ui.element.drawable.layer.LoadingDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;

public class Panorama3DimensionsCaptureDrawable extends LoadingDrawableUnStop {
    public Panorama3DimensionsCaptureDrawable(VideoDrawableUnStop videoDrawable, LoadingRingDrawable loadingDrawable) {
        super(videoDrawable, loadingDrawable);
    }

    @Override
    public void show() {
        // Calls onCancel instead of showing, so callers must use startLoading to make the drawable
        // appear.
        onCancel();
    }

    @Override
    public void startLoading() {
        super.show();
    }
}
