/*
 * Positions and rotates a tips panel according to screen orientation. init reads the panel's size
 * from the plugin's resources and registers the view with the bus. setViewOrientation stores an
 * orientation and applies it with animation, and attaching to a window reapplies the stored one
 * without animation. Applying an orientation rotates the layout and then rebuilds its LinearLayout
 * params. init should run before an orientation is applied; otherwise mLinearLayoutWidth is still
 * 0 and the panel gets a size of 0.
 */
package com.huawei.camera2.function.argestureservice.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.UIUtil;

/**
 * Class that show arGesture tips
 */
public class IntroduceView extends RotateLayout {

    private static final String TAG = "OSGI_NCAM_" + IntroduceView.class.getSimpleName();
    /**
     * Last orientation passed to setViewOrientation, starting at 0; onAttachedToWindow reapplies
     * it.
     */
    private int mOrientation = 0;
    private PluginContext mPluginContext;
    /**
     * Panel extent in pixels, taken from resources in init. It is used as the width at 0 and 180
     * degrees and as the height at 90 and 270 degrees.
     */
    protected int mLinearLayoutWidth = 0;

    public IntroduceView(Context context, AttributeSet attrs) {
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
        mLinearLayoutWidth = mPluginContext.getResources().getDimensionPixelSize(R.dimen.gesture_tips_linearlayout_width);
        uiPlatform.register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout params exist once the view has a parent, so the stored orientation is reapplied
        // here without animation to set margins and size.
        setLayoutOrientation(mOrientation, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setViewOrientation(int orientation) {
        this.mOrientation = orientation;
        setLayoutOrientation(mOrientation, true);
    }

    /**
     * set tips margin orientation
     *
     * @param orientation value of layout orientation
     * @param animation boolean of show rotate animation
     */
    public void setLayoutOrientation(int orientation, boolean animation) {
        // -1 is ignored, so neither the rotation nor the layout params change.
        if (orientation == -1) {
            return;
        }
        // The layout is rotated first and then its margins and size are recomputed for the same
        // angle.
        setOrientation(orientation, animation);
        checkLayoutParams(orientation);
    }

    /**
     * set tips margin layout
     * @param orientation value of layout orientation
     */
    protected void checkLayoutParams(int orientation) {
        // The cast assumes the parent is a LinearLayout; with any other parent it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        switch (orientation) {
            case 0:
            case 180:
                // Upright angles: the width is fixed and the height follows the content.
                params.width = mLinearLayoutWidth;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // By default the panel sits below the tab bar plus the preview top margin, with
                // the sum converted through toBaseDimension.
                int marginTop = AppUtil.toBaseDimension(UIUtil.getTabBarHeight()
                        + AppUtil.getDimensionPixelSize(R.dimen.preview_margin_top_height));
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    // Landscape products centre the panel vertically on the screen, e.g. screen
                    // height 2340 and width 600 give 1170 - 300 = 870.
                    marginTop = AppUtil.getScreenHeight() / 2 - mLinearLayoutWidth / 2;
                }
                // The left and right margins both come from introduce_view_margin, and the bottom
                // margin is 0.
                params.setMargins(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.introduce_view_margin)), marginTop,
                        AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.introduce_view_margin)), 0);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                setLayoutParams(params);
                break;
            case 90:
            case 270:
                int previewBottom = UIUtil.get4To3PreviewBottom(null);
                int previewTop = UIUtil.get4To3PreviewMarginTop(null);
                // Centres the panel on the 4:3 preview's vertical middle, e.g. top 200, bottom
                // 1640 and width 600 give 720 + 200 - 300 = 620.
                int marginTops = (previewBottom - previewTop) / 2 + previewTop - mLinearLayoutWidth / 2;
                // Sideways angles swap the roles: the fixed extent becomes the height because the
                // content is rotated.
                params.height = mLinearLayoutWidth;
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.setMargins(0, marginTops, 0, 0);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                setLayoutParams(params);
                break;
            // Other angles leave the layout params untouched.
            default:
                break;
        }
    }

}
