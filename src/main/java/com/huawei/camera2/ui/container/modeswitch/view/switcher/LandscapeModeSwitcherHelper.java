package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.Log;

/**
 * wheel mode switcher mode helper utility
 *
 */
public class LandscapeModeSwitcherHelper {
    private static final String TAG = "LandscapeModeSwitcherHelper";

    private LandscapeModeSwitcherHelper() {
    }

    /**
     * get mode title position
     *
     * @param layoutModeTitle mode title
     * @return left margin of the mode title, 0 if the view is null
     */
    public static int getModeTitlePosition(View layoutModeTitle) {
        // A null view is logged and counts as position 0.
        if (layoutModeTitle == null) {
            Log.error(TAG, "getModeTitlePosition: view is null!");
            return 0;
        }
        // The layout params must be MarginLayoutParams, or the cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutModeTitle.getLayoutParams();
        return params.leftMargin;
    }

    public static float getModeViewLength(TextView modeTitle) {
        return UiUtil.measureSingleLineTextWidthForHighAbstractText(modeTitle);
    }

    public static float getModeViewPosition(TextView modeTitle) {
        return UiUtil.measureSingleLineTextX(modeTitle);
    }

    /**
     * Measures over the maximum number of lines, unlike the single-line measurement in
     * getModeViewPosition.
     */
    public static float getModeViewPositionForLandScape(TextView modeTitle) {
        return UiUtil.measureMaxLinesTextX(modeTitle);
    }
}
