/*
 * Shows text turned a quarter turn clockwise so it reads top to bottom, and can switch back to
 * normal horizontal text. In vertical mode, onMeasure swaps the size specs and the results. onDraw
 * rotates the canvas and draws the text layout itself, placing it across the width by the stored
 * base gravity while the TextView gravity stays CENTER.
 */
package com.huawei.camera2.uiservice.renderer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.huawei.camera2.ui.element.AntiColorTextView;
import com.huawei.camera2.ui.utils.UiUtil;

/**
 * {@code VerticalTextView} supports vertical text style with COLOR_ANTI_ATTR.
 */
public class VerticalTextView extends AntiColorTextView {
    private boolean vertical;
    private int gravity;
    private boolean scrollLocked;

    public VerticalTextView(Context context) {
        super(context);
        // Setting the field before setVertical(true) makes that call see no change, so
        // construction requests no extra layout.
        vertical = true;
        scrollLocked = false;
        setVertical(true);
        setBaseGravity(Gravity.CENTER);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vertical = true;
        scrollLocked = false;
        setVertical(true);
        setBaseGravity(Gravity.CENTER);
    }

    public final void lockScroll() {
        this.scrollLocked = true;
    }

    public final void setBaseGravity(int gravity) {
        this.gravity = gravity;
        // While vertical, the view's own gravity stays CENTER; the stored value only steers the
        // offset in onDraw until the view turns horizontal.
        super.setGravity(vertical ? Gravity.CENTER : gravity);
    }

    public final void setVertical(boolean vertical) {
        boolean changed = this.vertical != vertical;
        this.vertical = vertical;
        super.setGravity(vertical ? Gravity.CENTER : gravity);
        if (changed) {
            requestLayout();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        if (vertical) {
            TextPaint paint = getPaint();
            // The layout is drawn directly below, bypassing TextView's drawing, so the paint needs
            // the current color and drawable state here.
            paint.setColor(getCurrentTextColor());
            paint.drawableState = getDrawableState();

            canvas.save();
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
            // After the shift and the clockwise turn, canvas y points to the view's left. START
            // shifts by width minus text height, putting the text at the left edge; END keeps it
            // at the right; otherwise it is centred. With width 100 and text height 40, START
            // shifts 60 and centre shifts 30.
            int horizontalGravity = gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
            if (horizontalGravity == Gravity.START) {
                canvas.translate(0, getWidth() - UiUtil.measureTextHeight(this)
                        + (getLeft() < 0 ? getLeft() : 0));
            } else if (horizontalGravity == Gravity.END) {
                canvas.translate(0, 0);
            } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                canvas.translate(0, 0);
            } else {
                canvas.translate(0, (getWidth() - UiUtil.measureTextHeight(this) + (getLeft() < 0 ? getLeft() : 0)) * 0.5f);
            }
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (vertical) {
            // The text is measured as if horizontal, with the height constraint as its width; the
            // swap then reports the rotated size.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final void scrollTo(int x, int y) {
        super.scrollTo((vertical && scrollLocked) ? 0 : x, y);
    }

}
