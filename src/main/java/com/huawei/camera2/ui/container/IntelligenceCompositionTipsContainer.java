/*
 * Holds composition tip views inside its capturePromptLayout child and places itself within a
 * parent RelativeLayout. init must run first: it finds the content layout and reads the margin and
 * indicator-bar dimensions, and until then addContent and removeContent do nothing.
 * checkLayoutParams clears the earlier placement rules, then anchors the container at the bottom,
 * right or left by orientation. updateMargin resets the rotation and always lays out in the
 * 0-degree form, using the orientation only to decide the bottom margin.
 */
package com.huawei.camera2.ui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

/**
 * IntelligenceCompositionTipsContainer
 *
 */
public class IntelligenceCompositionTipsContainer extends RotateLayout {
    private static final String TAG = IntelligenceCompositionTipsContainer.class.getSimpleName();

    /**
     * Orientation values in degrees, used as the switch cases in checkLayoutParams.
     */
    private static final int ZERO = 0;
    private static final int QUARTER = 90;
    private static final int HALF = 180;
    private static final int THREE_QUARTERS = 270;
    /**
     * These three dimensions stay 0 until init reads them from resources.
     */
    private int indicatorBarHight = ZERO;
    private RelativeLayout mContentLayout = null;
    private int mMarginBottom = 0;
    private int indicatiorBarMarginBottom = ZERO;

    public IntelligenceCompositionTipsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes every rule that any branch of checkLayoutParams can add, so switching branches never
     * leaves an old anchor in place.
     */
    private void removeRule(RelativeLayout.LayoutParams params) {
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.removeRule(RelativeLayout.CENTER_VERTICAL);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.BELOW);
    }

    private void checkLayoutParams(int orientation, boolean removeActiveIndicatorBarMargin) {
        // The cast assumes the parent gives this view RelativeLayout parameters.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        removeRule(params);
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        switch (orientation) {
            case ZERO:
            case HALF:
                // On ALT_FOLD the tips are placed below the scene indicator bar instead of at the
                // parent's bottom.
                if (ActivityUtil.getUiService(getContext()).getUiType() == UiType.ALT_FOLD) {
                    params.addRule(RelativeLayout.BELOW, R.id.scene_indicator_bar_layout);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int bottomMargin = mMarginBottom;
                if(getParent() instanceof  IntelligenceSceneLayout) {
                    // For example, with a base margin of 40, a bar height of 60 and a bar margin
                    // of 10, the margin is 110 when the parent has the bar and 40 when it does
                    // not. removeActiveIndicatorBarMargin forces 110 either way, but only when the
                    // parent is an IntelligenceSceneLayout.
                    bottomMargin = ((IntelligenceSceneLayout) getParent()).hasIndicatorBar()
                            ? bottomMargin + indicatorBarHight + indicatiorBarMarginBottom : bottomMargin;
                    if (removeActiveIndicatorBarMargin) {
                        bottomMargin = mMarginBottom + indicatorBarHight + indicatiorBarMarginBottom;
                    }
                }
                params.setMargins(0, 0, 0, bottomMargin);
                setLayoutParams(params);
                break;
            // In the side orientations the base margin is applied toward the anchoring edge: the
            // right edge here, the left edge at 270.
            case QUARTER:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(0, 0, mMarginBottom, 0);
                setLayoutParams(params);
                break;
            case THREE_QUARTERS:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(mMarginBottom, 0, 0, 0);
                setLayoutParams(params);
                break;
            default:
                // Any other orientation keeps only the cleared rules and the wrap_content size.
                setLayoutParams(params);
                break;
        }
    }

    private RelativeLayout.LayoutParams newLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each added tip is centred inside the content layout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /**
     * add content
     *
     * @param view
     */
    public void addContent(View view) {
        Log.debug(TAG, "addContent, view=" + view + "; mContentLayout=" + mContentLayout);
        if (mContentLayout == null) {
            return;
        }
        mContentLayout.addView(view, newLayoutParams());
        // After a tip is added, the container is placed again in the 0-degree form with the
        // indicator-bar margin reserved.
        checkLayoutParams(ZERO, true);
    }

    /**
     * init
     */
    public void init() {
        Log.debug(TAG, "init ");
        mContentLayout = (RelativeLayout) this.findViewById(R.id.capturePromptLayout);
        mMarginBottom = getResources().getDimensionPixelSize(R.dimen.scene_switch_tip_margin_bottom);
        indicatorBarHight = getResources().getDimensionPixelSize(R.dimen.intelligence_indicator_bar_height);
        indicatiorBarMarginBottom = getResources().getDimensionPixelSize(R.dimen.intelligence_indicator_bar_margin_bottom);
    }

    /**
     * remove content
     *
     * @param view
     */
    public void removeContent(View view) {
        Log.debug(TAG, "removeContent, view=" + view + "; mContentLayout=" + mContentLayout);
        if (mContentLayout == null) {
            return;
        }
        mContentLayout.removeView(view);
    }

    /**
     * update margin
     *
     * @param orientation
     */
    public void updateMargin(int orientation) {
        // Orientations 0 and 180 always reserve the indicator-bar margin; 90 and 270 reserve it
        // only when the parent actually has the bar.
        this.setRotation(ZERO);
        // 布局始终按0度方向计算，方向只决定是否预留指示条的边距
        if (orientation == ZERO || orientation == HALF) {
            checkLayoutParams(ZERO, true);
        } else {
            checkLayoutParams(ZERO, false);
        }
    }
}
