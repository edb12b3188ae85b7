/*
 * A ScrollView that stays put when a child gains focus or asks for its rectangle to be shown.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * A ScrollView which does not scroll to child component when set focused.
 */
public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // A zero delta means no scroll is made to bring a requested child rectangle on screen,
        // such as on focus.
        return 0;
    }
}
