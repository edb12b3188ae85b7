package com.huawei.camera2.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.ui.model.NotchType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.List;

/**
 * FullscreenSizeUtil
 */
public class FullscreenSizeUtil {
    /**
     * Allowed difference between screen and content aspect ratios, per product family; used by
     * getFullscreenThresholds.
     */
    public static final float FULL_SCREEN_THRESHOLDS_PAL = 0.039f;
    public static final float FULL_SCREEN_THRESHOLDS_BAL = 0.025f;
    public static final float FULL_SCREEN_THRESHOLDS_DCOPD = 0.049f;
    private static final String TAG = FullscreenSizeUtil.class.getSimpleName();

    private FullscreenSizeUtil() {
    }

    /**
     * get ratio num bigger than 1.
     *
     * @param ratio ratio value
     * @return ratio bigger than 1
     */
    private static float getFormattedRatio(float ratio) {
        // Zero or negative values are returned unchanged, so callers get no ratio above 1 from
        // them.
        if (ratio <= 0) {
            Log.error(TAG, "wrong ratio number");
            return ratio;
        }
        // Makes portrait and landscape comparable, e.g. 0.5 becomes 2.0.
        float formattedRatio = ratio > 1 ? ratio : (1.0f / ratio);
        return formattedRatio;
    }

    /**
     * get resolution ratio num bigger than 1.
     *
     * @param size resolution size
     * @return ratio bigger than 1
     */
    public static double getFormattedResolutionRatio(@NonNull Size size) {
        double maxValue = size.getWidth() > size.getHeight() ? size.getWidth() : size.getHeight();
        double minValue = size.getWidth() > size.getHeight() ? size.getHeight() : size.getWidth();
        // Always at least 1, e.g. 1080x2340 gives about 2.17. A zero side gives infinity or NaN.
        return maxValue / minValue;
    }

    /**
     * get full screen ratio
     * if pass in is activity context, this method will return correct ratio
     * else, it will return 0.0d
     * @param context Context
     * @return full screen ratio
     */
    public static double getFullscreenRatio(Context context) {
        if (!(context instanceof Activity)) {
            return 0.0d;
        }
        UiInfo curUiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        return getFullscreenRatio(curUiInfo);
    }

    /**
     * get full screen ratio
     * included screen notch
     * if param info is null, return 0.0d
     * @param uiInfo UiInfo
     * @return full screen ratio
     */
    public static double getFullscreenRatio(UiInfo uiInfo) {
        if (uiInfo == null) {
            return 0.0d;
        }
        double fullscreenRatio = getFormattedResolutionRatio(
            new Size(uiInfo.mainViewWidth, uiInfo.mainViewHeight));
        return fullscreenRatio;
    }

    /**
     * get 18:9 screen ratio
     * exclude screen notch
     * if pass in is activity context, this method will return correct ratio
     * else, it will return 0.0d
     * @param context Context
     * @return full screen ratio
     */
    public static double getFullscreenRatioFor18To9(Context context) {
        if (!(context instanceof Activity)) {
            return 0.0d;
        }
        UiInfo info = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        if (info == null) {
            return 0.0d;
        }
        // Subtracting the notch height from the view height gives the ratio of the area below the
        // notch.
        double fullscreenRatio = getFormattedResolutionRatio(
            new Size(info.mainViewWidth, info.mainViewHeight - info.notchHeight));
        return fullscreenRatio;
    }

    /**
     * Gets the in main view of the bang height,
     * if is notch in activity, is the real bang height;
     * if is notch out of activity, will return 0;
     * @param context Context
     * @return int, height if screen embedded camera
     */
    public static int getNotchHeightInMainView(Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        UiInfo info = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        return getNotchHeightInMainView(info);
    }

    /**
     * Gets the in main view of the bang height,
     * if is notch in activity, is the real bang height;
     * if is notch out of activity, will return 0;
     * @param info UiInfo
     * @return int, height if screen embedded camera
     */
    public static int getNotchHeightInMainView(UiInfo info) {
        if (info == null) {
            return 0;
        }
        // A notch outside the activity does not take space in the main view, so it counts as zero.
        return info.notchType == NotchType.NOTCH_IN_ACTIVITY ? info.notchHeight : 0;
    }

    /**
     * get supportedsize by the ratio
     *
     * @param sizes the size list
     * @param ratio the ratio target
     * @param delta the threshold
     * @return suitable size
     */
    public static Size getSizeWithSameRatio(Size[] sizes, double ratio,
                                            double delta) {
        if (sizes == null || sizes.length == 0) {
            return null;
        }
        for (Size size : sizes) {
            // Compares width/height without normalising, so a portrait size is only matched
            // against a ratio below 1.
            float sizeRatio = (float) size.getWidth() / (float) size
                    .getHeight();
            // The first size within delta wins, so the order of sizes decides ties.
            if (Math.abs(sizeRatio - ratio) < delta) {
                return size;
            }
        }
        return null;
    }

    /**
     * get can be full screen show resolution size
     *
     * @param context application context
     * @param resDefs all the supported preview resolution list
     * @return resolution size in String format
     */
    public static String getSupportFullScreenSize(Context context, List<ResDef> resDefs) {
        if (context == null || resDefs == null || resDefs.size() == 0) {
            return null;
        }
        for (ResDef resDef : resDefs) {
            Size size = resDef.getSize();
            // Sizes with zero height are skipped to avoid dividing by zero.
            if (size.getHeight() != 0 && isShownAsFullScreen(context, (float) size.getWidth() / size.getHeight())) {
                return SizeUtil.convertSizeToString(size);
            }
        }
        return null;
    }

