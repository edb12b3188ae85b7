package com.huawei.camera2.utils;

import com.huawei.camera.R;
import app.beauty.ModeRequestHelper;

import app.ui.CameraCapabilityKeys;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraCharacteristics.Key;
import android.util.Size;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.IntLog;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionCache;
import com.huawei.camera2.function.resolution.uiservice.ReadJsonUtils;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.constant.ConstantValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import surfaceinfo.FeatureSwitch;

/**
 * size util class
 */
// CHECKSTYLE:OFF Count:500
public class SizeUtil {

    private static final String SPLIT_CHARACTER = "x";
    private static final float HEGIHT_NUMBER = 3.0f;
    private static final float PICTURE_SIZE_INTEGER = 4.5f;
    private static final float MILLIONS = 1000000.0f;
    private static final int RATIO_10 = 10;
    private static final int MINI_WIDTH = 176;
    private static final int MINI_HEIGHT = 144;
    private static final double RATIO_1_1 = 1;
    private static final double RATIO_TOLERANCE_1_1 = 0.01;
    private static final double RATIO_4_3 = (double) 4 / 3;
    private static final double RATIO_TOLERANCE = 0.05;
    private static final float COMMON_RATIO_TOLERANCE = 0.09f;
    private static final int PREVIEW_SIZE_720P = 730;
    private static final int PREVIEW_SIZE_1080P_LIMITED = 1000;
    private static final int PREVIEW_SIZE_824P = 830;
    private static final int PREVIEW_SIZE_1080P = 1088;
    private static final String TAG = SizeUtil.class.getSimpleName();
    private static final int LARGEST_PREVIEW_SIZE = 65536;
    private static final int FPS_30 = 30;
    private static final int RATIO_1000 = 1000;
    private static final double SAME_RESOLUTION_THRESHOLDS = 0.0001;

    private static final int PREVIEW_SIZE_1280 = 1280;
    private static final int WIDTH_1 = 1;
    private static final int WIDTH_8 = 8;
    private static final int HEIGHT_7 = 7;
    private static final int WIDTH_4 = 4;
    private static final int HEIGHT_3 = 3;
    private static final int WIDTH_16 = 16;
    private static final int HEIGHT_9 = 9;
    private static final int WIDTH_18 = 18;
    private static final int WIDTH_20 = 20;
    private static final int HEIGHT_10 = 10;
    private static final int HEIGHT_1 = 1;
    private static final int HEIGHT_2 = 2;
    private static final int WIDTH_3 = 3;
    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final double OFFSET = 1E-6;
    private static final int INVALID_SIZE_NUM = -1;

    private static final Size[] PORTRAIT_MODE_PREVIEW_ARRAYS = {new Size(1280, 960), new Size(1536, 736)};

    private static List<ResolutionType> supportedResolutionType = new ArrayList<>();
    static {
        supportedResolutionType.add(new ResolutionType(WIDTH_4, HEIGHT_3));
        supportedResolutionType.add(new ResolutionType(WIDTH_1, WIDTH_1));
        supportedResolutionType.add(new ResolutionType(WIDTH_16, HEIGHT_9));
        supportedResolutionType.add(new ResolutionType(WIDTH_18, HEIGHT_9));
        supportedResolutionType.add(new ResolutionType(WIDTH_20, HEIGHT_9));
        supportedResolutionType.add(new ResolutionType(WIDTH_16, HEIGHT_10));
    }

    private SizeUtil() {
    }

    /**
     * The filter is optimal preview size.
     *
     * @param targetRatio  data format size.
     * @param maxHeight  longest side data format size.
     * @param tolerance allowed difference to the target ratio
     * @param needGet3to2Ratio whether 3:2 sizes are accepted
     * @param size the filter is size data.
     *
     * @return true if this value filtered.
     */
    private static boolean continueFilteringPreviewOptimalSize(double targetRatio, int maxHeight,
            double tolerance, boolean needGet3to2Ratio, Size size) {
        // exclude 1088x1080 size
        if (size.getWidth() == PREVIEW_SIZE_1080P && size.getHeight() == 1080) {
            return true;
        }
        // exclude 1472x1080 size
        if (size.getWidth() == 1472 && size.getHeight() == 1080) {
            return true;
        }
        // exclude the sizes which are larger than height limit
        if (size.getHeight() > maxHeight) {
            return true;
        }
        double sizeRatio = ((double) size.getWidth()) / size.getHeight();
        // don't check 3:2 sizes when 3:2 is not needed
        if (!needGet3to2Ratio && Math.abs(sizeRatio - 1.5) < 0.10000000149011612) {
            return true;
        }
        return Math.abs(sizeRatio - targetRatio) > tolerance;
    }

    /**
     * Method: Convert ResDef list to string list
     *
     * @param resolutions resolution value list
     * @return String list
     */
    public static List<String> convertResListToStrings(List<ResDef> resolutions) {
        List<String> sizeStrs = new ArrayList<>();
        if (resolutions == null || resolutions.size() == 0) {
            return sizeStrs;
        }
        for (ResDef resolution : resolutions) {
            sizeStrs.add(resolution.toString());
        }
        return sizeStrs;
    }

    /**
     * get value of sizes array, such as 3264x2448
     *
     * @param sizes value array of sizes index
     * @return global resolution value of sizes index
     */
    public static String convertSizeListToString(List<Size> sizes) {
        StringBuilder result = new StringBuilder();
        if (sizes == null) {
            Log.error(TAG, "convertSizeListToString: sizes is null!");
            return result.toString();
        }
        for (Size size : sizes) {
            result.append(convertSizeToString(size)).append(",");
        }
        // This drops the trailing comma. An empty list gives an empty string.
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * change size string to fps value
     * @param sizeStr size string of width x height
     * @return fps
     */
    public static int convertSizeStringToFps(String sizeStr) {
        int fps = FPS_30;
        ResDef res = ResDef.from(sizeStr);
        if (res == null) {
            return fps;
        }
        List<String> attributes = res.getAttributes();
        // Without an attribute, 30 fps is assumed. An attribute that does not parse also keeps 30.
        if (CollectionUtil.isEmptyCollection(attributes)) {
            return fps;
        }
        try {
            fps = Integer.parseInt(attributes.get(0));
        } catch (NumberFormatException e) {
            Log.error(TAG, "convertSizeStringToFps failed, str=" + sizeStr);
        }
        return fps;
    }

    /**
     * change size string to size
     * @param sizeStr size string of like 1920x1080
     * @return size
     */
    @Nullable
    public static Size convertSizeStringToSize(String sizeStr) {
        Size size = null;
        ResDef res = ResDef.from(sizeStr);
        if (res != null) {
            size = res.getSize();
        }
        return size;
    }

    /**
     * change size to ratio
     * @param size size
     * @return ratio
     */
    public static double convertSizeToRatio(Size size) {
        double ratio = 0.0;
        if (size != null) {
            ratio = (double) size.getWidth() / size.getHeight();
        }
        return ratio;
    }

    /**
     * change ratio to storage
     * @param size size
     * @return storage
     */
    public static double convertSizeToStorage(Size size) {
        float storage = 0.0f;
        if (size != null) {
            // Pixel count in millions, then rounded as it is for display. For example, 4000x3000
            // gives 12.0, shown as "12" and returned as 12.0. 1920x1080 gives 2.0736, which
            // becomes 2.1.
            storage = ((float) size.getWidth()) * size.getHeight() / RATIO_1000 / RATIO_1000;
            return SecurityUtil.doubleValueOf(getShowingPictureSize(storage));
        }
        return storage;
    }

    /**
     * format size string to global resolution value
     * @param size Size object of resolution
     * @return  global resolution value
     */
    @NonNull
    public static String convertSizeToString(Size size) {
        return ResDef.from(size).toString();
    }

    /**
     * Method: change size array to string array
     *
     * @param sizes resolution value list
     * @return string list
     */
    public static List<String> convertSizesToStrings(List<Size> sizes) {
        List<String> sizeStrs = new ArrayList<>();
        if (sizes == null || sizes.size() == 0) {
            return sizeStrs;
        }

        for (Size size : sizes) {
            sizeStrs.add(convertSizeToString(size));
        }
        return sizeStrs;
    }

    /**
     * Convert resolution values list to resolution list
     *
     * @param resValues resolution values list
     * @return resolution list
     */
    @NonNull
    public static List<String> convertValuesToResolutions(@NonNull List<String> resValues) {
        List<String> resList = new ArrayList<>(10);
        if (resValues == null) {
            return resList;
        }
        for (String res : resValues) {
            ResDef resDef = ResDef.from(res);
            if (resDef == null) {
                continue;
            }
            String resv = resDef.toString(false);
            if (resv != null) {
                resList.add(resv);
            }
        }
        return resList;
    }

    /**
     *     find  closest size from size collection
     *
     * <p>
     *      If can not find equals size, then find radio match size, and then find max height,
     *      then find closest size with target radio
     *     </p>
     * @param targetSize target size
     * @param sizeCollection size collection
     * @param threshold    diff threshold of size ratio
     * @return closest size
     */
    @NonNull
    public static Optional<Size> findClosestSizeFromCollection(@Nullable Size targetSize, @Nullable Collection<Size> sizeCollection, float threshold) {

        if (sizeCollection == null || sizeCollection.size() == 0) {
            Log.debug(TAG, "findClosestSizeFromCollection,the collection is null!");
            return Optional.empty();
        }

        if (targetSize == null) {
            Log.debug(TAG, "findClosestSizeFromCollection,the target size is null!");
            return Optional.empty();
        }

        // An exact match wins before any ratio filtering, so a wanted size is returned even when
        // the threshold would reject it.
        for (Size size : sizeCollection) {
            if (size.equals(targetSize)) {
                return Optional.of(size);
            }
        }

        LinkedList<Size> radioMatchList = new LinkedList<>();
        int hegith = targetSize.getHeight();
        // A zero target height would make the ratio below infinite or NaN, so that target gives no
        // result instead.
        if (hegith == 0) {
            Log.warn(TAG, "findClosestSizeFromCollection get targetSize illegal " + targetSize.toString());
            return Optional.empty();
        }
        float targetRadio = ((float) targetSize.getWidth()) / hegith;

        // Sizes with zero height are skipped rather than ending the search. For example, a 16:9
        // target with threshold 0.05 keeps 1920x1080 (1.778) and 1280x720 (1.778), but drops
        // 1440x1080 (1.333).
        for (Size size : sizeCollection) {
            int sHeight = size.getHeight();
            if (sHeight == 0) {
                Log.warn(TAG, "findClosestSizeFromCollection get an illegal size " + size.toString());
                continue;
            }
            float sCurRatio = ((float) size.getWidth()) / sHeight;
            if (Math.abs(sCurRatio - targetRadio) <= threshold) {
                radioMatchList.add(size);
            }
        }

        sortRadioMatchList(radioMatchList);

        // The result is empty when no size falls within the threshold, because getMoreClosedSize
        // returns null for an empty list.
        return Optional.ofNullable(getMoreClosedSize(targetRadio, radioMatchList, hegith));
    }

    /**
     *      get closest preview size
     *
     * <p>
     *     If found height equals target height, then find closest size with target radio, otherwise return next height larger than targetHeight
     *  </p>
     *  @param curRadio      current size ratio
     * @param radioMatchList  size list
     * @param targetHeight     target height
     * @return closest size
     */
    @Nullable
    private static Size getMoreClosedSize(float curRadio, LinkedList<Size> radioMatchList, int targetHeight) {
        // Pass one takes the tallest size whose height is not above the target. If every size is
        // taller, it takes the first (shortest) one. With sorted heights 720, 1080 and 1440 and a
        // target of 1000, it picks a 720 size; with a target of 600, it picks the shortest 720
        // size.
        Size targetSize = null;
        for (Size size : radioMatchList) {
            if (size.getHeight() <= targetHeight) {
                targetSize = size;
                continue;
            } else {
                if (targetSize == null) {
                    targetSize = size;
                }
                break;
            }
        }

        // Pass two looks only at sizes with the chosen height and keeps the one whose ratio is
        // nearest the requested ratio. A size wins only when it is strictly nearer, so on ties the
        // earlier, narrower size stays.
        if (targetSize != null) {
            float radioDiff = (float) targetSize.getWidth() / targetSize.getHeight();
            for (Size size : radioMatchList) {
                if (size.getHeight() != targetSize.getHeight()) {
                    continue;
                }

                float curDiff = (float) size.getWidth() / size.getHeight();
                if (Math.abs(curDiff - curRadio) < Math.abs(radioDiff - curRadio)) {
                    radioDiff = curDiff;
                    targetSize = size;
                }
            }
        }
        return targetSize;
    }

    /**
     * get sizes with height 1080
     *
     * @param sizes size list
     * @return 1080 sizes
     */
    public static Size[] get1080pSizes(Size[] sizes) {
        return Arrays.stream(sizes).filter(size -> size.getHeight() == 1080).toArray(Size[]::new);
    }

    /**
     * get takePicture size of Smart Zoom
     *
     * @param characteristics camera hal config
     * @return takePicture size of Smart Zoom
     */
    public static Size getAiUltraPhotoSize(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.debug(TAG, "getAiUltraPhotoSize characteristics is null");
            return null;
        }
        int[] sizes = characteristics.get(CameraCapabilityKeys.aiUltraPhotoSupportedSize);
        if (sizes == null || sizes.length != 2) {
            return null;
        }
        return new Size(sizes[0], sizes[1]);
    }

