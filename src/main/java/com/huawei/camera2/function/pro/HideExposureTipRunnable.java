package com.huawei.camera2.function.pro;

import android.view.View;

/**
 * Runnable class to hide exposure tip view for exposure when zoom changes
 *
 */
final class HideExposureTipRunnable implements Runnable {
    final ExposureStateCallback exposureStateCallback;

    /**
     * The tip view is read when run executes, not when the runnable is built.
     */
    HideExposureTipRunnable(ExposureStateCallback exposureStateCallback) {
        this.exposureStateCallback = exposureStateCallback;
    }

    @Override
    public void run() {
        // Nothing to hide before createTipView has built the view.
        if (exposureStateCallback.tip.tipView == null) {
            return;
        }
        exposureStateCallback.tip.tipView.setVisibility(View.GONE);
    }
}
