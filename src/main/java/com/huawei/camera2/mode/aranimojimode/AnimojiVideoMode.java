/*
 * Defines the animoji AR video mode on top of BaseARVideoMode. Once the base init has run, init
 * fills in the mode's menu, group, title, icon, shutter and rank attributes. The feature list is
 * fixed and does not depend on the environment. Material is gathered in two steps.
 * collectMaterialDataIntoPhotoMode appends search and disable directories to the base's path lists
 * and returns the animoji photo mode name. initModeMaterialData then passes the given lists to
 * LocalMaterialData under the photo and video mode names. As a result, the two animoji modes share
 * a single material list.
 */
package com.huawei.camera2.mode.aranimojimode;

import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.BaseARVideoMode;
import com.huawei.camera2.processer.LocalMaterialData;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResourceUtil;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * <pre>
 * A video mode which implements the AR animoji function.
 * If there are any functions will be influenced by AR, please overwrite these functions.
 * </pre>
 */
public class AnimojiVideoMode extends BaseARVideoMode {
    private static final String TAG = AnimojiVideoMode.class.getSimpleName();

    AnimojiVideoMode(Context bundleContext) {
        super(bundleContext);
    }

    /**
     * The base init runs before the attribute writes, so any attribute the base also sets is
     * overridden by the values assigned here.
     */
    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        Log.d(TAG, "init");
        super.init(cameraEnvironment, pluginManagerController);

        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.modeName = "com.huawei.camera2.mode.animoji.AnimojiVideoMode";
        attributes.modeDesc = pluginContext.getString(2131427990);
        // An empty group name hides the mode and leaves modeGroupName untouched. Otherwise the
        // mode joins that group but is shown in the menu only if it is the group's named mode. For
        // example, with the group name "com.huawei.camera2.mode.animoji.AnimojiPhotoMode",
        // showInModeMenu is false here.
        String modeGroupName = MaterialData.getsARGroupName();
        if ("".equals(modeGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(modeGroupName);
            attributes.modeGroupName = modeGroupName;
        }
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 1;
        attributes.isModeGroup = true;
        attributes.modeTitleId = 2131427697;
        attributes.modeDesc = pluginContext.getString(2131427990);
        attributes.modeTitle = pluginContext.getString(2131427697);
        attributes.modeIconId = 2130838392;
        attributes.modeIcon = pluginContext.getDrawable(2130838392);
        attributes.isPresetPlugin = true;
        attributes.shutterButtonPreviewDescription = pluginContext.getString(2131428543);

        // The capturing description comes from the app's resources, looked up by name through
        // ResourceUtil, rather than from a pluginContext id like the other strings.
        attributes.shutterButtonCapturingDescription = AppUtil
                .getString(ResourceUtil.getStringId(context, "accessibility_stop_recording_video"));
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context,
                DrawableModeType.MODE_ARVIDEO);
        attributes.backRank = pluginContext.getResources().getInteger(2131755043);
        attributes.frontRank = pluginContext.getResources().getInteger(2131755097);
        attributes.backToModeName = getBackToModeName();
    }

    /**
     * Returns the same twelve features for every environment. Arrays.asList gives a fixed-size
     * list, so callers cannot add to it or remove from it.
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.LOCATION,
                FeatureId.AR_RESOLUTION,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.GIF_ENTRY,
                FeatureId.ANIMOJI_TRACKING_HEAD
        );
    }

    /**
     * Entries are appended to the base lists, so every call adds them again. Search paths are
     * added in this order: country (only if non-null), preset, version, then region version, each
     * with "AnimojiMode/material/" appended. Disable paths are the preset, version and region
     * version roots with "AnimojiMode/materialDisabled/" appended, plus the customization disable
     * path as returned. The photo mode name is returned, which places this video mode's material
     * under the animoji photo mode.
     */
    @Override
    public String collectMaterialDataIntoPhotoMode() {

        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + "AnimojiMode/material/");
        }
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + "AnimojiMode/material/");
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + "AnimojiMode/material/");
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + "AnimojiMode/material/");
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + "AnimojiMode/materialDisabled/");
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + "AnimojiMode/materialDisabled/");
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + "AnimojiMode/materialDisabled/");
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());
        return "com.huawei.camera2.mode.animoji.AnimojiPhotoMode";
    }

    /**
     * Passes both path lists through unchanged, together with the photo and video mode names, so
     * LocalMaterialData builds a single list that serves both animoji modes.
     */
    @Override
    public void initModeMaterialData(List<String> materialPath, List<String> materialDisablePath) {
        LocalMaterialData.initLocalMaterialList(materialPath,
                materialDisablePath,
                "com.huawei.camera2.mode.animoji.AnimojiPhotoMode",
                "com.huawei.camera2.mode.animoji.AnimojiVideoMode");
    }
}
