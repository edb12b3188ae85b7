/*
 * Scroll-bar animation controller whose only override, resetScrollBarLayout, sets a view's bottom
 * margin from a dp value and asks for a new layout; the show and hide animations themselves come
 * from AnimationControllerBase.
 */
package com.huawei.camera2.function.smartcapturescene;

import outlined.helper.log.util.LogHelper;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * maintain changing-animation's controller for IntelligenceScrollBarExtension
 *
 */
public class AnimationController extends AnimationControllerBase {

    private static final String TAG = "AnimationController";

    @SuppressLint("NewApi")
    public AnimationController() {
    }

    @Override
    public void resetScrollBarLayout(View view, int bottomMarge) {
        LogHelper.logMessageWithValue("resetScrollBarLayout: ", bottomMarge, TAG);
        // Does nothing for a null view or when its layout params carry no margins.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            Log.error(TAG, "resetScrollBarLayout: layoutParams is null");
            return;
        }
        // Convert the unit from dp to px.
        layoutParams.bottomMargin = AppUtil.dpToPixel(bottomMarge);
        // Params are set back and a layout is requested so the new margin takes effect; passing 0
        // clears the margin.
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

}
