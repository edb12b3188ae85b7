/*
 * Defines a monochrome professional photo mode on top of AbstractPhotoMode. init reads the back
 * camera's characteristics once and caches whether real or virtual mono pro is supported; those
 * two flags then choose the title, decide isAvailable, and decide whether active switches capture
 * to the secondary sensor only. active and deactive bracket use of the mode: the secondary-sensor
 * flag is set before base activation and cleared after base deactivation. getFeatureConflicts
 * disables RAW, limits flash and disables mirror on the back camera, while the nested
 * configuration reads the next mode from a stored preference.
 */
package com.huawei.camera2.mode.prowhiteblackphoto;

import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera.R;
import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@edu.umd.cs.findbugs.annotations.SuppressWarnings({"URF_UNREAD_FIELD", "UWF_UNWRITTEN_FIELD", "NP_UNWRITTEN_FIELD",
        "SIC_INNER_SHOULD_BE_STATIC_ANON"})
public class DalleDexPhotoMode extends AbstractPhotoMode {

    private static class ProModeConfiguration extends ModeConfiguration{

        @Override
        public String getNextTargetMode() {
            // Looked up on each call under its own key, separate from the pro video key; with
            // nothing stored the result is the plain video mode.
            return PreferencesUtil.readString("persist_forever",
                    "key_pro_whiteblack_drag_down_mode", "com.huawei.camera2.mode.video.VideoMode");
        }
    }

    // Default true means isAvailable reports true before init has run; init overwrites it from the
    // back camera.
    private boolean isCameraMonoProSupported = true;
    // Also set in init; when true alone, the mode is available but active does not restrict
    // capture to the secondary sensor.
    private boolean isCameraVirtualMonoProSupported = false;

    public DalleDexPhotoMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        super.init(environment, controller);
        // Both flags come from the back camera's characteristics, whichever camera is in use.
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();

        this.isCameraMonoProSupported = CameraUtil.isCameraMonoProSupported(characteristics);
        this.isCameraVirtualMonoProSupported = CameraUtil.isCameraVirtualMonoProSupported(characteristics);

        // The fields are set after super.init, so they replace whatever attributes held before.
        attributes = new ProModeConfiguration();
        attributes.modeName = "com.huawei.camera2.mode.prowhiteblackphoto.DalleDexPhotoMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        // The raw entry-type and camera values match those of the pro video mode.
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        attributes.modeGroupName = "com.huawei.camera2.mode.whiteblack.WhiteBlackMode";

        // With isDMSupported the mode is reached through the white-black mode switch rather than
        // the mode menu, and its title tells virtual mono apart from real mono; otherwise a single
        // white-black title is used.
        if (CustomConfigurationUtil.isDMSupported()){
            attributes.proSwitchMode = "com.huawei.camera2.mode.whiteblack.WhiteBlackMode";
            attributes.showInModeMenu = false;
            if (this.isCameraVirtualMonoProSupported) {
                attributes.modeTitle = pluginContext.getString(R.string.pro_virtual_monochrome_photo_mode_title);
            } else {
                attributes.modeTitle = pluginContext.getString(R.string.pro_monochrome_photo_mode_title);
            }
        } else {
            attributes.modeTitle = pluginContext.getString(R.string.pro_whiteblack_photo_mode_title);
        }

        attributes.shutterButtonPreviewDescription = pluginContext
                .getString(R.string.accessibility_shutter_button_start_photo);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.mode_icon_pro_monochrome_selector);
        attributes.frontRank = AppUtil.getInteger(R.integer.mode_pro_monochrome_switcher_front_rank);
        attributes.backRank = AppUtil.getInteger(R.integer.mode_pro_monochrome_switcher_back_rank);
        // Unlike the pro video mode, the return target is always taken from the base class here.
        attributes.backToModeName = getBackToModeName();

        // Built from context, not pluginContext, as the other resources above are.
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context,
                DrawableModeType.MODE_ZALNORIA_CAPTURE);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // No feature depends on front or back camera here; camera-specific limits are applied in
        // getFeatureConflicts.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.MIRROR, FeatureId.FLASH,
                FeatureId.VOICE_CAPTURE_MODE, FeatureId.VOICE_CAPTURE_SWITCH, FeatureId.ZOOM,
                FeatureId.AUTO_WATERMARK, FeatureId.RAPID_CAPTURE, FeatureId.HORIZONTAL_LEVEL,
                FeatureId.MUTE, FeatureId.ASSISTANT_LINE, FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE,
                FeatureId.MONO_MODES_ENTRY, FeatureId.IMAGE_ADJUST
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        final Map<FeatureId, ConflictParamInterface> paramMap = new HashMap<>();
        // RAW is disabled, falling back to the value of the default RAW preference string.
        paramMap.put(FeatureId.RAW, new ConflictParam().disable(R.string.pref_camera_rawadv_default));
        // Flash is narrowed to "off", "on" and "torch", one value more than the pro video mode
        // allows.
        ConflictParamInterface flashConflict = new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList(Camera.Parameters.FLASH_MODE_OFF,
                        Camera.Parameters.FLASH_MODE_ON, "torch")));
        paramMap.put(FeatureId.FLASH, flashConflict);
        // Mirror is disabled for the back camera only; on the front camera the mirror setting
        // stays free.
        if (!environment.isFrontCamera()) {
            paramMap.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.pref_mirror_default));
        }
        return paramMap;
    }

    @Override
    public void deactive() {
        super.deactive();
        // Cleared after the base teardown and regardless of which mono flag was set, so the sensor
        // flag never outlives this mode.
        Util.setUsingSecondarySensorOnly(false);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // The argument is ignored; availability rests only on the flags cached by init, so either
        // real or virtual mono support is enough.
        return isCameraMonoProSupported || isCameraVirtualMonoProSupported;
    }

    @Override
    public void active() {
        // Only real mono support restricts capture to the secondary sensor, and the flag is set
        // before base activation so it is already in place when that runs.
        if (this.isCameraMonoProSupported){
            Util.setUsingSecondarySensorOnly(true);
        }
        super.active();
    }

    @Override
    public Configuration getConfiguration() {
        // Must follow init, which builds the attributes appended to the base configuration.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }
}
