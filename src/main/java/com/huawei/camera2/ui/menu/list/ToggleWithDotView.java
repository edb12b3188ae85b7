/*
 * Toggle button paired with a dot indicator, which also stores a type and a report name. The
 * public show, hide and set-icon methods post runnables to the UI thread, and the static run
 * helpers give those runnables access to the private Now methods that change the views. Child
 * views are found in onFinishInflate, and each Now method checks its child for null, so calls made
 * before inflation leave that child untouched.
 */
package com.huawei.camera2.ui.menu.list;

import app.beauty.FeatureViewUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.utils.AppUtil;

import mivovia.material.RunnableDispatcher;
import app.ixdezo.ActionRunnable;

public class ToggleWithDotView extends LinearLayout {
    private int type;
    private String reportName;
    private ImageView dotView;
    private FunctionalImageView toggleButton;

    public ToggleWithDotView(Context context) {
        super(context);
    }

    public ToggleWithDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleWithDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getReportName() {
        return reportName;
    }

    public int getType() {
        return type;
    }

    /**
     * Posts a runnable built from this view to the UI thread instead of changing visibility
     * directly.
     */
    public void hideDotView() {
        AppUtil.runOnUiThread(new RunnableDispatcher(this, 15));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dotView = (ImageView) findViewById(R.id.dot_icon);
        toggleButton = (FunctionalImageView) findViewById(R.id.toggle_button);
        // The dot image is set from the theme once here, before any show or hide.
        FeatureViewUtil.setImageDrawableFromTheme(2131231856, dotView);
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setToggleIcon(Drawable drawable) {
        AppUtil.runOnUiThread(new ActionRunnable(3, this, drawable));
    }

    public void setType(int type) {
        this.type = type;
    }

    public void showDotView() {
        AppUtil.runOnUiThread(new ModuleDispatchTask(this, 24));
    }

    /**
     * Only a VISIBLE dot is switched, and it becomes INVISIBLE rather than GONE, so it keeps its
     * layout space.
     */
    private void hideDotViewNow() {
        if (dotView != null && dotView.getVisibility() == VISIBLE) {
            dotView.setVisibility(INVISIBLE);
        }
    }

    private void setToggleIconNow(Drawable drawable) {
        if (toggleButton != null) {
            toggleButton.setImageDrawable(drawable);
        }
        // Invalidation is requested even when toggleButton is still null.
        postInvalidate();
    }

    private void showDotViewNow() {
        // Only an INVISIBLE dot is made visible; a GONE dot stays GONE.
        if (dotView != null && dotView.getVisibility() == INVISIBLE) {
            dotView.setVisibility(VISIBLE);
        }
    }

    /**
     * Static helpers that let the posted runnables reach the private view updates.
     */
    public static void runShowDotView(ToggleWithDotView view) {
        view.showDotViewNow();
    }

    public static void runSetToggleIcon(ToggleWithDotView view, Drawable drawable) {
        view.setToggleIconNow(drawable);
    }

    public static void runHideDotView(ToggleWithDotView view) {
        view.hideDotViewNow();
    }
}
