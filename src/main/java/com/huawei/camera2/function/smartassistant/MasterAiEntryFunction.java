/*
 * Manages an on/off MASTER_AI toggle button shown only in the main entry. get reports the saved
 * value or a configured default, and live photo mode always reads "off". set saves the value; when
 * isTakePicture is true it also grabs the current preview frame, shows an enable or disable toast
 * through TipsPlatformService, may switch between photo and live photo modes, and may reload photo
 * mode. While the value is "on", getConflictParams limits the best-moment entry button to "off".
 * Strings are chosen by product flag, with isDmSupported checked before isNova.
 */
package com.huawei.camera2.function.smartassistant;

import android.content.Context;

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
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import common.shared.util.helper.LogHelper;

public class MasterAiEntryFunction extends FunctionBase {
    private static final String TAG = MasterAiEntryFunction.class.getSimpleName();

    /**
     * Accessibility text uses the same order as the toasts: DM first, then Nova, then the generic
     * smart-capture string.
     */
    private int getDescStringId(boolean open) {
        if (open) {
            if (CustomConfigurationUtil.isDmSupported()) {
                return R.string.accessibility_masterAI_open;
            }
            if (CustomConfigurationUtil.isNova()) {
                return R.string.accessibility_open_smart_capture_ai_nova;
            }
            return R.string.toast_smart_capture_enabled_ai;
        } else if (CustomConfigurationUtil.isDmSupported()) {
            return R.string.accessibility_masterAI_close;
        } else {
            if (CustomConfigurationUtil.isNova()) {
                return R.string.accessibility_close_smart_capture_ai_nova;
            }
            return R.string.toast_smart_capture_disabled_ai;
        }
    }