    /**
     * get the fullscreen ratio supported by capture
     * falls back to 16:9 when no capture size matches the full screen ratio;
     * @param context Context
     * @param characteristic SilentCameraCharacteristics
     * @return full screen ratio or 16:9;
     */
    public static double getSupportedFullscreenRatio(Context context, SilentCameraCharacteristics characteristic) {
        double fullscreenRatio;
        // In split screen, the phone-state UI info is used when present instead of the current
        // activity's.
        if (AltProductUtil.isSplitScreenFlag() && null != AltaSplitScreenPhotoResolutionUtil.getPhoneStateUiInfo()) {
            UiInfo info = AltaSplitScreenPhotoResolutionUtil.getPhoneStateUiInfo();
            fullscreenRatio = getSupportedFullscreenRatio(
                new Size(info.mainViewWidth, info.mainViewHeight), characteristic);
        } else {
            // Without UI info, falls back to 16:9.
            UiInfo info = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
            if (info == null) {
                return 16.0f / 9.0f;
            }
            fullscreenRatio = getSupportedFullscreenRatio(
                new Size(info.mainViewWidth, info.mainViewHeight), characteristic);
        }
        return fullscreenRatio;
    }

    /**
     * get the fullscreen ratio supported by capture
     * falls back to 16:9 when no capture size matches the full screen ratio;
     * @param rootViewSize root view size
     * @param characteristic SilentCameraCharacteristics
     * @return full screen ratio or 16:9;
     */
    public static double getSupportedFullscreenRatio(Size rootViewSize, SilentCameraCharacteristics characteristic) {
        double fullScreenRatioMatched = getFormattedResolutionRatio(rootViewSize);
        double ratioThresholds = CustomConfigurationUtil.isQualcommPlatform() ?
            getFullscreenThresholds() : ConstantValue.RATIO_THRESHOLDS;
        Size sameRatioSize = getSizeWithSameRatio(SizeUtil.getCaptureSupports(characteristic),
            fullScreenRatioMatched, ratioThresholds);
        // When no capture size matches, falls back to 16:9, about 1.778.
        return (sameRatioSize != null) ? fullScreenRatioMatched : 16.0f / 9.0f;
    }

    /**
     * get the full screen thresholds as configurations;
     *
     * @return full screen thresholds
     */
    public static float getFullscreenThresholds() {
        if (ProductTypeUtil.isBaliProduct()) {
            return FULL_SCREEN_THRESHOLDS_BAL;
        } else if (ProductTypeUtil.isOutFoldWithFrontCamera() || CameraUtil.isSupportedFrontCameraDisplayFull()) {
            return FULL_SCREEN_THRESHOLDS_PAL;
        } else if (ProductTypeUtil.isDracoPDProduct()) {
            return FULL_SCREEN_THRESHOLDS_DCOPD;
        }
        // Default threshold for products not matched above.
        return 0.02f;
    }

    /**
     * if pass in is activity context, this method will return correct result
     * full screen; or will return false;
     * @param context Context
     * @param rate content ratio
     * @return full screen supported
     */
    public static boolean isShownAsFullScreen(Context context, float rate) {
        UiInfo curUiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        if (curUiInfo == null) {
            Log.error(TAG, "ui info is null");
            return false;
        }
        // The split-screen phone-state layout replaces the activity layout for the ratio check.
        if (AltProductUtil.isSplitScreenFlag() && null != AltaSplitScreenPhotoResolutionUtil.getPhoneStateUiInfo()) {
            curUiInfo = AltaSplitScreenPhotoResolutionUtil.getPhoneStateUiInfo();
        }
        double formattedRatio = getFormattedResolutionRatio(
            new Size(curUiInfo.mainViewWidth, curUiInfo.mainViewHeight));
        boolean fullScreenMatch = Math.abs(getFormattedRatio(rate) - formattedRatio) < getFullscreenThresholds();
        if (rate > 2) {
            Log.debug(TAG, "previewRatio = " + rate + "; uiInfo = " + curUiInfo);
        }
        // display full screen not support NotchOutsideActivity, it should set false;
        if (AltProductUtil.isSplitScreenFlag() && null != AltaSplitScreenPhotoResolutionUtil.getPhoneStateUiInfo()) {
            return fullScreenMatch;
        }
        return (curUiInfo.notchType != NotchType.NOTCH_OUTSIDE_ACTIVITY) && fullScreenMatch;
    }

    /**
     * is this size can be full screen shown
     *
     * @param context application context
     * @param size resolution size
     * @return can be full screen shown or not
     */
    public static boolean isShownAsFullScreen(Context context, Size size) {
        if (size == null) {
            Log.warn(TAG, "Is full screen size: param is null.");
            return false;
        }
        printSizeIfNeed(size);
        // A zero height divides to infinity or NaN, which fails the threshold test and returns
        // false.
        return isShownAsFullScreen(context, (float) size.getWidth() / size.getHeight());
    }

    private static void printSizeIfNeed(Size size) {
        if (size.getWidth() != 0 && size.getHeight() != 0) {
            double maxValue = (size.getWidth() > size.getHeight()) ? size.getWidth() : size.getHeight();
            double minValue = (size.getWidth() > size.getHeight()) ? size.getHeight() : size.getWidth();
            // Logs only sizes with an aspect ratio above 2:1.
            if (maxValue / minValue > 2.0) {
                Log.debug(TAG, "capture resolution size = " + size.toString());
            }
        }
    }

}
