/*
 * Front camera soft flash: it offers auto, off and torch and writes an AE mode, a flash mode and a
 * vendor front flash key to the camera flows. get and set choose the persisted key the same way:
 * fold-display products keep their own front soft flash keys per mode type, while other products
 * share the rear flash keys. On non-fold products, auto also registers a capture callback on the
 * preview flow that copies the torch state reported in each result back into the flash-mode
 * request, and any other value removes it. On fold-display products the feature reads off and set
 * does nothing unless back-for-front capture is active.
 */
package app.flash;

import app.beauty.ModeRequestHelper;
import app.mode2.IndexRange;
import app.ui.VendorKeys;

import mivovia.material.HwCameraAdapterWrap;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.R;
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
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * front soft flash feature
 */
public class FrontSoftFlashFunction extends FunctionBase {
    /**
     * Attached to the preview flow only while auto is selected on non-fold products. It compares
     * the flash mode in each completed result with the one in the preview request and updates both
     * flows when they differ: auto starts with FLASH_MODE_OFF, a result reporting TORCH switches
     * the request to TORCH, and a later result reporting OFF switches it back.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // The current request value is read so that the flows change only when request and
            // result disagree.
            int modeReqFlashMode = env.getMode().getPreviewFlow().getRequestBuilder().get(
                    CaptureRequest.FLASH_MODE);

            Object modeFlashState = result.get(CaptureResult.FLASH_MODE);
            // Results that carry no flash mode are skipped.
            if (modeFlashState == null) {
                return;
            }
            if ((int) modeFlashState == CaptureResult.FLASH_MODE_TORCH) {
                // The request is already torch, so nothing changes and the preview is not
                // re-issued for this frame.
                if (modeReqFlashMode == CaptureResult.FLASH_MODE_TORCH) {
                    return;
                }
                env.getMode().getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
                env.getMode().getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
            } else if (modeReqFlashMode != CaptureResult.FLASH_MODE_OFF
                    && (int) modeFlashState == CaptureResult.FLASH_MODE_OFF) {
                env.getMode().getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                env.getMode().getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
            } else {
                // Any other pairing, such as both off, needs no update and returns before the
                // preview is re-issued.
                Log.debug("FlashFunctionFrontSoft", "onCaptureCompleted: Ignore this case.");
                return;
            }
            // Reached only after one of the two updates above.
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        }
    };

    @Override
    public final String get(@NonNull ConflictParamInterface param) {
        // On fold-display products this reads off outside back-for-front capture, matching set,
        // which refuses changes there.
        if (ProductTypeUtil.isFoldDispProduct() && !AppUtil.isBackForFrontCaptureState()) {
            return "off";
        }
        if (param.isDisabled()) {
            return "off";
        }

        if (param.isRestoreDefault()) {
            // Restore-default is always auto here, independent of the rear flash customization.
            return "auto";
        }
        // When nothing is persisted, fold products fall back to off and others to auto.
        String defaultMode = ProductTypeUtil.isFoldDispProduct() ? "off" :
                "auto";
        String persistKey;
        if (ProductTypeUtil.isFoldDispProduct()) {
            ModeType modeType = env.getModeConfiguration().getModeType();
            persistKey = modeType == ModeType.SINGLE_CAPTURE ? "single_capture_front_soft_flash_extension"
                    : "video_front_soft_flash_extension";
        } else {
            // Non-fold products read the rear flash keys, so a value chosen here and one chosen
            // for the rear flash overwrite each other per mode type.
            persistKey = env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE
                    ? "single_capture_flash_extension" : "video_flash_extension";
        }
        return read("persist_forever", persistKey, true, false, defaultMode);
    }

    @Override
    @Nullable
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String newValue) {
        // A map is always returned, empty when neither rule applies.
        Map<FeatureId, ConflictParamInterface> conflictParamInterfaceMap = new HashMap<>();
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            // Infold products with a landscape front camera hide the rear flash feature for every
            // new value.
            conflictParamInterfaceMap.put(FeatureId.FLASH, new ConflictParam().hide());
        }
        if (!"torch".equals(newValue)) {
            // The front soft flash level control stays hidden for every value except torch.
            conflictParamInterfaceMap.put(FeatureId.FLASH_FRONT_SOFT_LEVEL, new ConflictParam().hide());
        }
        return conflictParamInterfaceMap;
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FLASH_FRONT_SOFT;
    }

    @Override
    public final ValueSetInterface getSupportedValueSet() {
        List<String> flashValues;
        // Cosplay, background and sticker modes offer only off and torch when the algorithm
        // platform supports photo mode; video modes do too, and every other mode adds auto.
        if (HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(
                "com.huawei.camera2.mode.photo.PhotoMode", true)
                && ("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(env.getModeName())
                    || "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode".equals(env.getModeName())
                    || "com.huawei.camera2.mode.sticker.StickerMode".equals(env.getModeName()))) {
            flashValues = Arrays.asList("off", "torch");
        } else if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
            flashValues = Arrays.asList("off", "torch");
        } else {
            flashValues = Arrays
                    .asList("auto", "off", "torch");
        }
        return new ValueSet().setValues(flashValues);
    }

    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // All three entries are always described; getSupportedValueSet decides which are offered
        // in the current mode.
        return ModeRequestHelper.setTreasureBoxText(context, 2131888128, new FixedUiElements()
                .add(new UiElement()
                        .setValue("auto")
                        .setIconId(2131231024)
                        .setTitleId(2131887921)
                        .setDescId(2131887922)
                        .setViewId(R.id.flash_front_soft_value_auto)
                        .setTreasureBoxTitleString(context.getString(2131888112)))
                .add(new UiElement()
                        .setValue("off")
                        .setIconId(2131231025)
                        .setTitleId(2131887923)
                        .setDescId(2131887924)
                        .setViewId(R.id.flash_front_soft_value_off)
                        .setTreasureBoxTitleString(context.getString(2131888115)))
                .add(new UiElement()
                        .setValue("torch")
                        .setIconId(2131231023)
                        .setTitleId(2131887925)
                        .setDescId(2131887926)
                        .setViewId(R.id.flash_front_soft_value_torch)
                        .setTreasureBoxTitleString(context.getString(2131888111)))
                .setViewId(R.id.flash_front_soft));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface callBack) {
        // Back-for-front capture makes the feature available before characteristics or camera
        // facing are checked.
        if (AppUtil.isBackForFrontCaptureState()) {
            return true;
        }

        SilentCameraCharacteristics characteristics = callBack.getCharacteristics();
        ModeType modeType = callBack.getModeConfiguration().getModeType();
        // Outside video, devices configured for soft flash with LCD do not offer this feature.
        if (modeType != ModeType.VIDEO_CAPTURE && CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {
            return false;
        }

        // Requires a front camera whose characteristics report a flash unit.
        return callBack.isFrontCamera() && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    @Override
    public boolean set(@NonNull String value, boolean needSave, boolean saveRestoreInvalid, boolean enable) {
        // Fold products outside back-for-front capture reject the value without persisting it.
        if (ProductTypeUtil.isFoldDispProduct() && !AppUtil.isBackForFrontCaptureState()) {
            return false;
        }

        if (needSave) {
            String frontSoftPersistKey;
            // Same key choice as get; changing one requires changing the other.
            if (ProductTypeUtil.isFoldDispProduct()) {
                ModeType modeType = env.getModeConfiguration().getModeType();
                frontSoftPersistKey = modeType == ModeType.SINGLE_CAPTURE ?
                        "single_capture_front_soft_flash_extension" :
                        "video_front_soft_flash_extension";
            } else {
                ModeType modeType = env.getModeConfiguration().getModeType();
                frontSoftPersistKey = modeType == ModeType.SINGLE_CAPTURE ? "single_capture_flash_extension"
                        : "video_flash_extension";
            }
            persist("persist_forever", frontSoftPersistKey, true, false, value);
        }
        // start carries the AE mode, end the flash mode and upper the vendor front flash value: 2
        // for auto, 0 for off, 1 for torch. Any other string leaves the range as reset left it,
        // and the -1 check below rejects it.
        IndexRange range = new IndexRange();
        range.reset();
        switch (value) {
            case "auto":
                range.setStart(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                range.setEnd(CaptureRequest.FLASH_MODE_OFF);
                range.setUpper(2);
                break;
            case "off":
                range.setStart(CaptureRequest.CONTROL_AE_MODE_ON);
                range.setEnd(CaptureRequest.FLASH_MODE_OFF);
                range.setUpper(0);
                break;
            case "torch":
                range.setStart(CaptureRequest.CONTROL_AE_MODE_ON);
                range.setEnd(CaptureRequest.FLASH_MODE_TORCH);
                range.setUpper(1);
                break;
            default:
                break;
        }
        // The callback is added for auto and removed for any other value, before validation, so an
        // unknown value also removes it; fold products never register it.
        if (!ProductTypeUtil.isFoldDispProduct()) {
            if ("auto".equals(value)) {
                env.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
            } else {
                env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
            }
        }
        // Any value except off in live photo mode, with enhancement supported, persists the photo
        // mode group and switches to photo mode; unlike the rear flash, the AI producer setting is
        // not checked.
        if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && !"off".equals(value)
                && "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.photo.PhotoMode", env.getContext(), true);
            env.setCurrentMode("com.huawei.camera2.mode.photo.PhotoMode");
        }
        // All three fields must be set, or nothing is written to the flows.
        if (range.getStart() == -1 || range.getEnd() == -1 || range.getUpper() == -1) {
            return false;
        }

        if (range.getEnd() == CaptureRequest.FLASH_MODE_TORCH) {
            Log.info("FlashFunctionFrontSoft", "set FLASH_MODE_TORCH");
        }

        env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, range.getStart());
        env.getMode().getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, range.getEnd());
        env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, range.getStart());
        env.getMode().getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, range.getEnd());
        // The front flash key goes only to the preview flow, unlike the AE and flash modes, which
        // go to both flows.
        env.getMode().getPreviewFlow().setParameter(VendorKeys.UV_FRONT_FLASH_MODE, range.getUpper());
        // Final step, once both flows hold the new parameters.
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        return true;
    }
}
