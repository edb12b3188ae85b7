/*
 * Controls the front LCD feature (FRONT_LCD) with the values auto, off and, in some modes, torch.
 * isAvailable checks for a front camera, the hardware flash setting and the lcdCompensateSupported
 * capability. getSupportedValueSet and getUiElements both offer torch only when that capability
 * equals 3 and the current mode is in supportedModes. set persists the value and writes AE and
 * flash modes to the capture and preview flows, then creates, reuses or releases the light
 * controller. get returns off or auto when a conflict forces it, otherwise the persisted value.
 * attach should run before set, because set passes lcdManager into FrontLightMode.
 */
package com.huawei.camera2.function.lcd;

import com.huawei.camera.R;
import app.beauty.ModeRequestHelper;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import app.frontlight.FrontLightMode;
import app.frontlight.LcdFlashController;
import app.mode2.IndexRange;
import app.shortcut.LcdTipFeature;
import app.ui.CameraCapabilityKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * LcdFunction Function class
 */
public class LcdFunction extends FunctionBase {
    private static final String TAG = "LcdFunction";

    /**
     * Disable Value
     */
    private static final String OFF_VALUE;

    /**
     * Auto Value
     */
    private static final String AUTO_VALUE;

    /**
     * Torch Value
     */
    private static final String TORCH_VALUE;

