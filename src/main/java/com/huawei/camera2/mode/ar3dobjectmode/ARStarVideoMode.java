/*
 * Provides the video half of the star AR mode pair. init fills the inherited attributes with video
 * capture settings, recording shutter texts and ranks, and points switchPhotoVideoMode back at the
 * star photo mode. It also marks the mode as a mode group, and its final showInModeMenu assignment
 * always leaves it hidden. The supported features and the conflict map form a smaller set than the
 * photo mode's, with only the flash restricted. The material paths and the LocalMaterialData call
 * match the photo mode's, and collectMaterialDataIntoPhotoMode returns the photo mode's name.
 */
package com.huawei.camera2.mode.ar3dobjectmode;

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

/**
 * Star AR mode
 */
public class ARStarVideoMode extends BaseARVideoMode {
    /**
     * Tag used by the Log.d call in init.
     */
    private static final String TAG = ARStarVideoMode.class.getSimpleName();

    /**
     * Activator builds this mode with a null Context.
     */
    public ARStarVideoMode(final Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController manager) {
        Log.d(TAG, "init");
        // The base init runs before any attribute is set, so the values below overwrite whatever
        // it assigned to the same fields.
        super.init(cameraEnvironment, manager);
        attributes.modeName = "com.huawei.camera2.mode.ar.ARStarVideoMode";
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.modeDesc = pluginContext.getString(R.string.mode_ar_star_desc);
        // Same group rule as the photo mode, but its menu visibility result is overwritten further
        // down.
        String modeGroupName = MaterialData.getsARGroupName();
        if ("".equals(modeGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            // Only the mode named as the group is shown in the mode menu.
            attributes.showInModeMenu = attributes.modeName.equals(modeGroupName);
            attributes.modeGroupName = modeGroupName;
        }
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        // Only the video mode sets isModeGroup; the photo mode leaves it as the base set it.
        attributes.isModeGroup = true;
        attributes.modeIconId = R.drawable.ic_mode_ar_star_photo;
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_mode_ar_star_photo);
        attributes.modeTitleId = R.string.mode_ar_star;
        attributes.modeDesc = pluginContext.getString(R.string.mode_ar_star_desc);
        attributes.modeTitle = pluginContext.getString(R.string.mode_ar_star);
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.ar.ARStarPhotoMode";
        // Runs after the group check, so whatever that check decided, the mode ends up hidden from
        // the menu.
        attributes.showInModeMenu = false;
        attributes.isPresetPlugin = true;
        // The preview text comes from a plugin resource, while the text shown during capture is
        // found by name through ResourceUtil.
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.accessibility_start_recording_video);
        attributes.shutterButtonCapturingDescription = AppUtil.getString(
                ResourceUtil.getStringId(context, "accessibility_stop_recording_video"));
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARVIDEO);
        // Front and rear menu ranks come from integer resources separate from the photo mode's.
        attributes.frontRank = pluginContext.getResources().getInteger(R.integer.plugin_mode_AR_star_video_front);
        attributes.backRank = pluginContext.getResources().getInteger(R.integer.plugin_mode_AR_star_video_rear);
        attributes.backToModeName = getBackToModeName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface functionEnvironment) {
        // The list uses AR_RESOLUTION in place of the photo mode's PHOTO_RESOLUTION and leaves out
        // RAW, ZOOM, COLOR_MODE, timer capture and mirror. Arrays.asList makes it fixed-size.
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.LOCATION,
                FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE
                );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface functionEnvironment) {
        // Unlike the photo mode, this map never depends on the camera facing: it always holds the
        // single FLASH entry.
        Map<FeatureId, ConflictParamInterface> featureConflicts = new HashMap<>();
        // Only need "off" & "torch", ignore "auto" & "on".
        featureConflicts.put(FeatureId.FLASH,
                new ConflictParam().setLimitedValueSet(
                        new ValueSet().setValues(Arrays.asList("off", "torch"))));
        return featureConflicts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String collectMaterialDataIntoPhotoMode() {
        // Same star folders as the photo mode, so both modes gather identical material roots.
        String modeMaterialStarPath = "AR3DObjectMode/material/star/";
        String modeMaterialStarDisablePath = "AR3DObjectMode/materialDisabled/star/";

        // The country root is added first and only when non-null. Preset, version and region roots
        // follow in that order.
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + modeMaterialStarPath);
        }

        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + modeMaterialStarPath);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + modeMaterialStarPath);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + modeMaterialStarPath);

        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + modeMaterialStarDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + modeMaterialStarDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + modeMaterialStarDisablePath);
        // The customisation disable path goes in without the star suffix.
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());

        // Returns the photo mode's name, not this mode's, matching the photo class's return value.
        return "com.huawei.camera2.mode.ar.ARStarPhotoMode";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initModeMaterialData(List<String> materialPath, List<String> materialDistablePath) {
        // Registers the given lists under both star mode names, the same call the photo mode
        // makes.
        LocalMaterialData.initLocalMaterialList(materialPath, materialDistablePath,
                "com.huawei.camera2.mode.ar.ARStarPhotoMode", "com.huawei.camera2.mode.ar.ARStarVideoMode");
    }
}
