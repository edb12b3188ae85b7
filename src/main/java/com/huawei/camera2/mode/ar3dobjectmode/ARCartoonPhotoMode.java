/*
 * Sets up the still-photo half of the cartoon AR mode pair. It follows the object photo mode step
 * for step but uses its own mode name, the cartoon video partner, separate rank resources and a
 * cartoon material subfolder. init fills the inherited attributes after super.init has run. The
 * feature methods report the offered functions and their limits. The material methods collect
 * cartoon folders into the inherited lists and register the given lists under the cartoon photo
 * and video names.
 */
package com.huawei.camera2.mode.ar3dobjectmode;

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

public class ARCartoonPhotoMode extends BaseARPhotoMode {
    private static final String TAG = ARCartoonPhotoMode.class.getSimpleName();

    /**
     * Package-private constructor, so only this package can create the mode.
     */
    ARCartoonPhotoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        Log.d(TAG, "init");
        // Called before the assignments below so that mode-specific values overwrite what the base
        // class leaves in attributes.
        super.init(environment, controller);

        attributes.modeName = "com.huawei.camera2.mode.ar.ARCartoonPhotoMode";
        // An empty group name hides the mode from the menu without setting a group. Any other name
        // shows the mode only when it equals this modeName, and records it as modeGroupName. A
        // null name hides the mode and stores null as the group.
        String modeGroupName = MaterialData.getsARGroupName();
        if ("".equals(modeGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(modeGroupName);
            attributes.modeGroupName = modeGroupName;
        }
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        attributes.isPresetPlugin = true;
        // Title, description and icon use the same resources as the object photo mode.
        attributes.modeTitle = pluginContext.getString(2131427697);
        attributes.modeDesc = pluginContext.getString(2131427990);

        attributes.shutterButtonPreviewDescription = AppUtil
                .getString(ResourceUtil.getStringId(context, "click_to_capture"));
        attributes.shutterButtonDrawable =
                DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARCAPTURE);

        attributes.modeIcon = pluginContext.getDrawable(2130838392);

        // These rank resources are specific to the cartoon photo mode, which keeps it at its own
        // position among the modes.
        attributes.frontRank = pluginContext.getResources().getInteger(2131755092);
        attributes.backRank = pluginContext.getResources().getInteger(2131755038);

        attributes.backToModeName = getBackToModeName();

        // The same ids as the lookups above, kept next to the resolved values.
        attributes.modeTitleId = 2131427697;
        attributes.modeIconId = 2130838392;

        // Must equal ARCartoonVideoMode's modeName for photo/video switching to find the partner.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.ar.ARCartoonVideoMode";
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {

        // Fixed-size list, the same for every env.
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
                FeatureId.MUTE,    // disable the sound;
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.MIRROR,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        // A fresh map is returned on each call.
        Map<FeatureId, ConflictParamInterface> result = new HashMap<FeatureId, ConflictParamInterface>();
        // RAW is disabled on every call, and flash is limited to "off" and "torch".
        result.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        result.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off",
                "torch"))));
        // Mirror is disabled on the back camera only, giving three entries there and two on the
        // front camera.
        if (!env.isFrontCamera()) {
            result.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return result;
    }

    @Override
    public String collectMaterialDataIntoPhotoMode() {
        // The cartoon subfolder sits under the same AR3DObjectMode root as the object material,
        // and the trailing slash makes each entry a folder.
        String materialName = "AR3DObjectMode/material/cartoon/";
        String materialDisabledName = "AR3DObjectMode/materialDisabled/cartoon/";
        // The country root is used only when it is non-null, and it is placed first in the
        // material list.
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + materialName);
        }
        // After the country root come preset, version and region-version roots. Disable paths use
        // the same three roots plus the custom disable path, which gets no subfolder.
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + materialName);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + materialName);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + materialName);
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + materialDisabledName);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + materialDisabledName);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + materialDisabledName);
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());
        // Returns the cartoon photo mode's own name.
        return "com.huawei.camera2.mode.ar.ARCartoonPhotoMode";
    }

    @Override
    public void initModeMaterialData(List<String> materialDataPath, List<String> materialDisableDataPath) {
        // Pairs the given lists with the cartoon photo and video names, photo first.
        LocalMaterialData.initLocalMaterialList(materialDataPath, materialDisableDataPath,
                "com.huawei.camera2.mode.ar.ARCartoonPhotoMode", "com.huawei.camera2.mode.ar.ARCartoonVideoMode");
    }
}
