/*
 * A FrameLayout subclass with no added behaviour; its three constructors pass straight to
 * FrameLayout, so it can be built in code or inflated from XML with attributes and a style.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IndicatorBarLayout extends FrameLayout {

    public IndicatorBarLayout(Context context) {
        super(context);
    }

    public IndicatorBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
