/*
 * Runnable that ProExposureTip.updateTipView posts for the normal state. It sets the given tip
 * view to GONE and does nothing when the view is null.
 */
package com.huawei.camera2.function.pro;

import android.view.View;
import android.widget.ImageView;

import com.huawei.camera2.ui.element.FunctionalImageView;

/**
 * Runnable class to hide exposure tip view for exposure
 *
 */
final class HideTipViewRunnable implements Runnable {
    final ImageView view;

    HideTipViewRunnable(FunctionalImageView tipView) {
        this.view = tipView;
    }

    @Override
    public void run() {
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }
}
