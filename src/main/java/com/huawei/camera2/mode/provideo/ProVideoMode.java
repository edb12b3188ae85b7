/*
 * Defines a professional video-capture mode as a plugin on top of AbstractVideoMode. init must run
 * first: it builds this mode's ProModeConfiguration with names, titles, icons, ranks and a return
 * target, and getConfiguration later appends that same object to the base configuration.
 * getSupportedFeatures and getFeatureConflicts tell the framework which features the mode exposes
 * and narrow flash to off or torch. isAvailable gates the mode on a device characteristic byte and
 * two configuration checks before deferring to the base class, and the nested configuration picks
 * the next mode from a persisted preference.
 */
package com.huawei.camera2.mode.provideo;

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
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@edu.umd.cs.findbugs.annotations.SuppressWarnings({"URF_UNREAD_FIELD", "UWF_UNWRITTEN_FIELD", "NP_UNWRITTEN_FIELD",
        "SIC_INNER_SHOULD_BE_STATIC_ANON"})
public class ProVideoMode extends AbstractVideoMode {

    /**
     * Constructor
     *
     * @param bundleContext
     *            the context
     */
    public ProVideoMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        // Base initialisation comes first; attributes is then reassigned, so any value it held
        // before is replaced by the object built here.
        super.init(environment, controller);
        attributes = new ProModeConfiguration();
        attributes.modeName = "com.huawei.camera2.mode.provideo.ProVideoMode";
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        // The raw entry-type and camera values are the same ones the monochrome pro photo mode
        // uses.
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        // Both the group and the photo/video switch target name the pro photo mode, pairing this
        // video mode with it.
        attributes.modeGroupName = "com.huawei.camera2.mode.prophoto.ProPhotoMode";
        attributes.showModeIndicator = true;
        attributes.showInModeMenu = false;
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.prophoto.ProPhotoMode";

        attributes.modeTitle = pluginContext.getString(R.string.pro_vidoe_mode_title);
        attributes.modeDesc = pluginContext.getString(R.string.pro_video_mode_desc);
        attributes.shutterButtonPreviewDescription = pluginContext
                .getString(R.string.accessibility_shutter_button_start_video);
        attributes.shutterButtonCapturingDescription = pluginContext
                .getString(R.string.accessibility_shutter_button_stop_video);
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context,
                DrawableModeType.MODE_VIDEO);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.mode_icon_pro_video_selector);
        attributes.frontRank = AppUtil.getInteger(R.integer.mode_pro_video_switcher_front_rank);
        attributes.backRank = AppUtil.getInteger(R.integer.mode_pro_video_switcher_back_rank);
        attributes.modeTitleId = R.string.mode_pro_video;
        attributes.modeIconId = R.drawable.mode_icon_pro_video_selector;
        // When isDMSupported is true no return mode is set; otherwise the base class supplies the
        // mode to go back to.
        if (CustomConfigurationUtil.isDMSupported()) {
            attributes.backToModeName = null;
        } else {
            attributes.backToModeName = getBackToModeName();
        }
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // For the front camera the last element is null instead of VIDEO_FPS, so frame-rate
        // control is offered only on the back camera and the list keeps the same length in both
        // cases.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.FLASH, FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL, FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY,
                FeatureId.VIDEO_RESOLUTION, FeatureId.VIDEO_ENCODE, FeatureId.ZOOM, FeatureId.COLOR_MODE,
                FeatureId.RAPID_CAPTURE, FeatureId.MUTE, FeatureId.LOCATION, FeatureId.VIDEO_STABILIZER,
                FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE, FeatureId.TARGET_TRACKING,
                FeatureId.VIDEO_VDR, FeatureId.AUTO_WATERMARK,
                environment.isFrontCamera() ? null : FeatureId.VIDEO_FPS);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // A new map is built on each call; only FLASH is constrained in this mode.
        final Map<FeatureId, ConflictParamInterface> paramMap = new HashMap<>();
        // Flash is limited to the values "off" and "torch", so settings such as on or auto are
        // outside the allowed set while recording here.
        ConflictParamInterface flashConflict = new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList(Camera.Parameters.FLASH_MODE_OFF,
                        "torch")));
        paramMap.put(FeatureId.FLASH, flashConflict);
        return paramMap;
    }

    @Override
    public Configuration getConfiguration() {
        // Call only after init, since the attributes appended here are built there.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    // Overrides only the next target mode; all other configuration fields are filled in by init.
    private static class ProModeConfiguration extends ModeConfiguration {

        @Override
        public String getNextTargetMode() {
            // Read from preferences on every call, so a newly stored choice takes effect at once;
            // with nothing stored it falls back to the plain video mode.
            return PreferencesUtil.readString("persist_forever",
                    "key_pro_video_drag_down_mode", "com.huawei.camera2.mode.video.VideoMode");
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // Stays false when no characteristics are given, which also skips the base check below.
        boolean isHuaweiProOn = false;
        if (null != silentCameraCharacteristics) {
            // Boxed Byte; null means the camera does not report the key.
            Byte hwProModeOn = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED);
            // The null test comes first so the comparison with 1 never unboxes null. Example: a
            // stored 0, or isQcomEmuiLite returning true, gives false even when the value is 1
            // elsewhere.
            isHuaweiProOn = (null != hwProModeOn) && (hwProModeOn == 1) && CustomConfigurationUtil.isProVideoSupported() &&
                    !CustomConfigurationUtil.isQcomEmuiLite();
        }
        // The base availability check runs only when every pro-specific condition has passed.
        return isHuaweiProOn && super.isAvailable(silentCameraCharacteristics);
    }
}
