/*
 * Defines the professional photo mode as a plugin. init fills a fresh mode configuration with
 * names, titles, icons, ranks and entry settings, and getConfiguration adds that configuration to
 * the base one, so init must run first. getSupportedFeatures lists the features the mode exposes,
 * and getFeatureConflicts limits the flash values and disables mirror away from the front camera.
 * isAvailable gates the mode on a vendor camera characteristic, two product flags and the base
 * check.
 */
package com.huawei.camera2.mode.prophoto;

import com.huawei.camera.R;
import android.annotation.TargetApi;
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
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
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
public class ProPhotoMode extends AbstractPhotoMode {
    // Reads the next target mode from the persisted preference on each call, falling back to the
    // photo mode class name when nothing is stored.
    private static class ProModeConfiguration extends ModeConfiguration {
        @Override
        public String getNextTargetMode() {
            return PreferencesUtil.readString("persist_forever", "key_pro_photo_drag_down_mode",
                    "com.huawei.camera2.mode.photo.PhotoMode");
        }
    }

    public ProPhotoMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController controller) {
        // The superclass init runs before any attribute is set. Every value below goes on a new
        // ProModeConfiguration, which replaces whatever attributes held before.
        super.init(cameraEnvironment, controller);
        attributes = new ProModeConfiguration();
        attributes.modeName = "com.huawei.camera2.mode.prophoto.ProPhotoMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        attributes.modeGroupName = "com.huawei.camera2.mode.prophoto.ProPhotoMode";
        attributes.showModeIndicator = true;
        attributes.showInModeMenu = true;
        // Names the pro video mode as this mode's photo/video counterpart, the same mode that this
        // package's activator also registers.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.provideo.ProVideoMode";

        attributes.modeTitle = pluginContext.getString(R.string.mode_name_pro_photo);
        attributes.modeDesc = pluginContext.getString(R.string.mode_name_pro_photo_description);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(
                R.string.shutter_button_pro_photo_describe_for_accessibility);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.modeicon_pro_photo);
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_PROPHOTO);

        attributes.frontRank = AppUtil.getInteger(R.integer.front_attachable_mode_rank_photo_professional);
        attributes.backRank = AppUtil.getInteger(R.integer.back_attachable_mode_rank_photo_profession);
        attributes.modeTitleId = 2131427715;
        attributes.modeIconId = R.drawable.modeicon_pro_photo;
        // When DM is supported, no back-to mode is set; otherwise the base class supplies one.
        if (CustomConfigurationUtil.isDMSupported()) {
            attributes.backToModeName = null;
        } else {
            attributes.backToModeName = getBackToModeName();
        }
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface functionEnvironment) {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries from
        // it.
        return Arrays.asList(FeatureId.OIS, FeatureId.FLASH, FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW, FeatureId.ZOOM, FeatureId.PRO_ISO, FeatureId.COLOR_MODE,
                FeatureId.EXTERNAL_CONFLICT, FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY,
                FeatureId.AUTO_WATERMARK, FeatureId.RAPID_CAPTURE, FeatureId.MUTE, FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.LOCATION, FeatureId.ABNORMAL_SDCARD,
                FeatureId.MIRROR, FeatureId.PREFER_STORAGE, FeatureId.FLASH_ASSIST_FOCUS, FeatureId.HORIZONTAL_LEVEL,
                FeatureId.VOICE_CAPTURE_MODE, FeatureId.VOICE_CAPTURE_SWITCH, FeatureId.IMAGE_ADJUST , FeatureId.TARGET_TRACKING);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface functionEnvironment) {
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<FeatureId, ConflictParamInterface>();
        // Flash is always limited to off, on and torch, which leaves out any other value the flash
        // feature might offer in this mode.
        conflictParams.put(FeatureId.FLASH, new ConflictParam()
                .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off", "on", "torch"))));
        // On any camera that is not front-facing, mirror is disabled with a reason string; on the
        // front camera no mirror conflict is added.
        if (!CameraUtil.isFrontCamera(cameraCharacteristics)) {
            conflictParams.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.camera_style_setting_closed));
        }
        return conflictParams;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Adds the attributes built in init, so getConfiguration depends on init having run.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // Null characteristics make the mode unavailable.
        if (cameraCharacteristics != null) {
            Byte isSupportPro = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED);

            // The vendor key must be present and equal 1, so a missing key counts as unsupported.
            // Evaluation stops at the first false condition, so super.isAvailable runs only when
            // every earlier condition holds.
            return (isSupportPro != null) && (isSupportPro.byteValue() == 1) && !CustomConfigurationUtil.isQcomEmuiLite()
                    && !CustomConfigurationUtil.isRemovePro() && super.isAvailable(cameraCharacteristics);
        }
        return false;
    }

}
