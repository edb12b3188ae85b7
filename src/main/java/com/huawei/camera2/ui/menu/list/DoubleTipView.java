/*
 * Shows a title and a value text, each given a soft dark shadow once inflated, with the value also
 * set in a heavy typeface. setTitle and setValue check that the text view exists, then post a task
 * carrying this view and the text to the UI thread. The static setTitleText and setValueText write
 * the text into the given view directly, on the caller's thread.
 */
package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.functionbase.ActionDispatcher;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import tasks.OrientationTask;
import app.mode22.TypefaceUtil;

/**
 * class DoubleTipView: a view with a title text and a value text.
 */
public class DoubleTipView extends RelativeLayout {
    private static final String TAG = DoubleTipView.class.getSimpleName();

    private TextView tvTitle;
    private TextView tvValue;

    public DoubleTipView(Context context) {
        super(context);
    }

    public DoubleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes straight into tvTitle, so it needs the view to have been inflated already.
     */
    public static void setTitleText(DoubleTipView view, String title) {
        view.applyTitle(title);
    }

    public static void setValueText(DoubleTipView view, String text) {
        view.applyValue(text);
    }

    private void applyTitle(String title) {
        tvTitle.setText(title);
    }

    private void applyValue(String value) {
        tvValue.setText(value);
    }

    /**
     * The children exist only after inflation; before this runs, both fields stay null and
     * setTitle and setValue just log and return.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvTitle = findViewById(R.id.tv_title);
        tvValue = findViewById(R.id.tv_value);
        if (tvTitle != null) {
            tvTitle.setShadowLayer(2.0f, 0.0f,
                    0.0f, 0x99000000);
        }
        if (tvValue != null) {
            tvValue.setShadowLayer(2.0f, 0.0f,
                    0.0f, 0x99000000);
            tvValue.setTypeface(TypefaceUtil.getHeavyTypeface());
        }
    }

    /**
     * The text is not applied here: a task holding this view and the title is posted to the UI
     * thread, so the change shows up later.
     */
    public void setTitle(String title) {
        if (tvTitle == null) {
            Log.error(TAG, "inflate text view title failed.");
            return;
        }
        AppUtil.runOnUiThread(new ActionDispatcher(2, this, title));
    }

    /**
     * Same as setTitle, for the value view, through a different task type.
     */
    public void setValue(String text) {
        if (tvValue == null) {
            Log.error(TAG, "inflate text view value failed.");
            return;
        }
        AppUtil.runOnUiThread(new OrientationTask(6, this, text));
    }
}
