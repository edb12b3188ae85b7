/*
 * Configures a camera mode for one chosen video resolution: set() parses the "WxH" string, may
 * pre-start the video flow and prepare the media recorder, updates encoder bit rates, then sets
 * the preview, snapshot and thumbnail sizes and restarts the preview. Bit rates come from two
 * static maps keyed by the size string, from a camcorder profile when dynamic bit rate is
 * supported, or else from a per-pixel formula. Snapshot sizes are filtered from the camera's
 * capture sizes by product and configuration rules, and the one matching the video's aspect ratio
 * is preferred. setPreStartVideoIfNeeded must run before needPrepareMediaRecorder, because it sets
 * the pre-start flag that check reads.
 */
package com.huawei.camera2.function.resolution.uiservice;

import belmetra.ImmersionLogger;

import app.ui.CaptureMetadataKeys;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.function.resolution.photo.VideoResolutionSupports;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionParams;
import com.huawei.camera2.function.resolution.photo.ResolutionSupportsHolder;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import surfaceinfo.FeatureSwitch;

public class VideoResolutionRequest implements FunctionInterface.RequestInterface {
    /**
     * Width cap for rear-camera snapshot sizes under the first product check in isSkipCurrentSize,
     * applied only when the camera reports no dedicated video snapshot sizes.
     */
    private static final int BAL_SNAP_WIDTH = 3648;
    /**
     * Per-pixel factors for the fallback bit rate in updateVideoBitRate; the pixel count is
     * multiplied by these and rounded up to a whole million.
     */
    private static final double BITRATE_H264 = 8.2d;
    /**
     * Scales a camcorder-profile H.264 bit rate down to the H.265 rate, e.g. 20,000,000 becomes
     * 16,000,000.
     */
    private static final float BITRATE_H264_TO_H265_RATIO = 0.8f;
    private static final double BITRATE_H265 = 5.8d;
    private static final int FOUR_K_HEIGHT = 2160;
    private static final int FOUR_K_WIDTH = 3840;
    private static final int JPEG_BYTES_ALIGN = 16;
    private static final int MBPSTOBPS = 1000000;
    /**
     * Largest height/width ratio difference at which getOptimalSize treats a snapshot size as
     * having the video's aspect ratio.
     */
    private static final float MIN = 0.01f;
    /**
     * Mode class names for which setPreStartVideoIfNeeded may mark the preview flow to pre-start
     * video; any other mode is logged and left alone.
     */
    private static final List<String> NEED_PRE_START_VIDEO_FLOW_MODE = Arrays.asList(new String[]{"com.huawei.camera2.mode.nortarel.NortaRelMode", "com.huawei.camera2.mode.provideo.ProVideoMode", "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode", "com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.round.RoundVideoMode", "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode", "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode", "com.huawei.camera2.mode.smartfollow.SmartFollowMode", "com.huawei.camera2.mode.story.StoryMode", "com.huawei.camera2.mode.syrovik.SyroVikMode", "com.huawei.camera2.mode.velsalia.VelsaLiaMode", "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode", "com.huawei.camera2.mode.dalledex.DalleDexVideoMode", "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode", "com.huawei.camera2.mode.video.VlogToolVideo", "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode"});
    /**
     * Largest aspect ratio difference, as computed by SizeUtil.convertSizeToRatio, that
     * findNearestSize accepts.
     */
    private static final double RATIO_TOLERANCE = 0.05d;
    /**
     * Snapshot sizes still allowed when excludeResolutionThatNotInWhiteList applies its product
     * check; filled once in the static block.
     */
    private static List<Size> snapSizeTrustList = new ArrayList(10);
    private static final String TAG = "VideoResolutionRequest";
    /**
     * Keyed by Size.toString(), i.e. "WxH", so updateVideoBitRate can look a size up directly; a
     * size missing from a map gets the per-pixel fallback instead.
     */
    private static final HashMap<String, Integer> BIT_RATE_MAP_H264S = new HashMap<>();
    private static final HashMap<String, Integer> BIT_RATE_MAP_H265S = new HashMap<>();
    private static final int VIDEO_BIT_RATE_FOR_1080P = 12000000;
    private static final int VIDEO_BIT_RATE_FOR_1080P_H264 = 17000000;
    private static final int VIDEO_BIT_RATE_FOR_1440 = 9000000;
    private static final int VIDEO_BIT_RATE_FOR_1440_H264 = 13000000;
    private static final int VIDEO_BIT_RATE_FOR_1680_720_NORMAL_H264 = 15000000;
    private static final int VIDEO_BIT_RATE_FOR_1680_720_NORMAL_H265 = 10000000;
    private static final int VIDEO_BIT_RATE_FOR_2160 = 15000000;
    private static final int VIDEO_BIT_RATE_FOR_2160_H264 = 20000000;
    private static final int VIDEO_BIT_RATE_FOR_2240_H264 = 20000000;
    private static final int VIDEO_BIT_RATE_FOR_2240_H265 = 15000000;
    private static final int VIDEO_BIT_RATE_FOR_2304_H264 = 20000000;
    private static final int VIDEO_BIT_RATE_FOR_2304_H265 = 15000000;
    private static final int VIDEO_BIT_RATE_FOR_2336_H264 = 20000000;
    private static final int VIDEO_BIT_RATE_FOR_2336_H265 = 15000000;
    private static final int VIDEO_BIT_RATE_FOR_2400_H264 = 20000000;
    private static final int VIDEO_BIT_RATE_FOR_2400_H265 = 15000000;
    private static final int VIDEO_BIT_RATE_FOR_2560_1080_NORMAL_H264 = 20000000;
    private static final int VIDEO_BIT_RATE_FOR_2560_1080_NORMAL_H265 = 15000000;
    private static final int VIDEO_BIT_RATE_FOR_2880 = 24000000;
    private static final int VIDEO_BIT_RATE_FOR_2880_H264 = 34000000;
    private static final int VIDEO_BIT_RATE_FOR_4K_H264 = 40000000;
    private static final int VIDEO_BIT_RATE_FOR_4K_HEVC = 30000000;
    private static final int VIDEO_BIT_RATE_FOR_720P = 8000000;
    private static final int VIDEO_BIT_RATE_FOR_720P_H264 = 12000000;
    private static final int VIDEO_BIT_RATE_FOR_896_H264 = 12000000;
    private static final int VIDEO_BIT_RATE_FOR_896_H265 = 8000000;
    private static final int VIDEO_BIT_RATE_FOR_920_H264 = 17000000;
    private static final int VIDEO_BIT_RATE_FOR_920_H265 = 12000000;
    private static final int VIDEO_BIT_RATE_FOR_MMS_H264 = 0;
    private static final int VIDEO_BIT_RATE_FOR_MMS_H265 = 0;
    /**
     * Supplies the CamcorderProfile that set() gives to initMediaRecorder; a null profile makes
     * set() fail.
     */
    private final VideoResolutionSupport videoResolutionSupport;

