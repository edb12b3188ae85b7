/*
 * Drives a TextView as an in-layout toast. show sets the text and fades the view in to full alpha
 * over 400 ms, making it visible as the animation starts. 3000 ms later a posted runnable fades it
 * to alpha 0 over 400 ms and hides it when that ends. While the view is visible, further show
 * calls are dropped rather than queued; cancel hides it at once and removes the posted callbacks.
 */
package com.huawei.qcamera.ui;

import android.view.View;
import android.widget.TextView;

public class Toast {
    private static final float ALPHA_VALUE = 1.0f;
    private static final float ALPHA_BY_VALUE = 0.0f;
    private static final int DELAY_MILLIS = 3000;
    private static final int TOAST_LENGTH = 400;

    private TextView toast;

    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            if (toast == null) {
                return;
            }
            toast.setVisibility(View.VISIBLE);
        }
    };
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (toast == null) {
                return;
            }
            toast.animate()
                    .withLayer()
                    .alpha(ALPHA_BY_VALUE)
                    .setDuration(TOAST_LENGTH)
                    .withEndAction(endRunnable);
        }
    };

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (toast == null) {
                return;
            }
            toast.setVisibility(View.GONE);
        }
    };

    public Toast(TextView toast) {
        this.toast = toast;
    }

    public void cancel() {
        if (toast == null) {
            return;
        }
        setVisibility(false);

        toast.removeCallbacks(startRunnable);
        toast.removeCallbacks(endRunnable);
        toast.removeCallbacks(runnable);
    }

    public void setVisibility(boolean visible) {
        if (toast != null) {
            toast.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void show(int resId) {
        // Because the fade-out leaves alpha at 0, each show animates alpha back to 1; the
        // visibility check means a new message is shown only once the previous one is gone or
        // cancelled.
        if (toast == null || toast.getVisibility() == View.VISIBLE) {
            return;
        }
        cancel();
        toast.setText(resId);
        toast.animate()
                .withLayer()
                .alphaBy(ALPHA_BY_VALUE)
                .alpha(ALPHA_VALUE)
                .setDuration(TOAST_LENGTH)
                .withStartAction(startRunnable);
        toast.postDelayed(runnable, DELAY_MILLIS);
    }


}
