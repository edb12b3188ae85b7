/*
 * Extends the HwSwitch widget with its own focus ring. The platform's default focus highlight is
 * turned off. While the view and its window both have focus, onDraw strokes a rounded rectangle
 * around the track drawable's bounds. The paint, stroke width and paddings are read from dimension
 * resources once during construction.
 */
package com.huawei.uikit.phone.hwswitch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwswitch.R;

public class HwSwitch extends com.huawei.uikit.hwswitch.widget.HwSwitch {
    private static final int SPLIT_FACTOR = 2;
    private static final int TRACK_WIDTH_UNITS = 24;
    private Paint mFocusPaint;
    private int mFocusPaddingHorizontal;
    private int mFocusPaddingVertical;
    private int mStrokeWidth = 0;

    public HwSwitch(@NonNull Context context) {
        this(context, null);
    }

    public HwSwitch(@NonNull Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.hwSwitchStyle);
    }

    public HwSwitch(@NonNull Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initFocusHighlight();
    }

    private void initFocusHighlight() {
        setDefaultFocusHighlightEnabled(false);
        this.mFocusPaint = new Paint();
        this.mFocusPaint.setAntiAlias(true);
        this.mFocusPaint.setStyle(Paint.Style.STROKE);
        this.mFocusPaint.setColor(getFocusedPathColor());
        this.mFocusPaddingVertical = (int) getResources().getDimension(R.dimen.hwswitch_focus_status_vertical);
        this.mStrokeWidth = (int) getResources().getDimension(R.dimen.hwswitch_focus_status_stroke_width);
        initFocusTrackHorizontalPadding();
    }

    /**
     * Overridable hook that runs from the constructor, so an override sees subclass fields before
     * their initializers run. Example: a 4px focus dimension and a 48px minimum width give 4 -
     * 48/24 = 2px, truncated to int.
     */
    protected void initFocusTrackHorizontalPadding() {
        this.mFocusPaddingHorizontal = (int) (getResources().getDimension(R.dimen.hwswitch_focus_status_horizontal) - (getResources().getDimension(R.dimen.hwswitch_min_width) / ((float) TRACK_WIDTH_UNITS)));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (canvas == null) {
            return;
        }
        super.onDraw(canvas);
        if (isFocused() && this.mTrackDrawable != null && hasWindowFocus()) {
            Rect bounds = this.mTrackDrawable.getBounds();
            this.mFocusPaint.setStrokeWidth((float) this.mStrokeWidth);
            RectF rectF = new RectF((float) (bounds.left - this.mFocusPaddingHorizontal), (float) (bounds.top - this.mFocusPaddingVertical), (float) (bounds.right + this.mFocusPaddingHorizontal), (float) (bounds.bottom + this.mFocusPaddingVertical));
            // Half the track height plus the vertical padding makes the ring's ends semicircles.
            // Example: a 20px-tall track with 3px padding gives radius 13 on a 26px-tall
            // rectangle.
            float dimension = (float) (((bounds.bottom - bounds.top) / 2) + this.mFocusPaddingVertical);
            canvas.drawRoundRect(rectF, dimension, dimension, this.mFocusPaint);
        }
    }
}
