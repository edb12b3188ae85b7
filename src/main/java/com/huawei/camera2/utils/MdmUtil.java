package com.huawei.camera2.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device management policy on video: when it forbids recording, the video modes are disabled.
 */
public final class MdmUtil {
    private static final String TAG = "MdmUtil";

    private static final List<String> VIDEO_MODES = Arrays.asList(
            "com.huawei.camera2.mode.video.VideoMode",
            "com.huawei.camera2.mode.slowmotion.SlowMotionMode",
            "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
            "com.huawei.camera2.mode.timelapse.TimeLapseMode",
            "com.huawei.camera2.mode.timelapse.TimeLapseProMode",
            "com.huawei.camera2.mode.provideo.ProVideoMode",
            "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
            "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
            "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode",
            "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode",
            "com.huawei.camera2.mode.round.RoundVideoMode",
            "com.huawei.camera2.mode.story.StoryMode",
            "com.huawei.camera2.mode.vlog.VlogSingleVideoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode");

    private MdmUtil() {
    }

    /**
     * Returns the modes that record video, which the policy disables.
     *
     * @return the mode names
     */
    public static ArrayList<String> getVideoRecordingDisableModeList() {
        return new ArrayList<>(VIDEO_MODES);
    }

    /**
     * Whether the policy disables a mode: it forbids recording and the mode records video.
     *
     * @param modeName the mode
     * @return true for a video mode while recording is forbidden
     */
    public static boolean isModeDisabled(String modeName) {
        return VIDEO_MODES.contains(modeName) && isVideoRecordingDisabled();
    }

    /**
     * Whether the device's policy forbids recording: the device policy disables the camera.
     *
     * @return true when forbidden
     */
    public static boolean isVideoRecordingDisabled() {
        Context context = AppUtil.getApplicationContext();
        if (context == null) {
            return false;
        }
        DevicePolicyManager manager = context.getSystemService(DevicePolicyManager.class);
        try {
            return manager != null && manager.getCameraDisabled(null);
        } catch (SecurityException e) {
            Log.warn(TAG, "read camera policy failed: " + e.getMessage());
            return false;
        }
    }
}
