/*
 * Defines an AR 3D animoji video mode built on the base AR video mode. initVideoFlow gives a
 * VideoFlowPro the context, camera service, preview starter, bus and platform service, then wraps
 * it in the animoji mode implementation stored as mode. init fills the attributes and takes the
 * menu visibility and group from the current AR group name. collectMaterialDataIntoPhotoMode adds
 * material folders under several plugin roots to the inherited path lists and names the photo mode
 * they belong to. initModeMaterialData passes the gathered lists to LocalMaterialData, keyed by
 * the photo and video mode names.
 */
package com.huawei.camera2.mode.ar3danimojimode;

import com.huawei.camera2.api.internal.VideoFlowPro;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.AR3DAnimojiVideoModeImpl;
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
import java.util.List;

import android.content.Context;

public class AR3DAnimojiVideoMode extends BaseARVideoMode {
    private static final String TAG = AR3DAnimojiVideoMode.class.getSimpleName();

    public AR3DAnimojiVideoMode(Context context) {
        super(context);
    }

    @Override
    protected void initVideoFlow() {
        // The flow gets all of its collaborators here and is then owned by the wrapper assigned to
        // mode.
        VideoFlowPro videoFlowPro = new VideoFlowPro();
        videoFlowPro.setContext(context);
        videoFlowPro.setCameraService(cameraService);
        videoFlowPro.setStartPreviewInterface(startPreviewInterface);
        videoFlowPro.setBus(bus);
        videoFlowPro.setPlatformService(platformService);
        mode = new AR3DAnimojiVideoModeImpl(videoFlowPro, platformService);
    }

    @Override
    public void init(CameraEnvironment env, PluginManagerController baseController) {
        Log.d(TAG, "init");
        super.init(env, baseController);
        // The mode name is a fixed string in the ar package, not this class's name. The activator
        // and initModeMaterialData use the same string, so these must stay in step.
        attributes.modeName = "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode";
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.modeDesc = pluginContext.getString(2131427990);
        String groupMame = MaterialData.getsARGroupName();
        // Without an AR group the mode stays out of the menu; otherwise only the group's own mode shows
        if ("".equals(groupMame)) {
            attributes.showInModeMenu = false;
        } else {
            // If the group name equals this mode's name, the mode shows in the menu and leads its
            // own group. Any other name hides the mode but files it under that group.
            attributes.showInModeMenu = attributes.modeName.equals(groupMame);
            attributes.modeGroupName = groupMame;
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
        attributes.shutterButtonCapturingDescription =
                AppUtil.getString(ResourceUtil.getStringId(context, "accessibility_stop_recording_video"));
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARVIDEO);
        attributes.frontRank = pluginContext.getResources().getInteger(2131755089);
        attributes.backToModeName = getBackToModeName();
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Builds a new fixed-size list on each call.
        List<FeatureId> payload = Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.GIF_ENTRY);
        return payload;
    }

    /**
     * Adds the mode's material data paths and disabled material data paths to their lists.
     *
     * @return name of the photo mode the material data belongs to.
     */
    @Override
    public String collectMaterialDataIntoPhotoMode() {
        String materialDataPath = "AR3DAnimojiMode/material/";
        String materialDisableDataPath = "AR3DAnimojiMode/materialDisabled/";
        // The country root is added first, and only when it isn't null.
        if (AppUtil.getCountryPluginPath(context) != null) {
            // Each path is a root joined directly to the relative folder; a root of "/x/" gives
            // "/x/AR3DAnimojiMode/material/".
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + materialDataPath);
        }

        // Enabled folders are added in this order: country, preset, version, then region version.
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + materialDataPath);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + materialDataPath);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + materialDataPath);

        // Each call appends again, because nothing here clears either list.
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + materialDisableDataPath);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + materialDisableDataPath);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + materialDisableDataPath);
        // The custom disable path is added as returned, with no subfolder appended.
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());

        // The returned photo mode name ties these paths to the photo mode. The same name is passed
        // in initModeMaterialData.
        return "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode";
    }

    @Override
    public void initModeMaterialData(List<String> modeMaterialDataPath, List<String> modeMaterialDisableDataPath) {
        // Both the photo and the video mode name are given, so the local material list covers this
        // pair of modes.
        LocalMaterialData.initLocalMaterialList(modeMaterialDataPath, modeMaterialDisableDataPath,
                "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode", "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode");
    }
}
