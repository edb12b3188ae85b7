/*
 * Defines the AR background-substitution video mode on top of BaseARVideoMode. init sets the video
 * attributes and names BackgroundPhotoMode as the photo/video counterpart. The feature list
 * depends on whether the front camera is active. The only conflict rule restricts the soft front
 * flash. Material collection uses the same background directories as the photo mode and returns
 * the photo mode's name, so both background modes draw on one material set. The recording flow is
 * a CosplayVideoModeImpl installed by initVideoFlow.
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
 * <pre>
 * A video mode which implements the AR background substitution function.
 * If there are any functions will be influenced by AR, please overwrite these functions.
 * </pre>
 */
public class BackgroundVideoMode extends BaseARVideoMode {
    private static final String TAG = BackgroundVideoMode.class.getSimpleName();

    BackgroundVideoMode(Context bundleContext) {
        super(bundleContext);
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        Log.d(TAG, "init");
        // Logging happens before the base init here, the reverse of BackgroundPhotoMode. The
        // attribute writes that follow override any values the base may set.
        super.init(cameraEnvironment, pluginManagerController);

        attributes.modeName = "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode";
        // An empty group name hides the mode. Otherwise it joins the group and is shown only when
        // it is the group's named mode. For example, with the group name
        // "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode" this video mode is hidden
        // but still grouped.
        String modeGroupName = MaterialData.getsARGroupName();
        if ("".equals(modeGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(modeGroupName);
            attributes.modeGroupName = modeGroupName;
        }
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 1;
        attributes.isPresetPlugin = true;

        attributes.modeTitle = pluginContext.getString(2131427697);
        attributes.modeDesc = pluginContext.getString(2131427990);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(2131428543);

        // The stop-recording description is looked up by resource name through ResourceUtil in the
        // app's resources. The preview description above comes from a pluginContext id.
        attributes.shutterButtonCapturingDescription = AppUtil.getString(ResourceUtil.getStringId(context, "accessibility_stop_recording_video"));
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARVIDEO);
        attributes.modeIcon = pluginContext.getDrawable(2130838392);
        attributes.frontRank = pluginContext.getResources().getInteger(2131755101);
        attributes.backRank = pluginContext.getResources().getInteger(2131755047);
        attributes.backToModeName = getBackToModeName();

        attributes.modeTitleId = 2131427697;
        attributes.modeIconId = 2130838392;

        // Points to the photo counterpart, which in turn names this mode as its
        // switchPhotoVideoMode.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode";
        attributes.setSwitchCameraToSameMode(true);
        attributes.isPresetPlugin = true;
    }

    /**
     * The list always has 15 entries. On the rear camera the beauty-level slot (index 7) is null
     * rather than removed. Unlike the photo mode, it includes AR_RESOLUTION and omits RAW, ZOOM
     * and MIRROR.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        return Arrays.asList(FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION,
                env.isFrontCamera() ? FeatureId.BEAUTY_LEVEL : null,
                FeatureId.RAPID_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.MUTE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.GIF_ENTRY,
                FeatureId.AR_MUSIC);
    }

    /**
     * Only the soft front flash is constrained, to its off and on values. RAW and MIRROR get no
     * entries here, unlike BackgroundPhotoMode, because neither appears in this mode's feature
     * list.
     */
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        map.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList("soft_flash_off", "soft_flash_on"))));
        return map;
    }

    /**
     * Appends the background search and disable paths in the same order as BackgroundPhotoMode,
     * adding them again on each call. It returns the photo mode's name, not this mode's, so this
     * video mode's material is gathered under the background photo mode.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public String collectMaterialDataIntoPhotoMode() {
        final String modePath = "CosplayMode/material/background/";
        final String modeDisablePath = "CosplayMode/materialDisabled/background/";
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + modePath);
        }
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + modePath);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + modePath);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + modePath);
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + modeDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + modeDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + modeDisablePath);
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());
        return "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode";
    }

    /**
     * Uses the same pair of names as BackgroundPhotoMode.initModeMaterialData, so both modes share
     * one material list.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public void initModeMaterialData(List<String> materialPath, List<String> materialDisablePath) {
        LocalMaterialData.initLocalMaterialList(materialPath,
                materialDisablePath,
                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
    }

    /**
     * The video flow also receives the bus, which the photo flow constructor does not take.
     */
    @Override
    protected void initVideoFlow() {
        mode = new CosplayVideoModeImpl(context, cameraService, bus, startPreviewInterface, platformService);
    }
}
