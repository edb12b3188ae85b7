/*
 * Sets the padding of a treasure-box tab-bar view according to what kind of view it is, so that
 * its icon sits inside the button. The private tests classify the view by feature id, view id or
 * content description. The public method applies the first case that matches and falls back to a
 * uniform 5dp.
 */
package com.huawei.camera2.utils;

import com.huawei.camera.R;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.ui.render.PopupButton;

import java.util.Objects;

public class SeldaLixBarIconUtil {
    private static final int PADDING_HIGH_RES_EXTRA = 1;
    private static final String TAG = "TabBarIconUtil";
    private static final float TREASURE_BOX_BUTTON_WIDTH_HEIGHT_IN_DP = 30.0f;
    private static final float TREASURE_TAB_BAR_TEXT_HEIGHT_IN_DP = 20.0f;
    /**
     * Converted to pixels once, when the class loads.
     */
    private static final int PADDING_5 = AppUtil.dpToPixel(5);
    private static final int PADDING_HIGH_RES = AppUtil.dpToPixel(3);

    private SeldaLixBarIconUtil() {
    }

    private static boolean isHighResModeIconSelect(View view) {
        int id = view.getId();
        return id == R.id.mode_text || id == R.id.mode_text_scaled || id == R.id.mode_icon;
    }

    private static boolean isHighResModeIconTab(View view) {
        return view instanceof PopupButton
                && ((PopupButton) view).getFeatureId() == FeatureId.AI_ULTRA_MODE_SWITCHER;
    }

    private static boolean isProRawSelect(View view) {
        boolean isRawComposition = view instanceof PopupButton
                && ((PopupButton) view).getFeatureId() == FeatureId.COMPOSITION_RAW_RESOLUTION;
        // Compared with Objects.equals, so a view with no content description simply fails the
        // match.
        boolean isIconBottomResolution = Objects.equals(view.getContentDescription(), "JPG-L")
                || Objects.equals(view.getContentDescription(), "RAW")
                || Objects.equals(view.getContentDescription(), "JPG");
        return isRawComposition || isIconBottomResolution;
    }

    public static void setTreasureBoxTabBarIconPadding(View view, Drawable drawable) {
        if (view == null) {
            return;
        }

        // Order matters: a PopupButton with the high-res feature id takes this case even if its
        // view id would also match the next one.
        if (isHighResModeIconTab(view)) {
            // Top padding is one pixel less and bottom padding one pixel more than the 3dp base,
            // which shifts the icon up one pixel while the total stays the same.
            view.setPadding(PADDING_HIGH_RES, PADDING_HIGH_RES - PADDING_HIGH_RES_EXTRA, PADDING_HIGH_RES,
                    PADDING_HIGH_RES + PADDING_HIGH_RES_EXTRA);
        } else if (isHighResModeIconSelect(view)) {
            view.setPadding(0, 0, 0, 0);
        } else if (drawable != null && isProRawSelect(view)) {
            // Scales the drawable so its height is 20dp, then centres it in a 30dp square; e.g. a
            // 40dp by 60dp drawable gives a rate of 0.5 and a size of 20 by 30dp, so 5dp vertical
            // and 0dp horizontal padding.
            float scaleRate = TREASURE_TAB_BAR_TEXT_HEIGHT_IN_DP / AppUtil.pixelToDp(drawable.getIntrinsicHeight());
            float drawableHeight = AppUtil.pixelToDp(drawable.getIntrinsicHeight()) * scaleRate;
            float drawableWidth = AppUtil.pixelToDp(drawable.getIntrinsicWidth()) * scaleRate;
            float heightPadding = TREASURE_BOX_BUTTON_WIDTH_HEIGHT_IN_DP - drawableHeight;
            float widthPadding = TREASURE_BOX_BUTTON_WIDTH_HEIGHT_IN_DP - drawableWidth;
            float horizontalPadding = widthPadding * 0.5f;
            float verticalPadding = heightPadding * 0.5f;
            int finalHorizontalPadding = AppUtil.dpToPixel(horizontalPadding);
            int finalVerticalPadding = AppUtil.dpToPixel(verticalPadding);
            view.setPadding(finalHorizontalPadding, finalVerticalPadding,
                    finalHorizontalPadding, finalVerticalPadding);
        } else {
            view.setPadding(PADDING_5, PADDING_5, PADDING_5, PADDING_5);
        }
    }
}
