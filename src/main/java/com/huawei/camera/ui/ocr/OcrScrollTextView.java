/*
 * Shows a single line of text that can scroll horizontally: a scroll view wraps one TextView and
 * forwards the styling calls to it. Normal touch dispatch is switched off, so the view scrolls
 * only when its owner passes events through superDispatchTouchEvent.
 */
package com.huawei.camera.ui.ocr;

import android.content.Context;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

public class OcrScrollTextView extends HorizontalScrollView {
    private TextView mTextView;

    public OcrScrollTextView(Context context) {
        super(context);

        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        mTextView = new TextView(context);
        // A wrap-content width lets the text grow wider than the scroll view so that it can
        // scroll; a match-parent height fills the row.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mTextView, params);
    }

    public void setIncludeFontPadding(boolean offset) {
        mTextView.setIncludeFontPadding(offset);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setGravity(int gravity) {
        mTextView.setGravity(gravity);
    }

    public void setSingleLine() {
        mTextView.setSingleLine();
    }

    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    public TextPaint getPaint() {
        return mTextView.getPaint();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Returning false drops every touch that the view hierarchy delivers.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Runs the standard HorizontalScrollView dispatch for callers that choose which events should
     * scroll the text.
     */
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
