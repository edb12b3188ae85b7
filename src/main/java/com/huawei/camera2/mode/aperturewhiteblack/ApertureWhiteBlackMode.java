/*
 * Provides a hidden single-capture photo mode that switches the camera into its aperture
 * monochrome mode for both preview and capture. init fills the shared attributes inherited from
 * AbstractPhotoMode and then reads the back camera's characteristics once. Those characteristics
 * set two support flags, which decide whether the mode is available, and choose between the
 * virtual and the regular black-and-white title. getConfiguration returns those same attributes,
 * so it reflects this mode's settings only after init has run. active sets the mono parameter each
 * time the mode is entered.
 */
package com.huawei.camera2.mode.aperturewhiteblack;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApertureWhiteBlackMode extends AbstractPhotoMode {
    /**
     * These defaults make isAvailable return true until
     * updateModeConfigurationDependOnCameraAbility overwrites both flags from the back camera.
     */
    private boolean isApertureWhiteBlackSupported = true;
    private boolean isVirtualApertureWhiteBlackSupported = false;

    public ApertureWhiteBlackMode(Context context) {
        super(context);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends this mode's attributes, as filled in by init, to the configuration built by the
        // parent class.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public void init(@NonNull CameraEnvironment env, @NonNull PluginManagerController controller) {
        super.init(env, controller);
        attributes.setModeName("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode");
        attributes.setModeType(ModeType.SINGLE_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);
        attributes.setShutterButtonPreviewDescription(
                pluginContext.getString(R.string.click_to_capture));
        // Groups this mode under the WhiteBlackMode class name rather than its own; the mode
        // itself stays out of the mode menu.
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        attributes.setProSwitchMode("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
        attributes.setIsShowInModeMenu(false);
        attributes.setBackToModeName(getBackToModeName());
        // Runs after the attributes above so that the title it sets is the final one; it also
        // refreshes both support flags.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics c) {
        // The passed characteristics are ignored; the answer comes from the flags cached from the
        // back camera in updateModeConfigurationDependOnCameraAbility.
        return isApertureWhiteBlackSupported || isVirtualApertureWhiteBlackSupported;
    }

    @Override
    public void active() {
        super.active();
        // The same mono value is set on both flows so that preview frames and captured photos
        // match; the preview flow is then asked to capture after both are set.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_MONO_MODE,
                (byte) 1);
        mode.getCaptureFlow().setParameter(
                CaptureRequestEx.HUAWEI_APERTURE_MONO_MODE,
                (byte) 1);
        mode.getPreviewFlow().capture(null);
    }

    @Override
    public void updateModeConfigurationDependOnCameraAbility() {
        SilentCameraCharacteristics chars = CameraUtil.getBackCameraCharacteristics();
        this.isApertureWhiteBlackSupported = CameraUtil.isApertureWhiteBlackSupported(chars);
        this.isVirtualApertureWhiteBlackSupported = CameraUtil.isVirtualApertureWhiteBlackSupported(chars);
        // When both kinds of support are reported, the virtual title wins, because only this flag
        // is tested.
        if (isVirtualApertureWhiteBlackSupported) {
            attributes.setModeTitle(pluginContext.getString(R.string.capture_mode_virtual_black_white));
        } else {
            attributes.setModeTitle(pluginContext.getString(R.string.capture_mode_black_white));
        }
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface env) {
        // The map stays empty unless one of the two conditions below holds.
        Map<FeatureId, ConflictParamInterface> conflictMap = new HashMap<>(30);
        // Mirror is disabled, with the front-mirror message, only when the custom configuration
        // asks for it for the current camera facing.
        if (CustomConfigurationUtil.isNeedDisableMirrorFunction(env.isFrontCamera())) {
            conflictMap.put(FeatureId.MIRROR,
                    new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        }
        // Only on outward-folding products is the watermark conflict entry filled in, using the
        // default auto-watermark values.
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK,
                    conflictMap, ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        }
        return conflictMap;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface env) {
        // Returns a new fixed-size list on each call; it lists both MIRROR and AUTO_WATERMARK,
        // which getFeatureConflicts may restrict.
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.ZOOM,
                FeatureId.AUTO_WATERMARK,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.PREFER_STORAGE,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.APERTURE_LEVEL,
                FeatureId.MONO_MODES_ENTRY,
                FeatureId.IMAGE_ADJUST,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.MOVE_CAPTURE_BUTTON
        );
    }
}
