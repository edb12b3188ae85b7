/*
 * Adds a loading phase to the composite shutter drawable. Once counting, startLoading dims the
 * inner drawable's middle layer and swaps the loading ring into the ring slot. completeLoading
 * then restores full opacity and returns the type to TYPE_NO.
 */
package com.huawei.camera2.ui.element.drawable.layer;

import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableLoading;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;
import com.huawei.camera2.utils.Log;

/**
 * Composite drawable, which contains inner anim drawable and count ring drawable.
 */
public class CompositeDrawable extends BaseCompositeDrawable {
    private static final String TAG = "CompositeDrawable";

    protected static final int LOADING_ALPHA = 128;

    private Runnable outCircleStartShowRunnable;

    public CompositeDrawable(VideoDrawableLoading videoDrawableLoading, CountRingDrawable countRingDrawable,
                             LoadingRingDrawable loadingRingDrawable) {
        super(videoDrawableLoading, countRingDrawable, loadingRingDrawable);
    }
    @Override
    protected String getTag() {

        return TAG;
    }

    /**
     * set count down clock time.
     * @param durationInMs clock time.
     */
    public void setCountDownTime(long durationInMs) {
        countRingDrawable.getConfiguration().setDuration(durationInMs);
    }

    @Override
    public void startLoading() {
        Log.debug(TAG, "startLoading type :" + getType());
        // Loading may begin only from TYPE_COUNTING.
        if (getType() != TYPE_COUNTING) {
            return;
        }
        updateTypeValue(TYPE_LOADING);
        innerDrawable.stop();
        // An alpha of 128 out of 255 leaves the middle drawable about half transparent while
        // loading.
        innerDrawable.getShownMidDrawable().setAlpha(LOADING_ALPHA);

        // Copies this drawable's state set so the ring draws with the same pressed or enabled
        // look.
        loadingRingDrawable.setState(getState());
        loadingRingDrawable.start();
        // Layer 0 now holds the loading ring; show() later restores the count ring there.
        setDrawable(0, loadingRingDrawable);

        countRingDrawable.stop();
    }

    @Override
    public void completeLoading() {
        Log.debug(TAG, "completeLoading type :" + getType());
        if (getType() != TYPE_LOADING) {
            return;
        }
        innerDrawable.completeLoading();
        // Returns to full opacity after the dimming applied in startLoading.
        innerDrawable.getShownMidDrawable().setAlpha(255);

        loadingRingDrawable.stop();

        // Layer 0 keeps the loading ring until the next show(). Moving to TYPE_NO also releases
        // any deferred mire-no start.
        updateTypeValue(TYPE_NO);
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stop type :" + getType());
    }

    public Runnable getOutCircleStartShowRunnable() {
        return outCircleStartShowRunnable;
    }

    public void setOutCircleStartShowRunnable(Runnable outCircleStartShowRunnable) {
        this.outCircleStartShowRunnable = outCircleStartShowRunnable;
    }
}
