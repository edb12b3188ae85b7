/*
 * Shrinks a button's text size one pixel at a time until the text fits inside the button's width
 * minus its left and right padding. The size never goes below 9 dp converted to pixels. The size
 * captured at construction is the upper bound, and each pass starts from it again, so text can
 * grow back after a widening or a shorter label. The pass reruns when the width changes or the
 * text changes. It measures with a private copy of the button's paint, so measuring never alters
 * the displayed text.
 */
package com.huawei.pluginmarket.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.huawei.camera2.utils.AppUtil;

import java.util.Locale;

/**
 * AutoScaleButton.
 */
public class AutoScaleButton extends AppCompatButton {
    private Paint textPaint = new Paint();

    private float maxTextSize;

    private float minTextSize;

    /**
     * Instantiates a new auto scale button.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AutoScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.set(getPaint());

        maxTextSize = getTextSize();

        // If the size set from the attributes is already at or below this 9 dp floor, the maximum
        // is raised to the floor; max then equals min and scaling is skipped entirely.
        float textSizePixel = AppUtil.dpToPixel(9);
        if (maxTextSize <= textSizePixel) {
            maxTextSize = textSizePixel;
        }

        minTextSize = textSizePixel;
    }

    private void scaleTextToFit(int initialWidth, String text) {
        float size = maxTextSize;
        // When the maximum equals the floor there is nothing to shrink, so the current size is
        // left as set.
        if (size == minTextSize) {
            return;
        }
        if (text != null && isAllCaps()) {
            // The button shows all-caps text in upper case, so the same text is measured in upper
            // case or its width would come out too small.
            text = text.toUpperCase(Locale.ENGLISH);
        }

        int targetWidth = initialWidth - getPaddingLeft() - getPaddingRight();
        // Before layout the width is zero or less than the padding, so no size is applied until a
        // real width arrives through onSizeChanged.
        if (targetWidth > 0) {
            while (true) {
                textPaint.setTextSize(size);
                // Example: max 40 px, floor 27 px (9 dp at 3x density), and text fits only from 35
                // px. Sizes 40, 39 … 36 are too wide, 35 fits and the loop stops; if nothing fits,
                // the size stops at 27.
                if (size <= minTextSize || textPaint.measureText(text) <= targetWidth) {
                    break;
                }
                size = size - 1.0F;
                if (size <= minTextSize) {
                    size = minTextSize;
                    break;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Height-only changes leave the available width the same, so no rescale is needed.
        if (width != oldWidth) {
            scaleTextToFit(width, getText().toString());
        }
    }

    @Override
    protected final void onTextChanged(CharSequence text, int start, int before, int after) {
        String s = text.toString();
        scaleTextToFit(getWidth(), s);
    }
}