    static {
        BIT_RATE_MAP_H265S.put("3840x2160", 30000000);
        BIT_RATE_MAP_H265S.put("2880x1440", 24000000);
        BIT_RATE_MAP_H265S.put("2336x1080", 15000000);
        BIT_RATE_MAP_H265S.put("2304x1080", 15000000);
        BIT_RATE_MAP_H265S.put("2304x1064", 15000000);
        BIT_RATE_MAP_H265S.put("2240x1080", 15000000);
        BIT_RATE_MAP_H265S.put("2160x1080", 15000000);
        BIT_RATE_MAP_H265S.put("2160x1064", 15000000);
        BIT_RATE_MAP_H265S.put("1440x720", 9000000);
        BIT_RATE_MAP_H265S.put("1920x1088", 12000000);
        BIT_RATE_MAP_H265S.put("1920x1080", 12000000);
        BIT_RATE_MAP_H265S.put("1920x920", 12000000);
        BIT_RATE_MAP_H265S.put("1920x896", 8000000);
        BIT_RATE_MAP_H265S.put("1920x880", 8000000);
        BIT_RATE_MAP_H265S.put("1920x864", 8000000);
        BIT_RATE_MAP_H265S.put("1280x720", 8000000);
        // A zero entry is still non-null, so updateVideoBitRate passes 0 for this size rather than
        // using the per-pixel fallback.
        BIT_RATE_MAP_H265S.put("176x144", 0);
        BIT_RATE_MAP_H264S.put("3840x2160", 40000000);
        BIT_RATE_MAP_H264S.put("2880x1440", 34000000);
        BIT_RATE_MAP_H264S.put("2336x1080", 20000000);
        BIT_RATE_MAP_H264S.put("2304x1080", 20000000);
        BIT_RATE_MAP_H264S.put("2304x1064", 20000000);
        BIT_RATE_MAP_H264S.put("2240x1080", 20000000);
        BIT_RATE_MAP_H264S.put("2160x1080", 20000000);
        BIT_RATE_MAP_H264S.put("2160x1064", 20000000);
        BIT_RATE_MAP_H264S.put("1440x720", 13000000);
        BIT_RATE_MAP_H264S.put("1920x1088", 17000000);
        BIT_RATE_MAP_H264S.put("1920x1080", 17000000);
        BIT_RATE_MAP_H264S.put("1920x920", 17000000);
        BIT_RATE_MAP_H264S.put("1920x896", 12000000);
        BIT_RATE_MAP_H264S.put("1920x880", 12000000);
        BIT_RATE_MAP_H264S.put("1920x864", 12000000);
        BIT_RATE_MAP_H264S.put("1280x720", 12000000);
        BIT_RATE_MAP_H264S.put("176x144", 0);
        BIT_RATE_MAP_H264S.put("1680x720", 15000000);
        BIT_RATE_MAP_H264S.put("2560x1080", 20000000);
        BIT_RATE_MAP_H264S.put("2512x1080", 20000000);
        BIT_RATE_MAP_H264S.put("2504x1080", 20000000);
        BIT_RATE_MAP_H264S.put("2400x1080", 20000000);
        BIT_RATE_MAP_H264S.put("2448x1080", 20000000);
        BIT_RATE_MAP_H264S.put("2304x1040", 20000000);
        // Entries added after the H.264 block still land in the H.265 map; insertion order has no
        // effect on a HashMap.
        BIT_RATE_MAP_H265S.put("1680x720", 10000000);
        BIT_RATE_MAP_H265S.put("2560x1080", 15000000);
        BIT_RATE_MAP_H265S.put("2512x1080", 15000000);
        BIT_RATE_MAP_H265S.put("2504x1080", 15000000);
        BIT_RATE_MAP_H265S.put("2400x1080", 15000000);
        BIT_RATE_MAP_H265S.put("2448x1080", 15000000);
        BIT_RATE_MAP_H265S.put("2304x1040", 15000000);
        // Only these four sizes survive the trust-list filter in getSnapshotSize when its product
        // check holds.
        snapSizeTrustList.add(new Size(4096, 2304));
        snapSizeTrustList.add(new Size(4096, 1760));
        snapSizeTrustList.add(new Size(3552, 2000));
        snapSizeTrustList.add(new Size(3552, 1536));
    }

