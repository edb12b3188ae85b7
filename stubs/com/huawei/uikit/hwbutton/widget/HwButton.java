/*
 * Stand-in for com.huawei.uikit.hwbutton.widget.HwButton of the maker's UI kit: the kit's button; here it is the
 * platform's Button.
 */
package com.huawei.uikit.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The UI kit's button, run by the platform's Button.
 */
public class HwButton extends Button {
    /**
     * Creates the button.
     *
     * @param context the context
     */
    public HwButton(Context context) {
        super(context);
    }

    /**
     * Creates the button from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    }
}
