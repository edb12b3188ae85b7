package com.huawei.camera.ui.element;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The frame of the camera preview: it keeps the aspect ratio of the preview size inside the
 * space it is offered, and can be moved down by a top margin.
 */
public class PreviewFrameLayout extends RelativeLayout {
    private static final double DEFAULT_ASPECT_RATIO = 4.0 / 3;
    /**
     * Changes smaller than this are ignored, so setting the same ratio again causes no new layout.
     */
    private static final double RATIO_TOLERANCE = 1.0E-7d;

    /**
     * Width to height ratio of the frame on screen.
     */
    private double mAspectRatio;

    /**
     * The constructor of PreviewFrameLayout.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In portrait the default 4:3 becomes 0.75.
        mAspectRatio = toScreenRatio(DEFAULT_ASPECT_RATIO);
    }

    /**
     * Sets the aspect ratio of the preview, given as the camera's width to height; in portrait
     * the frame shows the preview turned, so its ratio is the inverse.
     *
     * @param ratio the preview's width to height ratio, greater than 0
     */
    public void setAspectRatio(double ratio) {
        // Zero or a negative ratio would make the frame ratio infinite or negative.
        if (ratio <= 0.0) {
            throw new IllegalArgumentException("aspect ratio must be positive: " + ratio);
        }
        double screenRatio = toScreenRatio(ratio);
        if (Math.abs(mAspectRatio - screenRatio) >= RATIO_TOLERANCE) {
            mAspectRatio = screenRatio;
            requestLayout();
        }
    }

    /**
     * Moves the frame down by a top margin.
     *
     * @param marginTop the top margin in pixels
     */
    public void setMarginTop(int marginTop) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams
                && ((ViewGroup.MarginLayoutParams) params).topMargin != marginTop) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = marginTop;
            // This triggers a new layout, which the inequality check skips when the margin is
            // unchanged. Without margin layout params the call does nothing.
            setLayoutParams(params);
        }
    }

    private double toScreenRatio(double ratio) {
        boolean isPortrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        return isPortrait ? 1.0 / ratio : ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int previewWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        int previewHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;
        // The side that is too long for the ratio is shortened; adding 0.5 rounds to a pixel.
        if (previewWidth > previewHeight * mAspectRatio) {
            previewWidth = (int) (previewHeight * mAspectRatio + 0.5);
        } else {
            previewHeight = (int) (previewWidth / mAspectRatio + 0.5);
        }
        // Padding is added back, and both specs are EXACTLY, so the children are laid out within
        // the fitted frame.
        super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth + horizontalPadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(previewHeight + verticalPadding, MeasureSpec.EXACTLY));
    }
}
