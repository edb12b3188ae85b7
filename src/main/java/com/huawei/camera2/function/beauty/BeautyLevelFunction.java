/*
 * Controls the camera's face beauty level: it picks the level to apply, writes it into the capture
 * and preview requests, saves user changes, and reports which other features must be limited while
 * beauty is on. get picks the value from the conflict state, then from a saved value, then from a
 * per-mode default. set turns the text value into a rounded request level plus an on/off mode
 * flag, and saves it when it changed. Saved values are keyed by photo or video mode type, with
 * separate per-camera slots for the vlog-related modes. getConflictParams reacts only to levels
 * that round above zero, and adds extra limits in video capture.
 */
package com.huawei.camera2.function.beauty;

import common.shared.util.helper.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.VideoResolutionConflict;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.util.BalProductUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyLevelFunction extends FunctionBase {
    /**
     * When ArUtil reports cosplay enabled, the feature is available in these modes regardless of
     * the capability check, and the default applies only to the front camera. In these modes set
     * sends the mode flag but not the level.
     */
    private static final List<String> COSPLAY_MODES = Arrays.asList(
            "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
            "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode",
            "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode",
            "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
            "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
    private static final String TAG = "BeautyLevelFunction";
    private static final String ZERO_STRING = "0";

    @NonNull
    private String getPersistKey(ModeType modeType) {
        // Every mode type other than VIDEO_CAPTURE, including null, shares the photo key.
        return modeType == ModeType.VIDEO_CAPTURE ? "beauty_extension_video" : "beauty_extension_photo";
    }

    /**
     * Disables video stabilization when the characteristics do not support stable beauty. The
     * resolution limit from VideoResolutionConflict is added in every case.
     */
    private void processResolutionAndStabilizerConflict(Map<FeatureId, ConflictParamInterface> conflictParamMap) {
        if (!BeautyCapabilityManager.isBeautyStableSupported(env.getCharacteristics())) {
            conflictParamMap.put(FeatureId.VIDEO_STABILIZER, new ConflictParam().disable());
        }
        conflictParamMap.put(FeatureId.VIDEO_RESOLUTION, VideoResolutionConflict.getWeltaNixConflict(env));
    }

    /**
     * Picks the slot in three ways. Modes where ModeUtil.isIxdeZoModeWithFrontBackCamera is true
     * read vlog slot 1 when vlog is supported, else the shared video key. Single-camera vlog reads
     * slot 1 on the front camera and slot 2 on the rear. All other modes read the mode-type key. A
     * null result lets get fall back to defaults.
     */
    private String readFromPersist() {
        Log.info(TAG, "apply camera beauty level in " + env.getModeName());
        if (ModeUtil.isIxdeZoModeWithFrontBackCamera(env.getModeName())) {
            if (CustUtil.isVlogModeSupported()) {
                return readVlogBeautyLevel(1);
            }
            return readTwinsBeautyLevel();
        } else if (ModeUtil.isVlogSingleCameraMode(env.getModeName())) {
            return readVlogBeautyLevel(env.isFrontCamera() ? 1 : 2);
        } else {
            return read("persist_forever", getPersistKey(env.getModeConfiguration().getModeType()), true, true, null);
        }
    }

    /**
     * Reads the video key with the same extra arguments that the vlog slot uses for camera id 1.
     */
    private String readTwinsBeautyLevel() {
        return PreferencesUtil.readString("persist_forever", "beauty_extension_video", 1, 48,
                null);
    }
    private String readVlogBeautyLevel(int cameraId) {
        return PreferencesUtil.readString("persist_forever", "beauty_extension_twins_or_vlog_video",
                cameraId, 48, null);
    }
    /**
     * Counterpart of readVlogBeautyLevel, with the same key and camera ids, so set writes to the
     * slot that readFromPersist reads back.
     */
    private void writeVlogBeautyLevel(int cameraId, String value) {
        PreferencesUtil.writeString("persist_forever", "beauty_extension_twins_or_vlog_video",
                cameraId, 48, value);
    }
    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        super.attach(functionEnvironmentInterface);
    }

    /**
     * Checks run in this order. A disabled conflict returns "0". Restore-default in VelsaLiaMode
     * or VlogSingleVideoMode returns "0". Otherwise a saved value wins unless defaults are being
     * restored, and after that come the per-mode defaults. Example: restore-default in VideoMode
     * skips the saved value and reaches the VideoMode check, which returns "0". In a plain photo
     * mode the same case returns the configured default level.
     */
    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        if (conflictParamInterface.isDisabled()) {
            return ZERO_STRING;
        }

        if (conflictParamInterface.isRestoreDefault()
                && ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.vlog.VlogSingleVideoMode".equals(env.getModeName()))) {
            Log.debug(TAG, "get: conflict to restore 0 in freedom creation mode.");
            return ZERO_STRING;
        }

        String persistValue = null;
        if (!conflictParamInterface.isRestoreDefault()) {
            persistValue = readFromPersist();
        }
        LogHelper.logWithValue("persistValue = ", persistValue, TAG);
        if (persistValue != null) {
            return persistValue;
        }

        String defaultBeautyLevel = String.valueOf(CustomConfigurationUtil.getDefaultBeautyLevel());
        LogHelper.logWithValue("defaultBeautyValue = ", defaultBeautyLevel, TAG);
        String modeName = env.getModeName();
        // With no saved value, the 3D panorama mode uses the default only on the front camera and
        // 0 on the rear.
        if ("com.huawei.camera2.mode.panorama3d.Panorama3DMode".equals(modeName)) {
            return env.isFrontCamera() ? defaultBeautyLevel : ZERO_STRING;
        }
        if ("com.huawei.camera2.mode.video.VideoMode".equals(modeName)
                || "com.huawei.camera2.mode.round.RoundVideoMode".equals(modeName)) {
            LogHelper.logWithValue("return zero ", modeName, TAG);
            return ZERO_STRING;
        }
        // These modes start at zero beauty when nothing is saved.
        if (ModeUtil.isIxdeZoModeWithFrontBackCamera(modeName)) {
            LogHelper.logWithValue("return zero ", modeName, TAG);
            return ZERO_STRING;
        }
        if (COSPLAY_MODES.contains(env.getModeName()) && ArUtil.isCosplayModeEnabled()) {
            return env.isFrontCamera() ? defaultBeautyLevel : ZERO_STRING;
        }
        return defaultBeautyLevel;
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String currentValue) {
        // A value that is not a number yields null, meaning no conflicts.
        Float beautyLevel = MathUtil.toFloat(currentValue);
        if (beautyLevel == null) {
            return null;
        }
        Map<FeatureId, ConflictParamInterface> conflictParamMap = null;
        // Rounding decides whether beauty is on. A level of 0.4 rounds to 0, so the map stays null
        // and null is returned; 0.5 rounds to 1, so conflicts are added.
        if (Math.round(beautyLevel) > 0) {
            conflictParamMap = new HashMap<>(30);
            // The AI color filter is disabled with a persisted param in every non-video mode type,
            // but in video capture only on a rear camera.
            if (env.getModeConfiguration().getModeType() != ModeType.VIDEO_CAPTURE) {
                conflictParamMap.put(FeatureId.FILTER_EFFECT_TOGGLE,
                        new ConflictParam().specialInfo("SpecialInfoDisableAiColor").persist());
            } else {
                if (!CameraUtil.isFrontCamera(env.getCharacteristics())) {
                    conflictParamMap.put(FeatureId.FILTER_EFFECT_TOGGLE,
                            new ConflictParam().specialInfo("SpecialInfoDisableAiColor").persist());
                }
            }
            if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
                processResolutionAndStabilizerConflict(conflictParamMap);
                LogHelper.putConflict(conflictParamMap, FeatureId.AUTO_WATERMARK);

                // Video FPS is restored to its default and limited to "auto" and "30", or to "30"
                // alone when auto FPS is not supported.
                ConflictParam conflictParam = new ConflictParam().restoreDefault();
                List<String> everyValue = CameraUtilHelper.isAutoFpsNotSupport()
                        ? Arrays.asList("30")
                        : Arrays.asList(
                        "auto",
                        "30");
                conflictParam.setLimitedValueSet(new ValueSet().setValues(everyValue));
                conflictParamMap.put(FeatureId.VIDEO_FPS, conflictParam);
                LogHelper.putConflict(conflictParamMap, FeatureId.SMART_ZOOM);
            }
        }
        return conflictParamMap;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.BEAUTY_LEVEL;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // The range is read as [min, max]. A missing array, or one shorter than two, means no
        // supported set, so null is returned.
        int[] range = this.env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_RANGE);
        if (range == null) {
            return null;
        }
        if (range.length < 2) {
            return null;
        }
        return new ValueSet().setMinValue(range[0]).setMaxValue(range[1]);
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Without vlog support, the IxdeZo modes get no slider.
        if (!CustUtil.isVlogModeSupported() && ModeUtil.isIxdeZoMode(env.getModeName())) {
            return null;
        }
        return new RangeUiElement().setStep(1.0F).setTitleId(R.string.beauty_level_title)
                .setIconId(R.drawable.btn_camera_beauty).setViewId(R.id.feature_beauty_level);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Front super slow support or an enabled cosplay mode makes the feature available even
        // when BeautyCapabilityManager says no or the environment is not the main entry.
        if (CameraUtil.isFrontSuperSlowSupported(functionEnvironmentInterface)) {
            return true;
        }
        if (COSPLAY_MODES.contains(functionEnvironmentInterface.getModeName())
                && ArUtil.isCosplayModeEnabled()) {
            return true;
        }
        return BeautyCapabilityManager.isAvailable(getFeatureId(), functionEnvironmentInterface)
                && functionEnvironmentInterface.isEntryMain();
    }

    @Override
    public boolean set(@NonNull String value, boolean changed, boolean needNotifyChanged, boolean callbackNow) {
        // On the second display, an external conflict param is set for this feature before the
        // value is applied.
        if (BalProductUtil.isBalSecondDisplay()) {
            env.getUiService().setConflictParam(getFeatureId(), LogHelper.newConflictParam(),
                    FeatureId.EXTERNAL_CONFLICT);
        }
        Float level = MathUtil.toFloat(value);
        if (level == null) {
            return false;
        }
        // Example: "3.6" rounds to 4, while a disabled conflict forces 0. The mode flag is 0 when
        // the feature is disabled, or when the level is 0 in video capture. In photo mode types a
        // level of 0 still sends mode 1 with level 0.
        int beautyLevel = Math.round(level);
        boolean disabled = env.getUiService().getConflictParams(getFeatureId(), null).isDisabled();
        if (disabled) {
            beautyLevel = 0;
        }
        if (disabled
                || (beautyLevel == 0 && env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE)) {
            env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 0);
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 0);
        } else {
            env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 1);
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 1);
        }

        // The level is sent, and the parameters are updated, everywhere except in cosplay modes
        // with cosplay enabled.
        if (!COSPLAY_MODES.contains(env.getModeName())
                || !ArUtil.isCosplayModeEnabled()) {
            env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL, beautyLevel);
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL, beautyLevel);
            LogHelper.updateParameters(env, null);
        }
        // A value is saved only when changed is true, to the same slot readFromPersist reads for
        // this mode and camera. The original string is stored, not the rounded level.
        if (changed) {
            if (CustUtil.isVlogModeSupported()
                    && ModeUtil.isIxdeZoModeWithFrontBackCamera(env.getModeName())) {
                writeVlogBeautyLevel(1, value);
            } else if (ModeUtil.isVlogSingleCameraMode(env.getModeName())) {
                writeVlogBeautyLevel(env.isFrontCamera() ? 1 : 2, value);
            } else {
                persist("persist_forever", getPersistKey(env.getModeConfiguration().getModeType()), true, true, value);
            }
        }
        // Returns false only when the value cannot be parsed as a number.
        return true;
    }
}
