/*
 * Defines a GIF-capture mode built on BaseARVideoMode. initVideoFlow wires the inherited context,
 * camera service, preview starter, bus and platform service into a VideoFlowPro and wraps it in
 * AR3DAnimojiVideoModeImpl. init fills the inherited attributes object with menu visibility,
 * titles, icons, ranks and shutter settings, and menu visibility depends on the group name read
 * from MaterialData. Material lookup is shared with the photo and video modes:
 * initModeMaterialData hands both of their names to LocalMaterialData, and
 * collectMaterialDataIntoPhotoMode adds this mode's material folders to the inherited path lists
 * and returns the photo mode's name.
 */
package com.huawei.camera2.mode.argifmode;

import com.huawei.camera.R;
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

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class AR3DAnimojiGifMode extends BaseARVideoMode {
    private static final String TAG = "OSGI_NCAM_" + AR3DAnimojiGifMode.class.getSimpleName();

    public AR3DAnimojiGifMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    protected void initVideoFlow() {
        // The flow gets all five services before it is passed to AR3DAnimojiVideoModeImpl, so the
        // implementation is built from a fully wired flow; the result replaces the inherited mode
        // field.
        VideoFlowPro videoFlowPro = new VideoFlowPro();
        videoFlowPro.setContext(context);
        videoFlowPro.setCameraService(cameraService);
        videoFlowPro.setStartPreviewInterface(startPreviewInterface);
        videoFlowPro.setBus(bus);
        videoFlowPro.setPlatformService(platformService);
        mode = new AR3DAnimojiVideoModeImpl(videoFlowPro, platformService);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController controller) {
        // super.init runs first so that the inherited attributes, pluginContext and context are
        // ready before this method fills and reads them.
        super.init(cameraEnvironment, controller);

        Log.d(TAG, "init");
        attributes.modeName = "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode";
        // An empty group name hides the mode and leaves modeGroupName unset. A non-empty name is
        // always recorded as the group, but the mode is listed only when that name exactly equals
        // the modeName string set above; any other non-empty name keeps it out of the menu.
        final String modeGroupName = MaterialData.getsARGroupName();
        if ("".equals(modeGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(modeGroupName);
            attributes.modeGroupName = modeGroupName;
        }

        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.supportedCamera = 1;
        attributes.supportedEntryType = 48;
        attributes.isPresetPlugin = true;
        attributes.shutterButtonPreviewDescription =
                pluginContext.getString(R.string.accessibility_video_recording_start);
        attributes.modeTitle = pluginContext.getString(R.string.camera_mode_name_ar_main);
        attributes.modeDesc = pluginContext.getString(R.string.mode_ar_intro);
        attributes.shutterButtonDrawable =
                DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARGIF);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.cap_mode_ar);
        attributes.frontRank = pluginContext.getResources().getInteger(R.integer.ar_front_rank);
        attributes.backRank = pluginContext.getResources().getInteger(R.integer.ar_back_rank);
        attributes.backToModeName = getBackToModeName();
        attributes.modeTitleId = R.string.camera_mode_name_ar_main;
        attributes.modeIconId = R.drawable.cap_mode_ar;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // A new fixed-size list of ten features is built on each call, so callers cannot add or
        // remove entries.
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                // storage location
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.GIF_ENTRY
        );
    }

    @Override
    public void initModeMaterialData(List<String> validPathList, List<String> invalidPathList) {
        // The local material list is set up against the photo and video mode names rather than
        // this mode's own name.
        LocalMaterialData.initLocalMaterialList(validPathList,
                invalidPathList,
                "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode",
                "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode");
    }

    @Override
    public String collectMaterialDataIntoPhotoMode() {
        // Both folder suffixes end in a slash and are appended straight onto each root path.
        String materialPath = "AR3DAnimojiGifMode/material/";
        String materialDisablePath = "AR3DAnimojiGifMode/materialDisabled/";

        // The country folder is added only when a country path is returned, and then it comes
        // first; the preset, version and region-version folders are added in every case.
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + materialPath);
        }
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + materialPath);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + materialPath);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + materialPath);

        // Disabled-material folders use the same roots except the country one, followed by the
        // customised disable path, which is added as returned without the folder suffix.
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + materialDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + materialDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + materialDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());

        // Each call appends to the inherited lists again rather than replacing them; the returned
        // name is the photo mode these paths are collected for.
        String dataName = "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode";
        return dataName;
    }
}
