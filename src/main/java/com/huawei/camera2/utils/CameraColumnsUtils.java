/*
 * Computes layout widths from the HwColumnSystem column grid for the camera UI.
 * getColumnSystemValue builds a grid of the requested column type and updates it with the activity
 * size and density, taking the size from ZoomTypeAdapter's current UiInfo and swapping width and
 * height at 90 or 270 degrees. It then returns the suggested width or the maximum column width,
 * chosen by method name. isColumnSystemSupport counts a positive suggested width for column type 3
 * as support, and getListViewWidth makes that check before halving the space left beside the
 * suggested width.
 */
package com.huawei.camera2.utils;

import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

public class CameraColumnsUtils {
    private static final String TAG = CameraColumnsUtils.class.getSimpleName();

    public static final String METHOD_SUGGEST_WIDTH = "getSuggestWidth";
    public static final String METHOD_MAX_COLUMN_WIDTH = "getMaxColumnWidth";
    /**
     * 24 dp converted to pixels once, at class load.
     */
    public static final int DEFAULT_PADDING = AppUtil.dpToPixel(24);

    private CameraColumnsUtils() {
    }

    private static Size getActivitySizeWithOrientation(Context context, int orientation) {
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        Size screenSize;
        // Only exactly 90 and 270 swap the sides; 0, 180 or any other value keep the activity's
        // width and height as given.
        if (orientation == 90 || orientation == 270) {
            // Swap width & height
            screenSize = new Size(uiInfo.activityHeight, uiInfo.activityWidth);
        } else {
            screenSize = new Size(uiInfo.activityWidth, uiInfo.activityHeight);
        }
        return screenSize;
    }

    /**
     * 获取Column System值
     */
    public static int getColumnSystemValue(@NonNull Context context, int columnType,
                                           @NonNull String method, int orientation) {
        Size screenSize = getActivitySizeWithOrientation(context, orientation);
        float density = context.getResources().getDisplayMetrics().density;
        HwColumnSystem columnSystem = new HwColumnSystem(context, columnType);
        Log.debug(TAG, "columnSystem, margin " + columnSystem.getMargin()
                + ", gutter " + columnSystem.getGutter());
        // Must run before the getters, so the result reflects the oriented activity size and not
        // the context's own configuration.
        columnSystem.updateConfigation(context, screenSize.getWidth(), screenSize.getHeight(), density);
        if (METHOD_SUGGEST_WIDTH.equals(method)) {
            return columnSystem.getSuggestWidth();
        } else if (METHOD_MAX_COLUMN_WIDTH.equals(method)) {
            return columnSystem.getMaxColumnWidth();
        }
        // An unknown method name yields 0, which isColumnSystemSupport reads as no support.
        Log.error(TAG, "getColumnSystemValue with error method.");
        return 0;
    }

    /**
     * 获取特定占几列的值
     */
    public static int getCustomizationColumnWidth(Context context, int columnType, int curColumnCount,
                                                  int curSpanCount) {
        HwColumnSystem columnSystem = new HwColumnSystem(context);
        columnSystem.setColumnType(columnType);
        // The cast drops the fraction before multiplying, so a single width of 50.7 across 3
        // columns gives 150, not 152.
        int columnWidth = (int) columnSystem.getSingleColumnWidth() * curColumnCount;
        // Gutters are counted separately, by curSpanCount, so the caller chooses how many gaps lie
        // between the columns.
        int columnGutter = columnSystem.getGutter() * curSpanCount;
        return columnWidth + columnGutter;
    }

    /**
     * Returns 0 when the column system gives no suggested width, or for PHONE and ALT_MULTI_WINDOW
     * when not rotated.
     */
    public static int getListViewWidth(Context context, UiType uiType, int orientation) {
        if (!isColumnSystemSupport(context, orientation)) {
            return 0;
        }
        int mainViewWidth = 0;
        if ((uiType == UiType.PHONE
                || uiType == UiType.ALT_MULTI_WINDOW) && orientation != 90 && orientation != 270) {
            return mainViewWidth;
        }
        int suggestWidth = getColumnSystemValue(context, 3,
                METHOD_SUGGEST_WIDTH, orientation);
        if (orientation == 90 || orientation == 270) {
            // When rotated, mainViewHeight is taken as the horizontal extent. For example, 1600
            // minus (1000 + 72) is 528, and the method returns 264.
            mainViewWidth = ((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight
                    - (suggestWidth + DEFAULT_PADDING);
        } else {
            mainViewWidth = ((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewWidth
                    - (suggestWidth + DEFAULT_PADDING);
        }
        return mainViewWidth / 2;
    }

    /**
     * 获取建议宽度
     */
    public static int getSuggestColumnWidth(Context context, int columnType) {
        HwColumnSystem columnSystem = new HwColumnSystem(context);
        columnSystem.setColumnType(columnType);
        return columnSystem.getSuggestWidth();
    }

    /**
     * check column system value valid
     */
    public static boolean isColumnSystemSupport(Context context, int orientation) {
        return CameraColumnsUtils.getColumnSystemValue(context, 3,
                CameraColumnsUtils.METHOD_SUGGEST_WIDTH, orientation) > 0;
    }
}
