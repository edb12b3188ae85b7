/*
 * Defines the single-capture AR gesture photo mode on top of BaseARPhotoMode. After base
 * initialisation, init fills the inherited attributes: name, menu visibility, titles, icons and
 * ranks, plus the name of the paired video mode, which is used for photo/video switching.
 * getSupportedFeatures and getFeatureConflicts tell the framework which features the mode offers
 * and how flash, soft flash, raw and mirror are restricted. collectMaterialDataIntoPhotoMode fills
 * the inherited material and disabled-material path lists. initModeMaterialData hands path lists
 * to LocalMaterialData under both the photo and video mode names.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class GesturePhotoMode extends BaseARPhotoMode {
    private static final String TAG = GesturePhotoMode.class.getSimpleName();

    GesturePhotoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        Log.d(TAG, "init");
        // Base initialisation runs first, so every assignment below overrides any value the base
        // class put into attributes.
        super.init(cameraEnvironment, pluginManagerController);

        attributes.modeName = "com.huawei.camera2.mode.argesture.ARGesturePhotoMode";
        String defaultMode = MaterialData.getsARGroupName();
        // An empty group name hides the mode and leaves modeGroupName untouched. Otherwise the
        // mode joins that group but shows in the menu only when the group name equals its own
        // name. For example, a group named after the video mode keeps this photo mode hidden.
        if("".equals(defaultMode)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(defaultMode);
            attributes.modeGroupName = defaultMode;
        }
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.isPresetPlugin = true;

        attributes.modeTitle = pluginContext.getString(R.string.mode_argesture);
        attributes.modeDesc = pluginContext.getString(R.string.desc_argesture);
        attributes.shutterButtonPreviewDescription = AppUtil.getString(
                ResourceUtil.getStringId(context, "click_to_capture"));
        attributes.shutterButtonDrawable =
                DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARCAPTURE);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.mode_name_ar_gesture);
        attributes.frontRank = pluginContext.getResources().getInteger(R.integer.argesture_front_rank);
        attributes.backRank = pluginContext.getResources().getInteger(R.integer.argesture_back_rank);
        attributes.backToModeName = getBackToModeName();

        attributes.modeTitleId = R.string.mode_argesture;
        attributes.modeIconId = R.drawable.mode_name_ar_gesture;
        // Names the paired video mode, so switching from photo to video lands on the gesture video
        // mode.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.argesture.ARGestureVideoMode";
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // The list is fixed-size. On the rear camera it holds a null element in the slot where
        // BEAUTY_LEVEL would otherwise be.
        return Arrays.asList(FeatureId.SETTING_ENTRY, FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS, FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW, environment.isFrontCamera() ? FeatureId.BEAUTY_LEVEL : null,
                FeatureId.ZOOM, FeatureId.FLASH, FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.COLOR_MODE, FeatureId.RAPID_CAPTURE, FeatureId.MUTE, FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE, FeatureId.MIRROR, FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // A new map is built on each call, so the restrictions follow the camera that the
        // environment reports at that moment.
        Map<FeatureId, ConflictParamInterface> featureConflicts = new HashMap<>();
        featureConflicts.put(FeatureId.RAW, new ConflictParam().disable(R.string.setting_off));
        // Flash is limited to off and torch, and soft flash to its off/on pair; the other values
        // of these features can't be chosen in this mode.
        featureConflicts.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList("off", "torch"))));
        featureConflicts.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList("soft_flash_off", "soft_flash_on"))));
        // On the rear camera, mirror is disabled and shows the mirror-on label. On the front
        // camera, it is limited to "on" and then disabled, so it stays on.
        if (!environment.isFrontCamera()) {
            featureConflicts.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.setting_mirror_on));
        } else {
            featureConflicts.put(FeatureId.MIRROR, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(
                Collections.singletonList("on"))).disable());
        }
        return featureConflicts;
    }

    /**
     * collect templateAssetData in this mode.
     *
     * @return the info tells caller which folder should be collect.
     */
    @Override
    public String collectMaterialDataIntoPhotoMode() {
        // Each material folder path is built as a plugin root followed by these relative folders,
        // e.g. the preset root plus "ARGestureMode/material/".
        String materialPath = "ARGestureMode/material/";
        String materialPathDisable = "ARGestureMode/materialDisabled/";
        // The country root is added only when it is non-null, and it is placed before the preset,
        // version and region roots in the enabled list.
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + materialPath);
        }
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + materialPath);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + materialPath);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + materialPath);
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + materialPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + materialPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + materialPathDisable);
        // The customisation disable path is added as-is, without the materialDisabled suffix.
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());

        // Returns the photo mode name, which tells the caller which mode the collected folders
        // belong to.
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
        // Both mode names are passed so that the photo and video modes share one set of loaded
        // materials.
        LocalMaterialData.initLocalMaterialList(list, listDisable,
                "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                "com.huawei.camera2.mode.argesture.ARGestureVideoMode");
    }
}