    /**
     * When turning on, a supported device in live photo mode is moved to photo mode and the group
     * state is saved before the toast. When turning off, a saved best-moment setting of "on" moves
     * the device back to live photo mode.
     */
    private void handleMessage(String key, boolean enabled, boolean isLivePhotoMode) {
        String toastStatus;
        if (enabled) {
            if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && isLivePhotoMode) {
                PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.photo.PhotoMode", this.env.getContext(), true);
                this.env.setCurrentMode("com.huawei.camera2.mode.photo.PhotoMode");
            }
            if (CustomConfigurationUtil.isDmSupported()) {
                toastStatus = this.env.getContext().getString(R.string.masterAI_open);
            } else if (CustomConfigurationUtil.isNova()) {
                toastStatus = this.env.getContext().getString(R.string.toast_smart_capture_enabled_ai_nova);
            } else {
                toastStatus = this.env.getContext().getString(R.string.toast_smart_capture_enabled_ai);
            }
            this.env.getPlatformService().getService(TipsPlatformService.class).showToast(toastStatus, "front_hdr_toast", 3000);
            return;
        }
        // The read defaults to "off", so a missing best-moment value never triggers the switch
        // back to live photo.
        String garbeRixOnOff = read("persist_on_awhile", "best_moment_extension_name", true, true, "off");
        if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && "on".equals(garbeRixOnOff)) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.livephoto.LivePhotoMode", this.env.getContext(), true);
            this.env.setCurrentMode("com.huawei.camera2.mode.livephoto.LivePhotoMode");
        }
        if (CustomConfigurationUtil.isDmSupported()) {
            toastStatus = this.env.getContext().getString(R.string.masterAI_close);
        } else if (CustomConfigurationUtil.isNova()) {
            toastStatus = this.env.getContext().getString(R.string.toast_smart_capture_disable_ai_nova);
        } else {
            toastStatus = this.env.getContext().getString(R.string.toast_smart_capture_disabled_ai);
        }
        // The smart-suggest dismiss reset runs only on the disable path, just before the toast.
        setDismissWhenCloseMasterAi();
        this.env.getPlatformService().getService(TipsPlatformService.class).showToast(toastStatus, "front_hdr_toast", 3000);
    }

    private boolean needRefreshMode(String modeName) {
        // True only when full resolution for photo AI is unsupported, the product is a Miami
        // product and the current mode is photo mode.
        return !SizeUtil.isFullResolutionSupported(this.env.getCharacteristics(), SizeUtil.FullResolutionMode.MODE_PHOTO_AI) && CustomConfigurationUtil.isMiamiProduct() && "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName);
    }

    private void setDismissWhenCloseMasterAi() {
        // Only Arch2 devices send the dismiss parameter; on other devices this does nothing.
        if (Util.isAlgoArch2()) {
            Log.debug(TAG, "set: smartSuggestDismiss to 0 when close master ai");
            this.env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HAUWEI_SMART_SUGGEST_DISMISS, Integer.valueOf(0));
            LogHelper.applyParameters(this.env, null);
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
    }

    @Override
    public void detach(boolean isRemoved) {
        super.detach(isRemoved);
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Live photo mode always reports "off", whatever was saved, in line with enabling the
        // feature moving the device out of live photo mode.
        if ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(this.env.getModeName())) {
            return "off";
        }
        String smartAssistantValue = read("persist_forever", "smart_assistant_extension", true, true, null);
        // With no saved value, the configured default is normalized: anything except "off",
        // including null or an unexpected string, becomes "on".
        if (smartAssistantValue == null) {
            smartAssistantValue = CustomConfigurationUtil.getMasterAiDefaultValue(this.env.getContext());
            if (!"off".equals(smartAssistantValue)) {
                smartAssistantValue = "on";
            }
        }
        return smartAssistantValue;
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String newValue) {
        // Only "on" adds a conflict, limiting BUTTON_BEST_MOMENT_ENTRY to "off"; any other value
        // returns an empty map, not null.
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>(30);
        if ("on".equals(newValue)) {
            conflictParams.put(FeatureId.BUTTON_BEST_MOMENT_ENTRY, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off")), true));
        }
        return conflictParams;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.MASTER_AI;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Two elements, one for off and one for on, each with its own icon, enter or exit
        // animation and accessibility text.
        return new FixedUiElements().add(new UiElement().setValue("off").setIconId(R.drawable.ic_btn_master_ai_off).setAnimationPath("master_ai_out.json").setDescId(getDescStringId(false))).add(new UiElement().setValue("on").setIconId(R.drawable.ic_btn_master_ai_on).setAnimationPath("master_ai_in.json").setDescId(getDescStringId(true))).setViewId(R.id.feature_master_ai_entry);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Requires camera master AI support and that the camera was entered from the main entry.
        if (!CameraUtil.isMasterAiSupported(environment.getCharacteristics())) {
            return false;
        }
        return environment.isEntryMain();
    }

    @Override
    public boolean set(@NonNull String smartAssistantValue, boolean isSave, boolean isTakePicture, boolean doHandler) {
        boolean isMasterAiOn = true;
        // Saving happens first and does not depend on isTakePicture.
        if (isSave) {
            persist("persist_forever", "smart_assistant_extension", true, true, smartAssistantValue);
        }
        // isTakePicture gates all user-visible effects; when false, set only saves. The frame is
        // grabbed before handleMessage may change the mode.
        if (isTakePicture) {
            CapturePreviewUtil.obtainCurrentFrameForBlur(this.env.getContext());
            // Any value other than "on" is treated as turning the feature off.
            if (!"on".equals(smartAssistantValue)) {
                isMasterAiOn = false;
            }
            handleMessage(null, isMasterAiOn, "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(this.env.getModeName()));
        }
        // The mode name is read again here, after handleMessage, and the same mode is set again to
        // reload it when needRefreshMode allows.
        if (isTakePicture && needRefreshMode(this.env.getModeName())) {
            this.env.setCurrentMode(this.env.getModeName());
        }
        // Always reports success, whether or not any of the steps above ran.
        return true;
    }
}
