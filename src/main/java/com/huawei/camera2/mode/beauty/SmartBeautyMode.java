/*
 * Defines a smart beauty mode that reuses BeautyMode but belongs to the photo mode group, stays
 * out of the mode menu and returns to photo mode. It lists beauty-related and photo features, then
 * uses conflict rules to disable or hide several of them, so those features are listed but not
 * adjustable. The mode is available only on a non-front camera that supports master AI, and then
 * only if BeautyMode's own check agrees. Its configuration adds the tip configuration, built with
 * a string hint, on top of what BeautyMode provides.
 */
package com.huawei.camera2.mode.beauty;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class SmartBeautyMode extends BeautyMode {
    public SmartBeautyMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment platformService, PluginManagerController pluginManagerController) {
        // super.init runs first so that the attribute assignments below replace BeautyMode's
        // values instead of being overwritten by them.
        super.init(platformService, pluginManagerController);
        attributes.supportedCamera = 3;
        attributes.showInModeMenu = false;
        attributes.modeGroupName = "com.huawei.camera2.mode.photo.PhotoMode";
        attributes.switchPhotoVideoMode = null;
        attributes.modeName = "com.huawei.camera2.mode.beauty.SmartBeautyMode";
        attributes.backToModeName = "com.huawei.camera2.mode.photo.PhotoMode";
        attributes.modeTitleId = 2131427710;

        // modeTitle is resolved from modeTitleId once at init, so the two must be set together.
        attributes.modeTitle = context.getString(attributes.modeTitleId);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Unlike PortraitMovieMode, COLOR_MODE is listed unconditionally and photo features such
        // as MASTER_AI and PORTRAIT_MODE are added. Because isAvailable rejects front cameras, the
        // SENSOR_HDR entry is normally null here.
        return Arrays.asList(
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.FRONT_LCD,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.ZOOM,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.AUTO_WATERMARK,
                FeatureId.ASSISTANT_LINE,
                FeatureId.MASTER_AI,
                FeatureId.HI_VISION_ENTRY,
                FeatureId.MUTE,
                FeatureId.MIRROR,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE,
                FeatureId.PREFER_STORAGE,
                FeatureId.FRONT_GESTURE_CAPTURE,
                FeatureId.HIGH_QUALITY_MODE_CAPTURE,
                environment.isFrontCamera() ? FeatureId.SENSOR_HDR:null,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.VOICE_CAPTURE_SWITCH,
                FeatureId.VOICE_CAPTURE_MODE,
                CameraUtil.isCameraPortraitApertureLevelSupported(CameraUtil.getBackCameraCharacteristics()) ? FeatureId.APERTURE_LEVEL : null,
                FeatureId.COLOR_MODE,
                FeatureId.BACK_SKIN_SMOOTH,
                FeatureId.BEAUTY_LEVEL,
                FeatureId.BEAUTY_PORTRAIT,
                FeatureId.FAIR_LIGHT_LIGHTSPOT,
                FeatureId.ISO,
                FeatureId.WHITE_BALANCE,
                FeatureId.IMAGE_ADJUST,
                FeatureId.PORTRAIT_MODE,
                FeatureId.PORTRAIT_MOVIE_ENTRY);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // A new map is built on each call: COLOR_MODE and RAW are disabled and the four beauty
        // features are hidden, even though all of them are in the supported list.
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        map.put(FeatureId.COLOR_MODE, new ConflictParam().disable());
        map.put(FeatureId.BACK_SKIN_SMOOTH, new ConflictParam().hide());
        map.put(FeatureId.BEAUTY_LEVEL, new ConflictParam().hide());
        map.put(FeatureId.BEAUTY_PORTRAIT, new ConflictParam().hide());
        map.put(FeatureId.FAIR_LIGHT_LIGHTSPOT, new ConflictParam().hide());
        map.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        // MIRROR is disabled only on a non-front camera, which is the only kind isAvailable
        // accepts.
        if (!environment.isFrontCamera()) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return map;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // The checks run in order, each failure logs its reason, and BeautyMode's check runs only
        // after both camera checks pass.
        boolean available = false;
        if (CameraUtil.isFrontCamera(characteristics)) {
            Log.d("SmartBeautyMode", "isAvailable: not support when front camera");
        } else if (!CameraUtil.isMasterAISupported(characteristics)) {
            Log.d("SmartBeautyMode", "isAvailable, not Supported when no master AI");
        } else {
            available = super.isAvailable(characteristics);
        }
        return available;
    }

    @Override
    public Configuration getConfiguration() {
        // Adds the inherited tipConfiguration field to the configuration that BeautyMode builds,
        // on every call.
        Configuration configuration = super.getConfiguration();
        configuration.add(tipConfiguration);
        return configuration;
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // The hint is a resolved string, whereas PortraitMovieMode passes a view.
        String portraitTipHint = context.getString(2131428574);
        return getBaseTipConfigurationBuilder().tipHint(portraitTipHint);
    }

}
