/*
 * Works out which video resolutions a camera mode may offer and which one is the default,
 * returning them as "widthxheight" strings, with "_60" or "_recommend" suffixes for some entries.
 * getSupports drives the flow: it reads the device's recorder output sizes, and filterVideoSize
 * picks candidate wide-aspect sizes into fields. initializeProfileSupports then turns a
 * mode-specific quality array into CamcorderProfiles keyed by frame size. Only sizes that are both
 * a profile key and a device size survive; 60 fps variants, an entry-point filter, a resolution
 * cap and recommendation tagging are applied after that. init must run before getSupportValues,
 * getDefaultValue or getProfile, because these read the supportValues, context, currentModeName
 * and profileSupports that init fills.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.belmetra.CameraLogHelper;
import app.ui.VendorKeys;
import surfaceinfo.FeatureSwitch;
import logging.ExceptionLogHelper;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.media.CamcorderProfile;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionCache;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArrayUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class VideoResolutionSupport implements FunctionInterface.SupportInterface {
    /**
     * Compared by exact width and height in is4kResolutionSupport, so a portrait 2160x3840 entry
     * would not count as 4K.
     */
    public static final Size VIDEO_4K_SIZE = new Size(3840, 2160);

    private static final Size VIDEO_720P_18TO9_SIZE = new Size(1440, 720);
    private static final Size VIDEO_920P_18TO9_SIZE = new Size(1920, 920);
    private static final Size VIDEO_2336_1080_19_5TO9_SIZE = new Size(2336, 1080);
    private static final Size VIDEO_2304_1064_19_5TO9_SIZE = new Size(2304, 1064);
    /**
     * Matched against the short side of a size after swapWidthAndHeight, so 1440x720 qualifies
     * through its 720 side.
     */
    private static final String[] VIDEO_18TO9_SIZE_ARRAY_WIDTHS = new String[] {"1440", "1080", "720"};

    private static final Size VIDEO_1080P_2304_1080_19_2TO9_SIZE = new Size(2304, 1080);
    private static final Size VIDEO_1080P_2512_1080_21TO9_SIZE = new Size(2512, 1080);
    // BALIS 1080p 21:9 size
    private static final Size VIDEO_1080P_2560_1080_21TO9_SIZE = new Size(2560, 1080);
    private static final Size VIDEO_1080P_2504_1080_21TO9_SIZE = new Size(2504, 1080);
    private static final Size VIDEO_1080P_2288_1080_19TO9_SIZE = new Size(2288, 1080);
    private static final Size VIDEO_1080P_2368_1080_19TO9_SIZE = new Size(2368, 1080);
    private static final Size VIDEO_1920_880_SIZE = new Size(1920, 880);
    private static final Size VIDEO_1920_864_SIZE = new Size(1920, 864);
    private static final Size VIDEO_1280_720_SIZE = new Size(1280, 720);
    private static final Size VIDEO_1920_872_SIZE = new Size(1920, 872);
    private static final Size VIDEO_1080P_2376_1080_19TO9_SIZE = new Size(2376, 1080);
    private static final Size VIDEO_1080P_2332_1080_19TO9_SIZE = new Size(2332, 1080);
    private static final Size VIDEO_1080P_2388_1080_19_9TO9_SIZE = new Size(2388, 1080);
    private static final Size VIDEO_1080P_2384_1080_19_9TO9_SIZE = new Size(2384, 1080);
    private static final Size VIDEO_1080P_1920_880_19_3_TO_9_SIZE = new Size(1920, 880);
    private static final Size VIDEO_1080P_1920_896_19_2TO9_SIZE = new Size(1920, 896);
    private static final String TAG = VideoResolutionSupport.class.getSimpleName();
    private static final int LENGTH_2 = 2;
    private static final int SIZE_5 = 5;
    private static final String X_SEPARATOR = "x";
    private static final int FPS_60 = 60;
    private static final int FRAME_RATE = 30;
    private static final float RATIO_TOLERANCE = 0.02f;
    private static final String VIDEO_1920 = "1920";
    private static final String VIDEO_3840 = "3840";

    private static final String VIDEO_1920_896 = "1920x896";


    private static final String VIDEO_1920_880 = "1920x880";

    private static final String VIDEO_1920_920 = "1920x920";

    // recommmend size
    private static final int RECOMMEND_SIZE_ARRAY_LENGTH = 2;

    // timelapse video support 4k flag value
    private static final int TIMELAPSE_4K_SUPPORT = 1;
    // 720p resolution's min side length
    private static final int MIN_SIDE_LENGTH_OF_720P = 720;
    // 720p resolution string
    private static final String RESOLUTION_1280_720 = "1280x720";

    // Horizontal length of 480P resolution.
    private static final int HORIZONTAL_LENGTH_OF_480P = 480;

    private static final String VIDEO_1080P_2400_1080_20TO9_SIZE = "2400x1080";
    private static final String VIDEO_1080P_2448_1080_20TO9_SIZE = "2448x1080";
    private static final String VIDEO_1080P_2304_1040_20TO9_SIZE = "2304x1040";
    private static final String VIDEO_1080P_1920_864_20TO9_SIZE = "1920x864";
    // resolution index
    private static final int QUALITY_FWVGA = 8;
    private static final int QUALITY_WVGA = 9;
    // QHD quality
    private static final int QUALITY_QHD = 100;
    private static final int VIDEO_1088P = 1088;

    //Resolution impact by distribute camera limitation
    private static final int DISTRIBUTE_RESOLUTION_1080P = 1080;
    private static final int DISTRIBUTE_RESOLUTION_720P = 720;

    /**
     * is60fpsSupported returns false for any of these mode names before it reads the camera's fps
     * list.
     */
    private static final List<String> MODE_NOT_SUPPORT_60FPS = Arrays
            .asList("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
                    "com.huawei.camera2.mode.timelapse.TimeLapseMode",
                    "com.huawei.camera2.mode.timelapse.TimeLapseProMode",
                    "com.huawei.camera2.mode.story.StoryMode",
                    "com.huawei.camera2.mode.velsalia.VelsaLiaMode",
                    "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion",
                    "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse",
                    "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode");

    /**
     * Consulted only for the back camera when no vendor 60 fps list is supplied; it removes these
     * "1920" sizes from the default rule that "1920" implies 60 fps.
     */
    private static final List<String> RESOLUTION_NOT_SUPPORT_60FPS = Arrays
            .asList(VIDEO_1920_920, VIDEO_1920_880, VIDEO_1920_896, VIDEO_1080P_1920_864_20TO9_SIZE);
    private static final List<String> MODE_NOT_SUPPORT_21TO9S = Arrays
            .asList("com.huawei.camera2.mode.timelapse.TimeLapseMode",
                    "com.huawei.camera2.mode.timelapse.TimeLapseProMode");

    /**
     * Held as "long x short" strings because setCurrent20to9VideoSize builds the same form from a
     * swapped size before looking it up here.
     */
    private static final String[] FULL_SCREEN_TWENTY_TO_NINE_ARRAY = { VIDEO_1080P_2400_1080_20TO9_SIZE,
            VIDEO_1080P_2448_1080_20TO9_SIZE, VIDEO_1080P_2304_1040_20TO9_SIZE,
            VIDEO_1080P_1920_864_20TO9_SIZE };

    /**
     * The order here becomes the order of profileSupports and so of the offered list. It also puts
     * the 16, 15, 18 and 12 entries ahead of 10 and 11, so the wide-aspect flags are set before
     * isNeedShow18To9 reads them.
     */
    private static final int[] FULL_VIDEO_QUALITY_ARRAYS = { CamcorderProfile.QUALITY_2160P,
            16, 16, 15, 18, 16, 12, 10, CamcorderProfile.QUALITY_1080P,
            14, 13, 11, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P,
            QUALITY_QHD, QUALITY_FWVGA, QUALITY_WVGA,
            CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_QCIF
    };

    /**
     * Also returned by getDistributeVideoQuality for a configured distributed resolution from 720
     * up to 1079, and used for time-lapse when 4K is absent and front 1080p time-lapse is
     * unsupported.
     */
    private static final int[] MAX_720P_VIDEO_QUALITY_ARRAYS = { CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_480P, QUALITY_QHD, QUALITY_FWVGA, QUALITY_WVGA };

    private static final int[] MAX_480P_VIDEO_QUALITY_ARRAYS = { CamcorderProfile.QUALITY_480P, QUALITY_FWVGA, QUALITY_WVGA };

    /**
     * Used in time-lapse mode as a cap below 4K; it holds the full list minus the 2160P entry, the
     * FWVGA value and one of the 16 entries.
     */
    private static final int[] MAX_1080P_TIMELAPSE_QUALITY_ARRAYS = { 16, 16, 15, 18, 16, 12, 10,
            CamcorderProfile.QUALITY_1080P, 14, 13, 11,
            CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P,
            QUALITY_QHD,
            QUALITY_WVGA, CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_QCIF
    };

    private static final int[] APERTURE_VIDEO_QUIALITY_ARRAYS = { CamcorderProfile.QUALITY_720P };

    private static final int[] APERTURE_VIDEO_QUIALITY_ARRAYS_ADD_1080PS = { 15,
        18, 16, 12, 10,
        CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P };

    private static final int[] MAGICSKY_VIDEO_QUALITY_ARRAYS = { CamcorderProfile.QUALITY_720P };

    /**
     * HashMap keys on array identity, so each new int[] is a separate entry even when its contents
     * equal another key, and each mode name appears in exactly one entry.
     */
    private static Map<int[], Collection<String>> qualityMap = new HashMap();

    static {
        qualityMap.put(APERTURE_VIDEO_QUIALITY_ARRAYS,
            Collections.singletonList("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"));
        qualityMap.put(new int[] {CamcorderProfile.QUALITY_1080P},
                Collections.singletonList("com.huawei.camera2.mode.story.StoryMode"));
        qualityMap.put(new int[] {CamcorderProfile.QUALITY_1080P},
                Collections.singletonList("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion"));
        qualityMap.put(new int[] {CamcorderProfile.QUALITY_1080P},
                Collections.singletonList("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse"));
        qualityMap.put(MAGICSKY_VIDEO_QUALITY_ARRAYS,
            Collections.singletonList("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode"));
        qualityMap.put(new int[] {CamcorderProfile.QUALITY_1080P},
                Collections.singletonList("com.huawei.camera2.mode.velsalia.VelsaLiaMode"));
    }

    /**
     * These candidate sizes are recomputed by filterVideoSize on each getSupports call and are
     * read by traverseVideoQualityFirst, traverseVideoQualitySecond and showEighteenToNine; a null
     * means no device size qualified.
     */
    private Size video18to9To1080pSize = null;
    private Size video21to9To720pSize = null;
    private Size video21to9To1080pSize = null;
    private Size video21To9FullScreenSize = null;
    private Size video19Dot9To9FullScreenSize = null;
    private Size video19Dot5To9Size = null;
    private Size video19Dot6To9Size = null;
    private Size video20To9Size = null;
    private Size video19Dot2To9Size = null;
    private Size video19To9Size = null;
    private Size video19Dot8To9Size = null;
    private Size videoTwentyToNineSize = null;
    /**
     * Assigned only by init or initForOnlyPersistStatus and may be null when getSupports fails and
     * no car fallback applies.
     */
    private List<String> supportValues;

    /**
     * Insertion order is kept, so entries follow the quality array; a size put twice keeps its
     * first position and takes the later profile.
     */
    private Map<Size, CamcorderProfile> profileSupports = new LinkedHashMap<>();
    private Context context;
    /**
     * The is...Resolution flags are cleared at the start of initializeProfileSupports and set when
     * a wide size is added, so they describe only the current pass.
     */
    private boolean is19Dot2To9Resolution = false;
    private boolean is19Dot5To9Resolution = false;
    private boolean is19Dot8To9Resolution = false;
    private boolean is19To9Resolution = false;
    private boolean is20To9Resolution = false;
    private boolean is21To9Resolution = false;
    private boolean is19Dot9To9Resolution = false;
    private boolean is18To9RecommedSize = false;
    private Size video19Dot3To9Size = null;
    private boolean is19Dot3To9Resolution = false;
    private String currentModeName;
    private boolean isFrontCamera;
    /**
     * Stays -1 unless getModeQualityArray ran for the distributed video mode and the configuration
     * returned a value; isNeedReserveCustomDistributeCamLowResolution reads it.
     */
    private int distributeCamVideoRes = -1;
    /**
     * Appends the vendor size list for format 3 after the standard recorder sizes. When the vendor
     * list is empty the input array itself is returned, and duplicates between the two lists are
     * kept.
     */
    private Size[] addHwSupportedYuvSize(Size[] deviceSupports, SilentCameraCharacteristics characteristics) {
        List<Size> hwYuvSupports = CameraUtilHelper.getHwSupportedSizeListByFormat(characteristics, 3);
        Log.debug(TAG, "Hw supported yuv size: " + hwYuvSupports);
        if (!hwYuvSupports.isEmpty()) {
            // The combined array holds the standard sizes first, so scans that stop at the first
            // match prefer a standard size.
            Size[] allDeviceSupports = new Size[deviceSupports.length + hwYuvSupports.size()];
            System.arraycopy(deviceSupports, 0, allDeviceSupports, 0, deviceSupports.length);
            System.arraycopy(hwYuvSupports.toArray(), 0, allDeviceSupports, deviceSupports.length, hwYuvSupports.size());
            return allDeviceSupports;
        }

        return deviceSupports;
    }

    /**
     * Reuses a standard quality's encoder settings for a custom size by overwriting only its frame
     * width and height. If no profile exists for that quality, nothing is added.
     */
    private void addModifiedProfileToProfileSupports(int currentCameraId, int quality, Size videoSize) {
        CamcorderProfile mediaProfile = getCamcorderProfile(currentCameraId, quality);
        if (mediaProfile != null) {
            mediaProfile.videoFrameWidth = videoSize.getWidth();
            mediaProfile.videoFrameHeight = videoSize.getHeight();
            this.profileSupports.put(videoSize, mediaProfile);
        }
    }

    /**
     * A true result makes initializeProfileSupports return with an empty profileSupports, which in
     * turn empties the offered list.
     */
    private boolean checkCameraId() {
        if (FeatureSwitch.isCarDevice() && ConstantValue.CAMERA_FRONT_NAME.equals("undefined")
                && ConstantValue.CAMERA_BACK_NAME.equals("undefined")) {
            Log.error(TAG, "get cameraid error.front and back cameraid are in undefined state.");
            return true;
        }
        return false;
    }

    private static String convertSizeToString(Size size) {
        return SizeUtil.convertSizeToString(size);
    }

    /**
     * A ratio of 2.0 selects getMatchSize's 18:9 rules; the 1e-5 offset only matters for the
     * short-side-width test there.
     */
    private Size filter18to9VideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports, Size recommendedSize) {
        return getMatchSize(characteristics, deviceSupports, (float) 2, 1e-5, recommendedSize);
    }

    private void filterExcept16To9() {
        // distributed video mode keeps only the first 16:9 size whose short side is at most 1088
        if (!"com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(currentModeName)) {
            return;
        }
        String resultSize = null;
        for (String size : supportValues) {
            ResDef resDef = ResDef.from(size);
            if (resDef == null) {
                continue;
            }
            String resolution = resDef.toString();
            // Suffixed entries are skipped so that the single kept size is a plain resolution.
            if (resolution.endsWith("_60") || resolution.endsWith("_90") || resolution.endsWith("_0")) {
                continue;
            }
            Size video = swapWidthAndHeight(resDef.getSize());
            // Compares long/short against 16/9; for "1920x1080" the swap gives short 1080 and long
            // 1920, and 1920/1080 = 1.7778 is within 0.02 and 1080 is at most 1088, so that entry
            // is kept.
            float ratio = 16 / 9.0f;
            float currentRatio = video.getHeight() / (float) video.getWidth();
            if (Math.abs(currentRatio - ratio) < 0.02f && video.getWidth() <= VIDEO_1088P) {
                resultSize = size;
                break;
            }
        }
        // When nothing matches, supportValues is left unchanged rather than emptied.
        if (StringUtil.isEmptyString(resultSize)) {
            Log.error(TAG, "empty video size");
        } else {
            supportValues.clear();
            supportValues.add(resultSize);
        }
    }

    /**
     * Fills every candidate size field before initializeProfileSupports runs, since that method
     * only reads them. Each is chosen from deviceSupports with an encoder check, and the
     * recommended full-screen size wins when it qualifies.
     */
    private void filterVideoSize(SilentCameraCharacteristics characteristics, String currentModeName, boolean isFront,
            Size[] deviceSupports) {
        Log logger = Log.beginTrace(TAG, "filterVideoSize");
        Size recommendedSize = getRecommendedFullScreenSize(characteristics, currentModeName);
        Log.debug(TAG, "get recommendFullScreenSize " + recommendedSize);

        video18to9To1080pSize = filter18to9VideoSize(characteristics, deviceSupports, recommendedSize);
        // Records whether the 18:9 pick is the vendor-recommended size; isNeedShow18To9 then asks
        // for the 18:9 display ratio instead of the plain one.
        is18To9RecommedSize = (video18to9To1080pSize != null && video18to9To1080pSize.equals(recommendedSize));

        video19Dot2To9Size = setCurrent19Dot2to9VideoSize(characteristics, deviceSupports, recommendedSize);
        video19Dot3To9Size = setCurrent19Dot3ToVideoSize(characteristics, deviceSupports, recommendedSize);
        video19Dot5To9Size = setCurrent19Dot5to9VideoSize(characteristics, deviceSupports, recommendedSize);
        video19Dot6To9Size = setCurrent19Dot6to9VideoSize(characteristics, deviceSupports);
        setCurrent20to9VideoSize(characteristics, deviceSupports);
        video21To9FullScreenSize = setCurrent21to9FullScreenVideoSize(characteristics, deviceSupports, recommendedSize);
        video19Dot9To9FullScreenSize = setCurrent19DOT9to9FullScreenVideoSize(characteristics, deviceSupports, recommendedSize);
        video19To9Size = setCurrent19to9VideoSize(characteristics, deviceSupports, recommendedSize);
        video19Dot8To9Size = setCurrent19Dot8to9VideoSize(characteristics, deviceSupports);

        // Cleared first because setCurrent21to9VideoSize only assigns on a match, and up to three
        // conditions below may call it.
        video21to9To720pSize = null;
        video21to9To1080pSize = null;
        // This product-and-display-mode combination blocks the 21:9 sizes that the movie feature
        // would otherwise add.
        boolean isTotonException = ProductTypeUtil.isTetonProductByDevice() &&
                AppUtil.getDisplayMode() == 1;
        if (!isFront && CustomConfigurationUtil.isAiMovieEnabled()
                && !isTotonException && !MODE_NOT_SUPPORT_21TO9S.contains(currentModeName)) {
            setCurrent21to9VideoSize(characteristics, deviceSupports);
        }
        if (!isFront && FeatureSwitch.isCarDevice()) {
            setCurrent21to9VideoSize(characteristics, deviceSupports);
        }

        if (!isFront && ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() &&
                AppUtil.getDisplayMode() == 1 &&
                !MODE_NOT_SUPPORT_21TO9S.contains(currentModeName)) {
            setCurrent21to9VideoSize(characteristics, deviceSupports);
        }

        // Computed last but independent of the others; traverseVideoQualitySecond reaches it only
        // for quality 16 after the 19.2, 19.8 and 19.9 candidates are null.
        videoTwentyToNineSize = setCurrent20to9VideoSize(characteristics, deviceSupports, recommendedSize);
        Log.debug(TAG, "filterVideoSize: 18to9: " + video18to9To1080pSize +
                " 19Dot2to9: " + video19Dot2To9Size +
                " 19Dot3To:" + video19Dot3To9Size +
                " 19Dot5to9: " + video19Dot5To9Size + " 19Dot6to9: " +
                video19Dot6To9Size+ " 21To9: " + video21To9FullScreenSize + " 19Dot9to9FullScreen: " +
                video19Dot9To9FullScreenSize + " 19to9: " + video19To9Size + " 19Dot8To9: " + video19Dot8To9Size +
                " 20to9: " + videoTwentyToNineSize);
        logger.end();
    }

    /**
     * Chooses what to offer: the main entry gets the list (or its first item), other entries get
     * the single size picked by getTargetQualitySize, and aperture video with pro support gets
     * everything. Resolution reduction runs before recommendation tagging, so the tag lands on an
     * entry that is still present.
     */
    private List<String> generateSupports(SilentCameraCharacteristics characteristics, String currentModeName,
        List<String> deviceAndProfileSupportList, boolean is60fpsSupport, boolean needShowRecommendResolution) {
        List<String> supports = new ArrayList<>(10);
        boolean isApertureVideoSupport = CameraUtil.isApertureVideoProSupport(characteristics)
                && "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(currentModeName);
        // The Activity cast requires context to be set, so init or setContext must have run first.
        if (ActivityUtil.isEntryMain((Activity) context) && !isApertureVideoSupport) {
            handleCameraEntryMain(deviceAndProfileSupportList, is60fpsSupport, supports, currentModeName);
        } else if (!isApertureVideoSupport) {
            String targetVideoSize = getTargetQualitySize(deviceAndProfileSupportList);
            if (null != targetVideoSize) {
                supports.add(targetVideoSize);
            }
        } else {
            supports.addAll(deviceAndProfileSupportList);
        }
        reduceResolutionIfNeeded(context, supports);
        updateSupportsForRecommendIfNeed(supports, needShowRecommendResolution);
        Log.info(TAG, "supports=" + supports.toString());
        return supports;
    }

    /**
     * Removes the single 13 entry when 720p 21:9 is unsupported; List.remove(Integer) removes by
     * value, not by index.
     */
    private int[] getBasicQualityArrays() {
        int[] qualityArrays = FULL_VIDEO_QUALITY_ARRAYS;
        if (!CustomConfigurationUtilHelper.is720P21to9Supported()) {
            List<Integer> list = Arrays.stream(qualityArrays).boxed().collect(Collectors.toList());
            list.remove(Integer.valueOf(13));
            qualityArrays = list.stream().mapToInt(Integer::valueOf).toArray();
        }
        return qualityArrays;
    }

    /**
     * Any exception from CamcorderProfile.get is logged and turned into null, so callers check for
     * null instead of catching.
     */
    private CamcorderProfile getCamcorderProfile(int cameraId, int quality) {
        CamcorderProfile camcorderProfile = null;
        try {
            camcorderProfile = CamcorderProfile.get(cameraId, quality);
        } catch (Exception e) {
            CameraLogHelper.logException(e, new StringBuilder("CamcorderProfile.get throw exception: "), TAG);
        }
        return camcorderProfile;
    }

    /**
     * Tries the back camera first, then the front; it returns null when neither has
     * characteristics. The flag is passed as the recommendation switch.
     */
    private List<String> getCarAvailableDefaultResolution(boolean isHighFps) {
        List<String> supports;
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        if (characteristics != null) {
            supports = getBackNormalVideoResolution(isHighFps);
        } else {
            characteristics = CameraUtil.getFrontCameraCharacteristics();
            supports = characteristics != null ? getFrontNormalVideoResolution(isHighFps) : null;
        }
        return supports;
    }

    /**
     * On car devices only, an "undefined" id for the wanted side is replaced by the other side's
     * id; elsewhere the id is returned as is.
     */
    private String getCurrentCameraId(SilentCameraCharacteristics characteristics) {
        int cameraType = CameraUtil.getCurrentCameraType(characteristics);
        boolean isFront = cameraType == 1;

        String cameraId = isFront ? ConstantValue.CAMERA_FRONT_NAME : ConstantValue.CAMERA_BACK_NAME;
        // an undefined camera id falls back to the other camera's id
        if (!FeatureSwitch.isCarDevice() || !"undefined".equals(cameraId)) {
            return cameraId;
        }
        Log.warn(TAG, "CAMERA_BACK_NAME = " + ConstantValue.CAMERA_BACK_NAME + "; CAMERA_FRONT_NAME = "
                + ConstantValue.CAMERA_FRONT_NAME);
        return isFront ? ConstantValue.CAMERA_BACK_NAME : ConstantValue.CAMERA_FRONT_NAME;
    }

    /**
     * Returns null for a null or empty list. When maximum-default is not configured, priority
     * runs: mode or config default, then 720p on lite builds, then 1080p, then 720p. Otherwise, or
     * when none applies, it returns the first entry, which is the largest profile by quality-array
     * order.
     */
    private String getDefaultResolution(Context context, List<String> supportList) {
        String videoSize;
        if (supportList == null || supportList.size() == 0) {
            return null;
        }
        if (!CustomConfigurationUtil.isDefaultVideoResolutionMax(context)) {
            videoSize = getVideoConfigDefaultValue(supportList);
            if (videoSize != null) {
                return videoSize;
            }
            if (CustomConfigurationUtil.isEmuiLite()
                    && !CustomConfigurationUtil.disaleLiteCameraFeature()
                    && !CustomConfigurationUtil.isCameraCustomMade(context)
                    && supportList.contains(RESOLUTION_1280_720)) {
                return RESOLUTION_1280_720;
            }
            // A 1920x1088 entry also yields the string "1920x1080", the same value as when
            // 1920x1080 itself is present.
            if (supportList.contains("1920x1080")
                    || supportList.contains("1920x1088")) {
                return "1920x1080";
            }
            if (supportList.contains(RESOLUTION_1280_720)) {
                return RESOLUTION_1280_720;
            }
        }
        videoSize = supportList.get(0);
        return videoSize;
    }

    /**
     * With a configured value of 900 the 720p-capped array is used, with 480 the 480p array, and
     * with 1080 or more (or 0 or less) the caller's array is kept.
     */
    private int[] getDistributeVideoQuality(int videoSize, int[] allVideoQuality) {
        if (videoSize >= DISTRIBUTE_RESOLUTION_720P && videoSize < DISTRIBUTE_RESOLUTION_1080P) {
            return MAX_720P_VIDEO_QUALITY_ARRAYS;
        }
        if (videoSize > 0 && videoSize < DISTRIBUTE_RESOLUTION_720P) {
            return MAX_480P_VIDEO_QUALITY_ARRAYS;
        }
        return allVideoQuality;
    }

    /**
     * Scans all device sizes and keeps those whose long/short ratio is within offset of the
     * target, with extra rules per aspect family. It returns the recommended size as soon as it
     * qualifies; otherwise it returns the largest by area, or null if none fit.
     */
    private Size getMatchSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports, float ratio17to9,
            double offset, Size recommendedFullScreenSize) {
        Size matchSize = null;
        boolean are18To9Resolution = MathUtil.floatEqual(2.0f, ratio17to9);
        boolean are19Dot5To9Resolution = MathUtil.floatEqual(2.1666667f, ratio17to9);
        boolean are21To9Resolution = MathUtil.floatEqual(2.3333333f, ratio17to9);
        for (Size size : deviceSupports) {
            // After the swap, width is the short side and height the long side, so height/width is
            // at least 1 and the ratio is long over short.
            Size temp = swapWidthAndHeight(size);
            // check the size width ratio if it is within the range of tolerance
            boolean isFitRatio = Math.abs(temp.getHeight() / (float) temp.getWidth() - ratio17to9) < offset;
            // For 18:9 three exact sizes pass on their own; others need a ratio within offset of
            // 2.0 and a short side of 1440, 1080 or 720. For example, 1440x720 passes because
            // 1440/720 = 2.0 and 720 is listed.
            if (are18To9Resolution) {
                isFitRatio = "2160x1064".equals(temp.getHeight() + X_SEPARATOR + temp.getWidth())
                        || "2240x1080".equals(temp.getHeight() + X_SEPARATOR + temp.getWidth())
                        || "1920x920".equals(temp.getHeight() + X_SEPARATOR + temp.getWidth())
                        || (isFitRatio && Arrays.asList(VIDEO_18TO9_SIZE_ARRAY_WIDTHS).contains(String.valueOf(temp.getWidth())));
            } else if (are21To9Resolution) {
                // For 21:9 the short side is capped at 1080; 2512x1080 gives 2.3259, which is
                // within 0.01 of 2.3333, so it fits.
                isFitRatio = isFitRatio && temp.getWidth() <= 1080;
            } else if (are19Dot5To9Resolution) {
                // check the size if it is one of the known 19.5:9 sizes
                boolean isEqualRecommendedSize = size.equals(VIDEO_2336_1080_19_5TO9_SIZE);
                boolean isFitResolution = isEqualRecommendedSize || size.equals(VIDEO_2304_1064_19_5TO9_SIZE)
                        || VIDEO_1080P_2332_1080_19TO9_SIZE.equals(size);
                isFitRatio = (isFitRatio && isFitResolution);
            }
            // The encoder check runs only after the ratio passes, because it builds a codec list
            // on every call.
            if (isFitRatio && isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_1080P)) {
                if (recommendedFullScreenSize != null && size.equals(recommendedFullScreenSize)) {
                    return size;
                }
                if (matchSize == null
                        || (matchSize.getHeight() * matchSize.getWidth()) < size.getWidth() * size.getHeight()) {
                    matchSize = size;
                }
            }
        }
        return matchSize;
    }

    /**
     * Starts from the basic array, and each later rule that applies replaces the current array, so
     * the last matching rule wins. For example, time-lapse on a product where is970Product or
     * is710Product holds ends with the 720p array whatever came before. For the distributed video
     * mode it also stores distributeCamVideoRes as a side effect.
     */
    private int[] getModeQualityArray(@NonNull FunctionEnvironmentInterface environment) {
        int[] qualityArray = getBasicQualityArrays();
        int[] qualitys = getQualityArraysFromQualityMap(environment);
        if (qualitys != null && qualitys.length > 0) {
            qualityArray = qualitys;
        }
        qualitys = getQualityArraysIfTimeLapseMode(environment);
        if (qualitys != null && qualitys.length > 0) {
            qualityArray = qualitys;
        }
        boolean isAlgoSupport = Util.isAlgoArch1() || Util.isAlgoArch2();
        // On these algorithm architectures, time-lapse with a 4K device size is capped to 1080p
        // when is4KTimelapseSupport returns false, which happens only when the vendor key equals
        // 1.
        if (isAlgoSupport && "com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(environment.getModeName())
                && is4kResolutionSupport(environment.getCharacteristics())
                && !is4KTimelapseSupport(environment.getCharacteristics())) {
            qualityArray = MAX_1080P_TIMELAPSE_QUALITY_ARRAYS;
        }
        if (ModeUtil.isVlogSingleCameraMode(environment.getModeName())) {
            // Appends 17 and 19, the values that traverseVideoQualityFirst maps to the 1920x880
            // and 1920x864 candidates.
            qualityArray = ArrayUtil.add(ArrayUtil.add(FULL_VIDEO_QUALITY_ARRAYS, 17), 19);
        }
        if ("com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(environment.getModeName())
                && (CustomConfigurationUtilHelper.is970Product() || CustomConfigurationUtilHelper.is710Product())) {
            qualityArray = MAX_720P_VIDEO_QUALITY_ARRAYS;
        }

        if ("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(environment.getModeName())
            && CameraUtil.isApertureVideoProSupport(CameraUtil.getBackCameraCharacteristics())) {
            qualityArray = APERTURE_VIDEO_QUIALITY_ARRAYS_ADD_1080PS;
            // Adds 14, which traverseVideoQualityFirst maps to the 21:9 1080p candidate when one
            // was found.
            if (isApVideo21To9ResolutionSupported()) {
                List<Integer> list = Arrays.stream(qualityArray).boxed().collect(Collectors.toList());
                list.add(Integer.valueOf(14));
                qualityArray = list.stream().mapToInt(Integer::valueOf).toArray();
            }
        }

        if ("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(environment.getModeName())) {
            // Distributed camera configurable resolution
            distributeCamVideoRes = CustomConfigurationUtilHelper.getDistributeCamVideoRes();
            if (distributeCamVideoRes != -1) {
                qualityArray = getDistributeVideoQuality(distributeCamVideoRes, qualityArray);
            }
        }
        return qualityArray;
    }

    /**
     * Returns the first entry whose second number is 480 (for "854x480" that is 480), or null.
     * Each entry must parse with SizeUtil, so suffixed strings should not reach here.
     */
    private String getQuality480p(List<String> deviceAndProfileSupportList) {
        String TargetQualitySize = null;
        if (!deviceAndProfileSupportList.isEmpty()) {
            for (int i = 0; i < deviceAndProfileSupportList.size(); i++) {
                Size tempSize = SizeUtil.convertSizeStringToSize(deviceAndProfileSupportList.get(i));
                if (tempSize.getHeight() == HORIZONTAL_LENGTH_OF_480P) {
                    TargetQualitySize = deviceAndProfileSupportList.get(i);
                    break;
                }
            }
        }
        return TargetQualitySize;
    }

    /**
     * Returns the array whose mode list contains the current mode, or an empty array meaning no
     * override. In story mode every entry is skipped when the vendor sensor-size key gives an
     * array whose length is not 2. With no characteristics or no key, the default two-element
     * array lets the lookup proceed.
     */
    private int[] getQualityArraysFromQualityMap(@NonNull FunctionEnvironmentInterface environment) {
        for (Map.Entry<int[], Collection<String>> entry : qualityMap.entrySet()) {
            if (environment.getModeName() != null
                    && "com.huawei.camera2.mode.story.StoryMode".equals(environment.getModeName())) {
                SilentCameraCharacteristics characteristics = environment.getCharacteristics();
                int[] storySensorSize = new int[2];
                if (characteristics != null) {
                    int[] characteristicsSize = characteristics.get(VendorKeys.storySensorSize);
                    storySensorSize = characteristicsSize == null ? storySensorSize : characteristicsSize;
                }
                if (storySensorSize.length != 2) {
                    continue;
                }
            }
            if (entry.getValue().contains(environment.getModeName())) {
                return entry.getKey();
            }
        }
        return new int[0];
    }

    /**
     * Applies only to time-lapse without a 4K device size; it then picks 720p or 1080p caps by
     * front time-lapse 1080p support. An empty array means no override.
     */
    private int[] getQualityArraysIfTimeLapseMode(@NonNull FunctionEnvironmentInterface environment) {
        if ("com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(environment.getModeName())
                && !is4kResolutionSupport(environment.getCharacteristics())) {
            return (!CameraUtil.isFrontTimeLapse1080pSupported(environment.getCharacteristics())
                    ? MAX_720P_VIDEO_QUALITY_ARRAYS
                    : MAX_1080P_TIMELAPSE_QUALITY_ARRAYS);
        }
        return new int[] {};
    }

    /**
     * Keeps the entry with the smallest SizeUtil storage value; on a tie the earlier entry stays,
     * because the test is strict.
     */
    private String getQualityLow(List<String> deviceAndProfileSupportList) {
        double lowestSize = Double.MAX_VALUE;
        String TargetQualitySize = null;
        if (!deviceAndProfileSupportList.isEmpty()) {
            for (int i = 0; i < deviceAndProfileSupportList.size(); i++) {
                Size tempSize = SizeUtil.convertSizeStringToSize(deviceAndProfileSupportList.get(i));
                double convertSize = SizeUtil.convertSizeToStorage(tempSize);
                if (convertSize < lowestSize) {
                    lowestSize = convertSize;
                    TargetQualitySize = deviceAndProfileSupportList.get(i);
                }
            }
        }
        return TargetQualitySize;
    }

    /**
     * Only the plain video, both time-lapse and round-video modes read the vendor recommendation;
     * other modes, missing characteristics, or an array shorter than 2 give null.
     */
    private Size getRecommendedFullScreenSize(SilentCameraCharacteristics characteristics, String currentModeName) {
        Size recommendFullScreenSize = null;
        if ("com.huawei.camera2.mode.video.VideoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(currentModeName)
                || "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(currentModeName)
                || "com.huawei.camera2.mode.round.RoundVideoMode".equals(currentModeName)) {
            if (characteristics == null) {
                return recommendFullScreenSize;
            }
            int[] recommendSize = characteristics.get(VendorKeys.videoFullscreenRecommendedSize);
            if (recommendSize == null || recommendSize.length < RECOMMEND_SIZE_ARRAY_LENGTH) {
                return recommendFullScreenSize;
            }
            // keep the longer side as width
            int w = recommendSize[0];
            int h = recommendSize[1];
            int temp;
            // Ordered so that Size equality against landscape device sizes works: a vendor value
            // of [1080, 2400] becomes 2400x1080.
            if (h > w) {
                temp = w;
                w = h;
                h = temp;
            }
            recommendFullScreenSize = new Size(w, h);
        }
        return recommendFullScreenSize;
    }

    /**
     * Tells whether the resolution is one of the two that car products keep.
     *
     * @param resolution the resolution as "widthxheight"
     * @return true for 1920x1080 and 1920x824
     */
    public static boolean isSupportedResolution(String resolution) {
        return "1920x1080".equals(resolution) || "1920x824".equals(resolution);
    }

    /**
     * The non-car filter of {@link #getSupportList}: keeps a resolution whose short side is at
     * least 720, or any resolution when the distributed mode has a configured low resolution.
     *
     * @param support the resolution support whose distributed configuration is read
     * @param resolution the resolution as "widthxheight"
     * @return true when the resolution stays in the list
     */
    public static boolean matchesResolution(VideoResolutionSupport support, String resolution) {
        return !support.isResolutionBelow720P(resolution) || support.isNeedReserveCustomDistributeCamLowResolution();
    }

    /**
     * Car products keep exactly 1920x1080 and 1920x824. Other products drop sizes whose short side
     * is under 720 unless the distributed mode has a configured resolution. Order is preserved.
     */
    private List<String> getSupportList(List<String> supportList) {
        Predicate<String> predicate;
        if (ProductTypeUtil.isCarProduct()) {
            predicate = resolution -> {
                return "1920x1080".equals(resolution)
                        || "1920x824".equals(resolution);
            };
        } else {
            predicate = resolution -> {
                return !isResolutionBelow720P(resolution) || isNeedReserveCustomDistributeCamLowResolution();
            };
        }
        ArrayList<String> results = new ArrayList<>();
        for (String value : supportList) {
            if (predicate.test(value)) {
                results.add(value);
            }
        }
        return results;
    }

    /**
     * Returns null when characteristics are missing or no device sizes are found. Otherwise it
     * returns the offered strings and leaves profileSupports and the candidate fields describing
     * this call.
     */
    private List<String> getSupports(SilentCameraCharacteristics characteristics, String currentModeName, int[] qualityArray,
            boolean isFront, boolean needShowRecommendResolution) {
        if (characteristics == null) {
            Log.warn(TAG, "getSupports characteristics is null!");
            return null;
        }
        Size[] deviceSupports;
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            // The new resolution architecture takes its sizes from PhotoResolutionCache and skips
            // the vendor YUV merge and the null check below.
            deviceSupports = PhotoResolutionCache.getInstance().getVideoSizes();
        } else {
            deviceSupports = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                .getOutputSizes(MediaRecorder.class);
            Log.info(TAG, "getVideoSupports deviceSupports: " + CollectionUtil.arrayToList(deviceSupports));
            if (deviceSupports == null) {
                Log.debug(TAG, "device supports is null!");
                return null;
            }
            deviceSupports = addHwSupportedYuvSize(deviceSupports, characteristics);
        }
        Log logger = Log.begin(TAG, "getSupports");
        filterVideoSize(characteristics, currentModeName, isFront, deviceSupports);
        // filterVideoSize must run first, since initializeProfileSupports reads the candidate
        // fields it sets.
        initializeProfileSupports(characteristics, qualityArray);
        List<String> deviceAndProfileSupportList = new ArrayList<>();
        // Walks profiles in quality order and keeps those the device can output, so the list order
        // follows the quality array rather than the device array.
        for (Size profile : profileSupports.keySet()) {
            for (Size deviceSupport : deviceSupports) {
                if (deviceSupport.equals(profile)) {
                    final String strSize = convertSizeToString(profile);
                    deviceAndProfileSupportList.add(strSize);
                    break;
                }
            }
        }
        // The 60 fps variants are appended after all plain sizes, so the first entry is still a
        // plain resolution.
        boolean is60fpsSupport = is60fpsSupported(characteristics, currentModeName);
        if (is60fpsSupport) {
            List<String> videoResolution60FpsSupport = CameraResolutionUtil.getVideoResolution60FpsSupport(characteristics);
            handle60fpsSupport(deviceAndProfileSupportList, videoResolution60FpsSupport);
        }
        Log.debug(TAG, "profile and device supports: " + deviceAndProfileSupportList.toString());
        List<String> supports = generateSupports(characteristics, currentModeName, deviceAndProfileSupportList, is60fpsSupport,
                needShowRecommendResolution);
        logger.end();
        return supports;
    }

    /**
     * Outside the main entry, only one size is offered: the smallest by storage for QUALITY_LOW,
     * the first with height 480 for QUALITY_480P, and otherwise the first entry. An empty list
     * or a non-Activity context yields null.
     */
    private String getTargetQualitySize(List<String> deviceAndProfileSupportList) {
        String TargetQualitySize = null;
        if (context instanceof Activity) {
            int video_quality = ActivityUtil.getVideoQuality((Activity) context);
            if (video_quality == CamcorderProfile.QUALITY_LOW) {
                TargetQualitySize = getQualityLow(deviceAndProfileSupportList);
            } else if (video_quality == CamcorderProfile.QUALITY_480P) {
                TargetQualitySize = getQuality480p(deviceAndProfileSupportList);
            } else if (!deviceAndProfileSupportList.isEmpty()) {
                TargetQualitySize = deviceAndProfileSupportList.get(0);
            }
        }
        return TargetQualitySize;
    }

    /**
     * Time-lapse pro uses its mode default or else 1920x1080 without checking the list. Other
     * modes try the per-mode default, then the configured "4K", "1080P" or "720P" value if a
     * matching size is offered, and otherwise return null.
     */
    private String getVideoConfigDefaultValue(List<String> supportList) {
        String videoSize = null;
        if ("com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(currentModeName)) {
            videoSize = CameraResolutionUtil.getDefaultResolutionByMode(
                    "com.huawei.camera2.mode.timelapse.TimeLapseProMode", false);
            if (videoSize == null) {
                videoSize = "1920x1080";
            }
            return videoSize;
        }
        videoSize = CameraResolutionUtil.getDefaultResolutionByMode(currentModeName, isFrontCamera);
        if (videoSize != null) {
            return videoSize;
        }
        videoSize = isFrontCamera ? CustomConfigurationUtil.getDefaultFrontVideoResolutionValue() : CustomConfigurationUtil.getDefaultBackVideoResolutionValue();
        if ("4K".equals(videoSize) && supportList.contains("3840x2160")) {
            return "3840x2160";
        }
        if ("1080P".equals(videoSize)
                && (supportList.contains("1920x1080")
                        || supportList.contains("1920x1088"))) {
            return "1920x1080";
        }
        if ("720P".equals(videoSize) && supportList.contains(RESOLUTION_1280_720)) {
            return RESOLUTION_1280_720;
        }
        return null;
    }

    /**
     * Picks the vlog high-speed full-screen size from two customization checks: 1920x864 with dual
     * video, 1280x720 without, and 1920x880 when the vlog tool is off.
     */
    public static Size getVlogHighSpeedFullScreenResolution() {
        if (CustUtil.isVlogToolSupported()) {
            return CustUtil.isSupportDualVideo() ? VIDEO_1920_864_SIZE : VIDEO_1280_720_SIZE;
        }
        return VIDEO_1920_880_SIZE;
    }

    /**
     * The size is read before the loop, so the "_60" entries appended during it are never examined
     * again.
     */
    private void handle60fpsSupport(List<String> deviceAndProfileSupportList, List<String> value60Fps) {
        int size = deviceAndProfileSupportList.size();
        for (int i = 0; i < size; i++) {
            String videoSize = deviceAndProfileSupportList.get(i);
            if (is60FpsSupported(videoSize, value60Fps)) {
                deviceAndProfileSupportList.add(videoSize + "_60");
            }
        }
    }

    /**
     * An empty list adds nothing. The new architecture passes the list through. Otherwise a short
     * list offers only its first entry: with 60 fps the limit is 6, so 5 entries give one choice,
     * unless the vlog single-camera mode is active and supported.
     */
    private void handleCameraEntryMain(List<String> deviceAndProfileSupportList, boolean is60fpsSupport,
            List<String> supports, String currentModeName) {
        if (deviceAndProfileSupportList.size() == 0) {
            Log.debug(TAG, "deviceAndProfileSupportList size is 0");
            return;
        }
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            supports.addAll(deviceAndProfileSupportList);
            return;
        }
        int is60FpsSupport = is60fpsSupport ? 1 : 0;
        if (deviceAndProfileSupportList.size() < is60FpsSupport + SIZE_5
                && !(ModeUtil.isVlogSingleCameraMode(currentModeName) && CustUtil.isVlogModeSupported())) {
            supports.add(deviceAndProfileSupportList.get(0));
        } else {
            supports.addAll(deviceAndProfileSupportList);
        }
    }

    /**
     * Tried only for qualities with no profile on this camera: the wide-aspect mappings come
     * first, and the 18:9 size is added last and only when no wider size was added before it in
     * this pass.
     */
    private void handleNonStandardQuality(int videoSize, int currentCameraId) {
        if (traverseVideoQualityFirst(videoSize, currentCameraId)) {
            return;
        }
        if (traverseVideoQualitySecond(videoSize, currentCameraId)) {
            return;
        }

        if (video18to9To1080pSize != null) {
            if (isNeedShow18To9()) {
                showEighteenToNine(videoSize, currentCameraId);
            }
        }
    }

    /**
     * Rebuilds profileSupports from the quality array. Standard profiles are keyed by their own
     * frame size. A profile only the back camera has is borrowed when isFrontHideAndBackContained
     * allows it. Other values go through the custom-size mappings.
     */
    private void initializeProfileSupports(SilentCameraCharacteristics characteristics, int[] qualityArray) {
        Log logger = Log.begin(TAG, "initializeProfileSupports");
        profileSupports.clear();
        is19Dot5To9Resolution = false;
        is19Dot8To9Resolution = false;
        is19Dot3To9Resolution = false;
        is19Dot2To9Resolution = false;
        is19To9Resolution = false;
        is21To9Resolution = false;
        is19Dot9To9Resolution = false;
        is20To9Resolution = false;
        // Returns with profileSupports empty and all flags false, so getSupports ends with an
        // empty list.
        if(checkCameraId()){
            return;
        }
        String currentCameraId = getCurrentCameraId(characteristics);
        try {
            for (int videoSize : qualityArray) {
                // QUALITY_HIGH and 2160P are the only values passed as the borrow flag, so only
                // they can take a back-camera profile.
                boolean isHighQuality = videoSize == CamcorderProfile.QUALITY_HIGH
                        || videoSize == CamcorderProfile.QUALITY_2160P;
                boolean isfrontHideAndBackExist = isFrontHideAndBackContained(videoSize, isHighQuality);
                // A non-numeric camera id throws NumberFormatException here; the catch below ends
                // the whole loop, keeping whatever was added so far.
                if (CamcorderProfile.hasProfile(Integer.parseInt(currentCameraId), videoSize)) {
                    int currentCameraId_index = Integer.parseInt(currentCameraId);
                    CamcorderProfile mediaProfile = getCamcorderProfile(currentCameraId_index, videoSize);
                    if (mediaProfile == null) {
                        continue;
                    }
                    this.profileSupports.put(
                            new Size(mediaProfile.videoFrameWidth, mediaProfile.videoFrameHeight),
                            mediaProfile);
                } else if (isfrontHideAndBackExist && !Util.isAlgoArch1()) {
                    // The back camera's own profile is used, so its frame size is what gets
                    // offered.
                    int currentCameraId_index = Integer.parseInt(ConstantValue.CAMERA_BACK_NAME);
                    CamcorderProfile mediaProfile = getCamcorderProfile(currentCameraId_index, videoSize);
                    if (mediaProfile == null) {
                        continue;
                    }
                    this.profileSupports.put(
                            new Size(mediaProfile.videoFrameWidth, mediaProfile.videoFrameHeight),
                            mediaProfile);
                } else {
                    handleNonStandardQuality(videoSize, Integer.parseInt(currentCameraId));
                }
             }
        } catch (NumberFormatException e) {
            // Logs and keeps the partial result instead of propagating.
            ExceptionLogHelper.logError(e, new StringBuilder(" int parse exception "), TAG);
        }
        Log.info(TAG, "profile supports=" + profileSupports.keySet());
        logger.end();
    }

    /**
     * Returns false only when the vendor byte equals 1; null characteristics, a missing key, any
     * other value or an IllegalArgumentException all give true.
     */
    private boolean is4KTimelapseSupport(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.info(TAG, " is4KTimelapseSupport characteristics is null!");
            return true;
        }
        try {
            Byte is4KSupport = characteristics.get(VendorKeys.timeLapse4KSupported);
            if (is4KSupport == null) {
                return true;
            } else if (is4KSupport == TIMELAPSE_4K_SUPPORT) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException" + CameraUtil.getExceptionMessage(e));
            return true;
        }

        return true;
    }

    /**
     * Looks up sizes the same way as getSupports and returns true only when 3840x2160 appears
     * exactly; missing characteristics or sizes give false.
     */
    private boolean is4kResolutionSupport(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        Size[] deviceSupports;
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            deviceSupports = PhotoResolutionCache.getInstance().getVideoSizes();
        } else {
            deviceSupports = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                .getOutputSizes(MediaRecorder.class);
            deviceSupports = addHwSupportedYuvSize(deviceSupports, characteristics);
        }
        if (deviceSupports == null) {
            Log.debug(TAG, "device supports is null!");
            return false;
        }
        for (Size size : deviceSupports) {
            if (VIDEO_4K_SIZE.equals(size)) {
                Log.debug(TAG, "4K video support.");
                return true;
            }
        }
        return false;
    }

    /**
     * For the back camera outside arch 2, a supplied vendor list decides. Without one, any size
     * containing "1920" qualifies unless it is listed in RESOLUTION_NOT_SUPPORT_60FPS, so
     * "1920x1080" passes and "1920x880" does not. Front or arch 2 needs the vendor list.
     */
    private boolean is60FpsSupported(String videoSize, List<String> supportVideoSizes) {
        boolean is60FpsSupport = false;
        if (videoSize == null) {
            return is60FpsSupport;
        }
        if (!isFrontCamera && !Util.isAlgoArch2()) {
            if (supportVideoSizes != null) {
                is60FpsSupport = supportVideoSizes.contains(videoSize);
            } else {
                is60FpsSupport = videoSize.contains(VIDEO_1920)
                        && !RESOLUTION_NOT_SUPPORT_60FPS.contains(videoSize);
            }
        } else {
            is60FpsSupport = supportVideoSizes != null && supportVideoSizes.contains(videoSize);
        }
        return is60FpsSupport;
    }

    /**
     * Returns true only when the mode is not excluded and the vendor fps array contains 60;
     * missing characteristics or a missing array give false.
     */
    private boolean is60fpsSupported(SilentCameraCharacteristics characteristics, String currentModeName) {
        if (MODE_NOT_SUPPORT_60FPS.contains(currentModeName)) {
            return false;
        }
        if (characteristics == null) {
            return false;
        }

        int[] fps = characteristics.get(VendorKeys.videoFpsSupported);
        if (fps == null) {
            return false;
        }
        for (int fpsRate : fps) {
            if (fpsRate == FPS_60) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the back camera only, whatever camera is current; true only when the vendor byte
     * equals 1.
     */
    public static boolean isApVideo21To9ResolutionSupported() {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        if (characteristics == null){
            return false;
        }
        Byte supported = characteristics.get(VendorKeys.twentyOneToNineResolutionAtApVideoSupported);
        if (supported != null && supported == 1) {
            return true;
        }
        return false;
    }

    /**
     * Asks MediaCodecList whether any AVC encoder accepts this size at 30 fps, a 1 second I-frame
     * interval and the bit rate of the given quality's profile. A missing profile makes the
     * bit-rate read throw inside the try, so the result is false.
     */
    private boolean isEncorderSupported(SilentCameraCharacteristics characteristics, Size size, int quality) {
        boolean result = false;
        try {
            int cameraType = CameraUtil.getCurrentCameraType(characteristics);
            boolean isFront = cameraType == 1;
            int camId = Integer.parseInt(isFront ? ConstantValue.CAMERA_FRONT_NAME : ConstantValue.CAMERA_BACK_NAME);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.getWidth(), size.getHeight());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, getCamcorderProfile(camId, quality).videoBitRate);

            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            if (mediaCodecList.findEncoderForFormat(format) != null) {
                result = true;
            }
        } catch (Exception e) {
            CameraLogHelper.logException(e, new StringBuilder("Check Ratio capability failed! "), TAG);
        }

        return result;
    }
    /**
     * Outside car devices this returns true only when the flag is set, the front camera lacks a
     * profile for the quality and the back camera has one.
     */
    private boolean isFrontHideAndBackContained(int videoSize, boolean isFront) {
        if (FeatureSwitch.isCarDevice()) {
            if (ConstantValue.CAMERA_BACK_NAME.equals("undefined")
                    || !ConstantValue.CAMERA_BACK_NAME.equals("undefined")) {
                return false;
            }

            if (!isFront || CamcorderProfile.hasProfile(SecurityUtil.parseInt(ConstantValue.CAMERA_FRONT_NAME), videoSize) ||
                    !CamcorderProfile.hasProfile(SecurityUtil.parseInt(ConstantValue.CAMERA_BACK_NAME), videoSize)) {
                return false;
            }
        } else {
            if (!isFront || CamcorderProfile.hasProfile(SecurityUtil.parseInt(ConstantValue.CAMERA_FRONT_NAME), videoSize) ||
                    !CamcorderProfile.hasProfile(SecurityUtil.parseInt(ConstantValue.CAMERA_BACK_NAME), videoSize)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only in the distributed video mode with a configured resolution, letting sub-720p sizes
     * survive reduceResolutionIfNeeded.
     */
    private boolean isNeedReserveCustomDistributeCamLowResolution() {
        return "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(currentModeName)
                && distributeCamVideoRes != -1;
    }
    /**
     * The 18:9 size is offered only on a roughly 2:1 screen and only if no wider size was added
     * earlier in this pass.
     */
    private boolean isNeedShow18To9() {
        double currentFullScreenSize;
        if (is18To9RecommedSize) {
            currentFullScreenSize = FullscreenSizeUtil.getFullscreenRatioFor18To9(context);
        } else {
            currentFullScreenSize = FullscreenSizeUtil.getFullscreenRatio(context);
        }
        // A display ratio of 2.05 is within 0.1 of 2 and counts as 2:1; 2.16 does not.
        boolean isFullScreenSize2To1 = Math.abs(currentFullScreenSize - 2) < 0.1;

        boolean is2To1Resolution = is19Dot2To9Resolution
                || is19Dot3To9Resolution || is19Dot5To9Resolution || is19To9Resolution || is20To9Resolution
                || is19Dot8To9Resolution || is21To9Resolution || is19Dot9To9Resolution;

        return isFullScreenSize2To1 && !is2To1Resolution;
    }

    // 判断分辨率是否为720P以下的分辨率
    private boolean isResolutionBelow720P(String size) {
        if (size == null) {
            return false;
        }
        ResDef resDef = ResDef.from(size);
        if (resDef == null) {
            return false;
        }
        // Anything that is not exactly two parts after splitting on "x" is treated as not below
        // 720.
        String[] resolutions = resDef.toString(false).split("x");
        if (resolutions.length != LENGTH_2) {
            return false;
        }
        try {
            // Takes the shorter side, so "854x480" gives 480, which is below 720, and "1280x720"
            // gives 720, which is not.
            int minSidePixel = Integer.parseInt(resolutions[0]) > Integer.parseInt(resolutions[1]) ?
                    Integer.parseInt(resolutions[1]) : Integer.parseInt(resolutions[0]);
            return minSidePixel < MIN_SIDE_LENGTH_OF_720P;
        } catch (NumberFormatException e) {
            Log.pass();
            return false;
        }
    }

    /**
     * Filters in place only when the Activity asks for reduced resolution; otherwise the list is
     * untouched.
     */
    private void reduceResolutionIfNeeded(Context context,  List<String> supports) {
        if (context instanceof Activity && ActivityUtil.needReduceResolution((Activity) context, false)) {
            List<String> supportList = getSupportList(supports);
            supports.clear();
            supports.addAll(supportList);
        }
    }

    /**
     * Scans for the two 19.9:9 sizes with an encoder check, returns the recommended size when it
     * matches, and otherwise keeps the larger by area.
     */
    private Size setCurrent19DOT9to9FullScreenVideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports, Size recommendedFullScreenSize) {
        Size targetSize = null;
        for(Size size : deviceSupports) {
            if ((VIDEO_1080P_2388_1080_19_9TO9_SIZE.equals(size)
                    || VIDEO_1080P_2384_1080_19_9TO9_SIZE.equals(size) && CameraUtil.isSupport19Dot9To9(characteristics))
                    && isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_1080P)) {
                if (recommendedFullScreenSize != null && size.equals(recommendedFullScreenSize)) {
                    return size;
                }
                if (targetSize == null || (targetSize.getHeight() * targetSize.getWidth()) < (size.getWidth() * size.getHeight())) {
                    targetSize = size;
                }
            }
        }
        return targetSize;
    }
    /**
     * Uses a wide 0.1 ratio window, then keeps the match only if it is 2304x1080 or 1920x896;
     * 1920/896 = 2.143, which is within 0.1 of 2.133.
     */
    private Size setCurrent19Dot2to9VideoSize(SilentCameraCharacteristics characteristics,
                                                Size[] deviceSupports, Size recommendedFullScreenSize) {
        Size currentFullScreen19Dot2to9VideoSize = getMatchSize(characteristics, deviceSupports,
                2.1333334f, 0.1f, recommendedFullScreenSize);
        if (!VIDEO_1080P_2304_1080_19_2TO9_SIZE.equals(currentFullScreen19Dot2to9VideoSize)
                && !VIDEO_1080P_1920_896_19_2TO9_SIZE.equals(currentFullScreen19Dot2to9VideoSize)) {
            currentFullScreen19Dot2to9VideoSize = null;
        }
        return currentFullScreen19Dot2to9VideoSize;
    }


    /**
     * Keeps the match only if it is 1920x880: 1920/880 = 2.182 is within 0.05 of 2.144.
     */
    private Size setCurrent19Dot3ToVideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports, Size recommendedFullScreenSize) {
        Size currentFullScreen19Dot3to9VideoSize = getMatchSize(characteristics, deviceSupports, 2.1444445f, 0.05f, recommendedFullScreenSize);
        if (!VIDEO_1080P_1920_880_19_3_TO_9_SIZE.equals(currentFullScreen19Dot3to9VideoSize)) {
            currentFullScreen19Dot3to9VideoSize = null;
        }
        return currentFullScreen19Dot3to9VideoSize;
    }

    /**
     * Unlike the neighbouring setters, no post-filter is applied; the three-size rule inside
     * getMatchSize already restricts it.
     */
    private Size setCurrent19Dot5to9VideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports,
                                                Size recommendedFullScreenSize) {
        return getMatchSize(characteristics, deviceSupports, 2.1666667f, 0.01f, recommendedFullScreenSize);
    }

    /**
     * Returns the first 1920x880 entry that an encoder accepts at the 1080p bit rate, or null.
     */
    private Size setCurrent19Dot6to9VideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports) {
        for(Size size : deviceSupports) {
            if (VIDEO_1920_880_SIZE.equals(size) &&
                    isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_1080P)) {
                Log.debug(TAG, "setCurrent19Dot6to9VideoSize: " + size);
                return size;
            }
        }
        return null;
    }

    /**
     * One product check returns null. Otherwise the first entry in device order wins: 2368x1080 or
     * 2376x1080 tested at the 1080p bit rate, or 1920x872 at the 720p bit rate.
     */
    private Size setCurrent19Dot8to9VideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports) {
        if (ProductTypeUtil.isBaliProduct()) {
            return null;
        }

        for(Size size : deviceSupports) {
            if ((VIDEO_1080P_2368_1080_19TO9_SIZE.equals(size)
                    || VIDEO_1080P_2376_1080_19TO9_SIZE.equals(size))
                    && isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_1080P)) {
                Log.debug(TAG, "setCurrent19Dot8to9VideoSize: " + size);
                return size;
            }
            if (VIDEO_1920_872_SIZE.equals(size) &&
                    isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_720P)) {
                Log.debug(TAG, "setCurrent19Dot8to9VideoSize: " + size);
                return size;
             }

         }
        return null;

    }

    /**
     * Keeps the match only if it is 2288x1080: 2288/1080 = 2.1185, within 0.01 of 2.1111.
     */
    private Size setCurrent19to9VideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports,
            Size recommendedFullScreenSize) {
        Size currentFullScreen19to9VideoSize = getMatchSize(characteristics, deviceSupports, 2.1111112f, 0.01f, recommendedFullScreenSize);
        if (!VIDEO_1080P_2288_1080_19TO9_SIZE.equals(currentFullScreen19to9VideoSize)) {
            currentFullScreen19to9VideoSize = null;
        }
        return currentFullScreen19to9VideoSize;
    }

    /**
     * Keeps sizes whose "long x short" text is in FULL_SCREEN_TWENTY_TO_NINE_ARRAY, returns the
     * recommended size when it matches, and otherwise takes the largest by area.
     */
    private Size setCurrent20to9VideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports, Size recommendedFullScreenSize) {
        Size targetSize = null;
        for (Size size : deviceSupports) {
            Size tempSize = swapWidthAndHeight(size);
            if (Arrays.asList(FULL_SCREEN_TWENTY_TO_NINE_ARRAY)
                    .contains(tempSize.getHeight() + X_SEPARATOR + tempSize.getWidth())
                    && isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_1080P)) {
                if (recommendedFullScreenSize != null && size.equals(recommendedFullScreenSize)) {
                    return size;
                }
                if (targetSize == null
                        || (targetSize.getHeight() * targetSize.getWidth()) < (size.getWidth() * size.getHeight())) {
                    targetSize = size;
                }
            }
        }
        return targetSize;
    }

    /**
     * Stores into video20To9Size the first 1920x864 entry that an encoder accepts; it does not
     * return a value.
     */
    private void setCurrent20to9VideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports) {
        for(Size size : deviceSupports) {
            if (VIDEO_1920_864_SIZE.equals(size) &&
                    isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_1080P)) {
                Log.debug(TAG, "setCurrent20to9VideoSize: " + size);
                video20To9Size = size;
                return;
            }
        }
    }

    /**
     * Keeps the ratio match only when it is 2512x1080. Then one product check forces 2560x1080
     * without an encoder check, and infold landscape-front products fall back to 2504x1080 when
     * 2512x1080 was not found.
     */
    private Size setCurrent21to9FullScreenVideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports, Size recommendedFullScreenSize) {
        Size currentFullScreen21to9VideoSize = getMatchSize(characteristics, deviceSupports, 2.3333333f, 0.01f ,recommendedFullScreenSize);
        Size DEVICE_VIDEO_SIZE = VIDEO_1080P_2512_1080_21TO9_SIZE;
        if (!DEVICE_VIDEO_SIZE.equals(currentFullScreen21to9VideoSize)) {
            currentFullScreen21to9VideoSize = null;
        }

        if (ProductTypeUtil.isBaliProduct()) {
            currentFullScreen21to9VideoSize = VIDEO_1080P_2560_1080_21TO9_SIZE;
            return currentFullScreen21to9VideoSize;
        }

        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()){
            if (DEVICE_VIDEO_SIZE.equals(currentFullScreen21to9VideoSize)){
                return currentFullScreen21to9VideoSize;
            }
            currentFullScreen21to9VideoSize = VIDEO_1080P_2504_1080_21TO9_SIZE;
        }
        return currentFullScreen21to9VideoSize;
    }

    /**
     * Compares "long x short" text; later matches overwrite earlier ones, so for 1080p the last of
     * 2560x1080 or 1920x824 in device order wins.
     */
    private void setCurrent21to9VideoSize(SilentCameraCharacteristics characteristics, Size[] deviceSupports) {
        for(Size size : deviceSupports) {
            int height = size.getHeight();
            int width = size.getWidth();
            // make width the shorter side
            if (width > height) {
                int tempSize = height;
                height = width;
                width = tempSize;
            }
            if ("1680x720".equals(height + X_SEPARATOR + width) &&
                    isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_720P)) {
                video21to9To720pSize = size;
                Log.info(TAG, "video21to9To720pSize:" +size);
            }
            if ("2560x1080".equals(height + X_SEPARATOR + width) &&
                    isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_1080P)) {
                video21to9To1080pSize = size;
                Log.info(TAG, "video21to9To1080pSize:" +size);
            }
            if ("1920x824".equals(height + X_SEPARATOR + width) &&
                    isEncorderSupported(characteristics, size, CamcorderProfile.QUALITY_1080P)) {
                video21to9To1080pSize = size;
                Log.info(TAG, "video21to9To1080pSize:" +size);
            }
        }
    }

    /**
     * For quality 11, an 18:9 pick of 1440x720 borrows the 720p profile and 1920x920 borrows the
     * 1080p one; for quality 10, any 18:9 pick borrows the 1080p profile.
     */
    private void showEighteenToNine(int videoSizeValue, int currentCameraId) {
        if (VIDEO_720P_18TO9_SIZE.equals(video18to9To1080pSize) && videoSizeValue == 11) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_720P, video18to9To1080pSize);
        } else if (VIDEO_920P_18TO9_SIZE.equals(video18to9To1080pSize)
                && videoSizeValue == 11) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video18to9To1080pSize);
        } else if (video18to9To1080pSize != null && videoSizeValue == 10) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video18to9To1080pSize);
        }
    }

    /**
     * Returns the same instance when already portrait or square; otherwise it returns a new Size
     * with width as the short side.
     */
    private Size swapWidthAndHeight(Size source) {
        int height = source.getHeight();
        int width = source.getWidth();
        if (width > height) {
            return new Size(height, width);
        }
        return source;
    }

    /**
     * handle video profile size which defined in CamcorderProfile.
     *
     * @param videoSizeValue
     *            video quality
     * @param currentCameraId
     *            camera id
     * @return return true, the video size profile fits special resolution rule
     */
    private boolean traverseVideoQualityFirst(int videoSizeValue, int currentCameraId) {
        // Quality 15 goes to the 21:9 full-screen size before the 19.5:9 size, so when both exist
        // only the 21:9 one is added and flagged.
        if (video21To9FullScreenSize != null && videoSizeValue == 15) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video21To9FullScreenSize);
            is21To9Resolution = true;
            return true;
        } else if (video21to9To720pSize != null && videoSizeValue == 13) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_720P, video21to9To720pSize);
            return true;
        } else if (video21to9To1080pSize != null && videoSizeValue == 14) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video21to9To1080pSize);
            return true;
        } else if (video19Dot5To9Size != null && videoSizeValue == 15) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video19Dot5To9Size);
            is19Dot5To9Resolution = true;
            return true;
        } else if (video19Dot6To9Size != null && videoSizeValue == 17) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video19Dot6To9Size);
            return true;
        } else if (video20To9Size != null && videoSizeValue == 19) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video20To9Size);
            return true;
        }
        return false;
    }

    /**
     * Quality 16 is resolved in the order 19.2, 19.8, 19.9 and then 20:9, taking the first
     * non-null. The repeated 16 entries in the quality arrays therefore add the same size each
     * time, which the map keeps once.
     */
    private boolean traverseVideoQualitySecond(int videoSizeValue, int currentCameraId) {
        if (video19Dot3To9Size != null && videoSizeValue == 18) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video19Dot3To9Size);
            is19Dot3To9Resolution = true;
            return true;
        } else if (video19Dot2To9Size != null && videoSizeValue == 16) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video19Dot2To9Size);
            is19Dot2To9Resolution = true;
            return true;
        } else if (video19Dot8To9Size != null && videoSizeValue == 16) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video19Dot8To9Size);
            is19Dot8To9Resolution = true;
            return true;
        } else if (video19Dot9To9FullScreenSize != null && videoSizeValue == 16) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video19Dot9To9FullScreenSize);
            is19Dot9To9Resolution = true;
            return true;
        } else if (video19To9Size != null && videoSizeValue == 12) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, video19To9Size);
            is19To9Resolution = true;
            return true;
        } else if (videoTwentyToNineSize != null && videoSizeValue == 16) {
            addModifiedProfileToProfileSupports(currentCameraId, CamcorderProfile.QUALITY_1080P, videoTwentyToNineSize);
            is20To9Resolution = true;
            return true;
        }
        return false;
    }

    /**
     * Replaces every occurrence of the recommended string with a "_recommend" suffix; for example
     * "1920x1080" becomes "1920x1080_recommend". Car products are never tagged.
     */
    private void updateSupportsForRecommendIfNeed(List<String> supports, boolean needShowRecommendResolution) {
        if (needShowRecommendResolution && SizeUtil.needShowRecommendResolution(supports) && !ProductTypeUtil.isCarProduct()) {
            String fullScreenRatio = getRecommendResolution(supports);
            String recommendTag = fullScreenRatio + "_recommend";
            Collections.replaceAll(supports, fullScreenRatio, recommendTag);
        }
    }

    /**
     * Always uses the back camera, the plain video mode and the basic quality array, whatever the
     * current mode is.
     */
    public List<String> getBackNormalVideoResolution(boolean needShowRecommendResolution) {
        return getSupports(CameraUtil.getBackCameraCharacteristics(), "com.huawei.camera2.mode.video.VideoMode",
                getBasicQualityArrays(), false, needShowRecommendResolution);
    }

    @Override
    @NonNull
    public String getDefaultValue() {
        // Tagged values are turned back into plain resolutions before the default is chosen, so
        // the comparisons in getDefaultResolution see plain strings.
        List<String> supportList;
        if (SizeUtil.needShowRecommendResolution(supportValues)) {
            supportList = SizeUtil.convertValuesToResolutions(supportValues);
        } else {
            supportList = supportValues;
        }
        String fullScreenRatio = getRecommendResolution(supportList);
        return SizeUtil.getResolutionValueWithRecommend(getDefaultResolution(context, supportList),
                fullScreenRatio, supportList);
    }

    /**
     * Same as the back variant for the front camera, and returns null when front characteristics
     * are missing.
     */
    public List<String> getFrontNormalVideoResolution(boolean needShowRecommendResolution) {
        SilentCameraCharacteristics characteristics = CameraUtil.getFrontCameraCharacteristics();
        if (characteristics == null) {
            return null;
        }
        return getSupports(characteristics, "com.huawei.camera2.mode.video.VideoMode", getBasicQualityArrays(), true,
                needShowRecommendResolution);
    }

    /**
     * Car products fall back to the first available camera when the back list is null. On products
     * where is970Product or is710Product holds, front sizes are merged in with
     * CollectionUtil.union.
     */
    public List<String> getNormalVideoSupportResolution(boolean needShowRecommendResolution) {
        List<String> list = getBackNormalVideoResolution(needShowRecommendResolution);
        if (ProductTypeUtil.isCarProduct() && list == null) {
            list = getCarAvailableDefaultResolution(needShowRecommendResolution);
        }
        else if (CustomConfigurationUtilHelper.is970Product() || CustomConfigurationUtilHelper.is710Product()) {
            list = CollectionUtil.union(list, getFrontNormalVideoResolution(needShowRecommendResolution));
        }
        return list;
    }

    /**
     * Returns only profiles from the last getSupports run; custom sizes map to a standard profile
     * whose frame size was rewritten, and unknown sizes give null.
     */
    public CamcorderProfile getProfile(Size size) {
        return this.profileSupports.get(size);
    }

    /**
     * The front camera uses the computed default. For the back camera, a configured "1080P", "4K"
     * or "720P" replaces it without checking that the size is in the list.
     */
    public String getRecommendResolution(List<String> supportList) {
        String defaultValue = getDefaultResolution(context, supportList);
        if (isFrontCamera) {
            return defaultValue;
        }
        String backRecommendVideoResolution = CustomConfigurationUtilHelper.getBackRecommendVideoResolutionValue();
        if ("1080P".equals(backRecommendVideoResolution)) {
            defaultValue = "1920x1080";
        } else if ("4K".equals(backRecommendVideoResolution)) {
            defaultValue = "3840x2160";
        } else if ("720P".equals(backRecommendVideoResolution)) {
            defaultValue = RESOLUTION_1280_720;
        }
        return defaultValue;
    }

    @Override
    @NonNull
    public List<String> getSupportValues() {
        return supportValues;
    }

    /**
     * Unlike init, this leaves the instance's mode, camera and context fields unchanged, yet still
     * refills profileSupports and the candidate sizes.
     */
    public List<String> getVideoResolution(SilentCameraCharacteristics characteristics, FunctionEnvironmentInterface environmentInterface,
            boolean isFront, boolean needShowRecommendResolution) {
        return getSupports(characteristics, environmentInterface.getModeName(), getModeQualityArray(environmentInterface), isFront,
                needShowRecommendResolution);
    }

    @Override
    public void init(@NonNull FunctionEnvironmentInterface environment) {
        // The quality array is built first and may set distributeCamVideoRes. The fields are
        // assigned before getSupports because the main-entry check, the resolution cap and
        // filterExcept16To9 read context and currentModeName.
        int[] qualityArray = getModeQualityArray(environment);
        isFrontCamera = environment.isFrontCamera();
        currentModeName = environment.getModeName();
        context = environment.getContext();
        this.supportValues = getSupports(environment.getCharacteristics(), currentModeName, qualityArray, isFrontCamera,
                !ModeUtil.isVlogSingleCameraMode(environment.getModeName()));
        if (this.supportValues != null) {
            filterExcept16To9();
        } else if (ProductTypeUtil.isCarProduct()) {
            this.supportValues = getCarAvailableDefaultResolution(true);
        }
    }

    /**
     * Fills supportValues for the back camera in plain video mode with tagging on, without calling
     * getModeQualityArray.
     */
    public void initForOnlyPersistStatus(@NonNull FunctionEnvironmentInterface environment) {
        isFrontCamera = false;
        currentModeName = "com.huawei.camera2.mode.video.VideoMode";
        context = environment.getContext();
        this.supportValues = getNormalVideoSupportResolution(true);
    }

    /**
     * Sets the context.
     *
     * @param context
     *            Context
     */
    public void setContext(Context context) {
        this.context = context;
    }

}
