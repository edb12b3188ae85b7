package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that scrolls only while the finger moves: a fling does not carry it on.
 */
public class ScrollViewNoFling extends ScrollView {
    /**
     * Creates the view from xml.
     *
     * @param context context
     * @param attrs attributes
     */
    public ScrollViewNoFling(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridden with an empty body, so a fling's velocity is dropped and scrolling ends with the
     * touch.
     */
    @Override
    public void fling(int velocityY) {
        // no fling: the content stops where the finger leaves it
    }
}
