/*
 * Front-camera soft-light feature: it offers auto, off and torch and maps each to an auto-exposure
 * mode, a flash mode and a vendor front-flash mode. In auto on non-foldable devices, a preview
 * capture callback follows the FLASH_MODE reported in each result and copies torch or off back
 * into the requests. Foldable devices report and accept a value only during back-for-front capture
 * and store it under their own keys. Other devices store it under the same keys FlashFunction
 * uses, so the front and rear features read each other's saved choice. Any value other than torch
 * hides the soft-light level feature through getConflictParams.
 */
package com.huawei.camera2.function.flash;

import app.camera.request.helper.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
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
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.plugin.function.FlashExposureParameter;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Front soft-light feature; it uses env, read and persist from FunctionBase and keeps one capture
 * callback that set adds or removes.
 */
public class FlashFunctionFrontSoft extends FunctionBase {

    private static final String TAG = "FlashFunctionFrontSoft";

    /**
     * setParameter applies nothing unless the AE, flash and front-soft values all differ from -1.
     */
    private static final int INVALID_VALUE = -1; // invalid value
    /**
     * Values for the vendor front flash request key; auto is 2, not the next value after on.
     */
    private static final int FRONT_FLASH_MODE_ON = 1;
    private static final int FRONT_FLASH_MODE_OFF = 0;
    private static final int FRONT_FLASH_MODE_AUTO = 2;
    // flash supported values
    private static final String VALUE_FRONT_SOFT_AUTO = "auto";
    private static final String VALUE_FRONT_SOFT_OFF = "off";
    /**
     * The "on" choice is stored and shown as "torch", the same string the rear feature uses for
     * its torch mode.
     */
    private static final String VALUE_FRONT_SOFT_ON = "torch";

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FLASH_FRONT_SOFT;
    }

    /**
     * Back-for-front capture makes the feature available before any camera check; otherwise,
     * outside video, devices configured for soft flash with the LCD return false, and the rest
     * need a front camera with a flash unit.
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // only front camera supported
        if (AppUtil.isBackForFrontCaptureState()) {
            return true;
        }
        SilentCameraCharacteristics characteristics = env.getCharacteristics();
        if (env.getModeConfiguration().getModeType() != ModeType.VIDEO_CAPTURE) {
            if (CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {
                return false;
            }
        }
        return env.isFrontCamera() && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflictParams) {
        // A foldable device outside back-for-front capture always reports "off", before the
        // conflict flags are checked.
        if (ProductTypeUtil.isFoldDispProduct() && !AppUtil.isBackForFrontCaptureState()) {
            return VALUE_FRONT_SOFT_OFF;
        }
        if (conflictParams.isDisabled()) {
            return VALUE_FRONT_SOFT_OFF;
        }
        // Restore-default always gives "auto", even on foldable devices whose stored default is
        // "off".
        if (conflictParams.isRestoreDefault()) {
            return VALUE_FRONT_SOFT_AUTO;
        }
        String key;
        // Foldable devices use dedicated front keys; other devices share the rear keys, split into
        // SINGLE_CAPTURE and every other mode type.
        if (ProductTypeUtil.isFoldDispProduct()) {
            if (env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
                key = "single_capture_front_soft_flash_extension";
            } else {
                key = "video_front_soft_flash_extension";
            }
        } else {
            if (env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
                key = "single_capture_flash_extension";
            } else {
                key = "video_flash_extension";
            }
        }

        return read("persist_forever", key, true, false, ProductTypeUtil.isFoldDispProduct() ?
                VALUE_FRONT_SOFT_OFF : VALUE_FRONT_SOFT_AUTO);
    }

    @Override
    public boolean set(@NonNull String frontSoftFlashMode, boolean needPersist, boolean animation, boolean disable) {
        // This returns false before anything is persisted, matching the forced "off" in get.
        if (ProductTypeUtil.isFoldDispProduct() && !AppUtil.isBackForFrontCaptureState()) {
            return false;
        }
        // Writes only when needPersist is true, using the same key choice as get.
        persist(frontSoftFlashMode, needPersist);
        FlashExposureParameter exposure = new FlashExposureParameter().init();
        int cmdId = INVALID_VALUE;
        // For example, "auto" gives cmdId 0: AE ON_AUTO_FLASH, FLASH_MODE_OFF and front soft mode
        // 2; an unknown string leaves all three unset, so setParameter returns false.
        switch (frontSoftFlashMode) {
            case VALUE_FRONT_SOFT_AUTO:
                cmdId = 0;
                break;
            case VALUE_FRONT_SOFT_OFF:
                cmdId = 1;
                break;
            case VALUE_FRONT_SOFT_ON:
                cmdId = 2;
                break;
            default:
                break;
        }
        switch (cmdId) { //The logic is similar to back camera's flash off, on and torch mode.
            case 0:
                exposure.setAeMode(CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH)
                        .setFlashMode(CaptureRequest.FLASH_MODE_OFF).setFrontSoftMode(FRONT_FLASH_MODE_AUTO);
                break;
            case 1:
                exposure.setAeMode(CameraMetadata.CONTROL_AE_MODE_ON)
                        .setFlashMode(CaptureRequest.FLASH_MODE_OFF).setFrontSoftMode(FRONT_FLASH_MODE_OFF);
                break;
            case 2:
                exposure.setAeMode(CameraMetadata.CONTROL_AE_MODE_ON)
                        .setFlashMode(CaptureRequest.FLASH_MODE_TORCH).setFrontSoftMode(FRONT_FLASH_MODE_ON);
                break;
            default:
                break;
        }
        // Only auto installs the result-following callback; any other value removes it, and on
        // foldable devices the callback is never added or removed here.
        if (!ProductTypeUtil.isFoldDispProduct()) { //Foldable device does not support turn on softlight in auto flash mode.
            if (VALUE_FRONT_SOFT_AUTO.equals(frontSoftFlashMode)) {
                env.getMode().getPreviewFlow().addCaptureCallback(turnOnSoftLightIfNeeded);
            } else {
                env.getMode().getPreviewFlow().removeCaptureCallback(turnOnSoftLightIfNeeded);
            }
        }
        // Unlike the rear feature, this does not also require that Live Photo is shown in the main
        // view before switching to Photo mode.
        if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && !VALUE_FRONT_SOFT_OFF.equals(frontSoftFlashMode)
                && "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {//Only in Live photo, if it is set to a flash mode which is not "OFF", then it should exit Live photo mode.
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.photo.PhotoMode", env.getContext(), true);
            env.setCurrentMode("com.huawei.camera2.mode.photo.PhotoMode");
        }
        return setParameter(exposure);
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String featureValue) {
        Map<FeatureId, ConflictParamInterface> result = null;
        if (!VALUE_FRONT_SOFT_ON.equals(featureValue)) {
            result = new HashMap<>();
            result.put(FeatureId.FLASH_FRONT_SOFT_LEVEL, new ConflictParam().hide());
        }
        return result;
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue(VALUE_FRONT_SOFT_AUTO)
                        .setIconId(R.drawable.flash_auto)
                        .setTitleId(R.string.soft_light_turned_auto)
                        .setDescId(R.string.soft_light_turned_auto_accessibility)
                        .setViewId(R.id.feature_soft_flash_auto))
                .add(new UiElement()
                        .setValue(VALUE_FRONT_SOFT_OFF)
                        .setIconId(R.drawable.flash_off)
                        .setTitleId(R.string.soft_light_turned_off)
                        .setDescId(R.string.soft_light_turned_off_accessibility)
                        .setViewId(R.id.feature_soft_flash_off))
                .add(new UiElement()
                        .setValue(VALUE_FRONT_SOFT_ON)
                        .setIconId(R.drawable.flash_always_on)
                        .setTitleId(R.string.soft_light_turned_torch)
                        .setDescId(R.string.soft_light_turned_torch_accessibility)
                        .setViewId(R.id.feature_soft_flash_on))
                .setViewId(R.id.feature_soft_flash);
    }

    /**
     * Compares the FLASH_MODE in the preview request builder with the FLASH_MODE in each completed
     * result. It writes a new value only when they differ, so repeated frames cause no further
     * requests.
     */
    private CameraCaptureSession.CaptureCallback turnOnSoftLightIfNeeded = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            int previousFlashMode = env.getMode().getPreviewFlow().
                    getRequestBuilder().get(CaptureRequest.FLASH_MODE);
            // Results without FLASH_MODE are skipped.
            Object object = result.get(CaptureResult.FLASH_MODE);
            if (object == null) {
                return;
            }
            int currentFlashMode = (Integer) object;
            // For example, request OFF and result TORCH writes TORCH into both flows and applies
            // it; the next TORCH result finds the request already at TORCH and does nothing.
            if (currentFlashMode == CaptureRequest.FLASH_MODE_TORCH) { //Need to turn on soft-light
                if (previousFlashMode != CaptureRequest.FLASH_MODE_TORCH) {
                    env.getMode().getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    env.getMode().getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    LogHelper.applyRequest(env, null);
                }
            } else { //Only if you need to turn off the soft light
                // Off is written only when the result says OFF and the request still differs; any
                // other result, such as SINGLE, is only logged.
                if (previousFlashMode != CaptureRequest.FLASH_MODE_OFF && currentFlashMode == CaptureRequest.FLASH_MODE_OFF) {
                    env.getMode().getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    env.getMode().getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    LogHelper.applyRequest(env, null);
                } else {
                    Log.debug(TAG, "onCaptureCompleted: Ignore this case.");
                }
            }
        }
    };

    @Override
    public ValueSetInterface getSupportedValueSet() {
        ValueSetInterface result;
        // Cosplay, background and sticker modes, when the algorithm platform supports Photo mode,
        // offer only off and torch, like every video mode type; all other modes also offer auto.
        if (HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform("com.huawei.camera2.mode.photo.PhotoMode", true) && (
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(env.getModeName()) ||
                        "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode".equals(env.getModeName()) ||
                        "com.huawei.camera2.mode.sticker.StickerMode".equals(env.getModeName())
        )) {
            result = new ValueSet().setValues(Arrays.asList(VALUE_FRONT_SOFT_OFF, VALUE_FRONT_SOFT_ON));
        } else {
            if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
                result = new ValueSet().setValues(Arrays.asList(VALUE_FRONT_SOFT_OFF, VALUE_FRONT_SOFT_ON));
            } else {
                result = new ValueSet().setValues(Arrays.asList(VALUE_FRONT_SOFT_AUTO, VALUE_FRONT_SOFT_OFF, VALUE_FRONT_SOFT_ON));
            }
        }
        return result;
    }

    /**
     * Does nothing unless needPersist is set; the key choice mirrors get, so what set writes is
     * what get reads back.
     */
    private void persist(@NonNull String frontSoftFlashMode, boolean needPersist) {
        if (needPersist) {
            String key;
            if (ProductTypeUtil.isFoldDispProduct()) {
                if (env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
                    key = "single_capture_front_soft_flash_extension";
                } else {
                    key = "video_front_soft_flash_extension";
                }
            } else {
                if (env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
                    key = "single_capture_flash_extension";
                } else {
                    key = "video_flash_extension";
                }
            }
            persist("persist_forever", key, true, false, frontSoftFlashMode);
        }
    }

    /**
     * AE and flash mode go to both flows, but the front soft mode below is written only to the
     * preview flow.
     */
    private boolean setParameter(@NonNull FlashExposureParameter exposureParameter) {
        if (exposureParameter.getAeMode() != INVALID_VALUE && exposureParameter.getFlashMode() != INVALID_VALUE
                && exposureParameter.getFrontSoftMode() != INVALID_VALUE) {
            //Flash and AE
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, exposureParameter.getAeMode());
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, exposureParameter.getFlashMode());
            env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, exposureParameter.getAeMode());
            env.getMode().getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, exposureParameter.getFlashMode());
            // Set front flash mode
            env.getMode().getPreviewFlow().setParameter(
                    CaptureRequestEx.HUAWEI_FRONT_FLASH_MODE, exposureParameter.getFrontSoftMode());
            // A single applyRequest sends all the values written above.
            LogHelper.applyRequest(env, null);
            return true;
        }
        return false;
    }
}
