/*
 * Provides a SeekBar that claims every accessibility action as handled and leaves Enter key events
 * unhandled. Its progress setter first asks an optional two-section controller whether the value
 * may be applied.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

/**
 * Implement the class that will receive the slide event.
 */
public class XSeekBar extends SeekBar {
    private TwoSectionSeekBarController twoSectionController;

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
     * Returning true without calling super means no accessibility action, such as a scroll, ever
     * moves the bar.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // eat the voice talk for the XSeekBar
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false skips SeekBar's own key handling and reports Enter as not consumed.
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

    /**
     * This method are used to control two-section seekBar progress.
     * @param progress param
     */
    public boolean setTwoSectionProgress(int progress) {
        // With no controller, the progress is always applied. Otherwise it is applied only when
        // onProgressChanged(progress, false) returns true, and the result says whether it was
        // applied.
        if (twoSectionController == null || twoSectionController.onProgressChanged(progress, false)) {
            super.setProgress(progress);
            return true;
        }
        return false;
    }

    /**
     * Passing null turns setTwoSectionProgress back into a plain setProgress that always returns
     * true.
     */
    public void setTwoSectionController(TwoSectionSeekBarController twoSectionController) {
        this.twoSectionController = twoSectionController;
    }
}
