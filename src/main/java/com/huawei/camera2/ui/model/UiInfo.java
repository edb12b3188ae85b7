/*
 * Measures the screen once at construction and stores the result in public fields: system bar
 * heights, curved-edge padding, whether and where a notch cuts into the layout, the activity and
 * main-view sizes, and a UiType layout class. The constructor's init steps must run in order,
 * because the size step reads the decoration fields and the notch decision, and the type step
 * reads the sizes. Notch height comes from a platform method looked up by reflection once per
 * class load. A camera capture-size query decides the notch case when no product rule applies.
 */
package com.huawei.camera2.ui.model;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.CameraAbilityInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.AltaSplitScreenPhotoResolutionUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SizeUtil;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import mivovia.material.HwCameraAdapterWrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UiInfo {
    /**
     * Values returned by isExistCaptureResolutionWithSameRatio; checkIfNotchInMainView compares
     * against the literal "0", so the two must stay in step.
     */
    private static final String FULLSCREEN_CAPTURE_EXISTED = "1";
    private static final String FULLSCREEN_CAPTURE_NOT_EXISTED = "0";
    private static final String TAG = UiInfo.class.getSimpleName();
    /**
     * Stays null when the class or method is absent, in which case getNotchHeight returns 0.
     */
    private static Method sGetNotchSizeMethod = null;
    public int activityHeight;
    public int activityWidth;
    public int curvedWidth;
    public int mainViewHeight;
    public int mainViewWidth;
    public int navigationBarHeight;
    /**
     * Status bar height when the notch is in the activity, otherwise the reflected notch height;
     * it is subtracted from the sizes only for NOTCH_OUTSIDE_ACTIVITY.
     */
    public int notchHeight;
    public NotchType notchType;
    public int statusBarHeight;
    public UiType uiType;

    static {
        try {
            sGetNotchSizeMethod = Class.forName("com.huawei.android.util.HwNotchSizeUtil").getDeclaredMethod("getNotchSize", new Class[0]);
        } catch (ClassNotFoundException | NoSuchMethodException expection) {
            Log.debug(TAG, "getNotchSizeMethod: refelection error. " + CameraUtil.getExceptionMessage(expection));
        }
    }

    public UiInfo(Context context) {
        // With no context every dimension is 0, the notch is NO_NOTCH and the type is PHONE;
        // AltaSplitScreenPhotoResolutionUtil is not initialised on this path.
        if (context == null) {
            this.notchType = NotchType.NO_NOTCH;
            this.notchHeight = 0;
            this.uiType = UiType.PHONE;
            this.curvedWidth = 0;
            this.statusBarHeight = 0;
            this.navigationBarHeight = 0;
            this.mainViewWidth = 0;
            this.mainViewHeight = 0;
            this.activityWidth = 0;
            this.activityHeight = 0;
            return;
        }
        // Order matters: initOwnSize reads curvedWidth, navigationBarHeight, notchType and
        // notchHeight set here, and initUiType reads the activity size set by initOwnSize.
        initSystemDecoration(context);
        initOwnSize(context);
        initUiType();
        AltaSplitScreenPhotoResolutionUtil.initPhoneStateUiInfo();
    }

    /**
     * Rules are checked top to bottom and the first match wins, so a car product returns NO_NOTCH
     * even with realfull enabled. A 710 product with a ratio below 1.77777779 returns
     * NOTCH_IN_ACTIVITY before the car check is reached. Only when no product rule applies does
     * the camera query decide: no capture size with the screen's ratio puts the notch outside the
     * activity.
     */
    private static NotchType checkIfNotchInMainView(Size resolution) {
        if (CustomConfigurationUtilHelper.is710Product() && getRealScreenRatio(resolution) < 1.77777779f) {
            return NotchType.NOTCH_IN_ACTIVITY;
        }
        if (ProductTypeUtil.isCarProduct()) {
            return NotchType.NO_NOTCH;
        }
        if (ProductTypeUtil.isOutFoldWithFrontCamera()) {
            return NotchType.NOTCH_IN_ACTIVITY;
        }
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            return NotchType.NOTCH_IN_ACTIVITY;
        }
        if (CustomConfigurationUtil.isRealfullEnabled()) {
            return NotchType.NOTCH_IN_ACTIVITY;
        }
        // A missing reflective method, or a notch array shorter than two, gives 0 here and so ends
        // in NO_NOTCH.
        if (getNotchHeight() <= 0) {
            return NotchType.NO_NOTCH;
        }
        if (ProductTypeUtil.isTetonProduct() && AppUtil.getDisplayMode() == 1) {
            return NotchType.NO_NOTCH;
        }
        if (ViewAnimUtil.isBaliDisplayMode()) {
            return NotchType.NO_NOTCH;
        }
        if (ProductTypeUtil.isLandScapeProduct()) {
            return NotchType.NOTCH_IN_ACTIVITY;
        }
        String isExistCaptureResolutionWithSameRatio = isExistCaptureResolutionWithSameRatio(resolution);
        Log.debug(TAG, "isExistCaptureResolutionWithSameRatio: " + isExistCaptureResolutionWithSameRatio);
        // A null result (no characteristics for camera 0) is not "0", so it falls through to
        // NOTCH_IN_ACTIVITY.
        if ("0".equals(isExistCaptureResolutionWithSameRatio)) {
            return NotchType.NOTCH_OUTSIDE_ACTIVITY;
        }
        return NotchType.NOTCH_IN_ACTIVITY;
    }

    /**
     * Reads the default display size from the WindowManager; if that service is unavailable, a 0x0
     * size is returned.
     */
    private static Size getAvailableSize(@NonNull Context context) {
        Point aDisplaySize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(aDisplaySize);
            return new Size(aDisplaySize.x, aDisplaySize.y);
        }
        return new Size(0, 0);
    }

    /**
     * Index 1 of the reflected array is taken as the height; a null array, a single-element array
     * and invocation failures all yield 0.
     */
    private static int getNotchHeight() {
        int height = 0;
        if (sGetNotchSizeMethod == null) {
            return 0;
        }
        try {
            int[] nocthSize = (int[]) sGetNotchSizeMethod.invoke(null, new Object[0]);
            if (!(nocthSize == null || nocthSize.length <= 1)) {
                height = nocthSize[1];
            }
            return height;
        } catch (InvocationTargetException expection) {
            Log.debug(TAG, Log.Domain.MISC, "getNotchSize invokes InvocationTargetException " + CameraUtil.getExceptionMessage(expection));
        } catch (IllegalAccessException expection2) {
            Log.debug(TAG, Log.Domain.MISC, "getNotchSize invokes IllegalAccessException " + CameraUtil.getExceptionMessage(expection2));
        }
        return 0;
    }

    /**
     * Returns the long side over the short side, so any non-zero size gives at least 1; for
     * example, 1080x2340 gives 2340/1080 ≈ 2.17. A zero side gives Infinity or NaN from double
     * division rather than an exception.
     */
    private static double getRealScreenRatio(Size resolution) {
        if (resolution == null) {
            return 0.0;
        }
        double width = resolution.getWidth() > resolution.getHeight() ? ((double) resolution.getWidth()) / ((double) resolution.getHeight()) : ((double) resolution.getHeight()) / ((double) resolution.getWidth());
        return width;
    }

    /**
     * Product checks run before the ratio test. The ratio is height over width: a panel 2480 wide
     * and 2200 high gives about 0.887, and on a fold-display product that maps to ALT_FOLD or
     * TAH_FULL. Otherwise a landscape product is LAND_PAD, a tablet is PORTRAIT_PAD and anything
     * else is PHONE.
     */
    private static UiType getUiType(@NonNull Size resolution) {
        if (AltProductUtil.isSplitScreenFoldFullDisplay()) {
            return UiType.ALT_MULTI_WINDOW;
        }
        if (ProductTypeUtil.isCarProduct()) {
            return UiType.CAR_DISPLAY;
        }
        if (ViewAnimUtil.isBaliFolded()) {
            return UiType.BAL_FOLD;
        }
        float ratio = ((float) resolution.getHeight()) / ((float) resolution.getWidth());
        if (ProductTypeUtil.isFoldDispProduct() && ((double) ratio) > 0.75d && ((double) ratio) < 1.0d) {
            return AltProductUtil.isAltaFolded() ? UiType.ALT_FOLD : UiType.TAH_FULL;
        } else {
            if (ProductTypeUtil.isLandScapeProduct()) {
                return UiType.LAND_PAD;
            }
            if (ProductTypeUtil.isLandScapeProduct() || !AppUtil.isTabletProduct()) {
                return UiType.PHONE;
            }
            return UiType.PORTRAIT_PAD;
        }
    }

    private void initOwnSize(Context context) {
        if (ProductTypeUtil.isCarProduct()) {
            initOwnSizeWithAvailable(context);
        } else {
            initOwnSizeWithDevice(context);
        }
    }

    /**
     * Car path: sizes come from the window's available display area. Only the main-view width
     * loses the curved padding, the activity width stays at the full display width, and both
     * heights lose the navigation bar.
     */
    private void initOwnSizeWithAvailable(Context context) {
        Size size = getAvailableSize(context);
        this.activityWidth = size.getWidth();
        this.mainViewWidth = size.getWidth() - this.curvedWidth;
        this.activityHeight = size.getHeight() - this.navigationBarHeight;
        this.mainViewHeight = size.getHeight() - this.navigationBarHeight;
    }

    /**
     * Only NOTCH_OUTSIDE_ACTIVITY shortens the heights: 1080x2340 with an 80-pixel notch outside
     * gives activity and main-view heights of 2260. In split-screen full display the width is
     * halved after removing 8dp; 2200 px wide with 8dp = 24 px gives (2200 - 24) / 2 = 1088.
     */
    private void initOwnSizeWithDevice(Context context) {
        Size deviceSize = AppUtil.getDeviceScreenSize(context);
        int notchOffset = 0;
        if (this.notchType == NotchType.NOTCH_OUTSIDE_ACTIVITY) {
            notchOffset = this.notchHeight;
        }
        this.activityWidth = AltProductUtil.isSplitScreenFoldFullDisplay() ? (deviceSize.getWidth() - AppUtil.dpToPixel(8)) / 2 : deviceSize.getWidth();
        this.mainViewWidth = this.activityWidth - this.curvedWidth;
        this.activityHeight = deviceSize.getHeight() - notchOffset;
        this.mainViewHeight = deviceSize.getHeight() - notchOffset;
    }

    private void initSystemDecoration(Context context) {
        this.statusBarHeight = AppUtil.getStatusBarHeight();
        this.navigationBarHeight = AppUtil.getNavigationBarHeight(context);
        this.curvedWidth = CustomConfigurationUtil.getCurvedSidePadding(context);
        Size deviceSize = AppUtil.getDeviceScreenSize(context);
        // The notch decision uses the width without the curved padding, so the ratio tested is
        // that of the usable area.
        this.notchType = checkIfNotchInMainView(new Size(deviceSize.getWidth() - this.curvedWidth, deviceSize.getHeight()));
        // When the notch is inside the activity, its height is taken as the status bar height
        // rather than the reflected notch size.
        this.notchHeight = this.notchType == NotchType.NOTCH_IN_ACTIVITY ? AppUtil.getStatusBarHeight() : getNotchHeight();
    }

    private void initUiType() {
        this.uiType = getUiType(new Size(this.activityWidth, this.activityHeight));
    }

    private static String isExistCaptureResolutionWithSameRatio(Size size) {
        CameraAbilityInterface cameraAbility = HwCameraAdapterWrap.getCameraAbility();
        // Only camera 0's capture sizes are consulted.
        SilentCameraCharacteristics cameraCharacteristics = cameraAbility.getCameraCharacteristics(0);
        if (cameraCharacteristics == null) {
            return null;
        }
        double formattedResolutionRatio = FullscreenSizeUtil.getFormattedResolutionRatio(size);
        return FullscreenSizeUtil.getSizeWithSameRatio(SizeUtil.getCaptureSupports(cameraCharacteristics), formattedResolutionRatio, FullscreenSizeUtil.getFullscreenThresholds()) != null ? FULLSCREEN_CAPTURE_EXISTED : FULLSCREEN_CAPTURE_NOT_EXISTED;
    }

    @Override
    public String toString() {
        return "UiInfo{uiType=" + this.uiType + ", activity=(" + this.activityWidth + "," + this.activityHeight + "), mainView=(" + this.mainViewWidth + "," + this.mainViewHeight + "), notchType=" + this.notchType + ", notchHeight=" + this.notchHeight + ", curvedWidth=" + this.curvedWidth + ", statusBarHeight=" + this.statusBarHeight + ", navigationBarHeight=" + this.navigationBarHeight + '}';
    }
}