    public VideoResolutionRequest(VideoResolutionSupport videoResolutionSupport) {
        this.videoResolutionSupport = videoResolutionSupport;
    }

    /**
     * Returns true, meaning drop the size, only when
     * ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() holds and the size is not in
     * snapSizeTrustList; on other products no size is dropped here.
     */
    private boolean excludeResolutionThatNotInWhiteList(Size snapSize) {
        if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            return false;
        }
        return !snapSizeTrustList.contains(snapSize);
    }

    /**
     * Returns null when either argument is null or when no candidate's ratio lies within
     * RATIO_TOLERANCE of the target's.
     */
    private static Size findNearestSize(Size size, Size[] sizes) {
        Size nearestSize = null;
        if (!(sizes == null || size == null)) {
            double ratioA = SizeUtil.convertSizeToRatio(size);
            // The first candidate that matches the ratio seeds the result, so the scan depends on
            // array order. A later candidate replaces it only if it is no farther in both width
            // and height. For a 1920x1080 target with 2560x1440 seen first, a later 1920x1088
            // (width off by 0, height off by 8) replaces it, but a candidate closer in one
            // dimension and farther in the other does not.
            for (Size sizeTmp : sizes) {
                if (!(Math.abs(SizeUtil.convertSizeToRatio(sizeTmp) - ratioA) > RATIO_TOLERANCE)) {
                    if (nearestSize == null) {
                        nearestSize = sizeTmp;
                    } else {
                        Log.debug(TAG, "findNearestSize: Ignore this case.");
                        int heightBTmp = Math.abs(sizeTmp.getHeight() - size.getHeight());
                        int heightBest = Math.abs(nearestSize.getHeight() - size.getHeight());
                        int widthBTmp = Math.abs(sizeTmp.getWidth() - size.getWidth());
                        int widthBest = Math.abs(nearestSize.getWidth() - size.getWidth());
                        if (heightBTmp <= heightBest && widthBTmp <= widthBest) {
                            nearestSize = sizeTmp;
                        }
                    }
                }
            }
        }
        return nearestSize;
    }

    /**
     * Takes a snapshot size only when its height/width ratio is within MIN of the video's. With
     * the flag set it keeps the size whose area, less the video height, is nearest the video's
     * area. Otherwise it keeps the widest match. Any size that fails the ratio test returns the
     * current best unchanged, which may still be null.
     */
    private Size getOptimalSize(Size videoSize, boolean isFrontCamera, Size snapOptimalSize, Size snapSize) {
        int videoSizeData = videoSize.getHeight() * videoSize.getWidth();
        float videoSizeRatio = ((float) videoSize.getHeight()) / ((float) videoSize.getWidth());
        if (Math.abs((((float) snapSize.getHeight()) / ((float) snapSize.getWidth())) - videoSizeRatio) < MIN) {
            if (isFrontCamera) {
                // On the first match the candidate is compared with itself, and the strict
                // less-than keeps it.
                if (snapOptimalSize == null) {
                    snapOptimalSize = snapSize;
                }
                int snapSizeData = (snapSize.getHeight() * snapSize.getWidth()) - videoSize.getHeight();
                int snapOptimalSizeData = (snapOptimalSize.getHeight() * snapOptimalSize.getWidth()) - videoSize.getHeight();
                if (Math.abs(snapSizeData - videoSizeData) < Math.abs(snapOptimalSizeData - videoSizeData)) {
                    snapOptimalSize = snapSize;
                }
            } else if (snapOptimalSize == null || snapOptimalSize.getWidth() < snapSize.getWidth()) {
                snapOptimalSize = snapSize;
            }
        }
        return snapOptimalSize;
    }

    /**
     * Returns null when either input is null. Otherwise there are three outcomes: the
     * height-capped preferred size if the camera lists it; the nearest same-ratio size when the
     * video is at least 2160 high or unlisted; or else the video size itself. For example, a
     * 1920x1080 video under a 720 cap prefers 1280x720, and if that is not listed but 1920x1080
     * is, the result is 1920x1080.
     */
    private Size getOptimalVideoPreviewSize(Size videoSize, Size[] captureSize) {
        Size retSize;
        if (captureSize == null || videoSize == null) {
            return null;
        }
        List<Size> supportSizes = Arrays.asList(captureSize);
        Size preferredSize = getPreferredPreviewSize(videoSize, supportSizes);
        if (supportSizes.contains(preferredSize)) {
            retSize = preferredSize;
            Log.info(TAG, "getOptimalVideoPreviewSize, result(preferredSize)=" + retSize);
        } else if (videoSize.getHeight() >= 2160 || !supportSizes.contains(videoSize)) {
            retSize = findNearestSize(preferredSize, captureSize);
            Log.info(TAG, "getOptimalVideoPreviewSize, result(nearestSize)=" + retSize + ", preferredSize=" + preferredSize);
        } else {
            retSize = videoSize;
            Log.info(TAG, "getOptimalVideoPreviewSize, result(videoSize)=" + retSize + ", preferredSize=" + preferredSize);
        }
        return retSize;
    }

    /**
     * The height cap is 1080 on fold-display products or screens at least 900 wide, else 720.
     * Taller videos are scaled down with integer division: 3840x2160 becomes 1920x1080, or
     * 1280x720 under the 720 cap. Videos at or under the cap are returned as they are.
     */
    private static Size getPreferredPreviewSize(Size videoSize, List<Size> list) {
        int maxHeight = 1080;
        if (ProductTypeUtil.isFoldDispProduct() || AppUtil.getScreenWidth() >= 900) {
            maxHeight = 1080;
        } else {
            maxHeight = 720;
        }
        if (videoSize.getHeight() > maxHeight) {
            return new Size((videoSize.getWidth() * maxHeight) / videoSize.getHeight(), maxHeight);
        }
        return videoSize;
    }

    /**
     * Maps a few exact sizes to the quality code that updateVideoBitRate passes to
     * CameraUtil.getCamcorderProfile; every other size gets 6.
     */
    private int getQualityBySize(@NonNull Size videoSize) {
        if ("3840x2160".equals(videoSize.toString())) {
            return 1;
        }
        if ("1280x720".equals(videoSize.toString())) {
            return 5;
        }
        if ("640x480".equals(videoSize.toString())) {
            return 4;
        }
        if ("720x480".equals(videoSize.toString())) {
            return 4;
        }
        return 6;
    }

    /**
     * Returns null for a null list or video size. Every snapshot size that passes
     * isSkipCurrentSize and the trust-list filter is offered to getOptimalSize. The largest such
     * size is tracked only while no ratio match has been found.
     */
    private Size getSnapshotSize(Size videoSize, List<Size> snapSizeList, boolean isFrontCamera, boolean isForHealthAndSafety, SilentCameraCharacteristics characteristics) {
        if (snapSizeList == null || videoSize == null) {
            return null;
        }
        Size snapOptimalSize = null;
        Size maxSnapSize = new Size(0, 0);
        for (Size snapSize : snapSizeList) {
            if (!isSkipCurrentSize(videoSize, isFrontCamera, snapSize, characteristics) && !excludeResolutionThatNotInWhiteList(snapSize)) {
                snapOptimalSize = getOptimalSize(videoSize, isForHealthAndSafety, snapOptimalSize, snapSize);
                if (isSupportMaxSize(snapOptimalSize, maxSnapSize, snapSize)) {
                    maxSnapSize = snapSize;
                }
            }
        }
        // On car devices the loop's choice is replaced by a fixed size: the first one when the
        // camera lists it, otherwise the second, which is used even if it is not listed.
        if (FeatureSwitch.isCarDevice()) {
            snapOptimalSize = SizeUtil.convertSizeStringToSize("3840x1648");
            Size optimalSizeTmp = SizeUtil.convertSizeStringToSize("3840x2160");
            if (!snapSizeList.contains(snapOptimalSize)) {
                snapOptimalSize = optimalSizeTmp;
            }
        }
        // maxSnapSize stays 0x0 when the list is empty or every size was skipped, so the video
        // size becomes the last fallback.
        Size optimalSize = snapOptimalSize != null ? snapOptimalSize : maxSnapSize;
        if (optimalSize.getWidth() == 0 || optimalSize.getHeight() == 0) {
            optimalSize = videoSize;
        }
        // Outside the second algorithm architecture, a listed 3840x2160 video size overrides every
        // earlier choice.
        if (!Util.isAlgoArch2() && isVideoSizeOptimal(videoSize, snapSizeList)) {
            optimalSize = videoSize;
            Log.debug(TAG, "optimal video capture size is 4K.");
        }
        Log.info(TAG, "optimal video capture size = " + optimalSize.getWidth() + "x" + optimalSize.getHeight());
        return optimalSize;
    }

    /**
     * Returns null for the story mode, so no snapshot size is computed there. For mono video modes
     * it switches to the characteristics of the camera returned for type 3, and falls back to the
     * given ones if that lookup yields null. The third parameter is the front-camera flag that set
     * passes in, forwarded as isFrontCamera.
     */
    private Size getSnapshotSize(FunctionEnvironmentInterface env, Size videoSize, boolean isHealth, SilentCameraCharacteristics characteristics) {
        String currentMode = env.getModeName();
        if ("com.huawei.camera2.mode.story.StoryMode".equals(currentMode)) {
            return null;
        }
        SilentCameraCharacteristics cameraCharacteristics = characteristics;
        if (ModeUtil.isMonoVideoMode(currentMode)) {
            String monoId = GlobalCameraManager.getInstance().getCameraIdByType(3);
            if (monoId != null) {
                Log.info(TAG, "use mono camera characteristics");
                cameraCharacteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(monoId);
                if (cameraCharacteristics == null) {
                    Log.error(TAG, "get mono characteristics is null, mono id =" + monoId);
                    cameraCharacteristics = characteristics;
                }
            }
        }
        boolean isForHealthAndSafety = false;
        Context context = env.getContext();
        if (context instanceof Activity) {
            int mode = ActivityUtil.getCameraEntryType((Activity) context);
            // True only when the entry type has no bits outside the low three: 5 & 7 is 5, so 5
            // qualifies, while 9 & 7 is 1, so 9 does not. The resulting flag selects the
            // closest-area branch of getOptimalSize.
            if ((mode & 7) == mode) {
                isForHealthAndSafety = true;
            }
        }
        List<Size> captureSupportsList = new CopyOnWriteArrayList<>();
        // The new architecture collects sizes from ResolutionSupportsHolder; the other path
        // prefers the camera's dedicated video snapshot sizes and falls back to its general
        // capture sizes when those are empty.
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            PhotoResolutionParams params = PhotoResolutionParams.create(env.getContext(), cameraCharacteristics, currentMode);
            List<ResDef> allCaptureResolutions = new ResolutionSupportsHolder(VideoResolutionSupports.class).getCaptureSupports(cameraCharacteristics, params);
            if (!CollectionUtil.isEmptyCollection((List<?>) allCaptureResolutions)) {
                for (ResDef resolution : allCaptureResolutions) {
                    captureSupportsList.add(resolution.getSize());
                }
            }
        } else {
            captureSupportsList = !CollectionUtil.isEmptyCollection(CameraUtilHelper.getVideoSnapShotSupports(cameraCharacteristics)) ? CameraUtilHelper.getVideoSnapShotSupports(cameraCharacteristics) : CameraUtil.getCaptureSupportsList(cameraCharacteristics);
        }
        Log.debug(TAG, "snap shot captureSupportsList:" + Arrays.toString(captureSupportsList.toArray()));
        return getSnapshotSize(videoSize, captureSupportsList, isHealth, isForHealthAndSafety, cameraCharacteristics);
    }

    /**
     * Returns null for a missing or empty array. Otherwise it picks the widest thumbnail size
     * whose width/height lies within the tolerance of the video ratio, falling back to the first
     * entry. For a 16:9 video (about 1.778), 320x240 (1.333) is rejected and 512x288 is accepted.
     */
    private Size getThumbnailMaxSizeForRatio(double videoRatio, Size[] thumbnailSupports) {
        double ratioDiff;
        if (thumbnailSupports == null || thumbnailSupports.length <= 0) {
            Log.debug(TAG, "HAL Thumbnail Sizes Is Wrong, Error.");
            return null;
        }
        // Car devices get a looser tolerance of 0.3 only when the video ratio is near the fixed
        // constant; everywhere else it is 0.1.
        if (FeatureSwitch.isCarDevice() && Math.abs(videoRatio - 2.3333332538604736d) < ConstantValue.RATIO_THRESHOLDS) {
            ratioDiff = 0.3d;
        } else {
            ratioDiff = 0.1d;
        }
        Size maxSizeForGivenRatio = new Size(0, 0);
        for (Size size : thumbnailSupports) {
            // Zero-sized entries are skipped, so none of them can divide by zero or be chosen
            // here; only the final fallback can return one.
            if (size.getWidth() > 0 && size.getHeight() > 0) {
                double thumbnailRatio = ((double) size.getWidth()) / ((double) size.getHeight());
                if (maxSizeForGivenRatio.getWidth() < size.getWidth() && Math.abs(thumbnailRatio - videoRatio) < ratioDiff) {
                    maxSizeForGivenRatio = size;
                }
            }
        }
        if (maxSizeForGivenRatio.getHeight() == 0 || maxSizeForGivenRatio.getWidth() == 0) {
            maxSizeForGivenRatio = thumbnailSupports[0];
            Log.debug(TAG, "Unable to find the size to match the given aspect ratio = " + videoRatio + " Fall back to width = " + maxSizeForGivenRatio.getWidth() + " height = " + maxSizeForGivenRatio.getHeight());
        }
        return maxSizeForGivenRatio;
    }

    /**
     * Whether snapshot sizes may not exceed the video size depends on a separate custom setting
     * for the front and the back camera.
     */
    private boolean isLimitToVideoSize(boolean isFrontCamera) {
        return isFrontCamera && CustomConfigurationUtilHelper.isFrontVideoSnapshotSizeLimitToVideoSize() || !isFrontCamera && CustomConfigurationUtilHelper.isBackVideoSnapshotSizeLimitToVideoSize();
    }

    /**
     * Returns true to drop a snapshot size when any rule applies: it is wider or taller than the
     * video while the limit setting is on; it is a rear size wider than BAL_SNAP_WIDTH under the
     * first product check and the camera lists no video snapshot sizes; it is a rear size wider
     * than 3840 under the second product check; or it is a front size taller than 1080 under that
     * same check.
     */
    private boolean isSkipCurrentSize(Size videoSize, boolean isFrontCamera, Size solidCurrentSize, SilentCameraCharacteristics characteristics) {
        boolean isSnapshotSizeLimitToVideoSize = isLimitToVideoSize(isFrontCamera);
        ImmersionLogger.logDebugWithFlag("isSnapshotSizeLimitToVideoSize: ", isSnapshotSizeLimitToVideoSize, TAG);
        if (isSnapshotSizeLimitToVideoSize && (solidCurrentSize.getHeight() > videoSize.getHeight() || solidCurrentSize.getWidth() > videoSize.getWidth())) {
            return true;
        }
        boolean needLimitSnapSizeInBali = false;
        if (ProductTypeUtil.isBaliProduct() && !isFrontCamera) {
            needLimitSnapSizeInBali = true;
        }
        if (needLimitSnapSizeInBali && solidCurrentSize.getWidth() > BAL_SNAP_WIDTH) {
            if (CollectionUtil.isEmptyCollection(CameraUtilHelper.getVideoSnapShotSupports(characteristics))) {
                return true;
            }
        }
        boolean needLimitSnapSizeInTeton = false;
        if (ProductTypeUtil.isTetonProductByDevice() && !isFrontCamera) {
            needLimitSnapSizeInTeton = true;
        }
        if (needLimitSnapSizeInTeton && solidCurrentSize.getWidth() > 3840) {
            return true;
        }
        if (ProductTypeUtil.isTetonProductByDevice() && isFrontCamera && solidCurrentSize.getHeight() > 1080) {
            return true;
        }
        return false;
    }

    /**
     * True only while no ratio match has been found and the current size exceeds the running
     * maximum in width or height. Because either dimension counts, the result is not always the
     * largest by area: 4000x2000 after 3000x3000 replaces it.
     */
    private boolean isSupportMaxSize(Size optimalVideoSnapSize, Size maxSnapSize, Size currentSize) {
        return optimalVideoSnapSize == null && (currentSize.getWidth() > maxSnapSize.getWidth() || currentSize.getHeight() > maxSnapSize.getHeight());
    }

    /**
     * Exact 3840x2160 that also appears among the snapshot sizes.
     */
    private boolean isVideoSizeOptimal(Size videoSize, List<Size> snapSizeList) {
        return videoSize.getWidth() == 3840 && videoSize.getHeight() == 2160 && snapSizeList.contains(videoSize);
    }

    /**
     * All three must hold: a VideoFlow capture flow, a VideoPreviewFlowImpl preview flow whose
     * pre-start flag is set, and AppUtil.isRecordSwitchFaceState() false.
     */
    private boolean needPrepareMediaRecorder(Mode mode) {
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        return (mode.getCaptureFlow() instanceof VideoFlow) && (previewFlow instanceof VideoPreviewFlowImpl) && ((VideoPreviewFlowImpl) previewFlow).getPreStartVideo() && !AppUtil.isRecordSwitchFaceState();
    }

    /**
     * Mirror or flip settings are applied only on fold-display products, and only when the
     * platform returns a FlipController.
     */
    private void setFlipMirrorParameter(FunctionEnvironmentInterface env, Mode mode) {
        if (ProductTypeUtil.isFoldDispProduct()) {
            Object object = env.getPlatformService().getService(FlipController.class);
            if (object instanceof FlipController) {
                ((FlipController) object).applyMirrorFlipMode(mode);
            }
        }
    }

    /**
     * For listed modes with an Activity context, when Util.isStartRecordSmooth agrees, this sets
     * the pre-start flag that needPrepareMediaRecorder reads. It then sets hwStartRecordSmooth to
     * 1 on the preview flow and sends a capture with a null argument so the parameter is applied.
     */
    private void setPreStartVideoIfNeeded(FunctionEnvironmentInterface env) {
        if (!NEED_PRE_START_VIDEO_FLOW_MODE.contains(env.getModeName())) {
            Log.error(TAG, env.getModeName() + "is not pre start video");
            return;
        }
        StorageService storageService = env.getPlatformService().getService(StorageService.class);
        if ((env.getContext() instanceof Activity) && Util.isStartRecordSmooth((Activity) env.getContext(), storageService)) {
            Mode.CaptureFlow previewFlow = env.getMode().getPreviewFlow();
            if (previewFlow instanceof VideoPreviewFlowImpl) {
                ((VideoPreviewFlowImpl) previewFlow).setPreStartVideo(true);
                env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwStartRecordSmooth, 1);
                env.getMode().getPreviewFlow().capture(null);
            }
        }
    }

    /**
     * Does nothing when no preview size can be chosen. Otherwise it sets the 4K flag on both
     * flows, the image reader limit and video size on CameraService, the preview size, the
     * snapshot size, the thumbnail size and mirror/flip. It ends with a preview restart in most
     * cases.
     */
    private void setVideoSizeParameters(FunctionEnvironmentInterface environment, Size videoSize) {
        boolean limitSize;
        SilentCameraCharacteristics cameraCharacteristics = environment.getCharacteristics();
        Size optimalVideoPreviewSize = getOptimalVideoPreviewSize(videoSize, SizeUtil.getPreviewSupports(cameraCharacteristics));
        Log.info(TAG, "setVideoSizeParameters, video=" + videoSize + ", preview=" + optimalVideoPreviewSize);
        if (optimalVideoPreviewSize != null) {
            Mode mMode = environment.getMode();
            boolean is4K = true;
            // The flag is 1 only for exactly 3840x2160; any other size, including a portrait
            // 2160x3840, gets 0.
            if (videoSize.getWidth() != 3840 || videoSize.getHeight() != 2160) {
                is4K = false;
            }
            int is4kStatus = is4K ? 1 : 0;
            mMode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwVideo4kMode, Integer.valueOf(is4kStatus));
            mMode.getCaptureFlow().setParameter(CaptureMetadataKeys.hwVideo4kMode, Integer.valueOf(is4kStatus));
            String currentModeName = mMode.getModeName();
            // The limit is on for the two time-lapse modes, and for the plain video mode when the
            // camera supports callback-stream snapshots; every other mode leaves it off.
            if (!"com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(currentModeName) && !"com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(currentModeName) && (!"com.huawei.camera2.mode.video.VideoMode".equals(currentModeName) || !CameraUtil.isVideoCallbackStreamSnapshotSupported(cameraCharacteristics))) {
                limitSize = false;
            } else {
                limitSize = true;
            }
            ActivityUtil.getCameraEnvironment(environment.getContext()).get(CameraService.class).setCustomizedImageReader(limitSize);
            ActivityUtil.getCameraEnvironment(environment.getContext()).get(CameraService.class).setVideoSize(videoSize);
            mMode.getPreviewFlow().setParameter(Key.CONTROL_SIZE, optimalVideoPreviewSize);
            Size videoSnapShotSize = getSnapshotSize(environment, videoSize, environment.isFrontCamera(), cameraCharacteristics);
            // In this mode, with vlog supported, the snapshot size follows the preview width, with
            // the preview height given to MathUtil.multipleCeiling with 16, instead of the
            // computed one.
            if ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(environment.getModeName()) && CustUtil.isVlogModeSupported()) {
                videoSnapShotSize = new Size(optimalVideoPreviewSize.getWidth(), MathUtil.multipleCeiling(optimalVideoPreviewSize.getHeight(), 16));
            }
            mMode.getPreviewFlow().setParameter(Key.VIDEO_SNAPSHOT_SIZE, videoSnapShotSize);
            mMode.getCaptureFlow().setParameter(CaptureRequest.JPEG_THUMBNAIL_SIZE, getThumbnailMaxSizeForRatio(((double) videoSize.getWidth()) / ((double) videoSize.getHeight()), SizeUtil.getThumbnailSupports(cameraCharacteristics)));
            setFlipMirrorParameter(environment, mMode);
            // By De Morgan, the restart is skipped only when vlog is supported, the mode is the
            // slow-motion one and the static mode group is the vlog group; in any other case the
            // preview restarts with the new sizes.
            if (!CustUtil.isVlogModeSupported() || !"com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(environment.getModeName()) || !"com.huawei.camera2.mode.vlog.VlogMode".equals(environment.getModeConfiguration().getStaticModeGroupName())) {
                mMode.getPreviewFlow().restart();
            }
        }
    }

    @Override // com.huawei.camera2.api.plugin.function.FunctionInterface.RequestInterface
    public boolean set(@NonNull FunctionEnvironmentInterface environment, @NonNull String currentSize, boolean isRestart, boolean isDelay, boolean isNotify) {
        // On car devices the requested size is replaced by 1920x824 whenever the camera's capture
        // sizes list it, before the null check runs.
        Size videoSize = SizeUtil.convertSizeStringToSize(currentSize);
        if (FeatureSwitch.isCarDevice()) {
            List<Size> captureSupportSize = CameraUtil.getCaptureSupportsList(environment.getCharacteristics());
            Size inputSize = SizeUtil.convertSizeStringToSize("1920x824");
            if (captureSupportSize.contains(inputSize)) {
                videoSize = inputSize;
            }
        }
        if (videoSize == null) {
            Log.error(TAG, "video size = null");
            return false;
        }
        Log preStartLog = Log.begin(TAG, "setPreStartVideoIfNeeded");
        // Runs first because it sets the pre-start flag that needPrepareMediaRecorder checks just
        // below.
        setPreStartVideoIfNeeded(environment);
        preStartLog.end();
        Mode.CaptureFlow captureFlow = environment.getMode().getCaptureFlow();
        // Returns false without applying sizes if the profile is missing or the capture flow is
        // not a VideoFlow. The bit rate is updated before initMediaRecorder in this branch, and in
        // both branches before the size parameters. Reaching the end returns true.
        if (needPrepareMediaRecorder(environment.getMode())) {
            Log.info(TAG, "pre initMediaRecorder");
            CamcorderProfile profile = this.videoResolutionSupport.getProfile(videoSize);
            if (profile == null) {
                Log.error(TAG, videoSize + " is not supported");
                return false;
            }
            VideoFlow videoFlow = null;
            if (captureFlow instanceof VideoFlow) {
                videoFlow = (VideoFlow) captureFlow;
            }
            if (videoFlow == null) {
                Log.error(TAG, " videoFlow is null");
                return false;
            }
            updateVideoBitRate(videoSize, environment, true);
            Log initRecorderLog = Log.begin(TAG, "initMediaRecorder");
            videoFlow.initMediaRecorder(profile);
            initRecorderLog.end();
        } else {
            updateVideoBitRate(videoSize, environment, true);
        }
        Log sizeParamsLog = Log.begin(TAG, "setVideoSizeParameters");
        setVideoSizeParameters(environment, videoSize);
        sizeParamsLog.end();
        return true;
    }

    /**
     * Starts from the two static maps keyed by Size.toString(). When dynamic bit rate is supported
     * and a back-camera profile exists, the profile's rate replaces both map values. Any value
     * still null falls back to pixel count times a factor, rounded up to a whole million.
     */
    public void updateVideoBitRate(@NonNull Size videoSize, @NonNull FunctionEnvironmentInterface environment, boolean needRestart) {
        Mode mode = environment.getMode();
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        Integer bitRateInH265 = BIT_RATE_MAP_H265S.get(videoSize.toString());
        Integer bitRateInH264 = BIT_RATE_MAP_H264S.get(videoSize.toString());
        if (CameraUtil.isSupportDynamicVideoBitRate()) {
            int quality = getQualityBySize(videoSize);
            CamcorderProfile camcorderProfile = CameraUtil.getCamcorderProfile(CameraUtil.getCameraId(CameraUtil.getBackCameraCharacteristics()), quality);
            if (camcorderProfile != null) {
                Log.debug(TAG, "Update bitrate by camcorder profile.");
                // The profile rate is doubled when the frame rate feature reads "60": a 20,000,000
                // profile gives 40,000,000 for H.264 and, after the 0.8 ratio, 32,000,000 for
                // H.265.
                bitRateInH264 = Integer.valueOf(camcorderProfile.videoBitRate * ("60".equals(environment.getUiService().getFeatureValue(FeatureId.VIDEO_FPS, null)) ? 2 : 1));
                bitRateInH265 = Integer.valueOf((int) (((float) bitRateInH264.intValue()) * BITRATE_H264_TO_H265_RATIO));
            }
        }
        int widthTimesHeight = videoSize.getWidth() * videoSize.getHeight();
        // Fallback example for an unmapped 1600x1200 (1,920,000 pixels): H.265 gives 11,136,000,
        // rounded up to 12,000,000; H.264 gives 15,744,000, rounded up to 16,000,000.
        captureFlow.updateVideoParameters(videoSize, 0, bitRateInH265 != null ? bitRateInH265.intValue() : (int) (Math.ceil((((double) widthTimesHeight) * BITRATE_H265) / 1000000.0d) * 1000000.0d), bitRateInH264 != null ? bitRateInH264.intValue() : (int) (Math.ceil((((double) widthTimesHeight) * BITRATE_H264) / 1000000.0d) * 1000000.0d), needRestart);
        Log.debug(TAG, "Update video bitrate, video size: " + videoSize + " bitRateInH264: " + bitRateInH264 + " bitRateInH265: " + bitRateInH265);
    }
}
