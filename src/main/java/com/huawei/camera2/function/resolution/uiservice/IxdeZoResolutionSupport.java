/*
 * Works out which twins video sizes a device supports and which surface size each camera stream
 * uses, keeping the results in static state. Two parallel tables are built once: trustList holds
 * full-screen sizes, and twinsSurfaceBeanList holds, at the same index, the close-up width, wide
 * width and height for that size. getSupportedResolutions reads the device's MediaRecorder output
 * sizes and runs the match, which on success overwrites fullScreenSize and surfaceSizeBean.
 * getMonoSurfaceSize and getBayerSurfaceSize map the mode name from setModeName onto those stored
 * sizes. Their results therefore depend on setModeName and getSupportedResolutions having run
 * first; without a match, the defaults 2336x1080, 1088x1080 and 1248x1080 apply.
 */
package com.huawei.camera2.function.resolution.uiservice;

import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaRecorder;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionCache;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IxdeZoResolutionSupport {
    /**
     * Returned as the smaller surface in picture-in-picture modes. It goes to mono in the three
     * non-swap PicInPic modes and to Bayer in the three swap modes.
     */
    private static final Size PICINPIC_SMALL_IMAGE_RESOLUTION = new Size(640, 480);
    private static final String TAG = IxdeZoResolutionSupport.class.getSimpleName();
    /**
     * Full-screen widths used in trustList. All pair with SURFACE_HEIGHT except 1920, which
     * appears twice, paired with 864 and with 872.
     */
    public static final int TWINS_VIDEO_SURFACE_WIDTH = 2336;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2288 = 2288;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2400 = 2400;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2376 = 2376;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2368 = 2368;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2512 = 2512;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2338 = 2338;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2560 = 2560;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_1920 = 1920;
    private static final int TWINS_VIDEO_SURFACE_WIDTH_2304 = 2304;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2384 = 2384;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2388 = 2388;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2332 = 2332;
    public static final int TWINS_VIDEO_SURFACE_WIDTH_2504 = 2504;
    public static final int SURFACE_HEIGHT = 1080;
    public static final int SURFACE_HEIGHT_864 = 864;
    public static final int SURFACE_HEIGHT_872 = 872;
    /**
     * Close-up (normal) widths for twinsSurfaceBeanList. 1088 pairs with SURFACE_HEIGHT, and 864
     * and 872 pair with the heights of the same value; 1088 is also the fallback in
     * getNormalSurfaceSize.
     */
    public static final int CLOSE_UP_SURFACE_WIDTH = 1088;
    public static final int CLOSE_UP_SURFACE_WIDTH_864 = 864;
    public static final int CLOSE_UP_SURFACE_WIDTH_872 = 872;
    /**
     * Wide-stream widths, one per twinsSurfaceBeanList entry. WIDE_SURFACE_WIDTH is also the
     * fallback in getWideSurfaceSize.
     */
    public static final int WIDE_SURFACE_WIDTH = 1248;
    public static final int WIDE_SURFACE_WIDTH_1200 = 1200;
    public static final int WIDE_SURFACE_WIDTH_1280 = 1280;
    public static final int WIDE_SURFACE_WIDTH_1288 = 1288;
    private static final int WIDE_SURFACE_WIDTH_1296 = 1296;
    private static final int WIDE_SURFACE_WIDTH_1300 = 1300;
    public static final int WIDE_SURFACE_WIDTH_1424 = 1424;
    public static final int WIDE_SURFACE_WIDTH_1250 = 1250;
    public static final int WIDE_SURFACE_WIDTH_1472 = 1472;
    public static final int WIDE_SURFACE_WIDTH_1056 = 1056;
    public static final int WIDE_SURFACE_WIDTH_1048 = 1048;
    public static final int WIDE_SURFACE_WIDTH_1312 = 1312;
    private static final int WIDE_SURFACE_WIDTH_1216 = 1216;
    private static final int WIDE_SURFACE_WIDTH_1244 = 1244;
    private static final int WIDE_SURFACE_WIDTH_1308 = 1308;
    private static final int WIDE_SURFACE_WIDTH_1416 = 1416;
    /**
     * Set by setModeName and read by both surface-size getters, which return 0x0 while it is null.
     */
    private static String modeName;
    /**
     * Starts as 2336x1080 from the static block and is replaced by each successful match in
     * getCurrent19dot5to9VideoSize. The last match is kept across calls, including calls that find
     * no match.
     */
    private static Size fullScreenSize;
    /**
     * trustList and twinsSurfaceBeanList are parallel: entry i of one belongs with entry i of the
     * other. The index from trustList.indexOf is used directly on twinsSurfaceBeanList, so both
     * must be extended together and in the same order.
     */
    private static List<Size> trustList = new ArrayList<Size>(10);
    private static List<TwinsSurfaceBean> twinsSurfaceBeanList = new ArrayList<TwinsSurfaceBean>(10);
    /**
     * Null until a match is found. While it is null, the normal and wide surface getters fall back
     * to 1088x1080 and 1248x1080.
     */
    private static TwinsSurfaceBean surfaceSizeBean;

    /**
     * constructor
     */
    private IxdeZoResolutionSupport() {

    }

    static {
        // Both tables get 15 entries in matching order. For example, index 0 pairs 2336x1080 with
        // close-up 1088, wide 1248 and height 1080, and index 8 pairs 1920x864 with close-up 864,
        // wide 1056 and height 864.
        fullScreenSize = new Size(TWINS_VIDEO_SURFACE_WIDTH, SURFACE_HEIGHT);
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2288, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2400, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2376, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2368, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2512, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2338, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2560, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_1920, SURFACE_HEIGHT_864));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_1920, SURFACE_HEIGHT_872));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2304, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2384, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2388, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2332, SURFACE_HEIGHT));
        trustList.add(new Size(TWINS_VIDEO_SURFACE_WIDTH_2504, SURFACE_HEIGHT));

        //normal surface width & wide surface width
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1200, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1312, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1288, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1280, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1424, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1250, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1472, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH_864, WIDE_SURFACE_WIDTH_1056, SURFACE_HEIGHT_864));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH_872, WIDE_SURFACE_WIDTH_1048, SURFACE_HEIGHT_872));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1216, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1296, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1300, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1244, SURFACE_HEIGHT));
        twinsSurfaceBeanList.add(new TwinsSurfaceBean(CLOSE_UP_SURFACE_WIDTH, WIDE_SURFACE_WIDTH_1416, SURFACE_HEIGHT));
    }

    /**
     * Stores the mode name as given, with no check against the names the surface getters
     * recognise; an unknown name makes them log an error and return 0x0.
     */
    public static void setModeName(String mode) {
        modeName = mode;
    }

    /**
     * get supported resolutions.
     * @param functionEnvironmentInterface function environment.
     * @return list of supported resolutions.
     */
    public static List<Size> getSupportedResolutions(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Camera id 4 is tried first, and id 2 only when front-back video is supported. If neither
        // yields characteristics, the result is an empty list and no static state changes.
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(4);
        if (characteristics == null && CameraUtil.isFrontBackVideoSupported()) {
            characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(2);
        }

        if (characteristics == null) {
            return new ArrayList<>();
        }
        Size[] deviceSupports;
        Size[] deviceSupportsForWides;
        // Under the new resolution architecture, both arrays come from the same cached video
        // sizes, and the characteristics above serve only as the null check. Otherwise, close-up
        // sizes come from the environment's camera and wide sizes from the camera looked up above.
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            deviceSupports = PhotoResolutionCache.getInstance().getVideoSizes();
            deviceSupportsForWides = PhotoResolutionCache.getInstance().getVideoSizes();
        } else {
            deviceSupports = functionEnvironmentInterface.getCharacteristics()
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(MediaRecorder.class);
            deviceSupportsForWides = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    .getOutputSizes(MediaRecorder.class);
        }

        Log.debug(TAG, "deviceSupports: " + Arrays.toString(deviceSupports) + " deviceSupportsForWides:"
                + " " + Arrays.toString(deviceSupportsForWides));
        return getCurrent19dot5to9VideoSize(deviceSupports, deviceSupportsForWides);
    }

    /**
     * get the size of full screen resolution.
     * @return size of full screen resolution.
     */
    public static Size getFullScreenResolutionSize() {
        // Returns the latest matched size, which is 2336x1080 before any match.
        return fullScreenSize;
    }

    /**
     * get surface size of the main camera.
     * @return surface size of main camera.
     */
    public static Size getMonoSurfaceSize() {
        // Stays 0x0 when no mode is set or the mode is not listed.
        Size monoSurfaceSize = new Size(0, 0);
        if (modeName == null) {
            return monoSurfaceSize;
        }
        // The two getters give complementary sizes per mode. In the plain PicInPic modes mono is
        // 640x480 and Bayer is full screen, and the swap modes reverse this. WBIxdeZoMode and
        // FrontFront give mono the wide size and Bayer the normal size; FrontBack reverses that.
        switch (modeName) {
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode" :
                monoSurfaceSize = getWideSurfaceSize();
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode" :
                monoSurfaceSize = PICINPIC_SMALL_IMAGE_RESOLUTION;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode" :
                monoSurfaceSize = PICINPIC_SMALL_IMAGE_RESOLUTION;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode" :
                monoSurfaceSize = PICINPIC_SMALL_IMAGE_RESOLUTION;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode" :
                monoSurfaceSize = fullScreenSize;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode" :
                monoSurfaceSize = fullScreenSize;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode" :
                monoSurfaceSize = fullScreenSize;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode":
                monoSurfaceSize = getNormalSurfaceSize();
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode":
                monoSurfaceSize = getWideSurfaceSize();
                break;
            default:
                Log.error(TAG, "error mode " + modeName);
                break;
        }
        Log.info(TAG, "getMonoSurfaceSize = " + monoSurfaceSize);
        return monoSurfaceSize;
    }

    /**
     * get surface size of the vice camera.
     * @return surface size of vice camera.
     */
    public static Size getBayerSurfaceSize() {
        Size surfaceSize = new Size(0, 0);
        if (modeName == null) {
            return surfaceSize;
        }
        // VlogSingleVideoMode is listed only here, with the full-screen size; getMonoSurfaceSize
        // treats it as an unknown mode and returns 0x0.
        switch (modeName) {
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode" :
                surfaceSize = getNormalSurfaceSize();
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode":
                surfaceSize = fullScreenSize;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode":
                surfaceSize = fullScreenSize;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode":
                surfaceSize = fullScreenSize;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode":
                surfaceSize = PICINPIC_SMALL_IMAGE_RESOLUTION;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode":
                surfaceSize = getWideSurfaceSize();
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode":
                surfaceSize = PICINPIC_SMALL_IMAGE_RESOLUTION;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode":
                surfaceSize = PICINPIC_SMALL_IMAGE_RESOLUTION;
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode":
                surfaceSize = getNormalSurfaceSize();
                break;
            case "com.huawei.camera2.mode.vlog.VlogSingleVideoMode" :
                surfaceSize = fullScreenSize;
                break;
            default :
                Log.error(TAG, "error mode " + modeName);
                break;
        }
        Log.info(TAG, "getBayerSurfaceSize = " + surfaceSize);
        return surfaceSize;
    }

    /**
     * Builds a new Size from the matched bean on each call; before any match it returns 1088x1080.
     */
    private static Size getNormalSurfaceSize() {
        if (surfaceSizeBean == null) {
            return new Size(CLOSE_UP_SURFACE_WIDTH, SURFACE_HEIGHT);
        }
        return new Size(surfaceSizeBean.getNormalSurfaceWidth(), surfaceSizeBean.getHeight());
    }

    /**
     * Gives only the width of getNormalSurfaceSize, so 1088 before a match.
     */
    public static int getNormalSurfaceWidth() {
        return getNormalSurfaceSize().getWidth();
    }

    /**
     * Wide counterpart of getNormalSurfaceSize, built the same way from the bean's wide width and
     * height, falling back to 1248x1080.
     */
    private static Size getWideSurfaceSize() {
        if (surfaceSizeBean == null) {
            return new Size(WIDE_SURFACE_WIDTH, SURFACE_HEIGHT);
        }
        return new Size(surfaceSizeBean.getWideSurfaceWith(), surfaceSizeBean.getHeight());
    }


    /**
     * Scans deviceSupports in device order, not trustList order, and stops at the first size that
     * meets three conditions: it is in trustList, its close-up size is in deviceSupports, and its
     * wide size is in deviceSupportsForWides. Example: 2288x1080 is trustList index 1, whose bean
     * needs 1088x1080 in deviceSupports and 1200x1080 in deviceSupportsForWides. If both are
     * present, fullScreenSize becomes 2288x1080 and surfaceSizeBean becomes that bean.
     */
    private static List<Size> getCurrent19dot5to9VideoSize(Size[] deviceSupports, Size[] deviceSupportsForWides) {
        List<Size> supportsWithSuitableRatio = new ArrayList<>();
        for (Size size : deviceSupports) {
            int index = trustList.indexOf(size);
            if (index < 0) {
                continue;
            }
            TwinsSurfaceBean twinsSurfaceBean = twinsSurfaceBeanList.get(index);
            Size closeUpSurfaceSize = new Size(twinsSurfaceBean.getNormalSurfaceWidth(), twinsSurfaceBean.getHeight());
            Size wideSurfaceSize = new Size(twinsSurfaceBean.getWideSurfaceWith(), twinsSurfaceBean.getHeight());
            if (hasSurfaceSize(deviceSupports, closeUpSurfaceSize)
                    && hasSurfaceSize(deviceSupportsForWides, wideSurfaceSize)) {
                fullScreenSize = size;
                surfaceSizeBean = twinsSurfaceBean;
                supportsWithSuitableRatio.add(size);
                Log.info(TAG, "set fullScreenSize = " + fullScreenSize + ", surfaceSizeBean=" + surfaceSizeBean);
                break;
            }
        }
        // Runs whether or not a match was found. After a match the list holds the matched size
        // twice; without one it holds only the current fullScreenSize. Either way, the returned
        // list is never empty.
        supportsWithSuitableRatio.add(fullScreenSize);
        return supportsWithSuitableRatio;
    }

    /**
     * Linear search using Size.equals, which compares width and height; an empty array gives
     * false.
     */
    private static boolean hasSurfaceSize(Size[] allCameraSupportSize, Size surfaceSize) {
        for (Size size : allCameraSupportSize) {
            if (size.equals(surfaceSize)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the close-up width, wide width and shared height for one trustList entry. The fields
     * are set only in the constructor and have no setters.
     */
    static class TwinsSurfaceBean {
        private int normalSurfaceWidth;
        private int wideSurfaceWith;
        private int height;

        /**
         * constructor.
         *
         * @param normalSurfaceWidth normal surface size.
         * @param wideSurfaceWith wide surface size.
         * @param height height.
         */
        TwinsSurfaceBean(int normalSurfaceWidth, int wideSurfaceWith, int height) {
            this.normalSurfaceWidth = normalSurfaceWidth;
            this.wideSurfaceWith = wideSurfaceWith;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getNormalSurfaceWidth() {
            return normalSurfaceWidth;
        }

        public int getWideSurfaceWith() {
            return wideSurfaceWith;
        }

        @Override
        public String toString() {
            // Gives the readable form printed in the log line when a match is stored.
            final StringBuilder sb = new StringBuilder("TwinsSurfaceBean{");
            sb.append("normalSurfaceWidth=").append(normalSurfaceWidth);
            sb.append(", wideSurfaceWith=").append(wideSurfaceWith);
            sb.append(", height=").append(height);
            sb.append('}');
            return sb.toString();
        }
    }
}
