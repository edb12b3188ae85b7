/*
 * Works out where the side capture button sits and which strip of the curved side screen should
 * react to touch. Scaling uses the density ratio, which is the side screen width divided by the
 * shorter real display side. getPersistLocation reads the stored button rectangle and rescales it
 * by the ratio saved on the previous call over the current one, then saves the current ratio.
 * getTouchLocation turns the view's on-screen position into a narrow rectangle on the left or
 * right edge, with its height scaled by the same ratio.
 */
package com.huawei.emuicust;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.huawei.camera.R;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Locale;

/**
 * Side capture view util
 *
 */
public class SideCaptureButtonUtil {
    /**
     * X index of raw parameter array
     */
    public static final int RAW_X_INDEX = 2;
    /**
     * Y index of raw parameter array
     */
    public static final int RAW_Y_INDEX = 3;
    /**
     * Margin added above and below the touch rectangle when collapsed, in the same scaled units as
     * its top and bottom.
     */
    private static final int MAX_NOT_MOVE_RAW_THRESHOLD = 50;
    /**
     * Preference key for the ratio, stored as "%.2f", seen on the previous getPersistLocation
     * call.
     */
    private static final String LAST_DENSITY_RATIO = "last_density_ratio";
    private static final String TAG = SideCaptureButtonUtil.class.getSimpleName();

    private SideCaptureButtonUtil() {
    }

    /**
     * Get density ratio of side screen width to front width.
     *
     * @param context context
     * @return density ratio of side screen width to front width
     */
    public static float getDensityRatio(Context context) {
        // Example: side width 200 on a 1080x2340 display gives 200 / 1080 ≈ 0.185.
        Point point = getDisplayMetrics(context);
        int divisor = min(point.x, point.y);
        // A (0,0) size from getDisplayMetrics would divide by zero, so the divisor becomes 1 and
        // the ratio is the raw side width.
        if (divisor == 0) {
            divisor = 1;
        }
        return 1.0f * CustomConfigurationUtilHelper.getCurvedSideScreenWidth() / divisor;
    }

