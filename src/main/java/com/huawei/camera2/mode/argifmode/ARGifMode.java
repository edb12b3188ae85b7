/*
 * Defines a GIF-capture mode on BaseARVideoMode whose constructor is package-private, so only code
 * in this package can create it. init fills the attributes the same way as the other GIF modes in
 * this package, but sets supportedCamera to 3 instead of 1. getSupportedFeatures adds flash, soft
 * front flash, beauty level and AR music. getFeatureConflicts narrows the two flash features to
 * two allowed values each.
 */
package com.huawei.camera2.mode.argifmode;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.BaseARVideoMode;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class ARGifMode extends BaseARVideoMode {
    private static final String TAG = "OSGI_NCAM_" + ARGifMode.class.getSimpleName();

    /**
     * Package-private, so instances come only from code in this package.
     */
    ARGifMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment,
            PluginManagerController controller) {
        // super.init runs first so the inherited attributes, pluginContext and context are ready
        // before they are filled and read.
        super.init(cameraEnvironment, controller);
        Log.d(TAG, "init");

        attributes.modeName = "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode";
        final String modeGroupName = MaterialData.getsARGroupName();
        // An empty group name hides the mode without setting modeGroupName. A non-empty name is
        // stored as the group, and the mode is shown only if that name equals this modeName
        // exactly.
        if ("".equals(modeGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(modeGroupName);
            attributes.modeGroupName = modeGroupName;
        }
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.supportedEntryType = 48;
        // Uses 3 here, whereas the other two GIF modes in this package use 1.
        attributes.supportedCamera = 3;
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
        // There are fifteen features in this fixed-size list, built fresh on each call;
        // ANIMOJI_TRACKING_HEAD is not among them.
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION,
                FeatureId.BEAUTY_LEVEL,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.GIF_ENTRY,
                FeatureId.AR_MUSIC
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        // A new map is built on each call. Only FLASH and FLASH_FRONT_SOFT get limits;
        // FLASH_FRONT_SOFT_LEVEL and every other supported feature have no entry.
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        // FLASH may take only "off" or "torch" in this mode, and the soft front flash only its on
        // and off values.
        map.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList("off", "torch"))));
        map.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList("soft_flash_off", "soft_flash_on"))));
        return map;
    }
}
