package com.huawei.watermark.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.watermark.WatermarkDelegate;
import com.huawei.watermark.manager.WMManager;

/**
 * The view over the preview that holds the watermarks on screen and the button that opens the
 * local watermark library. The delegate that runs it is attached when the delegate is given this
 * view.
 */
public class WMComponent extends RelativeLayout {
    /**
     * Made with the view, so getWMManager never returns null.
     */
    private final WMManager mWMManager = new WMManager();
    private WatermarkDelegate mWatermarkDelegate;
    /**
     * Kept here so a delegate attached later can read it through getLibPagerWidth; a width set
     * before attaching reaches no delegate directly.
     */
    private int mLibPagerWidth = LayoutParams.MATCH_PARENT;

    /**
     * Creates the view.
     *
     * @param context the activity
     */
    public WMComponent(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     *
     * @param context the activity
     * @param attrs the layout's attributes
     */
    public WMComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the delegate that runs this view.
     *
     * @return the delegate, or null before one is attached
     */
    public WatermarkDelegate getWatermarkDelegate() {
        return mWatermarkDelegate;
    }

    /**
     * Attaches the delegate that runs this view.
     *
     * @param watermarkDelegate the delegate
     */
    public void setWatermarkDelegate(WatermarkDelegate watermarkDelegate) {
        mWatermarkDelegate = watermarkDelegate;
    }

    /**
     * Lets the delegate handle back: it closes the local library page if open.
     *
     * @return true if back was handled
     */
    public boolean onBackPressed() {
        // False with no delegate attached, so the caller handles back itself.
        return mWatermarkDelegate != null && mWatermarkDelegate.onBackPressed();
    }

    /**
     * Returns the manager of the library's pending privacy question.
     *
     * @return the manager
     */
    public WMManager getWMManager() {
        return mWMManager;
    }

    /**
     * Returns the button that opens the local library.
     *
     * @return the button, or null before the delegate has one
     */
    public View getWMShowWMLocalLibButton() {
        return mWatermarkDelegate == null ? null : mWatermarkDelegate.getWMShowWMLocalLibButton();
    }

    /**
     * Sets the width of the local library pager; MATCH_PARENT lets the pager set its own.
     *
     * @param width the width in pixels, or MATCH_PARENT
     */
    public void setLibPagerWidth(int width) {
        mLibPagerWidth = width;
        if (mWatermarkDelegate != null) {
            mWatermarkDelegate.applyLibPagerWidth(width);
        }
    }

    /**
     * Returns the width set for the local library pager.
     *
     * @return the width in pixels, or MATCH_PARENT when the pager sets its own
     */
    public int getLibPagerWidth() {
        return mLibPagerWidth;
    }

    /**
     * Keeps this view this far above the bottom of its parent; a negative value (MATCH_PARENT)
     * keeps no margin.
     *
     * @param marginBottom the margin in pixels
     */
    public void setMarginBottom(int marginBottom) {
        // Margins only apply under margin params; under any other params the call does nothing.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            // Clamped: MATCH_PARENT (-1) or any other negative value becomes 0.
            params.bottomMargin = Math.max(0, marginBottom);
            // Set again so the parent lays the view out with the new margin.
            setLayoutParams(params);
        }
    }

    /**
     * Shows the view and its watermarks.
     */
    public void onShow() {
        // The view becomes visible before the delegate shows its watermarks. Hiding runs in the
        // opposite order: the delegate hides them first.
        setVisibility(View.VISIBLE);
        if (mWatermarkDelegate != null) {
            mWatermarkDelegate.show();
        }
    }

    /**
     * Hides the view and its watermarks.
     */
    public void onHide() {
        if (mWatermarkDelegate != null) {
            mWatermarkDelegate.hide();
        }
        setVisibility(View.INVISIBLE);
    }
}