    /**
     * Get display width and height.
     *
     * @param context current context
     * @return point to store the value of display width as x, and height as y
     */
    private static Point getDisplayMetrics(Context context) {
        // Stays (0,0) when the window service is not a WindowManager.
        Point point = new Point();
        Object service = context.getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            ((WindowManager) service).getDefaultDisplay().getRealSize(point);
        }
        return point;
    }

    private static int min(int width, int height) {
        // On a tie the height is returned, which equals the width anyway.
        return width >= height ? height : width;
    }

    /**
     * Get opening location of side capture button.
     *
     * @param context current context
     * @return opening location
     */
    public static int[] getPersistLocation(Context context) {
        if (context == null) {
            // Without a context there is nothing to measure, so an empty left, top, right, bottom
            // array is returned.
            return new int[] {0, 0, 0, 0};
        }

        // The default rectangle is the view width less half the side padding, wide to the screen
        // width plus half the padding, and from half the view width down to the default top margin
        // plus half the view width.
        int left = AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.side_capture_view_width))
                - CustomConfigurationUtil.getCurvedSidePadding(context) / 2;
        int top = AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.side_capture_view_width)) / 2;
        int right = AppUtil.getScreenWidth() + CustomConfigurationUtil.getCurvedSidePadding(context) / 2;
        int bottom = AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.side_capture_default_margin_top))
                + AppUtil.toBaseDimension(
                        AppUtil.getDimensionPixelSize(R.dimen.side_capture_view_width)) / 2;
        String defaultString = String.format(Locale.ENGLISH, "%d,%d,%d,%d", left, top, right, bottom);
        Log.debug(TAG, "defaultString = " + defaultString);
        // The stored value is a comma-separated "left,top,right,bottom" string, and the formatted
        // default above is used when nothing is stored.
        String locationString = PreferencesUtil.readString(
                "persist_forever",
                "capsule_location",
                defaultString);
        Log.info(TAG, "locationString = " + locationString);
        String currentDensityRatioString = String.format(Locale.ENGLISH,
                "%.2f", getDensityRatio(context));
        Log.debug(TAG, "currentDensityRatio = " + currentDensityRatioString);
        // The old ratio is read before the current one overwrites it. On the first run the
        // fallback is the current value, so the scale factor is 1.
        String lastDensityRatioString = PreferencesUtil.readString(
                "persist_forever",
                LAST_DENSITY_RATIO, currentDensityRatioString);
        PreferencesUtil.writeString("persist_forever",
                LAST_DENSITY_RATIO, currentDensityRatioString);
        Log.info(TAG, "lastDensityRatio = " + lastDensityRatioString);
        try {
            float lastDensityRatio = Float.parseFloat(lastDensityRatioString);
            String[] array = locationString.split(",");
            // Only the stored right and bottom are used, scaled by last / current ratio. Example:
            // right 1100 with ratios 0.20 then 0.25 gives 880.
            int newRight = (int) (Integer.parseInt(array[2])
                    * lastDensityRatio / getDensityRatio(context));
            // Left and top are rebuilt from the scaled right and bottom minus the default width
            // (right - left) and height (bottom - top). The size therefore stays fixed while the
            // position moves.
            int newLeft = (int) (Integer.parseInt(array[2])
                    * lastDensityRatio / getDensityRatio(context) - right + left);
            int newBottom = (int) (Integer.parseInt(array[3])
                    * lastDensityRatio / getDensityRatio(context));
            int newTop = (int) (Integer.parseInt(array[3])
                    * lastDensityRatio / getDensityRatio(context) - bottom + top);
            return new int[] {newLeft, newTop, newRight, newBottom};
        } catch (NumberFormatException e) {
            Log.debug(TAG, "number not found");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.debug(TAG, "arrar index out of bounds");
        }
        return new int[] {left, top, right, bottom};
    }

    /**
     * Shifts the view's top-left screen point to x + half view width - full padding and y + half
     * view width - half side_capture_height, returned as {x, y}.
     */
    private static int[] getSideCaptureButtonLocation(View view, Context context) {
        int[] location = new int[2];
        int[] sideVaule = new int[2];
        view.getLocationOnScreen(location);
        Log.debug(TAG, "get point = " + location[0] + ", " + location[1]);
        sideVaule[0] = location[0] + AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.side_capture_view_width)) / 2
                - CustomConfigurationUtil.getCurvedSidePadding(context);
        sideVaule[1] = location[1] + AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.side_capture_view_width)) / 2
                - AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.side_capture_height)) / 2;
        Log.debug(TAG, "get location = " + sideVaule[0] + ", " + sideVaule[1]);
        return sideVaule;
    }

    /**
     * Get touch location of the side capture view.
     *
     * @param isExpanded expanded or not
     * @param view side capture button view
     * @param context current context
     * @return the touch location of the side capture button
     */
    public static Rect getTouchLocation(boolean isExpanded, View view, Context context) {
        int left;
        int top;
        int right;
        int bottom;
        // With no view or context, an empty rectangle disables nothing and matches nothing.
        if (view == null || context == null) {
            return new Rect(0, 0, 0, 0);
        }
        int[] location = SideCaptureButtonUtil.getSideCaptureButtonLocation(view, context);
        boolean isLeftArea;
        // The button is treated as on the left edge when its x lies in the left half of the
        // screen.
        isLeftArea = location[0] < AppUtil.getScreenWidth() / 2;

        // The Rect below takes `right` as its left edge and `left` as its right edge. The left
        // case spans 0 to padding/2, and the right case spans sideWidth - padding/2 to sideWidth.
        if (isLeftArea) {
            right = 0;
            left = CustomConfigurationUtil.getCurvedSidePadding(context) / 2;
        } else {
            right = CustomConfigurationUtilHelper.getCurvedSideScreenWidth()
                    - CustomConfigurationUtil.getCurvedSidePadding(context) / 2;
            left = CustomConfigurationUtilHelper.getCurvedSideScreenWidth();
        }
        // Only the y position is scaled by the ratio, and the hot-area margin is not. Example: y
        // 400, ratio 0.2, hot area 30 gives top 80 - 30 = 50.
        top = (int) (location[1] * getDensityRatio(context)) - AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.side_capture_expansion_hot_area));
        bottom = (int) ((location[1] + AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.side_capture_height)))
                        * getDensityRatio(context))
                + AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.side_capture_expansion_hot_area));
        Log.debug(TAG, "top = " + top + ", bottom = " + bottom);
        // The main view height caps the scaled bottom so the rectangle stays within that view's
        // scaled height.
        UiInfo captureRange = BaseUiModel.from(view.getContext()).getUiInfo().get();
        int viewHeight = captureRange.mainViewHeight;
        if (!isExpanded) {
            // Collapsed: grow by the threshold on both ends, then clamp. Example: a top of 30
            // becomes -20 and is clamped to 0.
            top -= MAX_NOT_MOVE_RAW_THRESHOLD;
            bottom += MAX_NOT_MOVE_RAW_THRESHOLD;
            top = top > 0 ? top : 0;
            bottom = bottom < (int) (viewHeight * getDensityRatio(context)) ? bottom
                    : (int) (viewHeight * getDensityRatio(context));
        } else {
            // Expanded area covers the whole height of the main view
            top = 0;
            bottom = (int) (viewHeight * getDensityRatio(context));
        }

        return new Rect(right, top, left, bottom);
    }

}
