/*
 * Rear-camera flash feature: it decides when the flash option is offered, reports the stored mode,
 * and turns one of five mode strings into auto-exposure, flash and optional ultraviolet values
 * written to both the capture and preview flows. The storage key is chosen per mode type, so
 * single-capture modes and every other mode type each remember their own choice. set persists
 * first, maps the string to a command id and then to a FlashExposureParameter, may leave Live
 * Photo mode, tells the FlashService, and finally applies the request. attach must come before
 * detach so the PreFlashPrompt exists when it is released.
 */
package com.huawei.camera2.function.flash;

import app.camera.request.helper.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.FlashService;
import com.huawei.camera2.api.plugin.constant.ModeType;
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
import com.huawei.camera2.plugin.function.FlashExposureParameter;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.util.PreFlashPrompt;

import java.util.Arrays;

/**
 * Rear flash feature built on FunctionBase, whose env, read and persist members are used
 * throughout.
 */
public class FlashFunction extends FunctionBase {

    /**
     * Flash support function for PreFlashPrompt.
     */
    private PreFlashPrompt flashPrompt;

    /**
     * setParamter treats -1 from the exposure getters as "not set"; cmdId also starts at -1, so an
     * unknown mode string matches no case of the second switch and adds no AE or flash values.
     */
    private static final int INVALID = -1; // invalid value
    /**
     * Values written to the vendor UV flash request key when ultraviolet flash is supported.
     */
    private static final int FLASH_ULTRAVIOLET_ON = 1; // flash ultraviolet on
    private static final int FLASH_ULTRAVIOLET_OFF = 0; // flash ultraviolet off

    // flash supported values
    private static final String VALUE_AUTO = "auto";
    /**
     * These strings are the persisted values, the switch labels in set and the UiElement values,
     * so all three must stay in step.
     */
    private static final String VALUE_OFF = "off";
    private static final String VALUE_ON = "on";
    private static final String VALUE_TORCH = "torch";
    private static final String VALUE_ULTRAVIOLET = "ultraviolet";

