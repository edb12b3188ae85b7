/*
 * Defines the AR background-substitution photo mode on top of BaseARPhotoMode. init fills in the
 * menu, group, title, icon, shutter and rank attributes, and names BackgroundVideoMode as its
 * photo/video counterpart. The supported features and the conflict rules change with whether the
 * front camera is active. Material is collected from the "CosplayMode/.../background/" directories
 * and registered under both background mode names. The capture flow is a CosplayPhotoModeImpl
 * installed by initPhotoFlow.
 */
package com.huawei.camera2.mode.arcosplaymode;

import com.huawei.camera.R;
import android.annotation.TargetApi;
import android.os.Build;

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

/**
 * <pre>
 * A photo mode which implements the AR background substitution function.
 * If there are any functions will be influenced by AR, please overwrite these functions.
 * </pre>
 */
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class BackgroundPhotoMode extends BaseARPhotoMode {
    private static final String TAG = BackgroundPhotoMode.class.getSimpleName();

    BackgroundPhotoMode(Context bundleContext) {
        super(bundleContext);
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        // Unlike the video modes, the base init runs before the log line. Every attribute below is
        // written after it, so these values win over any set by the base.
        super.init(cameraEnvironment, pluginManagerController);
        Log.d(TAG, "init");
        attributes.modeName = "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode";
        // An empty group name hides the mode and leaves modeGroupName unset. Otherwise the mode is
        // shown only when its own name is the group name. For example, if the group name is
        // "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode", showInModeMenu becomes
        // true.
        String modeGroupName = MaterialData.getsARGroupName();
        if ("".equals(modeGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(modeGroupName);
            attributes.modeGroupName = modeGroupName;
        }
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 1;
        attributes.isPresetPlugin = true;

        attributes.modeTitle = pluginContext.getString(2131427697);
        attributes.modeDesc = pluginContext.getString(2131427990);
        attributes.shutterButtonPreviewDescription = AppUtil.getString(ResourceUtil.getStringId(context, "click_to_capture"));
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARCAPTURE);
        attributes.modeIcon = pluginContext.getDrawable(2130838392);
        attributes.frontRank = pluginContext.getResources().getInteger(2131755100);
        attributes.backRank = pluginContext.getResources().getInteger(2131755046);
        attributes.backToModeName = getBackToModeName();

        attributes.modeTitleId = 2131427697;
        attributes.modeIconId = 2130838392;

        // Names the video counterpart. BackgroundVideoMode points back to this mode in the same
        // way.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode";
        attributes.isPresetPlugin = true;
    }

    /**
     * The list always has 21 entries. On the rear camera the beauty-level slot (index 6) holds
     * null instead of being dropped, so consumers must tolerate a null element.
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        return Arrays.asList(FeatureId.SETTING_ENTRY, FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS, FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                env.isFrontCamera() ? FeatureId.BEAUTY_LEVEL : null,
                FeatureId.ZOOM,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.COLOR_MODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.GIF_ENTRY,
                FeatureId.AR_MUSIC);
    }

    /**
     * A new map is built on each call. RAW is always disabled, and the soft front flash is limited
     * to its off and on values. On the rear camera, MIRROR is disabled with the mirror key. On the
     * front camera, MIRROR is limited to "on" and also disabled, so it stays on and cannot be
     * changed.
     */
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        map.put(FeatureId.RAW, new ConflictParam().disable(R.id.key_disable_aranimoji));
        map.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList("soft_flash_off", "soft_flash_on"))));
        if (!env.isFrontCamera()) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(R.id.key_disable_mirror));
        } else { // if is in front camera, disable mirror and only support on option.
            map.put(FeatureId.MIRROR, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Collections.singletonList("on"))).disable());
        }
        return map;
    }

    /**
     * Appends the same sequence as the other AR modes, using the background subpaths: country (if
     * non-null), preset, version and region version for search; preset, version, region version
     * and the customization path for disable. Each call appends again. This mode's own name is
     * returned.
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
     * Registers the shared list under the background photo and video names, so both background
     * modes see the same material.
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
     * Installs the cosplay photo implementation as this mode's flow, built from the context,
     * camera service, preview starter and platform service held by the base.
     */
    @Override
    protected void initPhotoFlow() {
        mode = new CosplayPhotoModeImpl(context, cameraService, startPreviewInterface, platformService);
    }
}
