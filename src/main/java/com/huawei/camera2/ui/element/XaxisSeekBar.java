/*
 * SeekBar that does not handle Enter key presses, reports every accessibility action as handled
 * without acting on it, and can route progress through a TwoSectionSeekBarController that may
 * refuse a new value before it is applied.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

public class XaxisSeekBar extends SeekBar {

    private TwoSectionSeekBarController twoSectionController;

    public XaxisSeekBar(Context context) {
        super(context);
    }

    public XaxisSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XaxisSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves Enter unhandled here instead of letting SeekBar adjust progress;
        // other keys go to the base class.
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

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Always returns true without calling the base class, so accessibility actions do not
        // change progress.
        return true;
    }

    public void setTwoSectionController(TwoSectionSeekBarController twoSectionController) {
        this.twoSectionController = twoSectionController;
    }

    /**
     * @param progress the progress to set
     * @return if a real progress is set, return true; otherwise return false.
     */
    public boolean setTwoSectionProgress(int progress) {
        // With no controller set, progress is always applied; otherwise the controller's false
        // result rejects the value and the bar keeps its old progress.
        if (twoSectionController != null && !twoSectionController.onProgressChanged(progress, false)) {
            return false;
        }

        super.setProgress(progress);
        return true;
    }
}
