/*
 * Defines the AR gesture video-recording mode on top of BaseARVideoMode, as the counterpart of the
 * gesture photo mode. After base initialisation, init fills the inherited attributes: name, group,
 * titles, icons, shutter descriptions and ranks, plus the photo mode name used for switching.
 * getSupportedFeatures and getFeatureConflicts declare the mode's features and limit only flash
 * and soft flash. The material methods fill the same folder lists and name the same two modes as
 * the photo mode, so both modes load one shared material set.
 */
package com.huawei.camera2.mode.argesturemode;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.BaseARVideoMode;
import com.huawei.camera2.processer.LocalMaterialData;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResourceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class GestureVideoMode extends BaseARVideoMode {
    private static final String TAG = GestureVideoMode.class.getSimpleName();

    public GestureVideoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        Log.d(TAG, "init");
        // Base initialisation must come first, because the assignments below overwrite attribute
        // values it may have set.
        super.init(cameraEnvironment, pluginManagerController);

        attributes.modeName = "com.huawei.camera2.mode.argesture.ARGestureVideoMode";
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.modeDesc = pluginContext.getString(R.string.desc_argesture);
        String defaultMode = MaterialData.getsARGroupName();
        // Uses the same group rule as the photo mode: an empty group name hides the mode, and any
        // other name sets modeGroupName. Visibility is then overridden further down.
        if("".equals(defaultMode)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(defaultMode);
            attributes.modeGroupName = defaultMode;
        }
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        // Only this video mode marks itself as a mode group; the photo mode leaves isModeGroup as
        // the base class set it.
        attributes.isModeGroup = true;

        attributes.modeTitleId = R.string.mode_argesture;
        attributes.modeDesc = pluginContext.getString(R.string.desc_argesture);
        attributes.modeTitle = pluginContext.getString(R.string.mode_argesture);
        attributes.modeIconId = R.drawable.mode_name_ar_gesture;
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.mode_name_ar_gesture);
        // Switching from video goes back to the gesture photo mode.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.argesture.ARGesturePhotoMode";

        // Whatever the group check above decided, the video mode ends up hidden from the mode
        // menu, while the group name set above is kept.
        attributes.showInModeMenu = false;
        attributes.isPresetPlugin = true;

        attributes.shutterButtonPreviewDescription = pluginContext.getString(
            R.string.video_mode_shutter_button_description);
        // Capturing description: while recording, the shutter button is described by the
        // stop-recording accessibility string.
        attributes.shutterButtonCapturingDescription = AppUtil.getString(
                ResourceUtil.getStringId(context, "accessibility_stop_recording_video"));
        attributes.shutterButtonDrawable =
                DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARVIDEO);

        attributes.frontRank = pluginContext.getResources().getInteger(R.integer.argesture_front_video_rank);
        attributes.backRank = pluginContext.getResources().getInteger(R.integer.argesture_back_video_rank);
        attributes.backToModeName = getBackToModeName();
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Uses AR_RESOLUTION in place of photo resolution and drops the photo-only features. The
        // fixed-size list holds a null element on the rear camera, in place of BEAUTY_LEVEL.
        return Arrays.asList(FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION,
                environment.isFrontCamera() ? FeatureId.BEAUTY_LEVEL : null,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // Only flash and soft flash are limited here, each to its off/on pair. Raw and mirror get
        // no entry, unlike in the photo mode.
        Map<FeatureId, ConflictParamInterface> features = new HashMap<>();
        features.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList("off", "torch"))));
        features.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList("soft_flash_off", "soft_flash_on"))));
        return features;
    }

    /**
     * collect templateAssetData in this mode.
     *
     * @return the info tells caller which folder should be collect.
     */
    @Override
    public String collectMaterialDataIntoPhotoMode() {
        // Same folder layout and root order as the photo mode, so both modes collect from
        // identical locations.
        String materialPath = "ARGestureMode/material/";
        String materialPathDisable = "ARGestureMode/materialDisabled/";
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + materialPath);
        }
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + materialPath);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + materialPath);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + materialPath);
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + materialPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + materialPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + materialPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());
        // Returns the photo mode name, as the photo mode does, so the material collected here is
        // reported under the photo mode.
        return "com.huawei.camera2.mode.argesture.ARGesturePhotoMode";
    }

    /**
     * get templateAssetData file in this mode.
     *
     * @param list the templateAssetData path
     * @param listDisable the disable file path
     */
    @Override
    public void initModeMaterialData(List<String> list, List<String> listDisable) {
        // Passes the photo and video names in the same order as the photo mode does.
        LocalMaterialData.initLocalMaterialList(list,
                listDisable, "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                "com.huawei.camera2.mode.argesture.ARGestureVideoMode");
    }
}
