package com.huawei.camera.ui.element.zalnoria;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.huawei.camera.R;

/**
 * Text View used in ZalnoRiaGallery.
 */
public class ZalnoRiaTextView extends TextView {
    /**
     * Colours are read at construction, before the constructor body runs, so setTextColor below
     * can use them.
     */
    int normalColor = getResources().getColor(R.color.super_night_text);
    int selectColor = getResources().getColor(R.color.super_night_text_select);
    
    /**
     * Constructor.
     * @param context the Context
     * @param text text to show.
     */
    public ZalnoRiaTextView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setTextColor(normalColor);
    }

    /**
     * Set the state of this TextView.
     * @param select if it is selected
     */
    public void setSelectState(boolean select) {
        setTextColor(select ? selectColor : normalColor);
        // Redraws so the colour change shows at once.
        invalidate();
    }

    /**
     * Empty accessibility overrides keep these items from reporting to accessibility services.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {

    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return false;
    }
}