    /**
     *  Get global persist camera mode
     * @param behavior entry's start behavior.such as NORMAL_APP
     * @return  persist mode
     */
    public static String getCameraPersistMode(int behavior) {
        // Only behaviors with no bits set outside 0x30 pass, and 0 passes as well.
        if ((behavior & 0x30) != behavior) {
            Log.info(TAG, "getCameraPersistMode not main entry");
            return null;
        }
        String persistMode = PreferencesUtil.readPersistMode(16, "com.huawei.camera2.mode.photo.PhotoMode");
        ZoomTypeAdapter.logConcatenated("getCameraPersistMode : ", persistMode, TAG);
        return persistMode;
    }

    /**
     * get capture resolution title
     *
     * @param context context
     * @param size capture size
     * @param resolutionFormatGreaterTen format of the width:height title
     * @param resolutionFormatLessTen format of the real ratio title
     * @return resolution title
     */
    @Nullable
    public static String getCaptureResolutionTitle(Context context, Size size, @NonNull String resolutionFormatGreaterTen, @NonNull String resolutionFormatLessTen) {
        if (context == null || size == null) {
            return null;
        }
        ResolutionType resolutionType = getResolutionType(size);
        if (resolutionType == null) {
            Log.info(TAG, "getCaptureResolutionTitle resolutionType = null");
            return null;
        }
        String title;
        // Full-screen sizes get a fixed title. Sizes wider than about 2.05 show their real ratio
        // scaled to the type height, and the others show the type's own width and height.
        if (FullscreenSizeUtil.isShownAsFullScreen(context, size)) {
            title = context.getResources().getString(R.string.CAMERA_FULL_VIEW);
        } else if (isNeedShowRealRatio(size)) {
            // In right-to-left layouts the two numbers are passed in swapped order.
            if (AppUtil.isLayoutDirectionRtl()) {
                title = String.format(Locale.getDefault(Locale.Category.DISPLAY), resolutionFormatLessTen, resolutionType.getHeight(), convertSizeToRatio(size) * ((double) resolutionType.getHeight()));
            } else {
                title = String.format(Locale.getDefault(Locale.Category.DISPLAY), resolutionFormatLessTen, convertSizeToRatio(size) * ((double) resolutionType.getHeight()), resolutionType.getHeight());
            }
        } else {
            title = String.format(Locale.getDefault(Locale.Category.DISPLAY), resolutionFormatGreaterTen, resolutionType.getWidth(), resolutionType.getHeight());
        }
        // For a type with a zero side, any bracketed part is removed from the title.
        if (resolutionType.getWidth() == 0 || resolutionType.getHeight() == 0) {
            return title.replaceAll("\\(.*\\)", "").trim();
        }
        return title;
    }

