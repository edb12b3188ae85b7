/*
 * Stand-in for com.huawei.uikit.hwbutton.widget.HwButton of the maker's UI kit: the kit's button; here it is the
 * platform's Button.
 */
package com.huawei.uikit.hwbutton.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The UI kit's button, run by the platform's Button. It keeps the kit's focus-outline colour and padding, the
 * click-animation switch and the on-screen place of the press that flavours (such as the car button) use.
 */
public class HwButton extends Button {
    private int focusPathColor;

    private int focusedPathPadding;

    private boolean clickAnimationEnabled = true;

    private final int[] parentLocation = new int[2];
    /**
     * Creates the button.
     *
     * @param context the context
     */
    public HwButton(Context context) {
        this(context, null);
    }

    /**
     * Creates the button from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public HwButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    /**
     * Creates the button from layout attributes and a default style.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyleAttr the default style
     */
    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        focusPathColor = accentColor(context);
    }

    private static int accentColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * Returns the colour of the focus outline (the theme's accent colour unless set).
     *
     * @return the colour
     */
    public int getFocusPathColor() {
        return focusPathColor;
    }

    /**
     * Sets the colour of the focus outline.
     *
     * @param color the colour
     */
    public void setFocusPathColor(int color) {
        focusPathColor = color;
        invalidate();
    }

    /**
     * Returns the distance between the button and its focus outline.
     *
     * @return the distance in pixels
     */
    public int getFocusedPathPadding() {
        return focusedPathPadding;
    }

    /**
     * Returns whether pressing the button animates it.
     *
     * @return true when animated
     */
    public boolean isClickAnimationEnabled() {
        return clickAnimationEnabled;
    }

    /**
     * Sets whether pressing the button animates it.
     *
     * @param enable whether to animate
     */
    public void setClickAnimationEnabled(boolean enable) {
        clickAnimationEnabled = enable;
    }

    /**
     * Records the on-screen place of the button at a press, for the press animation.
     *
     * @param location the x and y on screen
     */
    public void setParentLocation(int[] location) {
        parentLocation[0] = location[0];
        parentLocation[1] = location[1];
    }
}
