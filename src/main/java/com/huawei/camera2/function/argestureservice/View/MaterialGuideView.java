/*
 * Rotates a full-area material guide layout with screen orientation. init reads the panel size
 * from plugin resources, takes the window size from the default display's metrics, derives a
 * vertically centred top offset and registers the view with the bus. setViewOrientation stores an
 * orientation and applies it with animation, and attaching reapplies it without animation. Each
 * applied right angle resets the view's margins to zero.
 */
package com.huawei.camera2.function.argestureservice.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.utils.PluginContext;

/**
 * Class that show arMaterial tips
 */
public class MaterialGuideView extends RotateLayout {

    private static final String TAG = "OSGI_NCAM_" + IntroduceView.class.getSimpleName();

    /**
     * Last orientation from setViewOrientation, starting at 0; onAttachedToWindow reapplies it.
     */
    private int mOrientation = 0;
    private PluginContext mPluginContext;

    /**
     * Display height and width in pixels, filled in init from the default display's metrics.
     */
    protected int mWindowHeight = 0;
    protected int mWindowWidth = 0;
    /**
     * Top offset that centres a panel of mLinearLayoutWidth within the window height, set in init.
     */
    protected int mTipsMarginScreenTop = 0;
    protected int mTipMarginTopoffset = 0;
    protected int mLinearLayoutWidth = 0;

    public MaterialGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * init linearLayout data
     *
     * @param pluginContext PluginContext
     * @param uiPlatform eventBus
     */
    public void init(PluginContext pluginContext, Bus uiPlatform) {
        mPluginContext = pluginContext;
        mLinearLayoutWidth = mPluginContext.getResources()
                .getDimensionPixelSize(R.dimen.ar_materialguide_ui_linearlayout_width);
        DisplayMetrics dm = new DisplayMetrics();
        // The window service comes from the view's own context, not from the plugin context.
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mWindowHeight = dm.heightPixels;
        mWindowWidth = dm.widthPixels;
        // e.g. window height 2340 and panel width 600 give (2340 - 600) / 2 = 870.
        mTipsMarginScreenTop = (mWindowHeight - mLinearLayoutWidth) / 2;
        uiPlatform.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the stored orientation without animation once layout params exist.
        setLayoutOrientation(mOrientation, false);
    }

    public void setLayoutOrientation(int orientation, boolean animation) {
        // -1 is ignored, so neither the rotation nor the margins change.
        if (orientation == -1) {
            return;
        }
        setOrientation(orientation, animation);
        checkLayoutParams(orientation);
    }

    /**
     * set view orientation
     * @param orientation value of layout orientation
     */
    public void setViewOrientation(int orientation) {
        this.mOrientation = orientation;
        setLayoutOrientation(mOrientation, true);
    }

    /**
     * set view layout
     * @param orientation int of orientation
     */
    protected void checkLayoutParams(int orientation) {
        // Works with any parent whose params extend MarginLayoutParams; other parents cause
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // For 0, 90, 180 and 270 the margins are cleared and the params are reassigned so a new
        // layout pass runs; any other value changes nothing.
        switch (orientation) {
            case 0:
            case 180:
                layoutParams.setMargins(0, 0, 0, 0);
                setLayoutParams(layoutParams);
                break;
            case 90:
                layoutParams.setMargins(0, 0, 0, 0);
                setLayoutParams(layoutParams);
                break;
            case 270:
                layoutParams.setMargins(0, 0, 0, 0);
                setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
    }

}
