/*
 * Computes a negative margin that shifts the effect bar so that its toggle holder is centred on
 * the indicator bar. The shift is measured from the window positions of the indicator bar and the
 * preview placeholder, which are found through the effect bar's Activity. alignToIndicatorBar
 * writes that margin to the right edge on landscape products and to the bottom edge otherwise,
 * then returns it so callers can offset other views. restoreAlign zeroes the same edge.
 */
package com.huawei.camera2.ui.container.effectbar.strategy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.beltevik.sdk.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

public class EffectBarLayoutController {
    /**
     * Read once at class load; half of this height is what centres the holder on the indicator
     * bar.
     */
    private static int sToggleHolderHeight = AppUtil.getDimensionPixelSize(R.dimen.effect_bar_toggle_holder_height);
    private static final String TAG = EffectBarLayoutController.class.getSimpleName();
    private View mEffectBar;

    public EffectBarLayoutController(View effectBar) {
        mEffectBar = effectBar;
    }

    /**
     * Layout surface effect panel, align to indicator bar.<br>
     * The calculate mechanism: <br>
     * Portrait: EffectBar bottomMargin = - (toggle_holder_height / 2 + (indicator_bar_center_y - preview_bottom)) <br>
     * Landscape: EffectBar rightMargin = - (toggle_holder_height / 2 + (indicator_bar_center_x - preview_right))
     *
     * @return the calculate result margin
     */
    public int alignToIndicatorBar() {
        // The effect bar's context must be an Activity or this cast fails; both views are looked
        // up again on every call.
        View indicatorBar = ((Activity) mEffectBar.getContext()).findViewById(R.id.indicator_bar);
        View previewArea = ((Activity) mEffectBar.getContext()).findViewById(R.id.main_view_base_preview_place_holder);
        int offset;
        if (CustomConfigurationUtil.isLandScapeProduct()) {// landscape align right
            // Example: indicator centre x 1000 and preview right 900 give a raw offset of 100.
            offset = UIUtil.getLocationInWindow(indicatorBar).centerX() - UIUtil.getLocationInWindow(previewArea).right;
        } else {
            offset = UIUtil.getLocationInWindow(indicatorBar).centerY() - UIUtil.getLocationInWindow(previewArea).bottom;
        }
        // Continuing the example with a holder height of 120: -(60 + 100) = -160, so the bar
        // extends 160 pixels past its parent's edge.
        offset = -(sToggleHolderHeight / 2 + offset);
        Log.d(TAG, "alignToIndicatorBar offset=" + offset);
        // Only the margin field is changed; this method makes no layout request itself.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            ((ViewGroup.MarginLayoutParams) mEffectBar.getLayoutParams()).rightMargin = offset;
        } else {
            ((ViewGroup.MarginLayoutParams) mEffectBar.getLayoutParams()).bottomMargin = offset;
        }
        return offset;
    }


    /**
     * Uses the same landscape check as alignToIndicatorBar, so it zeroes exactly the edge that
     * method set.
     */
    public void restoreAlign() {
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            ((ViewGroup.MarginLayoutParams) mEffectBar.getLayoutParams()).rightMargin = 0;
        } else {
            ((ViewGroup.MarginLayoutParams) mEffectBar.getLayoutParams()).bottomMargin = 0;
        }
    }

}
