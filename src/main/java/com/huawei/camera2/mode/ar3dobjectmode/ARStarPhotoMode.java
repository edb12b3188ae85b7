/*
 * Provides the photo half of the star AR mode pair. init fills the inherited attributes record
 * with the mode's name, menu grouping, ranks and shutter visuals, and links the mode to its video
 * twin through switchPhotoVideoMode. getSupportedFeatures and getFeatureConflicts tell the
 * framework which camera functions the mode offers and how they are limited.
 * collectMaterialDataIntoPhotoMode appends star material folders and disabled-material folders to
 * the inherited path lists. initModeMaterialData hands path lists to LocalMaterialData under both
 * star mode names.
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
import com.huawei.camera2.modebase.BaseARPhotoMode;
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
public class ARStarPhotoMode extends BaseARPhotoMode {
    /**
     * Tag used by the Log.d call in init.
     */
    private static final String TAG = ARStarPhotoMode.class.getSimpleName();

    /**
     * Activator builds this mode with a null Context.
     */
    public ARStarPhotoMode(final Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController manager) {
        Log.d(TAG, "init");
        // The base init runs first, so the assignments below overwrite any value it gave these
        // attribute fields.
        super.init(cameraEnvironment, manager);
        attributes.modeName = "com.huawei.camera2.mode.ar.ARStarPhotoMode";
        // An empty group name hides the mode from the menu and leaves modeGroupName untouched.
        String modeGroupName = MaterialData.getsARGroupName();
        if ("".equals(modeGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            // Only the mode named as the group is shown in the mode menu.
            attributes.showInModeMenu = attributes.modeName.equals(modeGroupName);
            attributes.modeGroupName = modeGroupName;
        }
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedCamera = 2;
        attributes.supportedEntryType = 48;
        attributes.isPresetPlugin = true;
        attributes.modeTitle = pluginContext.getString(R.string.mode_ar_star);
        attributes.modeDesc = pluginContext.getString(R.string.mode_ar_star_desc);
        // Unlike the title and description, this text is found by resource name through
        // ResourceUtil against context, not through an R field on pluginContext.
        attributes.shutterButtonPreviewDescription = AppUtil.getString(
                ResourceUtil.getStringId(context, "click_to_capture"));
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARCAPTURE);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_mode_ar_star_photo);
        // Menu order comes from two integer resources, one for the front camera and one for the
        // rear camera.
        attributes.frontRank = pluginContext.getResources().getInteger(R.integer.plugin_mode_AR_star_photo_front);
        attributes.backRank = pluginContext.getResources().getInteger(R.integer.plugin_mode_AR_star_photo_rear);
        attributes.backToModeName = getBackToModeName();
        // The raw resource ids are kept next to the resolved title and icon.
        attributes.modeTitleId = R.string.mode_ar_star;
        attributes.modeIconId = R.drawable.ic_mode_ar_star_photo;

        // Names the star video mode as the target when the user toggles between photo and video.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.ar.ARStarVideoMode";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries. RAW and
        // MIRROR appear here, but getFeatureConflicts disables RAW and, on the rear camera,
        // MIRROR.
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.ZOOM,
                FeatureId.FLASH,
                FeatureId.COLOR_MODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.MIRROR,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE
                );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // A new map is built on each call, so the camera-facing check below uses the environment
        // of that call.
        Map<FeatureId, ConflictParamInterface> featureConflicts = new HashMap<>();
        // disable raw function.
        featureConflicts.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        // Only need "off" & "torch", ignore "auto" & "on".
        featureConflicts.put(FeatureId.FLASH,
                new ConflictParam().setLimitedValueSet(
                        new ValueSet().setValues(Arrays.asList("off", "torch"))));
        // Example: on the front camera the map holds RAW and FLASH; on the rear camera it also
        // holds MIRROR, making three entries.
        if (!environment.isFrontCamera()) {
            featureConflicts.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return featureConflicts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String collectMaterialDataIntoPhotoMode() {
        // Both suffixes are appended to several root folders below.
        String modePath = "AR3DObjectMode/material/star/";
        String modeDisablePath = "AR3DObjectMode/materialDisabled/star/";

        // The country root is the only one checked for null, and it is skipped when absent.
        // Material roots are added in this order: country, preset, version, region.
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + modePath);
        }

        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + modePath);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + modePath);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + modePath);

        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + modeDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + modeDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + modeDisablePath);
        // The customisation disable path is added as it is, without the star suffix.
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());
        // Returns this photo mode's name. The star video mode returns the same name.
        return "com.huawei.camera2.mode.ar.ARStarPhotoMode";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initModeMaterialData(List<String> materialPath, List<String> materialDistablePath) {
        // Uses the lists passed in, not the inherited path fields, and registers them under both
        // the photo and the video mode names.
        LocalMaterialData.initLocalMaterialList(materialPath, materialDistablePath,
                "com.huawei.camera2.mode.ar.ARStarPhotoMode", "com.huawei.camera2.mode.ar.ARStarVideoMode");
    }
}
