/*
 * Offers slow-motion speed multipliers such as "4" or "8" as a camera setting.
 * getSupportedValueSet picks the multiplier list from the platform, the camera facing and the
 * highest frame rate. get returns a value supplied by the conflict or else the stored one. On a
 * capture, set rejects speeds the app disables, then passes the multiplier and its frame rate
 * (multiplier times 30) to the slow-motion resolution and setting-fps features as one-time
 * conflicts before storing the multiplier.
 */
package com.huawei.camera2.function.resolution.uiservice;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Set functionvalue. Supported fps.
 */
public class SlowMotionFpsFunction extends FunctionBase {
    private static final String TAG = "SlowMotionFpsFunction";
    private static final int SIZE_1080P_WIDTH = 1920;
    private static final int SIZE_1080P_HEIGHT = 1080;
    private static final int SIZE_720P_WIDTH = 1280;
    private static final int SIZE_720P_HEIGHT = 720;
    /**
     * Frame rate per multiplier step, so "8" becomes 240 fps.
     */
    private static final int FPS_BASE = 30;
    private static final int ONLY_SUPPORT_4X_VALUE = 4;
    /**
     * Feeds the menu remark; it starts at 4 and every assignment below also sets 4.
     */
    private int only_support_value = ONLY_SUPPORT_4X_VALUE;

