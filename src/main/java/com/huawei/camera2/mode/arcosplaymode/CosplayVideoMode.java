/*
 * Sets up the AR video counterpart of the cosplay photo mode, using the same steps. init fills
 * attributes with the name, group-based menu visibility, video type, shutter descriptions and
 * ranks. The two feature methods set which settings are offered and limit flash values. The
 * material methods append folder paths in the same order as the photo mode and register both mode
 * names with LocalMaterialData. initVideoFlow builds the object that pairs the preview and
 * recording flows.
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
import com.huawei.camera2.utils.ResourceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class CosplayVideoMode extends BaseARVideoMode {
    private static final String TAG = "OSGI_NCAM_" + CosplayVideoMode.class.getSimpleName();

    CosplayVideoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController pluginManagerController) {
        // Base init runs first, so every assignment below overrides whatever it left in
        // attributes.
        super.init(environment, pluginManagerController);
        this.attributes.modeName = "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
        // An empty group name hides the mode and leaves modeGroupName untouched. Otherwise the
        // mode shows only when the group name equals its own modeName.
        String currentCostGroupName = MaterialData.getsARGroupName();
        if ("".equals(currentCostGroupName)) {
            this.attributes.showInModeMenu = false;
        } else {
            this.attributes.showInModeMenu = this.attributes.modeName.equals(currentCostGroupName);
            this.attributes.modeGroupName = currentCostGroupName;
        }
        // The video type is set here, while the entry, camera and preset values match the photo
        // mode.
        this.attributes.modeType = ModeType.VIDEO_CAPTURE;
        this.attributes.supportedEntryType = 48;
        this.attributes.supportedCamera = 3;
        this.attributes.isPresetPlugin = true;
        this.attributes.modeTitle = this.pluginContext.getString(2131427697);
        this.attributes.modeDesc = this.pluginContext.getString(2131427990);
        // The preview description comes from a pluginContext id. The capturing description, shown
        // while recording, is resolved by resource name.
        this.attributes.shutterButtonPreviewDescription = this.pluginContext.getString(2131428543);
        this.attributes.shutterButtonCapturingDescription = AppUtil.getString(ResourceUtil.getStringId(context,
                "accessibility_stop_recording_video"));
        this.attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(this.context, DrawableModeType.MODE_ARVIDEO);
        this.attributes.modeIcon = this.pluginContext.getDrawable(2130838392);
        // These rank ids differ from the photo mode's, so the two modes can sit at different
        // positions.
        this.attributes.frontRank = this.pluginContext.getResources().getInteger(2131755106);
        this.attributes.backRank = this.pluginContext.getResources().getInteger(2131755052);
        this.attributes.backToModeName = getBackToModeName();
        // These ids repeat the ones used for modeTitle and modeIcon above, so each pair must
        // change together.
        this.attributes.modeTitleId = 2131427697;
        this.attributes.modeIconId = 2130838392;
        // Points back to the photo mode, completing the pair with that mode's
        // switchPhotoVideoMode.
        this.attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Offers AR_RESOLUTION where the photo mode offers PHOTO_RESOLUTION. It has no RAW, ZOOM,
        // MIRROR or timer entries, so those settings are not offered here.
        return Arrays.asList(FeatureId.SETTING_ENTRY, FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_LEVEL, FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION, FeatureId.LOCATION, FeatureId.BEAUTY_LEVEL, FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE, FeatureId.GIF_ENTRY,
                FeatureId.AR_MUSIC);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        // Uses the same flash and soft-flash limits as the photo mode. There are no RAW or MIRROR
        // entries, so those features carry no conflict from this mode.
        map.put(FeatureId.FLASH, new ConflictParam()
                .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off", "torch"))));
        map.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().
                setLimitedValueSet(new ValueSet().setValues(Arrays.asList("soft_flash_off", "soft_flash_on"))));
        return map;
    }

    @Override
    public String collectMaterialDataIntoPhotoMode() {
        String costVideoPath = "CosplayMode/material/cosplay/";
        String costVideoPathDisable = "CosplayMode/materialDisabled/cosplay/";
        // The country path comes first only when it is non-null, followed by the preset, version
        // and region-version folders. The disabled list ends with the custom disable path. Entries
        // are appended without clearing the lists first.
        if (AppUtil.getCountryPluginPath(context) != null) {
            mMaterialDataPath.add(AppUtil.getCountryPluginPath(context) + costVideoPath);
        }
        mMaterialDataPath.add(ArUtil.getPresetPluginPath() + costVideoPath);
        mMaterialDataPath.add(AppUtil.getVersionPluginPath() + costVideoPath);
        mMaterialDataPath.add(AppUtil.getRegionVersionPluginPath() + costVideoPath);
        mMaterialDisableDataPath.add(ArUtil.getPresetPluginPath() + costVideoPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getVersionPluginPath() + costVideoPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getRegionVersionPluginPath() + costVideoPathDisable);
        mMaterialDisableDataPath.add(AppUtil.getCustDisablePluginPath());
        // Returns the photo mode's name, the same string CosplayPhotoMode returns.
        return "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";
    }

    @Override
    public void initModeMaterialData(List<String> materialPath, List<String> disableMaterialPath) {
        // Makes the same call as the photo mode, with both mode names in the same order.
        LocalMaterialData.initLocalMaterialList(materialPath, disableMaterialPath,
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
    }

    @Override
    protected void initVideoFlow() {
        // Unlike the photo mode, this also passes the event bus to the implementation.
        mode = new CosplayVideoModeImpl(this.context, this.cameraService, this.bus, this.startPreviewInterface,
                this.platformService);
    }
}
