/*
 * Gives document recognition a shutter drawable with no behavior of its own: the constructor
 * passes the inner video drawable and the loading ring straight to LoadingDrawableUnStop.
 */
package com.huawei.camera2.ui.element.drawable.mode;

import com.huawei.camera2.ui.element.drawable.layer.LoadingDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;

public class DocumentRecognitionCaptureDrawable extends LoadingDrawableUnStop {
    /**
     * Constructor
     * @param videoDrawable VideoDrawableUnStop
     * @param loadingRingDrawable LoadingRingDrawable
     */
    public DocumentRecognitionCaptureDrawable(VideoDrawableUnStop videoDrawable, LoadingRingDrawable loadingRingDrawable) {
        super(videoDrawable, loadingRingDrawable);
    }
}
