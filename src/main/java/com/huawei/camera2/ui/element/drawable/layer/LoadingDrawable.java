/*
 * Shows the inner drawable and hands over to a loading ring through a three-step type field. show
 * moves TYPE_NO to TYPE_COUNTING, startLoading moves TYPE_COUNTING to TYPE_LOADING, and
 * completeLoading or reset returns to TYPE_NO. Each transition checks the current type first, so
 * out-of-order calls are logged and ignored. While type is above zero, presses are swallowed and
 * cancels are not forwarded.
 */
package com.huawei.camera2.ui.element.drawable.layer;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;

/**
 * Drawable showing the inner drawable and switching to a loading ring animation.
 */

public class LoadingDrawable extends BaseLoadingDrawable {
    public static final int TYPE_NO = 0;
    public static final int TYPE_COUNTING = 1;
    public static final int TYPE_LOADING = 2;
    private static final String TAG = LoadingDrawable.class.getSimpleName();
    private static final int LOADING_ALPHA = 128;
    /**
     * Compared with > 0 and <= 0 elsewhere, so any non-positive value behaves as TYPE_NO.
     */
    protected int type;

    public LoadingDrawable(BaseInnerDrawable baseInnerDrawable, LoadingRingDrawable loadingRingDrawable) {
        super(baseInnerDrawable, loadingRingDrawable);
    }

    @Override
    public void completeLoading() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("completeLoading type: "), type, TAG);
        // Only a running load can complete; the mid drawable goes back from the dimmed 128 to full
        // alpha 0xFF.
        if (type == TYPE_LOADING) {
            baseInnerDrawable.completeLoading();
            baseInnerDrawable.getShownMidDrawable().setAlpha(0xFF);
            loadingRingDrawable.stop();
            type = TYPE_NO;
        }
    }

    public int getType() {
        return type;
    }

    @Override
    public void onCancel() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("onCancel type: "), type, TAG);
        if (type <= 0 &&
                !loadingRingDrawable.isRunning()) {
            baseInnerDrawable.onCancel();
        }
    }

    @Override
    public boolean onPressed() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("onPressed type: "), type, TAG);
        // Any active state returns true without reaching the inner drawable; at type 0 with the
        // ring still running the press yields false.
        if (type > 0) {
            return true;
        } else if (!loadingRingDrawable.isRunning()) {
            return baseInnerDrawable.onPressed();
        } else {
            return false;
        }
    }

    @Override
    public void reset() {
        super.reset();
        type = TYPE_NO;
    }

    @Override
    public void show() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("show type: "), type, TAG);
        if (type > 0) {
            return;
        }
        baseInnerDrawable.show();
        type = TYPE_COUNTING;
    }

    @Override
    public void startLoading() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("startLoading type: "), type, TAG);
        if (type == TYPE_COUNTING) {
            // Stops the inner animation, then dims its mid drawable to 128 of 255 while the ring
            // runs.
            baseInnerDrawable.stop();
            baseInnerDrawable.getShownMidDrawable().setAlpha(LOADING_ALPHA);
            loadingRingDrawable.start();
            type = TYPE_LOADING;
        }
    }

    @Override
    public void stop() {

    }
}
