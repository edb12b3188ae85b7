/*
 * Rear camera flash feature: it offers auto, off, on, torch and, where supported, ultraviolet, and
 * turns the chosen value into an AE mode, a flash mode and a vendor ultraviolet key on both the
 * capture and preview flows. get and set use one persisted value per mode type, so single capture
 * and video keep separate flash choices. attach creates an LcdTipFeature helper that detach
 * releases, except under the box feature id, which never creates it. isAvailable hides the feature
 * for front cameras, cameras without a flash unit and back-for-front capture.
 */
package app.flash;

import app.beauty.ModeRequestHelper;
import app.mode2.IndexRange;
import app.shortcut.LcdTipFeature;
import app.ui.VendorKeys;

import mivovia.material.HwCameraAdapterWrap;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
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
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;
import java.util.List;

/**
 * flash feature
 */
public class FlashFunction extends FunctionBase {
    /**
     * Created on the first attach and reused by later attaches; it stays null under the box
     * feature id, which is why detach checks for null.
     */
    private LcdTipFeature flashController;

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        // The box subclass shares this final attach but skips the tip helper entirely.
        if (FeatureId.FLASH_BOX == getFeatureId()) {
            return;
        }
        if (flashController == null) {
            flashController = new LcdTipFeature();
        }
        flashController.attach(getFeatureId(), env);
    }

    @Override
    public final void detach(boolean stillValid) {
        super.detach(stillValid);
        // Null when attach never ran or ran under the box feature id.
        if (flashController != null) {
            flashController.detach();
        }
    }

    @Override
    public final String get(@NonNull ConflictParamInterface param) {
        // While back-for-front capture is active the rear flash reads as off, whatever value was
        // saved.
        if (AppUtil.isBackForFrontCaptureState()) {
            return "off";
        }
        if (param.isDisabled()) {
            return "off";
        }
        // Restore-default ignores the saved value and returns the configured default: auto unless
        // customization says flash starts off.
        if (param.isRestoreDefault()) {
            return !CustomConfigurationUtil.isDefaultFlashModeOff() ? "auto" :
                    "off";
        }

        String defaultMode = !CustomConfigurationUtil.isDefaultFlashModeOff() ? "auto" :
                "off";
        // The persisted key depends on mode type; set writes to the same two keys, so both methods
        // must keep the same choice.
        ModeType modeType = env.getModeConfiguration().getModeType();
        return read("persist_forever",
                modeType == ModeType.SINGLE_CAPTURE ? "single_capture_flash_extension"
                        : "video_flash_extension", true, false, defaultMode);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.FLASH;
    }

    @Override
    public final ValueSetInterface getSupportedValueSet() {
        List<String> flashValues;
        // Ultraviolet support is checked first, so an ultraviolet-capable device offers all five
        // values even in aperture video.
        if (FlashUtil.isUltravioletFlashSupported()) {
            flashValues = Arrays.asList("auto", "off", "on", "torch", "ultraviolet");
        } else if ("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(env.getModeName())
                && FlashUtil.isApVideoFlashSupported()) {
            // Aperture video, when its flash is supported, limits the choice to off and torch.
            flashValues = Arrays.asList("off", "torch");
        } else {
            flashValues = Arrays.asList("auto", "off", "on", "torch");
        }
        return new ValueSet().setValues(flashValues);
    }

    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // All five entries, ultraviolet included, are always described here; getSupportedValueSet
        // decides which of them are offered.
        return ModeRequestHelper.setTreasureBoxText(context, 2131888113, new FixedUiElements()
                .add(new UiElement()
                        .setValue("auto")
                        .setIconId(2131231024)
                        .setTitleId(2131886879)
                        .setDescriptionString(AppUtil.getString(2131888113) + ","
                                + AppUtil.getString(2131887466))
                        .setTreasureBoxTitleString(context.getString(2131888112))
                        .setViewId(R.id.flash_value_auto))
                .add(new UiElement()
                        .setValue("off")
                        .setIconId(2131231025)
                        .setTitleId(2131886880)
                        .setDescriptionString(AccessibilityUtil.getFeatureStateString(2131888113, false))
                        .setTreasureBoxTitleString(context.getString(2131888115))
                        .setViewId(R.id.flash_value_off))
                .add(new UiElement()
                        .setValue("on")
                        .setIconId(2131231026)
                        .setTitleId(2131886881)
                        .setDescriptionString(AccessibilityUtil.getFeatureStateString(2131888113, true))
                        .setTreasureBoxTitleString(context.getString(2131888116))
                        .setViewId(R.id.flash_value_on))
                .add(new UiElement()
                        .setValue("torch")
                        .setIconId(2131231023)
                        .setTitleId(2131886882)
                        .setDescriptionString(AppUtil.getString(2131888113) + ","
                                + AppUtil.getString(2131887465))
                        .setTreasureBoxTitleString(context.getString(2131888111))
                        .setViewId(R.id.flash_value_torch))
                .add(new UiElement()
                        .setValue("ultraviolet")
                        .setIconId(2131231027)
                        .setTitleId(2131886883)
                        .setDescriptionString(AppUtil.getString(2131888113) + ","
                                + AppUtil.getString(2131888120))
                        .setTreasureBoxTitleString(context.getString(2131888120))
                        .setViewId(R.id.flash_value_ultraviolet))
                .setViewId(R.id.flash));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface callBack) {
        if (AppUtil.isBackForFrontCaptureState()) {
            return false;
        }

        // Pro photo with RAW opened offers no flash on any camera except the back camera reported
        // by the camera ability.
        if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(callBack.getModeName())
                && ModeUtil.isRawOpened(callBack.getModeName())
                && !HwCameraAdapterWrap.getCameraAbility().getBackCameraName().equals(callBack.getCameraId())) {
            return false;
        }

        SilentCameraCharacteristics characteristics = callBack.getCharacteristics();
        // Missing characteristics make the feature unavailable instead of reaching the flash-info
        // lookup below.
        if (characteristics == null) {
            Log.error("b", "characteristics is null");
            return false;
        }
        // Front cameras never get this feature; FrontSoftFlashFunction's isAvailable accepts only
        // front cameras.
        return !callBack.isFrontCamera() && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    @Override
    public boolean set(@NonNull String value, boolean needSave, boolean saveRestoreInvalid, boolean enable) {
        // Only video mode records the saveRestoreInvalid flag, and it does so before the
        // back-for-front check, so it applies even when set then returns false.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName())) {
            setSaveRestoreInvalid(saveRestoreInvalid);
        }
        if (AppUtil.isBackForFrontCaptureState()) {
            return false;
        }

        // Saving happens before the value is validated, so an unknown string is still persisted
        // and reported even though set returns false later.
        if (needSave) {
            ModeType modeType = env.getModeConfiguration().getModeType();
            persist("persist_forever", modeType == ModeType.SINGLE_CAPTURE
                            ? "single_capture_flash_extension" : "video_flash_extension", true, false,
                    value);
            CameraScene.reportCurrentInfo(null, "", "", value);
        }
        // start carries the AE mode, end the flash mode and lower the ultraviolet switch; a value
        // not matched below leaves the range as reset left it, which the -1 checks further down
        // reject.
        IndexRange range = new IndexRange();
        range.reset();
        switch (value) {
            // Auto pairs AE ON_AUTO_FLASH with flash mode off, leaving the firing decision to
            // auto-exposure.
            case "auto":
                range.setStart(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                range.setEnd(CaptureRequest.FLASH_MODE_OFF);
                break;
            case "off":
                // ultraviolet uses the same AE and flash modes as off
            case "ultraviolet":
                range.setStart(CaptureRequest.CONTROL_AE_MODE_ON);
                range.setEnd(CaptureRequest.FLASH_MODE_OFF);
                break;
            // Example: on maps to AE ON_ALWAYS_FLASH with FLASH_MODE_SINGLE, a single burst for
            // each capture.
            case "on":
                range.setStart(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                range.setEnd(CaptureRequest.FLASH_MODE_SINGLE);
                break;
            // Torch keeps plain AE on and lights the flash continuously through FLASH_MODE_TORCH.
            case "torch":
                range.setStart(CaptureRequest.CONTROL_AE_MODE_ON);
                range.setEnd(CaptureRequest.FLASH_MODE_TORCH);
                break;
            default:
                break;
        }
        // ultraviolet flash switch: 1 when ultraviolet is selected, else 0
        if (FlashUtil.isUltravioletFlashSupported()) {
            // Without ultraviolet support lower stays unset, and the vendor key is never written
            // below.
            range.setLower("ultraviolet".equals(value) ? 1 : 0);
        }
        // Any value except off in live photo mode, when live photo enhancement and the AI producer
        // are both enabled, persists the photo mode group and switches the current mode to photo
        // mode.
        if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && !"off".equals(value)
                && CustomConfigurationUtil.isAiProducerEnable()
                && "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.photo.PhotoMode", env.getContext(), true);
            env.setCurrentMode("com.huawei.camera2.mode.photo.PhotoMode");
        }
        // notify the flash service of the new flash mode
        FlashService flashService = env.getPlatformService().getService(FlashService.class);
        // The callback fires only when the service also implements FlashModeChangedCallback, and
        // it gets the raw value before validation.
        if (flashService != null && flashService instanceof FlashService.FlashModeChangedCallback) {
            FlashService.FlashModeChangedCallback callback = (FlashService.FlashModeChangedCallback) flashService;
            callback.onFlashModeChanged(value);
        }
        // Reached for values outside the switch, after persistence, the mode switch and the
        // service callback have already run.
        if (range.getStart() == -1 || range.getEnd() == -1) {
            return false;
        }
        if (range.getEnd() == CaptureRequest.FLASH_MODE_TORCH) {
            Log.info("b", "set FLASH_MODE_TORCH");
        }
        // The capture and preview flows get the same pair so preview and still capture agree on
        // flash behaviour.
        env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, range.getStart());
        env.getMode().getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, range.getEnd());
        env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, range.getStart());
        env.getMode().getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, range.getEnd());
        // Written only when lower was set, which happens on ultraviolet-capable devices, where 0
        // turns ultraviolet off for every other value.
        if (range.getLower() != -1) {
            env.getMode().getCaptureFlow().setParameter(VendorKeys.UV_FLASH_MODE, range.getLower());
            env.getMode().getPreviewFlow().setParameter(VendorKeys.UV_FLASH_MODE, range.getLower());
        }
        // Runs only after every parameter is set on both flows, as the last step before reporting
        // success.
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        return true;
    }
}
