/*
 * Loading shutter drawable for AR video that shows its inner drawable before starting, unless the
 * type is 1.
 */
package com.huawei.camera2.ui.element.drawable.mode;

import com.huawei.camera2.ui.element.drawable.layer.LoadingDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableLoading;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;

/**
 * capture AR drawable
 */
public class ArVideoDrawable extends LoadingDrawable {
    /**
     * constructor.
     * @param videoDrawable video drawable.
     * @param loadingRingDrawable ring drawable.
     */
    public ArVideoDrawable(VideoDrawableLoading videoDrawable, LoadingRingDrawable loadingRingDrawable) {
        super(videoDrawable, loadingRingDrawable);
    }

    @Override
    public void start() {
        // type and baseInnerDrawable come from LoadingDrawable; with type 1 the inner drawable is
        // left unchanged before the parent start runs.
        if (type != 1) {
            baseInnerDrawable.show();
        }
        super.start();
    }
}
