/*
 * Exposes the smart capture AI entry as an on/off feature. isAvailable decides from camera
 * characteristics and custom configuration whether the switch exists, and get reads the stored AI
 * switch for the current camera id. set, only when saving to settings, stores the value, persists
 * a mode group, forces a new camera session, changes the mode and shows a toast. getUiElements
 * pairs each value with an icon, an animation file and an accessibility description chosen by
 * getDescStringId.
 */
package com.huawei.camera2.function.smartcapturescene;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;

/**
 * Smart Capture scene feature.
 *
 */
public class NorraToSceneEntryFunction extends FunctionBase {
    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.SMART_CAPTURE_ENTRY;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // NorraTo support in the characteristics and a main entry are both required before any
        // other check.
        if (!CameraUtil.isNorraToSupported(env.getCharacteristics()) || !env.isEntryMain()) {
            return false;
        }
        // The front camera depends only on the front configuration flag, not on the HAL checks
        // below.
        if (env.isFrontCamera()) {
            return CustomConfigurationUtil.isFrontNorraToEnabled();
        }
        boolean isHalMasterAiSupported = CameraUtil.isHalMasterAiSupported(env.getCharacteristics());
        boolean isHalNorraToSupported = CameraUtil.isHalNorraToSupported(env.getCharacteristics());
        // When HAL MasterAI and HAL NorraTo are both supported, the configuration flag decides;
        // with HAL NorraTo alone the feature is always available; without HAL NorraTo it is
        // unavailable.
        if (isHalMasterAiSupported && isHalNorraToSupported) {
            return CustomConfigurationUtil.isNorraToEnabled();
        } else if (!isHalMasterAiSupported && isHalNorraToSupported) {
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // These values must match the on and off strings used by get, set and
        // getSupportedValueSet.
        return new FixedUiElements()
                .add(new UiElement().setValue("on").setIconId(R.drawable.ic_btn_master_ai_on)
                        .setAnimationPath("master_ai_in.json").setDescId(getDescStringId(true)))
                .add(new UiElement().setValue("off").setIconId(R.drawable.ic_btn_master_ai_off)
                        .setAnimationPath("master_ai_out.json").setDescId(getDescStringId(false)))
                .setViewId(R.id.feature_smart_capture_entry);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface param) {
        // A disabled conflict parameter forces off before any stored value is read.
        if (param.isDisabled()) {
            return "off";
        }
        boolean isOpened;
        // Live photo and portrait movie modes always report off, whatever is stored for the
        // camera.
        if ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName()) ||
                "com.huawei.camera2.mode.beauty.PortraitMovieMode".equals(env.getModeName())) {
            isOpened = false;
        } else {
            isOpened = CustomConfigurationUtil.isAiSwitchOn(CameraUtil.getCameraId(env.getCharacteristics()));
        }
        return isOpened ? "on" : "off";
    }

    @Override
    public boolean set(@NonNull String value, boolean triggeredByUser, boolean saveToSettings, boolean temporary) {
        // Without saveToSettings nothing is stored or changed, yet true is still returned.
        if (saveToSettings) {
            CapturePreviewUtil.obtainCurrentFrameForBlur(env.getContext());
            PreferencesUtil.setAiSwitchOn(CameraUtil.getCameraId(env.getCharacteristics()), value);
            //Lock Mode
            String mode = "com.huawei.camera2.mode.beauty.PortraitMovieMode".equals(env.getModeName()) ||
                    "com.huawei.camera2.mode.beauty.BeautyMode".equals(env.getModeName()) ?
                    "com.huawei.camera2.mode.beauty.BeautyMode" : "com.huawei.camera2.mode.photo.PhotoMode";
            // The mode that is persisted and then switched to is BeautyMode when the current mode
            // is PortraitMovieMode or BeautyMode, else PhotoMode; for example, LivePhotoMode leads
            // to PhotoMode.
            PreferencesUtil.persistModeGroupState(mode, env.getContext(), false);
            //Session Will change
            CameraService cameraService = env.getPlatformService().getService(CameraService.class);
            // The order is: persist the switch and the mode group, force a new session, then set
            // the mode.
            cameraService.forceCreateSession();
            //Mode Will change
            env.setCurrentMode(mode);

            //Show Toast Message
            String toastMsg;
            // Any value other than off gets the enabled text; the nova flag picks the alternate
            // strings.
            if (CustomConfigurationUtil.isNova()) {
                toastMsg = "off".equals(value) ? env.getContext().getString(R.string.toast_smart_capture_disable_ai_nova)
                                : env.getContext().getString(R.string.toast_smart_capture_enabled_ai_nova);
            } else {
                toastMsg = "off".equals(value) ? env.getContext().getString(R.string.toast_smart_capture_disabled_ai)
                        : env.getContext().getString(R.string.toast_smart_capture_enabled_ai);
            }
            // Shown with the tag smart_capture_toast and a duration argument of 3000.
            env.getPlatformService().getService(TipsPlatformService.class).showToast(toastMsg,
                    "smart_capture_toast",3000);
        }
        return true;
    }

    /**
     * The nova flag takes precedence over DM support; without either, the toast strings double as
     * descriptions.
     */
    private int getDescStringId(boolean isOpened) {
        if (isOpened) {
            if (CustomConfigurationUtil.isNova()) {
                return R.string.accessibility_open_smart_capture_ai_nova;
            } else if (CustomConfigurationUtil.isDmSupported()) {
                return R.string.masterAI_open;
            } else {
                return R.string.toast_smart_capture_enabled_ai;
            }
        } else {
            if (CustomConfigurationUtil.isNova()) {
                return R.string.accessibility_close_smart_capture_ai_nova;
            } else if (CustomConfigurationUtil.isDmSupported()) {
                return R.string.masterAI_close;
            } else {
                return R.string.toast_smart_capture_disabled_ai;
            }
        }
    }
}
