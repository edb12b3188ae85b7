/*
 * Defines a single-capture photo mode for colour filter effects on top of AbstractPhotoMode. init
 * fills the shared attributes with titles, icons, ranks and the video mode to switch to, and
 * getConfiguration publishes those attributes. Availability depends on two checks in order: the
 * native filter library must load, which is tried once and cached, and the camera must report at
 * least one colour effect mode. The mode also declares which features it supports and which
 * features it disables.
 */
package com.huawei.camera2.mode.filtereffect;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class FilterEffectMode extends AbstractPhotoMode {
    /**
     * Result of the one-time native library load; it stays true unless that load fails.
     */
    private boolean isLibExist = true;
    /**
     * Set before the load is attempted, so a failed load is never retried.
     */
    private boolean isLibExistChecked = false;

    public FilterEffectMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        super.init(environment, controller);
        initModeInfo();
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove features from
        // it.
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.ZOOM,
                FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.FRONT_LCD,
                FeatureId.COLOR_MODE,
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
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.VOICE_CAPTURE_SWITCH,
                FeatureId.FRONT_GESTURE_CAPTURE,
                FeatureId.PREFER_STORAGE,
                FeatureId.IMAGE_ADJUST,
                FeatureId.FILTER_EFFECT_LEVEL,
                FeatureId.FILTER_EFFECT_MENU,
                FeatureId.FILTER_EFFECT_TOGGLE
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // A new map is built on each call; for a front camera it holds only the RAW entry, and for
        // any other camera it holds RAW and MIRROR.
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>();
        conflictParams.put(FeatureId.RAW, new ConflictParam().disable(2131428297));

        // mirror only applies to the front camera
        if (!environment.isFrontCamera()) {
            conflictParams.put(FeatureId.MIRROR, new ConflictParam()
                    .disable(2131427967));
        }
        return conflictParams;
    }
    private void initModeInfo() {
        attributes.modeName = FilterEffectMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.modeTitle = this.pluginContext.getString(2131427702);
        attributes.modeDesc = this.pluginContext.getString(2131427995);
        attributes.shutterButtonPreviewDescription = this.pluginContext.getString(2131428837);
        attributes.modeIcon = this.pluginContext.getDrawable(2130838396);
        attributes.frontRank = AppUtil.getInteger(2131755109);
        attributes.backRank = AppUtil.getInteger(2131755055);

        attributes.backToModeName = getBackToModeName();
        attributes.modeTitleId = 2131427702;
        attributes.modeIconId = 2130838396;
        // supportedEntryType was set to 48 just above, so this comparison is true and the choice
        // is made for the main entry.
        attributes.switchPhotoVideoMode = chooseAppropriateVideoMode(48 == attributes.supportedEntryType);
    }

    /**
     * True only when the algorithm platform supports all three modes: this one, plain video and
     * filter effect video, for the given entry.
     */
    private boolean isAllServiceHostSupportedForFilterEffectVideo(boolean supportMainEntry) {
        return HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(
                FilterEffectMode.class.getName(), supportMainEntry) &&
                HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(
                        "com.huawei.camera2.mode.video.VideoMode", supportMainEntry) &&
                HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(
                        "com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode", supportMainEntry);
    }

    /**
     * True only when the platform supports none of the three modes.
     */
    private boolean isAllNoServiceHostSupportedForFilterEffectVideo(boolean supportMainEntry) {
        return !HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(
                FilterEffectMode.class.getName(), supportMainEntry) &&
                !HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(
                        "com.huawei.camera2.mode.video.VideoMode", supportMainEntry) &&
                !HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(
                        "com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode", supportMainEntry);
    }

    /**
     * choose the video mode to switch to from the filter effect mode
     * @param supportMainEntry support main entry
     * @return target video mode
     */
    public String chooseAppropriateVideoMode(boolean supportMainEntry) {
        // Filter effect video is chosen when support is all or nothing; any mix falls back to
        // plain video. For example, if this mode and plain video are supported but filter effect
        // video is not, the result is VideoMode; if none of the three is supported, the result is
        // FilterEffectVideoMode.
        if (isAllServiceHostSupportedForFilterEffectVideo(supportMainEntry)
                || isAllNoServiceHostSupportedForFilterEffectVideo(supportMainEntry)) {
            return "com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode";
        }
        String videoModeSwitched = "com.huawei.camera2.mode.video.VideoMode";
        return videoModeSwitched;
    }



    @Override
    public void active() {
        super.active();
    }

    @Override
    public void deactive() {
        super.deactive();
    }

    private boolean isLibExist() {
        if (!isLibExistChecked) {
            try {
                isLibExistChecked = true;
                // Any Error from the load, not only an Exception, marks the library as missing and
                // is logged; the checked flag is already set, so the load is not retried.
                Util.loadLibrary("jni_mrc_cg_filters_camera2");
            } catch (Error e) {
                isLibExist = false;
                Log.e("AbstractPhotoMode", "load library jni_mrc_cg_filters_camera2 error:" + e.getMessage());
            }
        }
        return isLibExist;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        byte[] availableColorEffectModes;
        // The library check comes first, so the characteristics are not read when the library is
        // missing.
        if (!isLibExist()) {
            return false;
        }

        // A null or empty list of colour effect modes makes the mode unavailable; one or more
        // entries make it available.
        return (availableColorEffectModes = characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES)) != null && availableColorEffectModes.length >= 1;
    }

    @Override
    public Configuration getConfiguration() {
        // The mode's attributes are added to the configuration that the superclass builds.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }


}