    /**
     * Front Flash supported mode list
     */
    public static final List<String> supportedModes = Collections.unmodifiableList(new ArrayList<String>(10) {
        {
            // Modes in this list get a FrontLightMode controller in set and may offer torch; the
            // list is built once at class load and cannot be modified.
            add("com.huawei.camera2.mode.photo.PhotoMode");
            add("com.huawei.camera2.mode.beauty.BeautyMode");
            add("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");
            add("com.huawei.camera2.mode.beauty.SmartBeautyMode");
            add("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode");
            add("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode");
            add("com.huawei.camera2.mode.video.VideoMode");
            add("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode");
            add("com.huawei.camera2.mode.video.VlogToolVideo");
            add("com.huawei.camera2.mode.video.VlogMivoViaMode");
            add("com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode");
            // LivePhotoMode is added only if this condition holds when the class loads; later
            // changes in configuration do not update the list.
            if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && CustomConfigurationUtil.isAiProducerEnable()
                    && !ProductTypeUtil.isOutFoldWithFrontCamera() && !ProductTypeUtil.isBaliProduct()
                    && !ProductTypeUtil.isSupportedFrontCameraDisplayFull()) {
                add("com.huawei.camera2.mode.livephoto.LivePhotoMode");
            }
            add("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode");
        }
    });

    static {
        CustomConfigurationUtil.isSupportedSoftFlashAndLcd();
        // These three strings match the case labels in set's switch and the values offered by
        // getSupportedValueSet.
        AUTO_VALUE = "auto";
        CustomConfigurationUtil.isSupportedSoftFlashAndLcd();
        OFF_VALUE = "off";
        CustomConfigurationUtil.isSupportedSoftFlashAndLcd();
        TORCH_VALUE = "torch";
    }

    /**
     * Holds either a FrontLightMode or an LcdFlashController; set replaces it when the mode moves
     * into or out of supportedModes, and set or detach releases it.
     */
    private LcdFlashController lcdState;
    private LcdTipFeature lcdManager;
    /**
     * Reused across calls to set; start holds the AE mode and end holds the flash mode, and set
     * treats -1 in either as unset.
     */
    private IndexRange flashModeSetting;

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Checks run in order, and the first failing one returns false.
        if (!env.isFrontCamera()) {
            return false;
        }
        // A camera that reports its own flash uses this function only when soft flash with LCD is
        // configured.
        if (env.getCharacteristics().get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                && !CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {
            return false;
        }
        // The torch test reads the front camera's characteristics from CameraUtil, not from env;
        // video mode is rejected unless that value is 3.
        SilentCameraCharacteristics sc = CameraUtil.getFrontCameraCharacteristics();
        boolean supportTorch = (sc != null
                && Byte.valueOf((byte) 3).equals(
                sc.get(CameraCapabilityKeys.lcdCompensateSupported)));
        if (!supportTorch &&  "com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName())) {
            return false;
        }
        Byte supportMode = env.getCharacteristics().get(CameraCapabilityKeys.lcdCompensateSupported);
        // A capability that is absent or 0 means the feature is unsupported.
        if (supportMode == null || supportMode == 0) {
            return false;
        }
        return true;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        // The tip feature is created once and reused by later attaches.
        if (this.lcdManager == null) {
            this.lcdManager = new LcdTipFeature();
        }

        if (this.lcdManager != null) {
            lcdManager.attach(getFeatureId(), env);
        }
    }

    @Override
    public void detach( boolean premode) {
        super.detach(premode);
        if (this.lcdState != null) {
            // The controller is released but kept, so set can reuse it if it still has the right
            // type.
            this.lcdState.release();
        }
        if (this.lcdManager != null) {
            this.lcdManager.detach();
        }
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FRONT_LCD;
    }

    @Override
    public final ValueSetInterface getSupportedValueSet() {
        Byte supportMode = env.getCharacteristics().get(CameraCapabilityKeys.lcdCompensateSupported);
        String modeName = env.getModeName();
        // Example: capability 3 in PhotoMode gives auto, off and torch; capability 3 in an
        // unlisted mode, or capability 1 in any mode, gives only auto and off.
        boolean isSupportTorch = (supportMode != null && supportMode == 3)
                && supportedModes.contains(modeName);
        if (isSupportTorch) {
            return new ValueSet().setValues(Arrays.asList(AUTO_VALUE, OFF_VALUE, TORCH_VALUE));
        } else {
            return new ValueSet().setValues(Arrays.asList(AUTO_VALUE, OFF_VALUE));
        }
    }

    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        SilentCameraCharacteristics sc = CameraUtil.getFrontCameraCharacteristics();
        boolean supportTorch = (sc != null
                && Byte.valueOf((byte) 3).equals(
                sc.get(CameraCapabilityKeys.lcdCompensateSupported)));
        String modeName = env.getModeName();
        // Only the titles of the auto and off elements change with this flag; the torch element is
        // always included here, while getSupportedValueSet decides whether torch can be chosen.
        boolean isSuppTorch = (supportTorch && supportedModes.contains(modeName));
        return ModeRequestHelper.setTreasureBoxText(context,
                2131888123,
                 new FixedUiElements()
                .add(new UiElement().setValue(AUTO_VALUE)
                        .setIconId(2131231024)
                        .setTitleId(isSuppTorch ? 2131886861 : 2131887034)
                        .setDescId(2131886862)
                        .setTreasureBoxTitleString(context.getString(2131888112)).setViewId(R.id.auto))
                .add(new UiElement().setValue(OFF_VALUE)
                        .setIconId(2131231025)
                        .setTitleId(isSuppTorch ? 2131886863 : 2131887035)
                        .setDescId(2131886864)
                        .setTreasureBoxTitleString(context.getString(2131888115)).setViewId(R.id.off))
                .add(new UiElement().setValue(TORCH_VALUE)
                        .setIconId(2131231023)
                        .setTitleId(2131886865)
                        .setDescId(2131886866)
                        .setTreasureBoxTitleString(context.getString(2131888111)).setViewId(R.id.flash_torch))
                .setViewId(R.id.on)
        );
    }

    @Override
    public boolean set(@NonNull String newValue, boolean immediate, boolean keepOff, boolean trySet) {
        if (immediate) {
            // Only immediate sets are persisted; video mode uses its own key, so its choice is
            // stored apart from the other modes.
            persist("persist_forever", "com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName())
                    ? "video_raider_lcd_extension" : "raider_lcd_extension", true, true, newValue);
        }
        if (this.flashModeSetting == null) {
            this.flashModeSetting = new IndexRange();
        }
        // The default case sets neither end, so the check below writes parameters only when both
        // ends differ from -1.
        this.flashModeSetting.reset();
        switch (newValue) {
            case "auto":
                // Example: for auto with soft flash and LCD configured, AE mode is ON, otherwise
                // ON_AUTO_FLASH; flash mode is OFF in every case except torch.
                this.flashModeSetting.setStart(CustomConfigurationUtil.isSupportedSoftFlashAndLcd()
                        ? CaptureRequest.CONTROL_AE_MODE_ON : CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                this.flashModeSetting.setEnd(CaptureRequest.FLASH_MODE_OFF);
                break;
            case "off":
                this.flashModeSetting.setStart(CaptureRequest.CONTROL_AE_MODE_ON);
                this.flashModeSetting.setEnd(CaptureRequest.FLASH_MODE_OFF);
                break;
            case "torch":
                this.flashModeSetting.setStart(CaptureRequest.CONTROL_AE_MODE_ON);
                this.flashModeSetting.setEnd(CaptureRequest.FLASH_MODE_TORCH);
                break;
            default: break;
        }
        if (this.flashModeSetting.getEnd() == CaptureRequest.FLASH_MODE_TORCH) {
            Log.info(TAG, "set FLASH_MODE_TORCH");
        }
        if (this.flashModeSetting.getStart() != -1 && this.flashModeSetting.getEnd() != -1) {
            // Preview and capture get the same AE and flash modes, so the preview matches the
            // capture, and capturePreviewFlow is then called with env.
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE,
                    this.flashModeSetting.getStart());
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, this.flashModeSetting.getEnd());
            env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE,
                    this.flashModeSetting.getStart());
            env.getMode().getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, this.flashModeSetting.getEnd());
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        }
        if (!OFF_VALUE.equals(newValue)) {
            String modeName = env.getModeName();
            if (supportedModes.contains(modeName)) {
                // Example: going from PhotoMode to BeautyMode keeps the existing FrontLightMode,
                // while going to an unlisted mode replaces it with a new LcdFlashController.
                if (!(this.lcdState instanceof FrontLightMode)) {
                    this.lcdState = new FrontLightMode(env.getUiService(), lcdManager);
                }
            } else if (this.lcdState == null || this.lcdState instanceof FrontLightMode) {
                this.lcdState = new LcdFlashController();
            } else {
                Log.debug(TAG, "Ignore this case.");
            }
            // Runs on every set that is not off; the second argument is true only for auto.
            this.lcdState.initialize(env, AUTO_VALUE.equals(newValue));
        } else {
            if (this.lcdState != null) {
                this.lcdState.release();
            }
        }

        // Listeners are notified only for off or when FrontLightMode is in use; a non-off value
        // with LcdFlashController sends no notification.
        if (this.lcdState instanceof FrontLightMode || OFF_VALUE.equals(newValue)) {
            notifyConfigurationChanged(trySet, keepOff, "circle_lcd_extension", newValue);
        }
        // Choosing a non-off value while in LivePhotoMode stores the photo mode group state and
        // then switches to PhotoMode.
        if (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && !OFF_VALUE.equals(newValue)
                && CustomConfigurationUtil.isAiProducerEnable()
                && "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.photo.PhotoMode", env.getContext(), true);
            // leave live photo mode for photo mode
            env.setCurrentMode("com.huawei.camera2.mode.photo.PhotoMode");
        }
        return true;
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflict) {
        // A disabled conflict takes priority over restore-default.
        if (conflict.isDisabled()) {
            return OFF_VALUE;
        }
        if (conflict.isRestoreDefault()) {
            return AUTO_VALUE;
        }

        String defaultValue;
        // Reads from the same per-mode key that set persists to, with auto as the default.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName())) {
            defaultValue = this.read("persist_forever", "video_raider_lcd_extension", true, true,
                    AUTO_VALUE);
        } else {
            defaultValue = this.read("persist_forever", "raider_lcd_extension", true, true, AUTO_VALUE);
        }
        return defaultValue;
    }
}