    /**
     * to get supported capture Size
     *
     * @param characteristics camera characteristics
     */
    public static Size[] getCaptureSupports(SilentCameraCharacteristics characteristics) {
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            return PhotoResolutionCache.getInstance().getPhotoCaptureSizes();
        }
        return CameraUtilHelper.getCaptureSupports(characteristics).toArray(new Size[0]);
    }

    /**
     * get customize preview size
     *
     * @param uiInfo biggest viewfinder size
     * @param isPreviewSizeLimitTo720P whether preview size limit to 720
     * @return customized preview size
     */
    private static int getCustomizePreviewSizeByHardwareFeature(UiInfo uiInfo, boolean isPreviewSizeLimitTo720P,
                                                                SilentCameraCharacteristics characteristics) {
        // The checks run in priority order. Car mode wins over the 720p limit, and the lite
        // feature wins over the low-RAM rule. Moving a branch changes which height a device gets.
        if (FeatureSwitch.isCarDevice()) {
            Log.info(TAG, "car condition, use 1080p");
            return PREVIEW_SIZE_1080P;
        }
        // 730 is used as a height ceiling, so 720-high sizes pass while 1080-high sizes do not.
        // The same applies to 1088 for 1080-high sizes.
        if (isPreviewSizeLimitTo720P || MathUtil.min(uiInfo.mainViewWidth, uiInfo.mainViewHeight) < PREVIEW_SIZE_1080P_LIMITED) {
            Log.info(TAG, "hard condition ,use 720p");
            return PREVIEW_SIZE_720P;
        }
        if (CustomConfigurationUtil.disaleLiteCameraFeature()) {
            Log.info(TAG, "lite specific feature, use 1080p");
            return PREVIEW_SIZE_1080P;
        }
        if (AppUtil.is2GRamProduct()) {
            Log.info(TAG, "2g ram, use 720p");
            return PREVIEW_SIZE_720P;
        }
        int customizeSize = SizeUtil.getPreviewCustomizedSize(characteristics);
        // A customized size of 0 or less means none is configured.
        if (customizeSize > 0) {
            Log.info(TAG, "large display size devices, use customized size");
            return customizeSize;
        }

        return PREVIEW_SIZE_1080P;
    }

    /**
     * get device support preview size
     *
     * @param characteristics camera capabilities
     * @param context context
     * @param modeName mode name
     * @return preview size list
     */
    public static List<Size> getDeviceSupportPreviewSize(SilentCameraCharacteristics characteristics, Context context, final String modeName) {
        if (characteristics == null) {
            return null;
        }
        List<Size> sortedSizes;
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            sortedSizes = Arrays.asList(PhotoResolutionCache.getInstance().getPreviewCaptureSizes());
        } else {
            sortedSizes = Arrays.asList(
                    characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceHolder.class));
        }
        if ((CustomConfigurationUtil.isAiAvailable(context, characteristics)
                || CameraUtilHelper.isMiamiMasterAi(context, characteristics, modeName))
                && !SizeUtil.isFullResolutionSupported(characteristics, FullResolutionMode.MODE_PHOTO_AI)) {
            // With AI active and no full-resolution AI support, the preview is limited to the
            // listed sizes the device has, in list order. If none are available, all sizes are
            // used.
            List<Size> sizes = new ArrayList<>();
            List<Size> previewSizes = Arrays.asList(PORTRAIT_MODE_PREVIEW_ARRAYS);
            for (Size previewSize : previewSizes) {
                if (sortedSizes.contains(previewSize)) {
                    sizes.add(previewSize);
                }
            }
            Log.debug(TAG, "getDeviceSupportPreviewSize: " + sizes);
            if (sizes.size() != 0) {
                return sizes;
            }
        }
        return sortedSizes;
    }

    /**
     * get sizes fps
     *
     * @param resolutionFps resolution with fps
     * @return fps of resolution
     */
    public static int getFps(String resolutionFps) {
        if (resolutionFps == null) {
            return 0;
        }
        return SecurityUtil.parseInt(resolutionFps);
    }

    /**
     * get front beauty full resolution preview size, used for Camera.Parameter
     *
     * @param previewSizes preview sizes
     * @param modeName    current mode
     * @param characteristics  characteristics
     * @return front beauty full resolution preview size
     */
    @Nullable
    public static Size getFrontBeautyFullResolutionSize(@NonNull List<Size> previewSizes, @NonNull String modeName, @NonNull SilentCameraCharacteristics characteristics) {
        Size frontFullPreviewSize = CameraMtkUtil.getFrontBeautyFullResolutionSize(characteristics);
        if (frontFullPreviewSize == null || !"com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)) {
            return null;
        }
        Size targetSize = null;
        // If several entries match, the last one wins.
        for (Size size : previewSizes) {
            if (size.getWidth() == frontFullPreviewSize.getWidth() && size.getHeight() == frontFullPreviewSize.getHeight()) {
                targetSize = size;
                Log.debug(TAG, "set cust front beauty preview size = " + size);
            }
        }
        return targetSize;
    }

    /**
     * get front sensor preview size limit
     *
     * @return six preview size limit values, or an empty array if the limit is invalid
     */
    @NonNull
    public static int[] getFrontSensorPreviewSizeLimit(@NonNull SilentCameraCharacteristics characteristics) {
        int[] frontSensorPreviewSizeLimit = characteristics.get(CameraCapabilityKeys.frontSensorPreviewResolutionLimit);
        Log.debug(TAG, "frontSensorFullPreviewSizeLimit: " + Arrays.toString(frontSensorPreviewSizeLimit));
        // Any length other than 6 is treated as no limit, because the caller reads indexes 0 to 5.
        if (frontSensorPreviewSizeLimit != null && frontSensorPreviewSizeLimit.length == 6) {
            return frontSensorPreviewSizeLimit;
        }
        return new int[0];
    }

    /**
     * find best capture size for quick snapshot
     * @param quickEnable true is quick snapshotEnable
     * @param previewRatio preview ratio
     * @param picSizes Support Size
     * @param captureSize Capture Size
     * @param ratioNeedMatch whether the wide sensor ratio is used for 4:3
     * @return capture size
     */
    public static Size getHwCaptureSize(boolean quickEnable, double previewRatio,
                                        List<Size> picSizes, Size captureSize, boolean ratioNeedMatch) {
        if (quickEnable) {
            Size quickThumbnailSize = getQuickThumbnailSupportedSizeForRatio(previewRatio, picSizes, ratioNeedMatch);
            if (isValidSize(quickThumbnailSize)) {
                return quickThumbnailSize;
            }
        }
        return captureSize;
    }

    /**
     * get quick thumbnail size
     * @return quick thumbnail sizes
     */
    public static ArrayList<Size> getHwQuickThumbnail(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return new ArrayList<>(0);
        }
        // Retrieves the quick thumbnail sizes supported by the camera device
        ArrayList<Size> supportSizes = new ArrayList<>();
        Key<int[]> thumbnailsKey = CameraCapabilityKeys.quickthumbnailResolutionSupported;
        int[] data = characteristics.get(thumbnailsKey);
        if (data == null || data.length <= 0) {
            Log.warn(TAG, "Error Get " + thumbnailsKey.getName() + ": " + Arrays.toString(data));
            return supportSizes;
        }
        Log.debug(TAG, "Get " + thumbnailsKey.getName() + ": " + Arrays.toString(data));
        // data holds pairs of width and height
        int len = data.length >> 1;
        for (int i = 0; i < len; i++) {
            int sizeindex = (i << 1);
            Size size = new Size(data[sizeindex], data[sizeindex + 1]);
            supportSizes.add(size);
        }
        return supportSizes;
    }

    /**
     * get size of byte jpeg data
     * @param pictureByte byte
     * @return size
     */
    @Nullable
    public static Size getJpegSize(byte[] pictureByte) {
        Size jpegSize = null;
        if (pictureByte != null && pictureByte.length != 0) {
            try {
                BitmapFactory.Options tempOptions = new BitmapFactory.Options();
                // Only the image header is read, so no pixel memory is allocated. A decode failure
                // reports -1 for the sides and gives null.
                tempOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(pictureByte, 0, pictureByte.length, tempOptions);
                boolean isIllegalSize = (tempOptions.outWidth == -1) || (tempOptions.outHeight == -1);
                if (!tempOptions.mCancel && !isIllegalSize) {
                    jpegSize = new Size(tempOptions.outWidth, tempOptions.outHeight);
                }
            } catch (OutOfMemoryError ex) {
                Log.error(TAG, "Got oom exception ");
            }
        }
        return jpegSize;
    }

    /**
     *     Display size of the main view
     *
     * @param uiInfo uiInfo
     * @return display size
     */
    private static Size getMaxDisplaySize(UiInfo uiInfo) {
        return new Size(uiInfo.mainViewWidth, uiInfo.mainViewHeight);
    }

    /**
     * get max capture size matching the ratio
     *
     * @param previewRatio  preview ratio
     * @param supportedThumnailSizes supported sizes
     * @param injectHeight height limit
     * @return max size
     */
    @Nullable
    public static Size getMaxTargetCaptureSizeWithRatio(List<Size> supportedThumnailSizes, double previewRatio, int injectHeight) {
        if (supportedThumnailSizes == null) {
            return null;
        }
        List<Size> thumbnailSizes = new ArrayList<>(10);
        double ratioThresholds;
        if (ProductTypeUtil.isFoldDispProduct()) {
            ratioThresholds = 0.04;
        } else {
            ratioThresholds = ConstantValue.RATIO_THRESHOLDS;
        }
        boolean needGet3to2Ratio = isNeedGet3to2Ratio(previewRatio);
        if (needGet3to2Ratio) {
            // A 3:2 target loosens the ratio threshold to 0.1 so that near-3:2 sizes are accepted.
            ratioThresholds = 0.10000000149011612;
        }
        for (Size size : supportedThumnailSizes) {
            // exclude 1088x1080 size
            if (size.getWidth() == PREVIEW_SIZE_1080P && size.getHeight() == 1080) {
                continue;
            }
            // exclude the sizes which are larger than height limit
            if (size.getHeight() > injectHeight) {
                continue;
            }
            double supporteRatio = ((double) size.getWidth()) / size.getHeight();
            // don't check 3:2 sizes when 3:2 is not needed
            if (!needGet3to2Ratio && Math.abs(supporteRatio - 1.5) < 0.10000000149011612) {
                continue;
            }
            if ((Math.abs(supporteRatio - previewRatio) <= ratioThresholds)) {
                thumbnailSizes.add(size);
            }
        }

        Size thumbMaxSize = null;
        // With no matching size, the result is null.
        if (thumbnailSizes.size() > 0) {
            thumbMaxSize = thumbnailSizes.get(0);
        }
        // Among the matching sizes, the tallest wins. On equal heights, the first one in the list
        // stays.
        for (Size size : thumbnailSizes) {
            if (size.getHeight() > thumbMaxSize.getHeight()) {
                thumbMaxSize = size;
            }
        }
        return thumbMaxSize;
    }

    /**
     * Get minimum super resolution size
     * @param characteristics characteristics
     * @return minimum super resolution size
     */
    public static Optional<Size> getMinSuperResolution(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return Optional.empty();
        }
        int[] minSize = characteristics.get(CameraCapabilityKeys.minSuperResolution);

        if (minSize != null && minSize.length >= 2) {
            // Each side is one pixel larger than the reported values. For example, [1920, 1080]
            // gives 1921x1081. Fewer than two values gives an empty result.
            return Optional.of(new Size(minSize[0] + 1, minSize[1] + 1));
        }
        return Optional.empty();
    }

    /**
     *     best preview size
     *
     * <p>
     *     If optimal size found, otherwise continue to find suitable preview size
     *     bt hardware feature, otherwise continue to find suitable preview size by max display, otherwise continue
     *     to find suitable preview size by largest preview size, otherwise continue to find suitable preview size
     *     by custom hardware feature, otherwise continue to find suitable preview size by largest preview size,
     * </p>
     *
     * @param previewSizes  data format size array.
     * @param ratio  data ratio format.
     * @param curMode  mode name.
     * @param previewSizeLimit current preview size limit
     * @param isPictureRatioFourToThree is fourThree ratio
     * @return optimal preview size.
     */
    @Nullable
    public static Size getOptimalPreviewSize(List<Size> previewSizes, double ratio, String curMode, @NonNull PreviewSizeLimit previewSizeLimit, boolean isPictureRatioFourToThree) {
        if (previewSizes == null || StringUtil.isEmptyString(curMode)) {
            return null;
        }
        UiInfo uiInfo = BaseUiModel.from(previewSizeLimit.getContext()).getUiInfo().get();
        // A main view width of 0 means the shared UiInfo has not been filled in yet. A fresh one
        // is built so the display-based targets below are not zero.
        if (uiInfo.mainViewWidth == 0) {
            // The uiInfo is not Initialized
            Log beginTrace = Log.beginTrace(TAG, "new UiInfo");
            uiInfo = new UiInfo(previewSizeLimit.getContext());
            beginTrace.end();
        }
        // custom panorama preview size
        Size optimalSize = getPanoramaOptimalSize(previewSizes, curMode);
        // The target ratio may differ from the requested ratio: it can become the wide sensor
        // ratio or the full-screen ratio.
        double previewTargetRatio = getPreviewTargetRatio(ratio, previewSizeLimit, isPictureRatioFourToThree, uiInfo);

        // get front sensor resolution limit
        int sensorPreviewResolutionLimit = getSensorPreviewResolutionLimit(previewSizeLimit.getCharacteristics(), ratio, previewSizeLimit.getContext());
        // The fallbacks are tried in order and each runs only while nothing has been found yet.
        // The order is: the sensor-limited height, the hardware-feature height, then no height
        // limit. After that come the two passes that ignore ratio, with the same two heights.
        if (sensorPreviewResolutionLimit > 0 && optimalSize == null) {
            optimalSize = getPreviewOptimalSize(previewSizes, getMaxDisplaySize(uiInfo), previewTargetRatio, sensorPreviewResolutionLimit, previewSizeLimit.isLimitPreviewSizeWidth1280());
        }

        if (optimalSize == null) {
            optimalSize = getPreviewOptimalSize(previewSizes, getMaxDisplaySize(uiInfo), previewTargetRatio, getCustomizePreviewSizeByHardwareFeature(uiInfo, previewSizeLimit.isPreviewSizeLimitTo720P(), previewSizeLimit.getCharacteristics()), previewSizeLimit.isLimitPreviewSizeWidth1280());
        }

        if (optimalSize == null) {
            optimalSize = getPreviewOptimalSize(previewSizes, getMaxDisplaySize(uiInfo), previewTargetRatio, LARGEST_PREVIEW_SIZE, previewSizeLimit.isLimitPreviewSizeWidth1280());
        }

        if (optimalSize == null) {
            optimalSize = getPreviewSizeUnderMaxValueWithoutRatio(previewSizes, getCustomizePreviewSizeByHardwareFeature(uiInfo, previewSizeLimit.isPreviewSizeLimitTo720P(), previewSizeLimit.getCharacteristics()), uiInfo);
        }

        if (optimalSize == null) {
            optimalSize = getPreviewSizeUnderMaxValueWithoutRatio(previewSizes, LARGEST_PREVIEW_SIZE, uiInfo);
        }
        if (optimalSize != null) {
            Log.verbose(TAG, String.format(Locale.ENGLISH, "use previewSize (w,h): (%d,%d)", optimalSize.getWidth(), optimalSize.getHeight()));
        }
        return optimalSize;
    }

    /**
     *     Get custom panorama preview size for the back panorama mode
     *
     * @param previewSizes previewSizes
     * @param curMode curMode
     * @return panorama preview size, or null
     */
    @Nullable
    private static Size getPanoramaOptimalSize(List<Size> previewSizes, String curMode) {
        Size optimalSize = null;
        String panoramePreviewSize = CustUtil.getBackPanoramaPreviewSize();
        try {
            if (panoramePreviewSize != null && !panoramePreviewSize.isEmpty() && "com.huawei.camera2.mode.panorama.back.BackPanoramaMode".equals(curMode)) {

                String[] sizeStr = panoramePreviewSize.split(SPLIT_CHARACTER);
                if (sizeStr.length == 2) {
                    // The configured string must be exactly two numbers split by "x". If several
                    // entries match, the last one wins. A non-number leaves the result null.
                    for (Size size : previewSizes) {
                        if (size.getWidth() == Integer.parseInt(sizeStr[0]) && size.getHeight() == Integer.parseInt(sizeStr[1])) {
                            optimalSize = size;
                            Log.debug(TAG, "set cust preview size = " + size);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder("int parse exception: "), TAG);
        }
        return optimalSize;
    }

    /**
     * get persist capture size
     *
     * @param currentMode current mode
     * @param isZoomPersist  is need get persist size
     * @return get the persist capture size
     */
    @Nullable
    public static String getPersistCaptureSize(String currentMode, boolean isZoomPersist) {
        String persistCaptureSize = null;
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentMode)) {
            if (isZoomPersist) {
                persistCaptureSize = PreferencesUtil.readQuickStartLastCaptureSize(2, 48, null);
            } else {
                persistCaptureSize = PreferencesUtil.readQuickStartMainCaptureSize(2, 48, null);
            }
        }
        LogHelper.appendAndLog(new StringBuilder("getPersistCaptureSize : ").append(persistCaptureSize)
                .append(", mode = ").append(currentMode)
                .append(", isZoomPersist "), isZoomPersist, TAG);
        return persistCaptureSize;
    }

    /**
     * get photo size by resolution
     *
     * @param previewSize selected preview resolution
     * @return photo size
     */
    public static String getPhotoFileSize(String previewSize) {
        Size size = SizeUtil.convertSizeStringToSize(previewSize);
        // Rounded to whole megapixels. For example, 1920x1080 gives 2.07 + 0.5, which truncates to
        // 2. A string that does not parse gives a null size here.
        return String.valueOf((int) (size.getWidth() * size.getHeight() / 1000000.0f + (float) 0.5));
    }

    /**
     * Get the picInPic picture size.
     *
     * @param characteristics characteristics
     * @param pictureSize pictureSize
     * @return size
     */
    @Nullable
    public static Size getPicInPicSize(@NonNull SilentCameraCharacteristics characteristics, @NonNull Size pictureSize) {
        if (!CameraUtil.isSupportPicInPic(characteristics)) {
            return null;
        }
        Size previewSize = null;
        List<Size> sortedSizes;
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            sortedSizes = Arrays.asList(PhotoResolutionCache.getInstance().getPreviewCaptureSizes());
        } else {
            sortedSizes = Arrays.asList(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceHolder.class));
        }
        Log.debug(TAG, "getPicInPicSize: " + Arrays.toString(sortedSizes.toArray()));
        double previewSizeRatio = ((double) pictureSize.getWidth()) / pictureSize.getHeight();
        int picInPicSizeMinWidth = AppUtil.dpToPixel(90);
        // For wide 3:2 or 16:9 pictures, the small preview is searched at 4:3 instead of the
        // picture ratio.
        if ((CameraUtil.isWide3to2Supported() && isPictureSizeRatio3To2(pictureSize))
                || (CameraUtil.isWideSixteenToNineSupported() && isPictureSizeRatio16To9(pictureSize))) {
            previewSize = getPicInPicSizeWithRatioHeight(sortedSizes, 1.3333333730697632,
                    picInPicSizeMinWidth, pictureSize.getHeight());
        } else {
            previewSize = getPicInPicSizeWithRatioHeight(sortedSizes, previewSizeRatio,
                    picInPicSizeMinWidth, pictureSize.getHeight());
        }
        return previewSize;
    }

    /**
     * get pic-in-pic preivew size
     * @param supportPreviewSizes support preview sizes
     * @param pictureRatio picture ratio
     * @param targetWidth preview target width
     * @return preview size
     */
    @Nullable
    private static Size getPicInPicSizeWithRatioHeight(List<Size> supportPreviewSizes, double pictureRatio, int targetWidth, int pictureSizeHeight) {
        if (supportPreviewSizes == null) {
            return new Size(MINI_WIDTH, MINI_HEIGHT);
        }
        Size optimalSize = null;
        double rMinPixelDiff = Double.MAX_VALUE;
        double rMinRatioDiff = Double.MAX_VALUE;
        for (Size size : supportPreviewSizes) {
            double curRatio = ((double) size.getWidth()) / size.getHeight();
            // skip sizes whose ratio does not match the picture ratio
            if (Math.abs(curRatio - pictureRatio) > RATIO_TOLERANCE) {
                continue;
            }
            Log.debug(TAG, "getPicInPicSizeWithRatioHeight: size.getHeight() = " + size.getHeight() + ", targetWidth = " + targetWidth);
            // The pick is the smallest preview height that is at least targetWidth (90dp in
            // pixels) and is not the picture's own height. The "targetWidth" value is compared
            // with heights.
            if (Math.abs(size.getHeight() - targetWidth) < rMinPixelDiff && size.getHeight() >= targetWidth && size.getHeight() != pictureSizeHeight) {
                optimalSize = size;
                rMinPixelDiff = Math.abs(size.getHeight() - targetWidth);
            }
        }
        // Fallback when nothing fits: the size whose ratio is nearest, again avoiding the picture
        // height. If every size has the picture height, the first list entry is returned. An empty
        // list fails on get(0).
        if (optimalSize == null) {
            optimalSize = supportPreviewSizes.get(0);
            Log.warn(TAG, "can not find proper preview size.");
            for (Size size : supportPreviewSizes) {
                double curDiff = (((double) size.getWidth()) / size.getHeight()) - pictureRatio;
                if (Math.abs(curDiff) < rMinRatioDiff && size.getHeight() != pictureSizeHeight) {
                    optimalSize = size;
                    rMinRatioDiff = Math.abs(curDiff);
                }
            }
        }
        Log.debug(TAG, "getPicInPicSizeWithRatioHeight: small size = " + optimalSize + "targetRatio = " + pictureRatio);
        return optimalSize;
    }

    /**
     * get previewCustomizedSize
     * @param appCameraCharacteristics appCameraCharacteristics
     * @return previewCustomizedSize
     */
    public static int getPreviewCustomizedSize(@NonNull SilentCameraCharacteristics appCameraCharacteristics) {
        int previewCustomizedSize = 0;
        if (appCameraCharacteristics == null) {
            Log.warn(TAG, "getPreviewCustomizedSize: param is null.");
            return previewCustomizedSize;
        }
        Integer customizedSize = appCameraCharacteristics.get(CameraCapabilityKeys.previewCustomizedSize);
        Log.debug(TAG, "previewCustomizedSize: " + customizedSize);
        if (customizedSize != null) {
            previewCustomizedSize = customizedSize;
        }
        return previewCustomizedSize;
    }

    /**
     * Get the optimal preview size by target display.
     *
     * @param sizes data format size.
     * @param maxDisplaySize find max display size.
     * @param ratio data ratio format.
     * @param maxHeight  longest side data format size.
     * @return optimal preview size.
     */
    @Nullable
    private static Size getPreviewOptimalSize(List<Size> sizes, Size maxDisplaySize, double ratio, int maxHeight, boolean isWidth1280Support) {
        double ratioThresholds = ConstantValue.RATIO_THRESHOLDS;
        if (ProductTypeUtil.isFoldDispProduct()) {
            ratioThresholds = 0.04;
        }
        boolean needGet3to2Ratio = isNeedGet3to2Ratio(ratio);
        if (needGet3to2Ratio) {
            ratioThresholds = 0.10000000149011612;
        }
        // The display's short side is compared with preview heights and its long side with preview
        // widths, so the display orientation does not matter.
        int targetHeight = MathUtil.min(maxDisplaySize.getWidth(), maxDisplaySize.getHeight());
        int targetWidth = MathUtil.max(maxDisplaySize.getWidth(), maxDisplaySize.getHeight());
        Size optimalSize = null;
        double minHeightDiff = Double.MAX_VALUE;
        double minWidthDiff = Double.MAX_VALUE;
        // Among the sizes matching the ratio and the height limit, choose the one with the smallest
        // height difference to the display, then the smallest width difference.
        for (Size targetSize : sizes) {
            // A size is skipped for any of these reasons: it is 1088x1080 or 1472x1080, it is
            // taller than maxHeight, it is a 3:2 size when 3:2 is not wanted, or its ratio is
            // outside the threshold.
            if (continueFilteringPreviewOptimalSize(ratio, maxHeight, ratioThresholds, needGet3to2Ratio, targetSize)) {
                continue;
            }
            // with the 1280 width limit, the first matching size not wider than 1280 is used
            if (isWidth1280Support && targetSize.getWidth() <= PREVIEW_SIZE_1280) {
                return targetSize;
            }
            double heightDiff = Math.abs(targetSize.getHeight() - targetHeight);
            double widthDiff = Math.abs(targetSize.getWidth() - targetWidth);
            if (heightDiff < minHeightDiff) {
                // In car mode, a size with a smaller height difference replaces the current pick
                // only if it is also larger in area. The smaller difference is still recorded
                // either way.
                if (FeatureSwitch.isCarDevice() && optimalSize != null) {
                    // in car mode keep the size with the bigger area
                    if (optimalSize.getHeight() * optimalSize.getWidth() < targetSize.getWidth() * targetSize.getHeight()) {
                        optimalSize = targetSize;
                    }
                } else {
                    optimalSize = targetSize;
                }
                minHeightDiff = heightDiff;
                minWidthDiff = widthDiff;
            } else if (heightDiff == minHeightDiff && widthDiff < minWidthDiff) {
                optimalSize = targetSize;
                minWidthDiff = widthDiff;
            } else {
                Log.pass();
            }
        }
        return optimalSize;
    }

    /**
     *     The max preview size in display size limitation
     * @param previewSizes the support preview Sizes
     * @param maxSize the max support size
     * @param uiInfo uiInfo
     * @return max preview size
     */
    @Nullable
    private static Size getPreviewSizeUnderMaxValueWithoutRatio(List<Size> previewSizes, int maxSize, UiInfo uiInfo) {
        if (previewSizes == null) {
            return null;
        }
        Size maxDisplaySize = getMaxDisplaySize(uiInfo);
        int targetHeight = MathUtil.min(maxDisplaySize.getWidth(), maxDisplaySize.getHeight());
        Size curBestSizeWithoutRatio = null;
        double curHeightDiff = Double.MAX_VALUE;
        for (Size size : previewSizes) {
            double tempHeightDiff;
            // Ratio is ignored here: the pick is the size under the height cap whose height is
            // closest to the display's short side. Only a strictly smaller difference replaces the
            // pick, so the earlier size wins a tie.
            if (size.getHeight() <= maxSize && (tempHeightDiff = Math.abs(size.getHeight() - targetHeight)) < curHeightDiff) {
                curHeightDiff = tempHeightDiff;
                curBestSizeWithoutRatio = size;
            }
        }
        return curBestSizeWithoutRatio;
    }

    /**
     * to get supported sensor Size
     *
     * @param characteristics camera characteristics
     */
    @SuppressFBWarnings(value = {"PZLA_PREFER_ZERO_LENGTH_ARRAYS"})
    public static Size[] getPreviewSupports(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.warn(TAG, "getPreviewSupports: param is null.");
            return new Size[0];
        }
        Size[] previewSupports;
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            previewSupports = PhotoResolutionCache.getInstance().getPreviewCaptureSizes();
        } else {
            previewSupports = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceHolder.class);
        }
        return previewSupports;
    }

    /**
     *     Get preview target ratio
     *
     * <p>
     * If is wide angle RatioFourToThree, then trans to wideSensorSize.getWidth() / wideSensorSize.getHeight()
     *  </p>
     * @param ratio  preview ratio
     * @param previewSizeLimit limit max size
     * @param isPictureRatioFourToThree is PictureRatioFourToThree
     * @param uiInfo uiInfo
     * @return preview target ratio
     */
    private static double getPreviewTargetRatio(double ratio, @NonNull PreviewSizeLimit previewSizeLimit, boolean isPictureRatioFourToThree, UiInfo uiInfo) {
        double previewTargetRatio = ratio;

        // A 4:3 picture targets the wide sensor's active-array ratio, if that sensor can be read.
        if (isPictureRatioFourToThree && Math.abs(ratio - 1.3333333730697632) < 1e-05
                && SizeUtil.getWideSensorSize() != null) {
            Size wideSensorSize = SizeUtil.getWideSensorSize();
            if (wideSensorSize != null && wideSensorSize.getHeight() != 0) {
                previewTargetRatio = ((float) wideSensorSize.getWidth()) / wideSensorSize.getHeight();
            }
        } else {
            previewTargetRatio = ratio;
        }
        // This runs after the 4:3 rule and overrides it for full-screen ratios.
        if (ProductTypeUtil.isBaliProduct()
                && FullscreenSizeUtil.isShownAsFullScreen(previewSizeLimit.getContext(), (float) ratio)) {
            // if device is Bali product
            previewTargetRatio = FullscreenSizeUtil.getFullscreenRatio(uiInfo);
        }

        return previewTargetRatio;
    }

    /**
     * return quick thumbnail size when HAL support
     * @param previewRatio Aspect Ratio
     * @param supportSize Support Size
     * @param ratioNeedMatch ratio
     * @return Size
     */
    private static Size getQuickThumbnailSupportedSizeForRatio(double previewRatio, List<Size> supportSize, boolean ratioNeedMatch) {
        Size max = null;
        if (supportSize != null && supportSize.size() > 0) {
            double ratioThresholds = ProductTypeUtil.isFoldDispProduct() ? 0.04 : ConstantValue.RATIO_THRESHOLDS;
            double targetRatio = previewRatio;
            // The wide sensor's own ratio replaces 4:3 only when the caller asks for a ratio match
            // and the preview ratio really is about 4:3.
            if (ratioNeedMatch && (Math.abs(previewRatio - 1.3333333730697632)
                    < ConstantValue.RATIO_THRESHOLDS)
                    && getWideSensorSize() != null) {
                Size wideSensorSize = SizeUtil.getWideSensorSize();
                if (wideSensorSize != null && wideSensorSize.getHeight() != 0) {
                    targetRatio = ((float) wideSensorSize.getWidth()) / wideSensorSize.getHeight();
                }
            }
            // With ratio matching, a 4:3 or near-3:2 preview uses the tighter 0.04 threshold.
            if (ratioNeedMatch && ((Math.abs(previewRatio - 1.3333333730697632) < ConstantValue.RATIO_THRESHOLDS)
                    || (Math.abs(previewRatio - 1.5) < 0.10000000149011612))) {
                ratioThresholds = 0.04;
            }
            Size defaultSize = null;
            // defultDiff holds the ratio of the best fallback so far, not a difference. Because it
            // starts at 0, the first comparison is against the target ratio itself. For a target
            // of 1.333, any size whose ratio differs by less than 1.333 becomes the first
            // fallback.
            double defultDiff = 0.0;
            // The order of supportSize matters: the first size within the threshold is returned at
            // once, even if a later size is closer.
            for (Size size : supportSize) {
                if (size.getWidth() <= 0 || size.getHeight() <= 0) {
                    continue;
                }
                double curDiff = ((double) size.getWidth()) / size.getHeight() - targetRatio;
                if (Math.abs(curDiff) < ratioThresholds) {
                    max = size;
                    break;
                }

                // find the nearest ratio to the target one
                if (Math.abs(curDiff) < Math.abs(defultDiff - targetRatio)) {
                    defultDiff = ((double) size.getWidth()) / size.getHeight();
                    defaultSize = size;
                }
            }
            if (max == null) {
                max = defaultSize;
            }
            // A 0x0 result means no usable size. getHwCaptureSize tests this with isValidSize and
            // falls back to the capture size.
            if (max == null) {
                // Size 0,0 for not support
                max = new Size(0, 0);
            }
            Log.debug(TAG, "quickThumbnialSupportSize , width is " + max.getWidth() + ",height is " + max.getHeight());
        } else {
            Log.debug(TAG, "HAL Support Quick Thumbnail Sizes Is Wrong, Error.");
        }
        return max;
    }

    /**
     * getResolutionShowingSize
     *
     * @param sizeNum size num
     * @param forceToInt  forceToInt
     * @return String resolution size string
     */
    @NonNull
    public static String getResolutionShowingSize(float sizeNum, boolean forceToInt) {
        // forceToInt is true means it must be an integer
        String value;
        float sizeNumExt;
        // Values from 4.5 up, or any value when forceToInt is set, round to whole numbers. Smaller
        // values round to one decimal place. For example, 12.46 gives 12 and 3.26 gives 3.3.
        if (sizeNum >= PICTURE_SIZE_INTEGER || forceToInt) {
            sizeNumExt = (((int) (sizeNum + (float) 0.5)));
        } else {
            sizeNumExt = ((((int) (sizeNum * RATIO_10 + (float) 0.5)) / ((float) RATIO_10)));
        }
        // Whole results are formatted as integers, so 3.0 is shown as 3 rather than 3.0.
        if (Math.abs(sizeNumExt - Math.round(sizeNumExt)) < OFFSET) {
            value = LocalizeUtil.getLocalizeNumber((int) sizeNumExt);
        } else {
            value = LocalizeUtil.getLocalizeDecimal(sizeNumExt);
        }
        return value;
    }

    /**
     * get resolution Type
     *
     * @param size resolution size
     * @return fullView resolution Type set
     */
    @Nullable
    public static ResolutionType getResolutionType(Size size) {
        ResolutionType resolutionType = null;
        // 8:7 is checked first, with a 0.1 tolerance (about 1.03 to 1.23). Sizes in that band get
        // 8:7 before the generic table.
        if (isPictureSizeRatio8To7(size)) {
            resolutionType = new ResolutionType(WIDTH_8, HEIGHT_7);
            return resolutionType;
        }
        // Wide 3:2 and 16:9 take priority over the table only when the device supports them.
        if (CameraUtil.isWide3to2Supported() && isPictureSizeRatio3To2(size)) {
            resolutionType = new ResolutionType(WIDTH_3, HEIGHT_2);
            return resolutionType;
        }
        if (CameraUtil.isWideSixteenToNineSupported() && isPictureSizeRatio16To9(size)) {
            resolutionType = new ResolutionType(WIDTH_16, HEIGHT_9);
            return resolutionType;
        }
        // The first table entry within the threshold wins, so the table order decides overlaps. A
        // result of null means no type matched.
        for (ResolutionType supportType : supportedResolutionType) {
            double sRatio = convertSizeToRatio(size);
            if (Math.abs(sRatio - supportType.getRatio().floatValue()) < ConstantValue.RATIO_THRESHOLDS) {
                resolutionType = supportType;
                break;
            }
        }
        return resolutionType;
    }

    /**
     * get resolution show value with "recommand" tag set
     * @param resolution resolution size
     * @param recommandResolution recommand resolution size
     * @param oldResolutions old resolution sizes
     * @return resolution show value
     */
    public static String getResolutionValueWithRecommend(Size resolution, Size recommandResolution, List<?> oldResolutions) {
        if (resolution == null) {
            return null;
        }
        ResDef resDef = ResDef.from(resolution);
        boolean isRecommand = resolution.equals(recommandResolution);
        if (needShowRecommendResolution(oldResolutions) && isRecommand) {
            resDef.addAttribute("recommend");
        }
        return resDef.toString();
    }

    /**
     * get resolution show value with "recommand" tag set
     * @param resolutionValue resolution value
     * @param recommandResolutionValue recommand resolution value
     * @param oldResolutions old resolution values
     * @return resolution show value
     */
    public static String getResolutionValueWithRecommend(String resolutionValue, String recommandResolutionValue, List<?> oldResolutions) {
        // With fewer than two resolutions, the value is returned as given, without parsing.
        if (!needShowRecommendResolution(oldResolutions)) {
            return resolutionValue;
        }
        ResDef resDef = ResDef.from(resolutionValue);
        if (resolutionValue == null || resDef == null) {
            return null;
        }
        boolean isRecommand = resolutionValue.equals(recommandResolutionValue);
        if (isRecommand) {
            resDef.addAttribute("recommend");
        }
        return resDef.toString();

    }

    /**
     * get resolution view showType
     *
     * @param resolutionStrList resolution String list
     * @return resolution showType set
     */
    @NonNull
    public static Map<String, ResolutionViewType> getResolutionViewIdType(List<String> resolutionStrList) {
        if (resolutionStrList == null || resolutionStrList.isEmpty()) {
            return Collections.emptyMap();
        }
        int resolutionSize = resolutionStrList.size();
        Map<String, ResolutionViewType> resolutionShowType = new HashMap<>(resolutionSize);
        Map<String, Size> resolutionFullView = new HashMap<>(resolutionSize);
        String resolution4To3 = null;
        String currentResolution;
        for (int index = 0; index < resolutionSize; index++) {
            currentResolution = resolutionStrList.get(index);
            Size size = SizeUtil.convertSizeStringToSize(currentResolution);
            ResolutionType type = SizeUtil.getResolutionType(size);
            if (type == null) {
                continue;
            }
            boolean isFullView = type.getWidth() >= WIDTH_16 && type.getHeight() >= HEIGHT_9;
            boolean isEighthToSeventh = type.getWidth() == WIDTH_8 && type.getHeight() == HEIGHT_7;
            // A 1:1 size is shown as square. 16:9 and wider, as well as 8:7, are full screen. 4:3
            // sizes are decided after the loop.
            if (type.getHeight() == HEIGHT_1 && type.getWidth() == WIDTH_1) {
                resolutionShowType.put(currentResolution, ResolutionViewType.SQUARE);
            } else if (isFullView || isEighthToSeventh) {
                resolutionShowType.put(currentResolution, ResolutionViewType.FULLSCRENN);
            } else if (type.getWidth() == WIDTH_4 && type.getHeight() == HEIGHT_3) {
                // resolution4To3 tracks the widest 4:3 size. On equal widths, the first one stays.
                if (resolution4To3 != null) {
                    Object object = resolutionFullView.get(resolution4To3);
                    if (object instanceof Size && ((Size) object).getWidth() < size.getWidth()) {
                        resolution4To3 = currentResolution;
                    }
                } else {
                    resolution4To3 = currentResolution;
                }
                resolutionFullView.put(currentResolution, size);
            } else {
                // 3:2 is marked HIGH only with wide 3:2 support. Other types get no entry in the
                // map.
                putIf3To2(resolutionShowType, type, currentResolution);
                Log.debug(TAG, "resolution ratio is " + type.getRatio());
            }
        }
        // The widest 4:3 size is HIGH only when there are several 4:3 sizes; the rest become
        // COMMON. A single 4:3 size is COMMON.
        if (resolutionFullView.size() > 0) {
            if (resolutionFullView.size() == 1) {
                resolutionShowType.put(resolution4To3, ResolutionViewType.COMMON);
            } else {
                resolutionShowType.put(resolution4To3, ResolutionViewType.HIGH);
                resolutionFullView.remove(resolution4To3);
                for (String key : resolutionFullView.keySet()) {
                    resolutionShowType.put(key, ResolutionViewType.COMMON);
                }
            }
        }
        return resolutionShowType;
    }

    /**
     * format global resolution value to local resolution value.
     *
     * @param resolutionValue global resolution value.
     * @return local resolution value after subtracting other item but "recommand".
     */
    public static String getResolutionWithoutRecommend(String resolutionValue) {
        ResDef resDef = ResDef.from(resolutionValue);
        return resDef != null ? resDef.toString(false) : null;
    }

    /**
     * get front sensor preview size limit for the preview ratio
     *
     * @param characteristics camera hal config
     * @param previewRatio  preview ratio
     * @param context context
     * @return The max preview size
     */
    private static int getSensorPreviewResolutionLimit(SilentCameraCharacteristics characteristics, double previewRatio, Context context) {
        if (characteristics == null) {
            Log.error(TAG, "characteristics is null");
            return 0;
        }
        int[] sensorPreviewSizeLimit = getFrontSensorPreviewSizeLimit(characteristics);
        if (sensorPreviewSizeLimit.length == 0) {
            Log.debug(TAG, "sensorPreviewSizeLimit size is 0");
            return 0;
        }
        // each limit is the smaller side of a width and height pair
        int previewLimit4To3 = Math.min(sensorPreviewSizeLimit[0], sensorPreviewSizeLimit[1]);
        int previewLimit1To1 = Math.min(sensorPreviewSizeLimit[2], sensorPreviewSizeLimit[3]);
        int previewLimitFullScreen = Math.min(sensorPreviewSizeLimit[4], sensorPreviewSizeLimit[5]);
        // Full screen is checked before 4:3 and 1:1. Any other ratio gives 0, and
        // getOptimalPreviewSize reads 0 as "no sensor limit".
        boolean isFullView = (Math.abs(previewRatio - FullscreenSizeUtil.getFullscreenRatio(context)) < FullscreenSizeUtil.getFullscreenThresholds());
        if (isFullView) {
            IntLog.debugInt("previewLimitFullScreen: ", previewLimitFullScreen, TAG);
            return previewLimitFullScreen;
        }
        if (Math.abs(previewRatio - 1.3333333730697632) < 1e-05) {
            IntLog.debugInt("previewLimit4To3: ", previewLimit4To3, TAG);
            return previewLimit4To3;
        }
        if (Math.abs(previewRatio - RATIO_1_1) < 1e-05) {
            IntLog.debugInt("previewLimit1To1: ", previewLimit1To1, TAG);
            return previewLimit1To1;
        }
        return 0;
    }

    /**
     * get show picture size
     *
     * @param figure figure
     * @return String picture size
     */
    @NonNull
    public static String getShowingPictureSize(float figure) {
        float pictureSize = getShowingPictureSizeByDigital(figure);
        if (Math.abs(pictureSize - Math.round(pictureSize)) < OFFSET) {
            return String.valueOf((int) pictureSize);
        }
        return String.valueOf(pictureSize);
    }

    /**
     * getShowingPictureSizeByDigital
     *
     * @param figure figure
     * @return float picture size
     */
    public static float getShowingPictureSizeByDigital(float figure) {
        float pictureSize;
        // This uses the same rounding as getResolutionShowingSize: 12.5 gives 13, 2.07 gives 2.1,
        // and 4.49 gives 4.5.
        if (figure >= PICTURE_SIZE_INTEGER) {
            pictureSize = (float) (int) (figure + (float) 0.5);
        } else {
            pictureSize = ((float) (int) (figure * RATIO_10 + (float) 0.5)) / ((float) RATIO_10);
        }
        return pictureSize;
    }

    /**
     * get size string without fps
     * 1280x736_30fps -> 1280x736
     *
     * @param sizeStr size string
     * @return size string without fps
     */
    public static String getSizeStringWithoutFps(String sizeStr) {
        // Everything from the first underscore on is dropped. A string without an underscore is
        // returned unchanged.
        return sizeStr != null ? sizeStr.split("_")[0] : null;
    }

    /**
     * get max thumbnail for ratio
     *
     * @param thumbnailSizes supported thumbnail sizes
     * @param previewRatio preview ratio
     * @return thumnail max size
     */
    @Nullable
    public static Size getThumbnailMaxSizeForRatio(double previewRatio, Size[] thumbnailSizes) {
        if (thumbnailSizes == null || thumbnailSizes.length <= 0) {
            Log.debug(TAG, "HAL Thumbnail Sizes Is Wrong, Error.");
            return null;
        }
        Log.debug(TAG, "ratio = {}, sizes = {}", previewRatio, Arrays.toString(thumbnailSizes));
        Size max = new Size(0, 0);
        double ratioThresholds = ProductTypeUtil.isFoldDispProduct() ? 0.04 : ConstantValue.RATIO_THRESHOLDS;
        // A 4:3 preview always uses the 0.04 threshold, even on non-fold products.
        if (Math.abs(previewRatio - 1.3333333730697632) < ConstantValue.RATIO_THRESHOLDS) {
            ratioThresholds = 0.04;
        }
        // The car-mode 0.3 threshold accepts ratios from about 2.03 to 2.63 around 2.333.
        if (FeatureSwitch.isCarDevice() && Math.abs(previewRatio - 2.3333332538604736) < ConstantValue.RATIO_THRESHOLDS) {
            // car screen aspect ratio limit
            ratioThresholds = 0.3;
        }
        Log.debug(TAG, "ratioThresholds = {}", ratioThresholds);
        for (Size size : thumbnailSizes) {
            if (size.getWidth() <= 0 || size.getHeight() <= 0) {
                continue;
            }
            // Among matching sizes, the widest wins. The strict comparison keeps the earlier size
            // when widths are equal.
            if ((Math.abs(((double) size.getWidth()) / size.getHeight() - previewRatio) < ratioThresholds)
                && max.getWidth() < size.getWidth()) {
                max = size;
            }
        }
        // With no ratio match, the first entry is returned, so the result is never null for a
        // non-empty array.
        if (max.getWidth() == 0 || max.getHeight() == 0) {
            max = thumbnailSizes[0];
            Log.debug(TAG, "Unable to find the size to match the given aspect ratio = " + previewRatio
                + " Fall back to width = " + max.getWidth() + " height = " + max.getHeight());
        }
        return max;
    }

    /**
     * to get supported thumbnail Size
     *
     * @param characteristics camera characteristics
     */
    @SuppressFBWarnings(value = {"PZLA_PREFER_ZERO_LENGTH_ARRAYS"})
    public static Size[] getThumbnailSupports(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.warn(TAG, "getThumbnailSupports: param is null.");
            return new Size[0];
        }
        return characteristics.get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
    }

    /**
     * get wide sensor maximum image size
     *
     * @return the maximum image size supported by the wide sensor
     */
    @Nullable
    public static Size getWideSensorSize() {
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().
                getCameraCharacteristics(4);
        if (characteristics == null) {
            return null;
        }
        Rect pixel = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (pixel != null) {
            return new Size(pixel.width(), pixel.height());
        }
        return null;
    }

    /**
     * is 20m resolution
     *
     * @param size camera resolution value
     * @return boolean
     */
    public static boolean is20mResolution(Size size) {
        return ConstantValue.CAMERA_RESOLUTION_20M.equals(size);
    }

    /**
     * is 24m resolution
     *
     * @param size camera resolution value
     * @return boolean
     */
    public static boolean is24mResolution(Size size) {
        return ConstantValue.CAMERA_RESOLUTION_24M.equals(size);
    }

    /**
     * is 40m resolution
     *
     * @param size camera resolution value
     * @return boolean
     */
    public static boolean is40mResolution(Size size) {
        return ConstantValue.CAMERA_RESOLUTION_40M.equals(size);
    }

    /**
     * is 50m resolution
     *
     * @param size camera resolution value
     * @return boolean
     */
    public static boolean is50mResolution(Size size) {
        return ConstantValue.CAMERA_RESOLUTION_50M.equals(size);
    }

    /**
     * Full resolution modes; the ordinal is the bit checked in hwFullResolutionSupportFeature
     */
    public static enum FullResolutionMode {
        /**
         * Keep the declaration order, because each ordinal is used as a bit position in
         * isFullResolutionSupported.
         */
        MODE_NULL, MODE_APERATURE, MODE_BEAUTY_BACK, MODE_ZALNORIA, MODE_BEAUTY_FRONT, MODE_LIGHTPAINTING, MODE_PHOTO_AI
    }

    /**
     * is support full resolution
     *
     * @param characteristics characteristics
     * @param mode mode
     * @return support
     */
    public static boolean isFullResolutionSupported(SilentCameraCharacteristics characteristics, FullResolutionMode mode) {
        // On either of these algorithm architectures, full resolution counts as supported no
        // matter what the characteristics say.
        if (Util.isAlgoArch1()) {
            return true;
        }
        if (Util.isAlgoArch2()) {
            return true;
        }
        boolean isSupported = false;
        if (characteristics != null) {
            Key key = CameraCapabilityKeys.hwFullResolutionSupportFeature;
            Integer fullResolutionCap = (Integer) characteristics.get(key);
            Log.debug(TAG, "Get fullResolutionCap " + key + ":" + fullResolutionCap);
            if (fullResolutionCap == null) {
                isSupported = false;
            } else if (mode == null) {
                isSupported = false;
            // Bit n means support of the mode with ordinal n
            } else if ((fullResolutionCap & (1 << mode.ordinal())) != 0) {
                isSupported = true;
            } else {
                isSupported = false;
            }
        }
        return isSupported;
    }

    /**
     * Get isNeedGet3to2Ratio
     *
     * @param previewRatio <br/>
     *            previewRatio
     * @return isNeedGet3to2Ratio
     */
    private static boolean isNeedGet3to2Ratio(double previewRatio) {
        if (CameraUtil.isWide3to2Supported()) {
            return previewRatio - 1.5 < 1e-05;
        }
        return Math.abs(previewRatio - 1) < 1e-05
                || Math.abs(previewRatio - 1.5) < 1e-05;
    }

    /**
     * determine whether show real size
     *
     * @param size resolution size
     * @return is need show real size or not
     */
    public static boolean isNeedShowRealRatio(Size size) {
        // True only for ratios above 2.05. For example, 20:9 (2.22) is true, while 18:9 (2.0) and
        // 16:9 are false.
        return convertSizeToRatio(size) - 2.0 > RATIO_TOLERANCE;
    }

    /**
     * whether persist mode is front beauty
     *
     * @param characteristics characteristics
     * @param returnFullEntryBehavior behavior
     * @return value
     */
    public static boolean isPersistModeFrontBeauty(SilentCameraCharacteristics characteristics, int returnFullEntryBehavior) {
        // This uses the same entry check as getCameraPersistMode.
        if ((returnFullEntryBehavior & 0x30) != returnFullEntryBehavior) {
            return false;
        }
        if (CameraUtil.getCurrentCameraType(characteristics) != 1) {
            return false;
        }
        String persistMode = PreferencesUtil.readPersistMode(16, "com.huawei.camera2.mode.photo.PhotoMode");
        return "com.huawei.camera2.mode.beauty.BeautyMode".equalsIgnoreCase(persistMode);
    }

    public static boolean isPictureRatio4To3(double ratio) {
        return Math.abs(ratio - 1.3333333730697632) < RATIO_TOLERANCE;
    }

    /**
     * is size ratio 16:9
     *
     * @param size size
     * @return is size ratio 16:9
     */
    public static boolean isPictureSizeRatio16To9(Size size) {
        double ratio = convertSizeToRatio(size);
        return Math.abs(ratio - 1.7777777910232544) < RATIO_TOLERANCE;
    }

    /**
     * is size ratio 18:9
     *
     * @param size size
     * @return is size ratio 18:9
     */
    public static boolean isPictureSizeRatio18To9(Size size) {
        double ratio = convertSizeToRatio(size);
        return Math.abs(ratio - 2.0) < RATIO_TOLERANCE;
    }

    /**
     * is size ratio 1:1
     *
     * @param size size
     * @return is size ratio 1:1
     */
    public static boolean isPictureSizeRatio1To1(Size size) {
        double ratio = convertSizeToRatio(size);
        // 1:1 uses a tighter 0.01 tolerance than the other ratio checks.
        return Math.abs(ratio - 1) < RATIO_TOLERANCE_1_1;
    }

    /**
     * is size ratio 3:2
     *
     * @param size size
     * @return is size ratio 3:2
     */
    public static boolean isPictureSizeRatio3To2(Size size) {
        double ratio = convertSizeToRatio(size);
        return Math.abs(ratio - 1.5) < 0.10000000149011612;
    }

    /**
     * is size ratio 4:3
     *
     * @param size size
     * @return is size ratio 4:3
     */
    public static boolean isPictureSizeRatio4To3(Size size) {
        double ratio = convertSizeToRatio(size);
        return Math.abs(ratio - 1.3333333730697632) < RATIO_TOLERANCE;
    }

    /**
     * is size ratio 8:7
     *
     * @param size size
     * @return is size ratio 8:7
     */
    public static boolean isPictureSizeRatio8To7(Size size) {
        double ratio = convertSizeToRatio(size);
        return Math.abs(ratio - 1.1267606019973755) < 0.10000000149011612;
    }

    /**
     * getResolutionValue is RatioFourToThree
     *
     * @param resolutionValue <br/>
     *            String
     * @return boolean
     */
    public static boolean isRatioFourToThree(String resolutionValue) {
        return isSizeMatchRatio(resolutionValue, RATIO_4_3);
    }

    /**
     * getResolutionValue is RatioOneToOne
     *
     * @param resolutionValue <br/>
     *            String
     * @return boolean
     */
    public static boolean isRatioOneToOne(String resolutionValue) {
        double previewRatioOneToOne = 1;
        return isSizeMatchRatio(resolutionValue, previewRatioOneToOne);
    }

    /**
     * is same ratio
     *
     * @param size1 size1
     * @param size2 size2
     * @return is same ratio
     */
    public static boolean isSameRatio(Size size1, Size size2) {
        double ratio1 = convertSizeToRatio(size1);
        double ratio2 = convertSizeToRatio(size2);
        // This tolerance is much tighter than isSameTypeRatio's, so it only accepts sizes with
        // practically the same ratio.
        return Math.abs(ratio1 - ratio2) < SAME_RESOLUTION_THRESHOLDS;
    }

    /**
     * is same ratio type
     *
     * @param resolutionValue1 resolution value
     * @param resolutionValue2 resolution value
     * @return is same ratio type
     */
    public static boolean isSameTypeRatio(String resolutionValue1, String resolutionValue2) {
        Size size1 = SizeUtil.convertSizeStringToSize(resolutionValue1);
        Size size2 = SizeUtil.convertSizeStringToSize(resolutionValue2);
        // The ratios must be within 0.02. For example, 1920x1080 and 1280x720 match, while
        // 1440x1080 and 1920x1080 do not.
        return Math.abs(SizeUtil.convertSizeToRatio(size1) - SizeUtil.convertSizeToRatio(size2))
                < 0.019999999552965164;
    }

    /**
     * decide 1680x1080 is not equals 3:2, so just calculate with split it
     * <p>
     *     use radio difference value less than 0.09 as same radio
     *  </p>
     * @param sizeStr sizeStr
     * @param sizeRatio sizeRatio
     * @return is radio equals or not
     */
    @SuppressFBWarnings(value = {"RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE"})
    public static boolean isSizeMatchRatio(String sizeStr, double sizeRatio) {
        String[] containedString;
        // The order of the two numbers does not matter: the larger one is always divided by the
        // smaller.
        if (sizeStr != null && sizeStr.contains(SPLIT_CHARACTER) && (containedString = sizeStr.split(SPLIT_CHARACTER)) != null && containedString.length == 2) {
            try {
                int first = Integer.parseInt(containedString[INDEX_0]);
                int second = Integer.parseInt(containedString[INDEX_1]);
                boolean firstLarger = first > second;
                // For example, 1680x1080 gives 1.556, which is within 0.09 of 1.5, so it counts as
                // 3:2. 1920x1080 gives 1.778 and is 0.44 away from 4:3.
                float ratio = firstLarger ? first * 1.0f / second : second * 1.0f / first;
                return Math.abs(ratio - sizeRatio) < COMMON_RATIO_TOLERANCE;
            } catch (NumberFormatException e) {
                Log.error(TAG, "int parse exception: " + e.getLocalizedMessage());
            } catch (ArithmeticException e2) {
                Log.error(TAG, "divide by zero error" + e2.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * isSizeMatched
     *
     * @param size size
     * @param value value
     * @return size is matched or not
     */
    public static boolean isSizeMatched(Size size, String value) {
        try {
            double imageSize = convertSizeToStorage(size);
            float targetSize = Float.parseFloat(value);
            // The match is against the rounded display value, so "12" matches 4000x3000 and "2.1"
            // matches 1920x1080.
            return Math.abs(imageSize - targetSize) < OFFSET;
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), TAG);
        }
        return false;
    }

    /**
     * is 48m resolution
     *
     * @param size camera resolution value
     * @return boolean
     */
    public static boolean isUltraResolution(Size size) {
        return ConstantValue.CAMERA_RESOLUTION_48M.equals(size);
    }

    /**
     * is valid size
     *
     * @param size size
     * @return is valid size
     */
    public static boolean isValidSize(Size size) {
        // A 0x0 size counts as "no size", matching the 0x0 result of
        // getQuickThumbnailSupportedSizeForRatio.
        return size != null && !size.equals(new Size(0, 0));
    }

    /**
     * Check whether the input sizeStr is null or "0x0"
     *
     * @param sizeStr sizeStr
     * @return is valid size
     */
    public static boolean isValidSizeString(String sizeStr) {
        return sizeStr != null && !sizeStr.equals("0x0");
    }

    /**
     * Orders by height first, then by width, both ascending; plain subtraction is enough because
     * sizes are never negative. For example, 1440x1080 sorts before 1920x1080, and both sort after
     * 1280x720.
     */
    private static int compareSizesForSort(final Size size1, final Size size2) {
        if (size1.getHeight() != size2.getHeight()) {
            return size1.getHeight() - size2.getHeight();
        }
        return size1.getWidth() - size2.getWidth();
    }

    /**
     * needShowRecommendResolution
     *
     * @param resolutions resolutions
     * @return need show recommend resolution
     */
    public static boolean needShowRecommendResolution(List<?> resolutions) {
        // A recommend tag is only worth showing when there are at least two resolutions.
        return !(CollectionUtil.isEmptyCollection(resolutions) || resolutions.size() == 1);
    }

    /**
     * put if high
     *
     * @param resolutionShowType show type
     * @param type type
     * @param currentResolution currentResolution
     */
    private static void putIf3To2(Map<String, SizeUtil.ResolutionViewType> resolutionShowType, ResolutionType type, String currentResolution) {
        if (type.getWidth() == WIDTH_3 && type.getHeight() == HEIGHT_2 && CameraUtil.isWide3to2Supported()) {
            resolutionShowType.put(currentResolution, ResolutionViewType.HIGH);
            Log.debug(TAG, "putIf3To2");
        }
    }

    /**
     * getMoreClosedSize depends on this ascending height order. Its first pass stops at the first
     * height above the target, so an unsorted list would give the wrong pick.
     */
    private static void sortRadioMatchList(LinkedList<Size> radioMatchList) {
        radioMatchList.sort((size1, size2) -> compareSizesForSort(size1, size2));
    }

    public enum ResolutionViewType {
        COMMON,HIGH,SQUARE,FULLSCRENN
    }

    /**
     * the description for preview size limit
     *
     */
    public static class PreviewSizeLimit {
        private Context context;
        private boolean isPreviewSizeLimitTo720P;
        private boolean isLimitPreviewSizeWidth1280;
        private SilentCameraCharacteristics characteristics;

        public PreviewSizeLimit(Context context, boolean isPreviewSizeLimitTo720P, boolean isLimitPreviewSizeWidth1280, SilentCameraCharacteristics characteristics) {
            this.context = context;
            this.isPreviewSizeLimitTo720P = isPreviewSizeLimitTo720P;
            this.isLimitPreviewSizeWidth1280 = isLimitPreviewSizeWidth1280;
            this.characteristics = characteristics;
        }

        public Context getContext() {
            return context;
        }

        public boolean isPreviewSizeLimitTo720P() {
            return isPreviewSizeLimitTo720P;
        }

        public boolean isLimitPreviewSizeWidth1280() {
            return isLimitPreviewSizeWidth1280;
        }

        public SilentCameraCharacteristics getCharacteristics() {
            return characteristics;
        }
    }
}
