/*
 * Runnable that ProExposureTip.updateTipView posts for the dark state. It sets the same image
 * resource createTipView installs, plus the dark description, and shows the view; a null view is
 * ignored.
 */
package com.huawei.camera2.function.pro;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera2.ui.element.FunctionalImageView;

/**
 * Runnable class to present related dark exposure tip views
 *
 */
final class ShowDarkExposureTipRunnable implements Runnable {
    final Context context;
    final ImageView view;

    ShowDarkExposureTipRunnable(FunctionalImageView tipView, Context context) {
        this.view = tipView;
        this.context = context;
    }

    @Override
    public void run() {
        if (view == null) {
            return;
        }
        view.setImageResource(2131231793);
        view.setContentDescription(context.getString(2131886290));
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
