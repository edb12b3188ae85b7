/*
 * Stand-in for com.huawei.uikit.hwswitch.widget.HwSwitch of the maker's UI kit: the kit's switch; here it is the
 * platform's Switch.
 */
package com.huawei.uikit.hwswitch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The UI kit's switch, run by the platform's Switch. It exposes its track drawable and the colour of its focus
 * outline to flavours (such as the phone switch) that draw a focus ring.
 */
public class HwSwitch extends Switch {
    /**
     * The track drawable of the switch.
     */
    protected Drawable mTrackDrawable;
    /**
     * Creates the switch.
     *
     * @param context the context
     */
    public HwSwitch(Context context) {
        this(context, null);
    }

    /**
     * Creates the switch from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public HwSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchStyle);
    }

    /**
     * Creates the switch from layout attributes and a default style.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyleAttr the default style
     */
    public HwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackDrawable = getTrackDrawable();
    }

    @Override
    public void setTrackDrawable(Drawable track) {
        super.setTrackDrawable(track);
        mTrackDrawable = track;
    }

    /**
     * Returns the colour of the focus outline: the theme's accent colour.
     *
     * @return the colour
     */
    public int getFocusedPathColor() {
        TypedArray array = getContext().obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
