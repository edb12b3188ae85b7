/*
 * Centers the message text when it fits on one line and aligns it to the start when it wraps,
 * deciding just before each draw.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import com.huawei.camera.R;

/**
 * change text gravity according to lines of text
 *
 */
public class CenterLineWrapTextView extends TextView {
    public CenterLineWrapTextView(Context context) {
        super(context);
    }

    public CenterLineWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterLineWrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CenterLineWrapTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // findViewById also matches this view itself when it carries this id; a null result leaves
        // the gravity unchanged.
        TextView textView = (TextView) findViewById(R.id.upgrade_tv_message);
        // A line count of 0, as before layout, changes neither gravity.
        if (textView != null && textView.getLineCount() == 1) {
            textView.setGravity(Gravity.CENTER);
        }
        if (textView != null && textView.getLineCount() > 1) {
            textView.setGravity(Gravity.START);
        }
        // Gravity is set before super.onDraw so this frame already uses it.
        super.onDraw(canvas);
    }
}
