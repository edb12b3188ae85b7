/*
 * Panorama shutter drawable whose start animation can be turned off through the mode configuration
 * interface.
 */
package com.huawei.camera2.ui.element.drawable.mode;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.ui.element.drawable.layer.LoadingDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableLoading;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;

/**
 * shutter button for panorama mode
 */
public class PanoramaCaptureDrawable extends LoadingDrawable implements ModeConfiguration.PanoramaCaptureDrawable {
    /**
     * Defaults to true, so until setIsNeedStartAnimation(false) is called the drawable acts like a
     * plain LoadingDrawable.
     */
    private boolean isNeedStartAnimation = true;

    /**
     * constructor
     * @param videoDrawable VideoDrawableLoading
     * @param loadingRingDrawable one loading ring drawable
     */
    public PanoramaCaptureDrawable(VideoDrawableLoading videoDrawable, LoadingRingDrawable loadingRingDrawable) {
        super(videoDrawable, loadingRingDrawable);
    }

    @Override
    public void setIsNeedStartAnimation(boolean isNeedStartAnimation) {
        this.isNeedStartAnimation = isNeedStartAnimation;
    }

    @Override
    public void show() {
        // With the animation turned off, show cancels instead of showing and start does nothing.
        if (isNeedStartAnimation) {
            super.show();
        } else {
            onCancel();
        }
    }

    @Override
    public void start() {
        if (isNeedStartAnimation) {
            super.start();
        }
    }
}
