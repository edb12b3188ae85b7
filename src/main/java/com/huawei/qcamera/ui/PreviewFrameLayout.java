/*
 * Sizes a RelativeLayout to the largest 4:3 box (landscape) or 3:4 box (portrait) that fits its
 * measure specs, and gives that exact size to its children. updateAspectRatio picks the ratio from
 * the current configuration and requests a new layout only when the ratio changes. onMeasure then
 * applies the ratio on every measure pass.
 */
package com.huawei.qcamera.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {
    private double aspectRatio = 1.3333333333333333;

    public final void updateAspectRatio() {
        int portrait = 1;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            portrait = 0;
        }
        double aspectRatio;
        if (portrait == 0) {
            aspectRatio = 1.3333333333333333;
        } else {
            aspectRatio = 0.75;
        }
        // The tolerance avoids a relayout for an equal ratio. In landscape, the constructor's call
        // matches the 4:3 default and requests nothing.
        if (Math.abs(this.aspectRatio - aspectRatio) >= 1.0E-7d) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateAspectRatio();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int paddingLeft = getPaddingLeft() + getPaddingRight();
        int paddingTop = getPaddingTop() + getPaddingBottom();
        int previewWidth = width - paddingLeft;
        int previewHeight = height - paddingTop;
        // Shrink whichever side is too long to keep the aspect ratio.
        if (((double) previewWidth) > ((double) previewHeight) * this.aspectRatio) {
            previewWidth = (int) ((((double) previewHeight) * this.aspectRatio) + 0.5d);
        } else {
            previewHeight = (int) ((((double) previewWidth) / this.aspectRatio) + 0.5d);
        }
        // Children get exactly the preview size plus padding.
        super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth + paddingLeft, View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(previewHeight + paddingTop, View.MeasureSpec.EXACTLY));
    }
}
