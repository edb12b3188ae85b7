/*
 * Offers an on/off autofocus assist light toggle. It is available on cameras that report the
 * vendor assist-focus key and flash hardware, except raw ProPhotoMode on a camera other than the
 * back camera. set translates the UI string into a byte mode, writes it into both the capture and
 * preview flows, optionally persists the string and optionally shows a toast naming the new state.
 * get returns "off" whenever the conflict parameter disables or restores defaults; otherwise it
 * returns the stored value, which also defaults to "off".
 */
package com.huawei.camera2.function.flashassistfocus;

import shared.support.util.common.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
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
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;

public class SolbeVikFocusFunction extends FunctionBase {
    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FLASH_ASSIST_FOCUS;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        // In ProPhotoMode with raw opened, any camera whose id differs from the ability's back
        // camera name is excluded before characteristics are read.
        if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(functionEnvironment.getModeName())
            && ModeUtil.isRawOpened(functionEnvironment.getModeName())
            && !HwCameraAdapterWrap.getCameraAbility().getBackCameraName().equals(functionEnvironment.getCameraId())) {
            return false;
        }
        boolean solbeVikFocusSupported = false;
        boolean flashAvailable;
        SilentCameraCharacteristics characteristics = functionEnvironment.getCharacteristics();
        // Only the presence of the key matters; its value is never inspected.
        if (characteristics.get(CameraCharacteristicsEx.HUAWEI_FLASH_ASSIST_FOCUS_SUPPORTED) != null) {
            solbeVikFocusSupported = true;
        }
        flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return solbeVikFocusSupported && flashAvailable;
    }

    @Override
    public boolean set(@NonNull String value, boolean effectImmediately, boolean storeNow, boolean uiRefresh) {
        // Map the UI value to the assist flash mode expected by the camera
        int flashModeToCamera = 0;
        // "on" sends 1, "off" sends 3, and any other string falls through with 0.
        if ("on".equals(value)) {
            flashModeToCamera = 1;
        } else if ("off".equals(value)) {
            flashModeToCamera = 3;
        }
        // The mode is written as a byte into both the capture and preview requests, followed by a
        // LogHelper.capturePreview call.
        env.getMode().getCaptureFlow().setParameter(
            CaptureRequestEx.HUAWEI_PROFESSIONAL_ASSIST_FLASH_MODE, (byte) (flashModeToCamera));
        env.getMode().getPreviewFlow().setParameter(
            CaptureRequestEx.HUAWEI_PROFESSIONAL_ASSIST_FLASH_MODE, (byte) (flashModeToCamera));
        LogHelper.capturePreview(env, null);
        // Only effectImmediately writes the string to the "flashassistfocus_extension" preference
        // that get reads.
        if (effectImmediately) {
            PreferencesUtil.writeString("persist_forever", "flashassistfocus_extension", value);
        }
        if (storeNow) {
            // Any value other than "off", including unrecognised ones, shows the light-on text.
            String showToastText = "off".equals(value) ? env.getContext().getString(R.string.af_assist_light_off)
                : env.getContext().getString(R.string.af_assist_light_on);
            TipsPlatformService service = env.getPlatformService().getService(TipsPlatformService.class);
            service.showToast(showToastText, "front_hdr_toast", 3000);
        }
        return true;
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // A disabled or restore-default conflict forces "off" without reading the preference.
        if (conflictParam.isDisabled() || conflictParam.isRestoreDefault()) {
            return "off";
        }
        return PreferencesUtil.readString("persist_forever",
            "flashassistfocus_extension", "off");
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Elements are added off first, then on, and each value matches one entry of
        // getSupportedValueSet.
        return new FixedUiElements()
            .add(new UiElement().setValue("off").setIconId(R.drawable.ic_camera_modes_af_assist_light_off)
                .setAnimationPath("af_assist_light_out.json")
                .setDescId(R.string.accessibility_af_assist_light_off))
            .add(new UiElement().setValue("on").setIconId(R.drawable.ic_camera_modes_af_assist_light_on)
                .setAnimationPath("af_assist_light_in.json")
                .setDescId(R.string.accessibility_af_assist_light_on)).setViewId(R.id.feature_solbevik);
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }
}
