/*
 * Offers a front-camera soft flash level as a stepped range setting. isAvailable gates it on the
 * mode type, a custom soft-flash-and-LCD switch, a front camera with flash, and platform support
 * for the mode's host class. getSupportedValueSet then derives the range from a vendor
 * characteristic. set rounds the chosen level and writes it into both the capture and preview
 * flows. When asked to take effect immediately, it also stores the raw string under a key that
 * depends on whether the mode is single capture, and get reads the same key back.
 */
package com.huawei.camera2.function.flash;

import shared.support.util.common.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Map;

public class FlashFunctionFrontSoftLevel extends FunctionBase {
    /**
     * Level returned by get when nothing has been stored yet for the current key.
     */
    private static final String FLASH_LEVEL_DEFAULT_VALUE = "1";
    /**
     * Suffix of the preference key. In single-capture mode the key is built from
     * "single_capture_flash_extension", "_" and this value; in other modes it starts with
     * "video_flash_extension".
     */
    private static final String SOFT_FLASH_LEVEL = "Level";
    /**
     * A usable range needs both a first and a last entry, so a shorter level array yields no value
     * set.
     */
    private static final int RANGE_LOWEST_LENGTH = 2;

    public FlashFunctionFrontSoftLevel() {

    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FLASH_FRONT_SOFT_LEVEL;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        // Outside video capture, a device with the custom soft-flash-and-LCD option on never
        // offers this level. In video capture only the check below decides.
        if ((functionEnvironment.getModeConfiguration().getModeType() != ModeType.VIDEO_CAPTURE)
            && CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {
            return false;
        }
        boolean isFlashLevelSupported = false;
        SilentCameraCharacteristics silentCameraCharacteristics = functionEnvironment.getCharacteristics();
        // All three conditions must hold: a front camera, flash hardware reported as available,
        // and algorithm-platform support for the host mode of the current mode type.
        if (functionEnvironment.isFrontCamera()
            && silentCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
            && isServiceHostSoftFlash(functionEnvironment.getModeConfiguration())) {
            isFlashLevelSupported = true;
        }
        return isFlashLevelSupported;
    }

    @Override
    public boolean set(@NonNull String value, boolean effectImmediately, boolean storeNow, boolean uiRefresh) {
        // If MathUtil.toFloat cannot turn the value into a number, set returns false without
        // touching the camera.
        Float levelFloat = MathUtil.toFloat(value);
        if (levelFloat == null) {
            return false;
        }
        // Levels are sent as integers, so "2.4" becomes 2 and "2.5" becomes 3. The unrounded
        // string is what gets stored below.
        int level = Math.round(levelFloat);
        // The same level goes into both capture and preview requests before
        // LogHelper.capturePreview is called with env.
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_FLASH_LEVEL, level);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_FLASH_LEVEL, level);
        LogHelper.capturePreview(env, null);
        // The level is persisted only when effectImmediately is true. Otherwise it reaches the
        // flows, but get keeps returning the previously stored value.
        if (effectImmediately) {
            persist("persist_forever", LogHelper.concat(env.getModeConfiguration().getModeType()
                == ModeType.SINGLE_CAPTURE ? "single_capture_flash_extension"
                : "video_flash_extension", "_", SOFT_FLASH_LEVEL), value);
        }
        return true;
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // conflictParam does not affect the result. The key is rebuilt from the current mode type
        // exactly as in set, so single-capture and other modes keep separate levels.
        return read("persist_forever", LogHelper.concat(env.getModeConfiguration().getModeType()
            == ModeType.SINGLE_CAPTURE ? "single_capture_flash_extension"
            : "video_flash_extension", "_", SOFT_FLASH_LEVEL), FLASH_LEVEL_DEFAULT_VALUE);
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return super.getConflictParams(value);
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // A step of 1.0 matches the integer levels that set produces by rounding.
        return new RangeUiElement().setStep(1.0F).setTitleId(R.string.soft_flash_on_title)
            .setDescId(R.string.accessibility_soft_flash_on_level).setIconId(R.drawable.ic_camera_soft_light_on)
            .setViewId(R.id.feature_soft_flash_level);
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Only the first and last entries are read. For {1, 2, 3, 4, 5} the range is 1 to 5, while
        // null or a single-entry array returns null.
        int[] frontFlashLevels = env.getCharacteristics()
            .get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_FRONT_FLASH_LEVEL);
        if (frontFlashLevels == null || frontFlashLevels.length < RANGE_LOWEST_LENGTH) {
            return null;
        }
        return new ValueSet().setMinValue(frontFlashLevels[0])
            .setMaxValue(frontFlashLevels[frontFlashLevels.length - 1]);
    }

    /**
     * Video capture checks support for the NortaRelMode class name, and every other mode type
     * checks PhotoMode. Both go through the camera ability with the flag set to true.
     */
    private static boolean isServiceHostSoftFlash(ModeConfiguration modeConfiguration) {
        String hostCallerName;
        if (modeConfiguration.getModeType() == ModeType.VIDEO_CAPTURE) {
            hostCallerName = "com.huawei.camera2.mode.nortarel.NortaRelMode";
        } else {
            hostCallerName = "com.huawei.camera2.mode.photo.PhotoMode";
        }
        return HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(hostCallerName, true);
    }
}
