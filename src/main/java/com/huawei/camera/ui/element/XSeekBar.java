/*
 * Plain SeekBar built through the same three constructors, except that its accessibility override
 * returns true without calling super, so SeekBar's own accessibility handling, such as scroll
 * actions changing progress, never runs.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class XSeekBar extends SeekBar {

    public XSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XSeekBar(Context context) {
        super(context);
    }

    /**
     * Ignores accessibility actions and always reports them as handled.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return true;
    }

}
