package app.shortcut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResourceUtil;

import app.mode2.ModeEnvironment;

/**
 * Util for Alta product<br>
 *
 */
public final class AltProductUtil {
    public static final int NONE = 0;

    /**
     * Read by the quick starter only to have this class loaded before it is used; the value is
     * not used.
     */
    public static final int state = NONE;

    /**
     * Pixel sizes are fixed once when the class loads, from the density at that time.
     */
    private static final int TOP_MARGIN = AppUtil.dpToPixel(32);
    private static final int BOTTOM_MARGIN = AppUtil.dpToPixel(48);
    private static final int TAB_PADDING = AppUtil.dpToPixel(32);

    private static boolean splitScreenFlag = false;

    /**
     * The Alta Tab translationY
     *
     * @param tabView View which want to translation
     */
    public static void alignTabTranslation(@NonNull View tabView) {
        Log.info("AltProductUtil", "Alta Tab translation Y of :" + tabView);
        // Pixel of center to under mainView
        int translationY = getHalfMainViewHeight(tabView.getContext()) - TAB_PADDING - TOP_MARGIN - BOTTOM_MARGIN;
        tabView.setTranslationY(translationY);
    }

    /**
     * The Alta adjust rotation
     *
     * @param rotation orientation
     * @return adjust rotation
     *
     */
    public static int adjustRotation(int rotation) {
        int adjustRotation = rotation;
        if (isAltaFolded()) {
            final int turnRight = 90;
            final int turnLeft = 270;
            final int turnTopOrBottom = 180;
            // When folded, 0 and 180 gain 270 and 90 and 270 gain 90, then wrap: 0 becomes 270, 90
            // becomes 180, 180 becomes 90, 270 becomes 0.
            adjustRotation += ((adjustRotation % turnTopOrBottom) == 0) ? turnLeft : turnRight;
            adjustRotation %= 360;
        } else {
            // Unfolded the rotation is mirrored: 90 becomes 270, 0 stays 0.
            adjustRotation = ((adjustRotation == 0) ? 0 : (360 - adjustRotation));
        }
        return adjustRotation;
    }

    /**
     * Get MainView half height
     *
     * @param context The context
     * @return half mainView height pixel
     */
    public static int getHalfMainViewHeight(Context context) {
        if (context == null) {
            return NONE;
        }
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        // Unlike ViewAnimUtil.getHalfMainViewHeight, a null UiInfo here is not checked.
        return uiInfo.mainViewHeight / 2;
    }

    /**
     * Rotates by 90 degrees when the Alta product is folded
     *
     * @param rotation original rotation
     * @return adjusted rotation
     */
    public static int adjustAltaRotation(int rotation) {
        int finalRotation = rotation;
        if (isAltaFolded()) {
            // Example: 270 folded becomes 0.
            finalRotation = (rotation + 90) % 360;
        }
        return finalRotation;
    }

    /**
     * The means that is alta and use rear camera
     *
     * @param context The Application Context
     * @return alta and use rear camera
     */
    public static boolean isAltaNonFrontCamera(Context context) {
        if (context == null) {
            return false;
        }
        ModeEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
        boolean isFrontCamera = false;
        if (cameraEnvironment != null) {
            isFrontCamera = cameraEnvironment.isFrontCamera();
        }
        // A missing camera environment is treated as rear camera.
        return isAltaFolded() && !isFrontCamera;
    }

    /**
     * Split screen
     *
     * @return is Alta/Brave split screen full Display
     */
    public static boolean isSplitScreenFoldFullDisplay() {
        return CustomConfigurationUtil.isSplitScreenSupport() && ProductTypeUtil.isFoldProductWithFullDisp()
                && ActivityUtil.isInSplitScreenMode();
    }

    /**
     * Get tabArea Visible, For Alta, Split ScreenMode, right is tabArea
     *
     * @return Alta, Split ScreenMode right is tabArea is Visible
     */
    public static boolean isTabAreaVisible() {
        // Without the split flag the tab area is reported hidden without touching views.
        if (!splitScreenFlag) {
            return false;
        }
        Activity activity = AppUtil.getActivity().get();
        if (activity == null) {
            return false;
        }
        MainViewPage mainView = activity.findViewById(ResourceUtil.getId(activity, "main_view"));
        if (mainView == null) {
            return false;
        }
        Rect mainViewRect = DevkitUiUtil.getLocationOnScreen(mainView);
        // The tab area counts as visible when the main view has been pushed off the left edge.
        return mainViewRect != null && mainViewRect.left > 0;
    }

    /**
     * Reverses the order of the child views of a ViewGroup
     *
     * @param decorView need reverse ViewGroup
     *
     */
    public static void reverseChildViews(ViewGroup decorView) {
        if (decorView == null) {
            return;
        }
        // Walking from the last index, each child is removed and appended to the end, so A,B,C
        // ends as C,B,A.
        for (int i = decorView.getChildCount() - 1; i >= 0; --i) {
            View view = decorView.getChildAt(i);
            decorView.removeViewAt(i);
            decorView.addView(view);
        }
        decorView.requestLayout();
        decorView.invalidate();
    }

    /**
     * Currently for split screen state, Alta left is mode, right is tabArea
     *
     * @return split screen, tabArea is right and mode is left
     */
    public static boolean isSplitScreenFlag() {
        return splitScreenFlag;
    }

    /**
     * Set System Split Screen Flag, Alta Current Control, Right is tabView
     * @param flag split for true, normal for false
     *
     */
    public static void setSplitScreenFlag(boolean flag) {
        // The flag stays false on products without split screen support, whatever is passed.
        if (!CustomConfigurationUtil.isSplitScreenSupport()) {
            return;
        }
        splitScreenFlag = flag;
    }

    /**
     * Whether the quick start must not reuse the saved quick-start state: in split screen the
     * window does not have the size that state was saved for.
     *
     * @return true when quick start is blocked
     */
    public static boolean isQuickStartBlocked() {
        return isSplitScreenFlag();
    }

    /**
     * Alta folded product
     *
     * @return folded
     */
    public static boolean isAltaFolded() {
        // Folded needs fold state 3, an Alta product and display mode 1 together.
        return AppUtil.getFoldState() == 3 && ProductTypeUtil.isAltaProduct()
                && 1 == AppUtil.getDisplayMode();
    }

    /**
     * Alta product unfolded to its full screen (fold state 1, expanded)
     *
     * @return full screen
     */
    public static boolean isAltFullScreen() {
        return AppUtil.getFoldState() == 1 && ProductTypeUtil.isAltaProduct();
    }

    /**
     * Height of the display the context shows on
     *
     * @param context The context
     * @return display height pixel
     */
    public static int getDisplayHeight(Context context) {
        if (context == null) {
            return AppUtil.getScreenHeight();
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