    /**
     * The prompt is created only on the first attach and reused afterwards, but it is re-attached
     * on every call with the current environment and FLASH feature id.
     */
    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        if (flashPrompt == null) {
            flashPrompt = new PreFlashPrompt();
        }
        flashPrompt.attach(env, getFeatureId());
    }

    @Override
    public void detach(boolean modeChanged) {
        super.detach(modeChanged);
        if (flashPrompt != null) {
            flashPrompt.detach();
        }
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.FLASH;
    }

    /**
     * Returns false during back-for-front capture, then in ProPhoto mode with RAW open on any
     * camera other than the back camera, and otherwise requires a non-front camera whose
     * characteristics report a flash unit.
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        if (AppUtil.isBackForFrontCaptureState()) {
            return false;
        }
        if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(env.getModeName())) {
            if (ModeUtil.isRawOpened(env.getModeName()) && !HwCameraAdapterWrap.getCameraAbility().getBackCameraName().equals(env.getCameraId())) {
                return false;
            }
        }
        SilentCameraCharacteristics characteristics = env.getCharacteristics();
        // For example, a front camera returns false before FLASH_INFO_AVAILABLE is consulted.
        return !env.isFrontCamera() && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflictParams) {
        // The checks run in order: back-for-front capture and a disabled conflict both force
        // "off", and restore-default returns the configured default without reading storage.
        if (AppUtil.isBackForFrontCaptureState()) {
            return VALUE_OFF;
        }
        if (conflictParams.isDisabled()) {
            return VALUE_OFF;
        }
        if (conflictParams.isRestoreDefault()) {
            return (CustomConfigurationUtil.isDefaultFlashModeOff()) ? VALUE_OFF : VALUE_AUTO;
        }

        // SINGLE_CAPTURE uses the photo key and every other mode type uses the video key.
        String key;
        if (env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
            key = "single_capture_flash_extension";
        } else {
            key = "video_flash_extension";
        }
        // The default passed here matches the restore-default branch: "off" when the configuration
        // says so, else "auto".
        return read("persist_forever", key, true, false, CustomConfigurationUtil.isDefaultFlashModeOff() ? VALUE_OFF : VALUE_AUTO);
    }

    @Override
    public boolean set(@NonNull String flashMode, boolean needPersist, boolean animation, boolean disable) {
        // Nothing is persisted or applied while back-for-front capture is active.
        if (AppUtil.isBackForFrontCaptureState()) {//not supported
            return false;
        }
        String key;
        if (needPersist) {
            if (env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
                key = "single_capture_flash_extension";
            } else {
                key = "video_flash_extension";
            }
            // The value is written before it is mapped, whatever string it is.
            persist("persist_forever", key, true, false, flashMode);
        }
        FlashExposureParameter exposure = new FlashExposureParameter().init();
        int cmdId = INVALID;
        // Two-step mapping: for example, "on" gives cmdId 2, which sets AE ON_ALWAYS_FLASH with
        // FLASH_MODE_SINGLE.
        switch (flashMode) {
            case VALUE_AUTO:
                cmdId = 0;
                break;
            case VALUE_OFF:
                cmdId = 1;
                break;
            case VALUE_ON:
                cmdId = 2;
                break;
            case VALUE_TORCH:
                cmdId = 3;
                break;
            case VALUE_ULTRAVIOLET:
                cmdId = 4;
                break;
            default:
                break;
        }
        switch (cmdId) {
            case 0:
                // Auto leaves the firing decision to auto-exposure and keeps the direct flash mode
                // off.
                exposure.setAeMode(CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH)
                        .setFlashMode(CaptureRequest.FLASH_MODE_OFF);
                break;
            case 1:
                exposure.setAeMode(CameraMetadata.CONTROL_AE_MODE_ON)
                        .setFlashMode(CaptureRequest.FLASH_MODE_OFF);
                break;
            case 2:
                exposure.setAeMode(CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH)
                        .setFlashMode(CaptureRequest.FLASH_MODE_SINGLE);
                break;
            // Torch keeps normal AE and asks for continuous light through FLASH_MODE_TORCH.
            case 3:
                exposure.setAeMode(CameraMetadata.CONTROL_AE_MODE_ON)
                        .setFlashMode(CaptureRequest.FLASH_MODE_TORCH);
                break;
            // Ultraviolet turns the normal flash off; the UV light is carried only by the separate
            // UV mode set next.
            case 4:
                exposure.setAeMode(CameraMetadata.CONTROL_AE_MODE_ON)
                        .setFlashMode(CaptureRequest.FLASH_MODE_OFF);
                break;
            default:
                break;
        }
        // Runs for every mode, so on UV-capable devices leaving "ultraviolet" writes the off value
        // (0) rather than leaving UV on.
        setUltravioletMode(exposure, flashMode);
        // Live Photo is left for Photo mode only when every condition holds, including that Live
        // Photo is shown in the main view; the Photo group state is persisted before the switch.
        if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && !VALUE_OFF.equals(flashMode)
                && CameraUtil.isLivePhotoShowInMainView() && "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {//Only in Live photo, if it is set to a flash mode which is not "OFF", then it should exit Live photo mode.
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.photo.PhotoMode", env.getContext(), true);

            env.setCurrentMode("com.huawei.camera2.mode.photo.PhotoMode");
        }
        // The service is notified only if it also implements FlashModeChangedCallback, and this
        // happens before the values are applied, even when setParamter later returns false.
        FlashService mFlashService = env.getPlatformService().getService(FlashService.class);
        if (mFlashService != null && mFlashService instanceof FlashService.FlashModeChangedCallback) {
            ((FlashService.FlashModeChangedCallback) mFlashService).onFlashModeChanged(flashMode);
        }
        // The result of set is whether the AE and flash values were applied.
        return setParamter(exposure);
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        // "ultraviolet" is offered only when the device supports UV flash; the other four values
        // are always offered.
        if (FlashUtil.isUltravioletFlashSupported()) {
            return new ValueSet().setValues(Arrays.asList(VALUE_AUTO, VALUE_OFF, VALUE_ON, VALUE_TORCH, VALUE_ULTRAVIOLET));
        }
        return new ValueSet().setValues(Arrays.asList(VALUE_AUTO, VALUE_OFF, VALUE_ON, VALUE_TORCH));
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {

        // All five elements are always built, including ultraviolet, independent of UV support.
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue(VALUE_AUTO)
                        .setIconId(R.drawable.flash_auto)
                        .setTitleId(R.string.flash_turned_auto)
                        .setDescId(R.string.accessibility_tips_falsh_mode_auto)
                        .setViewId(R.id.feature_flash_auto))
                .add(new UiElement()
                        .setValue(VALUE_OFF)
                        .setIconId(R.drawable.flash_off)
                        .setTitleId(R.string.flash_turned_off)
                        .setDescId(R.string.accessibility_tips_falsh_mode_off)
                        .setViewId(R.id.feature_flash_off))
                .add(new UiElement()
                        .setValue(VALUE_ON)
                        .setIconId(R.drawable.flash_on)
                        .setTitleId(R.string.flash_turned_on)
                        .setDescId(R.string.accessibility_tips_falsh_mode_on)
                        .setViewId(R.id.feature_flash_on))
                .add(new UiElement()
                        .setValue(VALUE_TORCH)
                        .setIconId(R.drawable.flash_always_on)
                        .setTitleId(R.string.flash_turned_torch)
                        .setDescId(R.string.accessibility_tips_falsh_mode_torch)
                        .setViewId(R.id.feature_flash_torch))
                .add(new UiElement()
                        .setValue(VALUE_ULTRAVIOLET)
                        .setIconId(R.drawable.flash_ultraviolet_on)
                        .setTitleId(R.string.flash_turned_ultraviolet)
                        .setDescId(R.string.accessibility_tips_flash_mode_ultraviolet)
                        .setViewId(R.id.feature_flash_ultraviolet))
                .setViewId(R.id.feature_flash);
    }

    /**
     * Both AE and flash mode must be set; they go to the capture and preview flows so preview and
     * still capture use the same exposure, then applyRequest sends the change. On false, no
     * request value is touched.
     */
    private boolean setParamter(@NonNull FlashExposureParameter exposureParameter) {
        if (exposureParameter.getAeMode() != INVALID && exposureParameter.getFlashMode() != INVALID) {
            //Flash and AE
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, exposureParameter.getAeMode());
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, exposureParameter.getFlashMode());
            env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, exposureParameter.getAeMode());
            env.getMode().getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, exposureParameter.getFlashMode());
            // The UV value is written only when setUltravioletMode assigned one, which requires UV
            // flash support.
            if (exposureParameter.getUltravioletMode() != INVALID) {//HUAWEI UV_Flash
                env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_UV_FLASH_MODE, exposureParameter.getUltravioletMode());
                env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_UV_FLASH_MODE, exposureParameter.getUltravioletMode());
            }
            LogHelper.applyRequest(env, null);
            return true;
        }
        return false;
    }

    /**
     * Judge whether UV flash supported and set ultraviolet mode
     *
     * @param parameter    exposure
     * @param flashMode flash mode
     */
    private void setUltravioletMode(@NonNull FlashExposureParameter parameter, String flashMode) {
        // Without UV support the UV mode is left as initialised, so setParamter skips the UV key.
        if (!FlashUtil.isUltravioletFlashSupported()) {
            return;
        }
        // Only the exact string "ultraviolet" gives 1; every other mode gives 0.
        parameter.setUltravioletMode(VALUE_ULTRAVIOLET.equals(flashMode) ? FLASH_ULTRAVIOLET_ON : FLASH_ULTRAVIOLET_OFF);
    }
}
