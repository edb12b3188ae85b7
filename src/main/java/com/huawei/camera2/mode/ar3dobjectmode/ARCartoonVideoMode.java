/*
 * Sets up the video-recording half of the cartoon AR mode pair, mirroring the object video mode
 * except for its names and its cartoon material folders. init writes video attributes after
 * super.init, marks the mode as a group and links back to the cartoon photo mode. The feature
 * methods list the functions available while recording and limit flash. The material methods
 * gather cartoon folders and register them under both cartoon mode names.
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

public class ARCartoonVideoMode extends BaseARVideoMode {
    private static final String TAG = ARCartoonVideoMode.class.getSimpleName();

    /**
     * Unlike the other three modes in these files, this constructor is public.
     */
    public ARCartoonVideoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        Log.d(TAG, "init");
        super.init(environment, controller);
        attributes.modeName = "com.huawei.camera2.mode.ar.ARCartoonVideoMode";
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.modeDesc = pluginContext.getString(2131427990);

        // An empty group name leaves modeGroupName unset, and a null one stores null. The menu
        // flag chosen here is overwritten further down.
        String modeGroupName = MaterialData.getsARGroupName();
        if ("".equals(modeGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(modeGroupName);
            attributes.modeGroupName = modeGroupName;
        }
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        // As with the object video mode, isModeGroup is set only on this video half.
        attributes.isModeGroup = true;
        attributes.modeTitleId = 2131427697;
        attributes.modeDesc = pluginContext.getString(2131427990);
        attributes.modeTitle = pluginContext.getString(2131427697);
        attributes.modeIconId = 2130838392;
        attributes.modeIcon = pluginContext.getDrawable(2130838392);
        // Must match ARCartoonPhotoMode's modeName so the photo/video switch resolves.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.ar.ARCartoonPhotoMode";
        // This replaces the group-based flag, so the mode never appears in the menu itself, while
        // modeGroupName keeps its value.
        attributes.showInModeMenu = false;
        attributes.isPresetPlugin = true;
        // Separate accessibility texts apply before recording (plugin resource) and during it
        // (looked up by name).
        attributes.shutterButtonPreviewDescription = pluginContext.getString(2131428543);
        attributes.shutterButtonCapturingDescription = AppUtil.getString(
                ResourceUtil.getStringId(context, "accessibility_stop_recording_video"));
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARVIDEO);
        // These are the same rank resources that AR3DObjectVideoMode reads.
        attributes.frontRank = pluginContext.getResources().getInteger(2131755091);
        attributes.backRank = pluginContext.getResources().getInteger(2131755037);

        attributes.backToModeName = getBackToModeName();
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // Offers AR_RESOLUTION rather than PHOTO_RESOLUTION, with no RAW, ZOOM, COLOR_MODE, timer
        // or MIRROR.
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        // The map holds a single entry on every call: flash limited to "off" and "torch".
        Map<FeatureId, ConflictParamInterface> result = new HashMap<FeatureId, ConflictParamInterface>();
        result.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off", "torch"))));
        return result;
    }

    @Override
    public String collectMaterialDataIntoPhotoMode() {
        // Same cartoon folders as the cartoon photo mode.
        String materialName = "AR3DObjectMode/material/cartoon/";
        String materialDisabledName = "AR3DObjectMode/materialDisabled/cartoon/";
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + materialName);
        }
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + materialName);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + materialName);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + materialName);
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + materialDisabledName);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + materialDisabledName);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + materialDisabledName);
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());
        // Returns the cartoon photo mode's name, identical to what its partner returns.
        return "com.huawei.camera2.mode.ar.ARCartoonPhotoMode";
    }

    @Override
    public void initModeMaterialData(List<String> materialDataPath, List<String> materialDisableDataPath) {
        // Photo name first, then video name, matching the photo mode's call.
        LocalMaterialData.initLocalMaterialList(materialDataPath, materialDisableDataPath,
                "com.huawei.camera2.mode.ar.ARCartoonPhotoMode", "com.huawei.camera2.mode.ar.ARCartoonVideoMode");
    }
}
