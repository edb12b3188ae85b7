/*
 * Sets up an AR photo capture mode for the camera plugin framework. init fills the shared
 * attributes record with the mode's name, menu visibility, type, strings, icons and ranks.
 * getSupportedFeatures and getFeatureConflicts decide which settings are offered and how they are
 * limited. collectMaterialDataIntoPhotoMode appends material and disabled-material folders to
 * lists held by the base class, and initModeMaterialData hands two such lists to
 * LocalMaterialData. initPhotoFlow builds the object that pairs the preview and capture flows.
 */
package com.huawei.camera2.mode.arcosplaymode;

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

public class CosplayPhotoMode extends BaseARPhotoMode {
    private static final String TAG = CosplayPhotoMode.class.getSimpleName();

    CosplayPhotoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController pluginManagerController) {
        Log.d(TAG, "init");
        // Base init runs first, so every assignment below overrides whatever it left in
        // attributes.
        super.init(environment, pluginManagerController);
        this.attributes.modeName = "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";
        // Menu visibility follows the current AR group name. An empty name hides the mode and
        // leaves modeGroupName untouched. Any other name records the group, and the mode shows
        // only when that name equals its own modeName. For example, a group name equal to the
        // video mode's name records the group but keeps photo hidden.
        String currentCostGroupName = MaterialData.getsARGroupName();
        if ("".equals(currentCostGroupName)) {
            this.attributes.showInModeMenu = false;
        } else {
            this.attributes.showInModeMenu = this.attributes.modeName.equals(currentCostGroupName);
            this.attributes.modeGroupName = currentCostGroupName;
        }
        this.attributes.modeType = ModeType.SINGLE_CAPTURE;
        // These numeric masks are used as-is, with the same values as in CosplayVideoMode.
        this.attributes.supportedEntryType = 48;
        this.attributes.supportedCamera = 3;
        this.attributes.isPresetPlugin = true;
        this.attributes.modeTitle = this.pluginContext.getString(2131427697);
        this.attributes.modeDesc = this.pluginContext.getString(2131427990);
        // This description is looked up by resource name at runtime, unlike the numeric ids read
        // from pluginContext around it.
        this.attributes.shutterButtonPreviewDescription = AppUtil.getString(ResourceUtil.getStringId(context,
                "click_to_capture"));
        this.attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(this.context, DrawableModeType.MODE_ARCAPTURE);
        this.attributes.modeIcon = this.pluginContext.getDrawable(2130838392);
        this.attributes.frontRank = this.pluginContext.getResources().getInteger(2131755105);
        this.attributes.backRank = this.pluginContext.getResources().getInteger(2131755051);
        this.attributes.backToModeName = getBackToModeName();
        // These ids repeat the ones used for modeTitle and modeIcon above, so each pair must
        // change together.
        this.attributes.modeTitleId = 2131427697;
        this.attributes.modeIconId = 2130838392;
        // Names the video counterpart, whose own switchPhotoVideoMode points back to this mode.
        this.attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries. Any
        // feature missing here is not offered in this mode.
        return Arrays.asList(FeatureId.SETTING_ENTRY, FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS,
                FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.BEAUTY_LEVEL,
                FeatureId.ZOOM, FeatureId.FLASH, FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.COLOR_MODE, FeatureId.RAPID_CAPTURE, FeatureId.MUTE, FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE, FeatureId.MIRROR, FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE, FeatureId.GIF_ENTRY, FeatureId.AR_MUSIC);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        // RAW is switched off outright, and a string resource id is passed with the disable call.
        map.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        // Flash is limited to off and torch, and front soft flash is limited to its on and off
        // values.
        map.put(FeatureId.FLASH, new ConflictParam()
                .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off", "torch"))));
        map.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam()
                .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("soft_flash_off", "soft_flash_on"))));
        // On the rear camera, mirror is disabled with a message id. On the front camera it is
        // limited to "on" and also disabled.
        if (!environment.isFrontCamera()) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        } else {
            map.put(FeatureId.MIRROR, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Collections.singletonList("on")))
                    .disable());
        }
        return map;
    }

    @Override
    public String collectMaterialDataIntoPhotoMode() {
        String costPhotoPath = "CosplayMode/material/cosplay/";
        String costPhotoPathDisable = "CosplayMode/materialDisabled/cosplay/";
        // The country path is added only when it is non-null, which puts it ahead of the preset,
        // version and region-version paths. The disabled list has no country entry but ends with
        // the custom disable path. Entries are appended, and this method does not clear either
        // list first.
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + costPhotoPath);
        }
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + costPhotoPath);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + costPhotoPath);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + costPhotoPath);
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + costPhotoPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + costPhotoPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + costPhotoPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());
        // Returns the photo mode's name. CosplayVideoMode returns the same string.
        return "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";
    }

    @Override
    public void initModeMaterialData(List<String> materialPath, List<String> disableMaterialPath) {
        // Passes both the photo and video mode names along with the two path lists.
        LocalMaterialData.initLocalMaterialList(materialPath, disableMaterialPath,
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
    }

    @Override
    protected void initPhotoFlow() {
        // Passes whatever the context and service fields hold at call time, so they need to be set
        // before this runs.
        mode = new CosplayPhotoModeImpl(this.context, this.cameraService, this.startPreviewInterface, this.platformService);
    }
}
