/*
 * A SeekBar that turns down accessibility actions and lets Enter key events pass through
 * unhandled. Every other key is still handled by SeekBar.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

/**
 * Usage:HwSeekBar.
 */
public class HwSeekBar extends SeekBar {
    public HwSeekBar(Context context) {
        super(context);
    }

    public HwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Returning false without calling super means no accessibility action is carried out on
        // this bar.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for Enter hands the key back to the view hierarchy instead of SeekBar's
        // own handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }
}
