/*
 * Computes how far the effect bar must shift so that the toggle holder lines up with the indicator
 * bar, and writes that shift into the bar's margin. Landscape products measure along x and use the
 * right margin; all others measure along y and use the bottom margin. restoreAlign sets the same
 * margin back to zero.
 */
package com.huawei.camera2.uiservice.container.effectbar.strategy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

public class EffectBarLayoutController {
    private static final String TAG = EffectBarLayoutController.class.getSimpleName();
    /**
     * Read once per process from the dimension resource; alignToIndicatorBar uses half of it,
     * truncated by integer division.
     */
    private static int sToggleHolderHeight = AppUtil.getDimensionPixelSize(R.dimen.effectbar_toggle_holder_height);
    private View mEffectBar;

    public EffectBarLayoutController(View effectBar) {
        mEffectBar = effectBar;
    }

    /**
     * Requires the effect bar's context to be an Activity that contains both the indicator bar and
     * the preview area. Example, portrait: indicator centerY 100, preview bottom 1900, holder
     * height 120 gives -(100 - 1900 + 60) = 1740 as the bottom margin, which is also returned.
     */
    public int alignToIndicatorBar() {
        View indicatorBar = ((Activity) mEffectBar.getContext()).findViewById(R.id.indicatorBar);
        View previewArea = ((Activity) mEffectBar.getContext()).findViewById(R.id.previewArea);
        int offset;
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            offset = UIUtil.getLocationInWindow(indicatorBar).centerX() - UIUtil
                    .getLocationInWindow(previewArea).right;
        } else {
            offset = UIUtil.getLocationInWindow(indicatorBar).centerY() - UIUtil
                    .getLocationInWindow(previewArea).bottom;
        }
        // Negated so that an indicator bar lying above or left of the preview edge gives a
        // positive margin; the half height centres the holder rather than its edge.
        offset = -(offset + sToggleHolderHeight / 2);
        Log.d(TAG, "alignToIndicatorBar offset=" + offset);
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            ((ViewGroup.MarginLayoutParams) mEffectBar.getLayoutParams()).rightMargin = offset;
        } else {
            ((ViewGroup.MarginLayoutParams) mEffectBar.getLayoutParams()).bottomMargin = offset;
        }
        return offset;
    }

    public void restoreAlign() {
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            ((ViewGroup.MarginLayoutParams) mEffectBar.getLayoutParams()).rightMargin = 0;
        } else {
            ((ViewGroup.MarginLayoutParams) mEffectBar.getLayoutParams()).bottomMargin = 0;
        }
    }

}
