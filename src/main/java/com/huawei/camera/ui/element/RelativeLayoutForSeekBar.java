/*
 * A RelativeLayout that returns true from shouldDelayChildPressedState(), so the framework delays
 * showing pressed state on its children after a touch down.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * This class is the layout for adjust seekbar
 */
public class RelativeLayoutForSeekBar extends RelativeLayout {

    public RelativeLayoutForSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }
}
