/*
 * Sets up a black-and-white photo capture mode for the plugin framework. init swaps in a
 * DragDownModeConfiguration, fills it, then calls updateModeConfigurationDependOnCameraAbility.
 * That method reads the back camera's characteristics into the two support flags and picks the
 * title and menu visibility. The flags then decide isAvailable and whether active turns on
 * secondary-sensor-only use. getConfiguration, getFeatureConflicts and getSupportedFeatures report
 * the configuration and feature rules to the framework, and getConfiguration needs init to have
 * run first.
 */
package com.huawei.camera2.mode.dalledex;

import app.common.helper.util.LogHelper;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(21)
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"URF_UNREAD_FIELD", "UWF_UNWRITTEN_FIELD",
        "NP_UNWRITTEN_FIELD", "SIC_INNER_SHOULD_BE_STATIC_ANON"})
public class DalleDexPhotoMode extends AbstractPhotoMode {

    protected static final String TAG = "DalleDexPhotoMode";

    // Starts true, so until updateModeConfigurationDependOnCameraAbility runs, active and
    // isAvailable treat mono as supported.
    private boolean isCameraMonoProSupported = true;
    // Starts false and is only set from the back camera's characteristics.
    private boolean isCameraVirtualMonoProSupported = false;

    public DalleDexPhotoMode(Context context) {
        super(context);
    }

    @Override
    public void active() {
        // The flag is set before super.active so it is already in place during base activation.
        if (isCameraMonoProSupported) {
            Util.setUsingSecondarySensorOnly(true);
        }
        super.active();
    }

    @Override
    public void deactive() {
        super.deactive();
        // Cleared after base deactivation, and cleared even when active never set it.
        Util.setUsingSecondarySensorOnly(false);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends this mode's attributes to the base configuration; attributes is the object
        // assigned in init.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        HashMap<FeatureId, ConflictParamInterface> map = new HashMap<>(30);
        // Unlike the video mode, the photo list also allows "on".
        List<String> flashValueList = Arrays.asList("off", "on", "torch");
        // Out-fold products register flash, front soft flash and auto watermark through the fold
        // helper, and only the front soft flash call passes true. Every other product gets a
        // single flash conflict from the plain value list.
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, map,
                    FlashUtil.getCurrentFlashSupportValues(flashValueList), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, map,
                    Arrays.asList("off", "torch"), true);
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, map,
                    ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        } else {
            LogHelper.putValueConflict(flashValueList, new ValueSet(), new ConflictParam(), map, FeatureId.FLASH);
        }

        // Mirror is disabled with a message only when the custom configuration asks for it for the
        // current camera facing; otherwise no mirror entry is added.
        if (CustomConfigurationUtil.isNeedDisableMirrorFunction(functionEnvironment.isFrontCamera())) {
            map.put(FeatureId.MIRROR,
                    new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        }
        return map;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.MIRROR,
                FeatureId.FLASH,
                ProductTypeUtil.isFoldDispProduct() ? FeatureId.FLASH_FRONT_SOFT : null,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.ZOOM,
                FeatureId.AUTO_WATERMARK,
                FeatureId.RAPID_CAPTURE,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.MONO_MODES_ENTRY,
                FeatureId.IMAGE_ADJUST,
                FeatureId.SUPER_RESOLUTION,
                FeatureId.COMPOSITION_RAW_RESOLUTION,
                FeatureId.MOVE_CAPTURE_BUTTON
        );
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment, @NonNull PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        // Replaces the inherited attributes after super.init, so every setter below writes to this
        // drag-down configuration.
        attributes = new DragDownModeConfiguration();
        attributes.setModeName("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
        attributes.setModeType(ModeType.SINGLE_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.click_to_capture));
        attributes.setModeIcon(pluginContext.getDrawable(R.drawable.ic_camera_modes_photo));
        attributes.setFrontRank(AppUtil.getInteger(R.integer.front_pro_whiter_black_photo_rank));
        attributes.setBackRank(AppUtil.getInteger(R.integer.back_pro_whiter_black_photo_rank));
        attributes.setBackToModeName(getBackToModeName());
        // Photo-to-video switching points at the video mode only when mono video is supported,
        // which is the same check that makes the video mode available; otherwise the target is
        // null.
        attributes.setSwitchPhotoVideoMode(CameraUtil.isMonoVideoSupport() ?
                "com.huawei.camera2.mode.dalledex.DalleDexVideoMode" :
                null);
        attributes.setShutterButtonDrawable(DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_PROPHOTO));
        // Runs last because it reads camera ability and sets the title and menu flags on top of
        // the values above.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // Ignores the passed characteristics and relies on the flags taken from the back camera.
        // For example, with mono false and virtual mono true the mode is still available.
        return isCameraMonoProSupported || isCameraVirtualMonoProSupported;
    }

    // Overrides only the drag-down target; everything else behaves as a plain ModeConfiguration.
    private static class DragDownModeConfiguration extends ModeConfiguration {
        DragDownModeConfiguration() {}

        @Override
        public String getNextTargetMode() {
            // Read from persisted preferences on each call, so a stored value takes effect at
            // once. When nothing is stored, the video mode class name is returned.
            return PreferencesUtil.readString("persist_forever",
                    "key_pro_whiteblack_drag_down_mode",
                    "com.huawei.camera2.mode.video.VideoMode");
        }
    }

    @Override
    public void updateModeConfigurationDependOnCameraAbility() {
        // The back camera is always used, whichever camera is active.
        SilentCameraCharacteristics silentCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        isCameraMonoProSupported = CameraUtil.isCameraMonoProSupported(silentCameraCharacteristics);
        isCameraVirtualMonoProSupported = CameraUtil.isCameraVirtualMonoProSupported(silentCameraCharacteristics);
        // With DM support the mode switches professionally to WhiteBlackMode and is hidden from
        // the mode menu. Without it, only the professional title is set and menu visibility is
        // left as it was.
        if (CustomConfigurationUtil.isDmSupported()) {
            attributes.setProSwitchMode("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
            attributes.setIsShowInModeMenu(false);
            // The virtual black-and-white title is set when the virtual mono path is reported;
            // otherwise the plain black-and-white title.
            if (isCameraVirtualMonoProSupported) {
                attributes.setModeTitle(pluginContext.getString(R.string.capture_mode_virtual_black_white));
            } else {
                attributes.setModeTitle(pluginContext.getString(R.string.capture_mode_black_white));
            }
        } else {
            attributes.setModeTitle(pluginContext.getString(R.string.capture_mode_professional_whiteblack_photo));
        }
    }
}