    /**
     * Builds the list in ascending order: 4, 8 and 32 always, and 16, 64, 128 or 256 only when the
     * back camera reports slow motion at the matching rate, which is the multiplier times 30. For
     * example, 16 needs 1080p at 480 and 256 needs 720p at 7680.
     */
    private List<String> addSlowMotionToValues() {
        List<String> list = new ArrayList<>(10);
        list.add("4");
        list.add("8");
        if (CameraUtil.isSlowMotionSupportResolution(CameraUtil.getBackCameraCharacteristics(), SIZE_1080P_WIDTH,
                SIZE_1080P_HEIGHT, 480)) {
            list.add("16");
        }
        list.add("32");
        if (CameraUtil.isSlowMotionSupportResolution(CameraUtil.getBackCameraCharacteristics(), SIZE_720P_WIDTH,
                SIZE_720P_HEIGHT, 1920)) {
            list.add("64");
        }
        if (CameraUtil.isSlowMotionSupportResolution(CameraUtil.getBackCameraCharacteristics(), SIZE_720P_WIDTH,
                SIZE_720P_HEIGHT, 3840)) {
            list.add("128");
        }
        if (CameraUtil.isSlowMotionSupportResolution(CameraUtil.getBackCameraCharacteristics(), SIZE_720P_WIDTH,
                SIZE_720P_HEIGHT, 7680)) {
            list.add("256");
        }
        return list;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SLOW_MOTION_FPS;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        String remarkString = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                context.getString(R.string.recorder_fps_only_4x), only_support_value);
        return new UnfixedUiElements()
                .setIconId(R.drawable.ic_recorder_mode_slow_motion)
                .setTitleId(R.string.item_title_slowmotion_setting_fps)
                .setRemarkString(remarkString)
                .setViewId(R.id.menu_item_video_frame_rate);
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Branches are tried in order and the first match decides, so the platform check outranks
        // the front-camera and super-slow checks.
        if (Util.isMtkSlowMotionAlgoArch2()) {
            return new ValueSet().setValues(CameraMtkUtil.getMtkSlowMotionSupportSpeeds(env.getCharacteristics()));
        } else if (CameraUtil.isFrontSuperSlowSupported(env)) {
            return new ValueSet().setValues(Arrays.asList("4", "8"));
        } else if (CameraUtil.isFrontSlowMotionSupport() && CameraUtil.isFrontCamera(env.getCharacteristics())) {
            Log.d(TAG, "getSupportedValueSet: front camera");
            // A front camera topping out at 120 fps gets only "4", since 4 × 30 = 120.
            if (CameraUtil.getPlatformHighestFps(CameraUtil.getFrontCameraCharacteristics()) == 120) {
                only_support_value = ONLY_SUPPORT_4X_VALUE;
                return new ValueSet().setValues(Arrays.asList("4"));
            } else {
                return new ValueSet().setValues(Arrays.asList("4", "8"));
            }
        } else if (!CameraUtil.isSuperSlowMotionSupported(env.getCharacteristics())) {
            int highestSupportedVideoFps = CameraUtil.getPlatformHighestFps(CameraUtil.getBackCameraCharacteristics());
            Log.i(TAG, "super slow motion is not supported,supportedHighestVideoFps = " + highestSupportedVideoFps);
            if (highestSupportedVideoFps == 240) {
                return new ValueSet().setValues(Arrays.asList("4", "8"));
            } else {
                only_support_value = ONLY_SUPPORT_4X_VALUE;
                return new ValueSet().setValues(Arrays.asList("4"));
            }
        } else if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
            Log.d(TAG, "getSupportedValueSet: isSlowMotion2Support");
            return new ValueSet().setValues(addSlowMotionToValues());
        } else {
            // Fallback for super slow motion without the newer path: 120 fps gives 4 and 16, 240
            // gives 4, 8 and 32, and any other rate yields null, meaning no value set.
            int platformHighestFps = CameraUtil.getPlatformHighestFps(CameraUtil.getBackCameraCharacteristics());
            if (platformHighestFps == 120) {
                return new ValueSet().setValues(Arrays.asList("4", "16"));
            } else if (platformHighestFps == 240) {
                return new ValueSet().setValues(Arrays.asList("4", "8", "32"));
            } else {
                Log.d(TAG, "Platform highest supported video fps is not 120 nor 240.");
                return null;
            }
        }
    }

    /**
     * Turns a multiplier string into a frame-rate string, for example "4" into "120".
     */
    private static String convertFpsTimesToFps(String fpsTimes) {
        return String.valueOf(SecurityUtil.parseInt(fpsTimes) * FPS_BASE);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // A special info value from the conflict wins over the stored setting, which defaults to
        // "4".
        String value = conflictParam.specialInfo();
        if (value != null) {
            return value;
        } else {
            return PreferencesUtil.readString("persist_on_awhile", "super_slow_motion_fps", "4");
        }
    }

    @Override
    public boolean set(@NonNull String value, boolean onlyChangeFunction, boolean isTakePicture, boolean needPersist) {
        // The checks and conflict updates run only for a capture; a plain change just stores the
        // value below.
        if (isTakePicture) {
            Log.d(TAG, "set: " + value);
            // A disabled speed shows a toast for 3000 ms and returns false before anything is
            // stored.
            if (AppUtil.isSuperSlowMotionDisable(SizeUtil.getFps(value))) {
                TipsPlatformService tipsService = env.getPlatformService().getService(TipsPlatformService.class);
                tipsService.showToast(env.getContext().getString(R.string.slow_motion_super_disable), "default", 3000);
                Log.d(TAG, "set: return!");
                return false;
            }
            // On products that pass this check, the frame rate rather than the multiplier is also
            // stored under a separate key.
            if (CustomConfigurationUtil.is990Product()) {
                persist("persist_on_awhile", "high_speed_slow_motion_fps", convertFpsTimesToFps(value));
            }
            // The resolution feature gets the multiplier and the setting-fps feature gets its
            // frame rate, both as one-time conflicts from the external-conflict source.
            env.getUiService().setConflictParam(FeatureId.SLOW_MOTION_RESOLUTION,
                    new ConflictParam().specialInfo(value).setOneTime(),
                    FeatureId.EXTERNAL_CONFLICT);
            env.getUiService().setConflictParam(FeatureId.SLOW_MOTION_SETTING_FPS,
                    new ConflictParam().specialInfo(convertFpsTimesToFps(value)).setOneTime(),
                    FeatureId.EXTERNAL_CONFLICT);
        }
        // Stored on every successful call under the same key that get reads.
        persist("persist_on_awhile", "super_slow_motion_fps", value);
        Log.d(TAG, "save fps: " + value);
        return true;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Available when super slow motion is supported, when the front camera supports slow
        // motion, or when the build enables slow motion and the camera supports high-speed video.
        boolean isSupportHighVideo = CustomConfigurationUtil.isSlowMotionSupported()
                && CameraUtil.isHighSpeedVideoSupported(env.getCharacteristics());
        Log.d(TAG, "isAvailable: " + CameraUtil.isSuperSlowMotionSupported(env.getCharacteristics()));
        return CameraUtil.isSuperSlowMotionSupported(env.getCharacteristics())
                || (CameraUtil.isFrontSlowMotionSupport() && CameraUtil.isFrontCamera(env.getCharacteristics()))
                || isSupportHighVideo;
    }
}
