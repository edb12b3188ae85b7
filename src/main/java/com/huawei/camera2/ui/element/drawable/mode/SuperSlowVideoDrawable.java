package com.huawei.camera2.ui.element.drawable.mode;

import com.huawei.camera2.ui.element.drawable.layer.CompositeDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableSuperSlow;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;

/**
 * Shutter button that contains video button, a counting ring and a loading ring
 */
public class SuperSlowVideoDrawable extends CompositeDrawableUnStop {
    /**
     * Constructor
     *
     * @param videoDrawableUnStop video button shown on different states
     * @param countDrawable       count drawable
     * @param loadingDrawable     loading drawable
     */
    public SuperSlowVideoDrawable(VideoDrawableSuperSlow videoDrawableUnStop,
                                  CountRingDrawable countDrawable, LoadingRingDrawable loadingDrawable) {
        super(videoDrawableUnStop, countDrawable, loadingDrawable);
    }

    /**
     * set the duration of the count ring drawable
     *
     * @param duration duration
     */
    public void setCountingRingDuration(long duration) {
        // Both the ring and its configuration may be null; in that case the call does nothing.
        if (countRingDrawable != null && countRingDrawable.getConfiguration() != null) {
            countRingDrawable.getConfiguration().setDuration(duration);
        }
    }

    @Override
    public void startLoading() {
        // While the type is 2, the inner video drawable shows loading as well as the ring.
        if (getType() == 2) {
            innerDrawable.startLoading();
        }
        super.startLoading();
    }
}
