/*
 * Drives a shutter drawable through numbered type states across its inner drawable, count ring and
 * loading ring. The type read with getType and written with updateTypeValue is the shared state.
 * Each transition method checks for one exact type and otherwise does nothing, so startLoading
 * only acts at type 2 and completeLoading only at type 3.
 */
package com.huawei.camera2.ui.element.drawable.layer;

import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;
import com.huawei.camera2.utils.Log;

/**
 * Composite shutter drawable combining the inner drawable with counting ring and loading ring animations.
 */

public class CompositeDrawableUnStop extends BaseCompositeDrawable {
    private static final String TAG = CompositeDrawableUnStop.class.getSimpleName();
    /**
     * Half of the full 255 alpha, used to dim the inner mid drawable while the loading ring runs;
     * completeLoading sets it back to 0xFF.
     */
    private static final int LOADING_ALPHA = 128;

    public CompositeDrawableUnStop(BaseInnerDrawable innerDrawable, CountRingDrawable countRingDrawable,
                                   LoadingRingDrawable loadingRingDrawable) {
        super(innerDrawable, countRingDrawable, loadingRingDrawable);
    }

    @Override
    public void completeLoading() {
        Log.debug(TAG, "completedLoading, type : " + getType());
        if (getType() == 3) {
            innerDrawable.completeLoading();
            innerDrawable.getShownMidDrawable().setAlpha(0xFF);
            loadingRingDrawable.stop();
            updateTypeValue(0);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void startLoading() {
        Log.debug(TAG, "startLoading, startLoading type : " + getType());
        // Only type 2 moves to 3: the loading ring is placed at layer index 0 and the count ring
        // is stopped.
        if (getType() == 2) {
            updateTypeValue(3);
            innerDrawable.getShownMidDrawable().setAlpha(LOADING_ALPHA);
            loadingRingDrawable.start();
            setDrawable(0, loadingRingDrawable);
            countRingDrawable.stop();
        }
    }

    @Override
    public void stop() {
        if (getType() == 1) {
            Log.debug(TAG, "stop");
            innerDrawable.stop();
            updateTypeValue(0);
        }
    }

    @Override
    public void switchButtonStatus(boolean enabled) {
        if (enabled) {
            // Any positive type skips show; disabling goes through stop, which only acts at type
            // 1.
            if (getType() > 0) {
                return;
            }
            show();
        } else {
            stop();
        }
    }
}
