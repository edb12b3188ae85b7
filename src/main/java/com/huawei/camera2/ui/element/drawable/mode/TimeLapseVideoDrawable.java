package com.huawei.camera2.ui.element.drawable.mode;

import com.huawei.camera2.ui.element.drawable.layer.CompositeDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableLoading;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;

/**
 * Shutter button that contains video button, a counting ring and a loading ring
 */
public class TimeLapseVideoDrawable extends CompositeDrawable {
    /**
     * Constructor
     *
     * @param videoDrawable   video button shown on different states
     * @param countDrawable   count drawable
     * @param loadingDrawable loading drawable
     */
    public TimeLapseVideoDrawable(VideoDrawableLoading videoDrawable,
                                  CountRingDrawable countDrawable, LoadingRingDrawable loadingDrawable) {
        // Adds nothing to the composite; the behaviour of the three parts comes from
        // CompositeDrawable.
        super(videoDrawable, countDrawable, loadingDrawable);
    }
}
