/*
 * Defines a single-capture photo mode that is hidden from the mode menu. init fills the shared
 * attributes and then calls updateModeConfigurationDependOnCameraAbility, which reads two support
 * flags from the back camera and picks the mode title. isAvailable reports whether either flag is
 * set. active writes the dual primary mono parameter to the preview and capture flows and then
 * reissues the preview request. getSupportedFeatures and getFeatureConflicts tell the framework
 * which functions to offer and which to disable or constrain.
 */
package com.huawei.camera2.mode.beautywhiteblack;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyWhiteBlackMode extends AbstractPhotoMode {
    /**
     * Defaults to true, so isAvailable returns true until
     * updateModeConfigurationDependOnCameraAbility has read the back camera.
     */
    private boolean isBeautyWhiteBlackSupported = true;
    private boolean isVirtualBeautyWhiteBlackSupported = false;
    public BeautyWhiteBlackMode(Context context) {
        super(context);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return this.isBeautyWhiteBlackSupported || this.isVirtualBeautyWhiteBlackSupported;
    }

    @Override
    public void active() {
        super.active();
        Mode.CaptureFlow parameter = mode.getPreviewFlow();
        // The same byte is written to the preview and capture flows, so both carry the same mono
        // setting.
        byte jalteRo = (byte) 1;
        parameter.setParameter(CaptureRequestEx.HUAWEI_DUAL_PRIMARY_MONO_MODE, Byte.valueOf(jalteRo));
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_PRIMARY_MONO_MODE, Byte.valueOf(jalteRo));
        // Reissues the preview request so the parameter set above applies to the running preview.
        mode.getPreviewFlow().capture(null);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends this mode's attributes to the base configuration, so the framework sees the
        // values set in init and in the camera-ability update.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface environment) {
        // The map starts empty. Mirror is disabled only when the environment is non-null and the
        // custom configuration requires it for the current camera side. Out-fold products also get
        // entries for flash, front soft flash and auto watermark.
        Map<FeatureId, ConflictParamInterface> conflictParamMap = new HashMap<>(30);
        if (environment != null) {
            if (CustomConfigurationUtil.isNeedDisableMirrorFunction(environment.isFrontCamera())) {
                conflictParamMap.put(FeatureId.MIRROR, new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
            }
        }
        // Each call adjusts the map entry for one feature from that feature's value set. The
        // boolean is true only for front soft flash and false for flash and auto watermark.
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, conflictParamMap, FlashUtil.getCurrentFlashSupportValues(ConstantValue.FLASH_VALUES_DEFAULT), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, conflictParamMap, ConstantValue.FLASH_FRONT_SOFT_VALUES_DEFAULT, true);
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, conflictParamMap, ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        }
        return conflictParamMap;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environment) {
        // Returns a fixed-size list backed by the array. The front soft flash slot is filled only
        // on fold-display products.
        return Arrays.asList((new FeatureId[]{
                FeatureId.OIS,
                FeatureId.FLASH,
                ProductTypeUtil.isFoldDispProduct() ? FeatureId.FLASH_FRONT_SOFT : null,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.ZOOM,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.AUTO_WATERMARK,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.PREFER_STORAGE,
                FeatureId.HIGH_QUALITY_MODE_CAPTURE,
                FeatureId.BEAUTY_LEVEL,
                FeatureId.PORTRAIT_MODE,
                FeatureId.MONO_MODES_ENTRY,
                FeatureId.IMAGE_ADJUST,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.MOVE_CAPTURE_BUTTON
        }));
    }

    @Override
    public void init(@NonNull CameraEnvironment env, @NonNull PluginManagerController controller) {
        super.init(env, controller);
        attributes.setModeName("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode");
        attributes.setModeType(ModeType.SINGLE_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.click_to_capture));
        // The back-to mode name comes from the base class.
        attributes.setBackToModeName(getBackToModeName());
        attributes.setIsShowInModeMenu(false);// hide in mode menu
        attributes.setProSwitchMode("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");// ProMode Switch config
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        // Runs last, setting the support flags that isAvailable reads and the mode title.
        updateModeConfigurationDependOnCameraAbility();
    }  // init

    @Override
    public void updateModeConfigurationDependOnCameraAbility() {
        // Both flags come from the back camera's characteristics, whichever camera is open. The
        // virtual title takes precedence when the virtual flag is set; otherwise the plain
        // black-white title is used.
        SilentCameraCharacteristics backCamera = CameraUtil.getBackCameraCharacteristics();
        this.isBeautyWhiteBlackSupported = CameraUtil.isBeautyWhiteBlackSupported(backCamera);
        this.isVirtualBeautyWhiteBlackSupported = CameraUtil.isVirtualBeautyWhiteBlackSupported(backCamera);
        if (this.isVirtualBeautyWhiteBlackSupported) {
            attributes.setModeTitle(pluginContext.getString(R.string.capture_mode_virtual_black_white));
        } else {
            attributes.setModeTitle(pluginContext.getString(R.string.capture_mode_black_white));
        }
    }
}
