/*
 * Stand-in for com.huawei.uikit.hwswitch.widget.HwSwitch of the maker's UI kit: the kit's switch; here it is the
 * platform's Switch.
 */
package com.huawei.uikit.hwswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The UI kit's switch, run by the platform's Switch.
 */
public class HwSwitch extends Switch {
    /**
     * Creates the switch.
     *
     * @param context the context
     */
    public HwSwitch(Context context) {
        super(context);
    }

    /**
     * Creates the switch from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public HwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    }
}
