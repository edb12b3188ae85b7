/*
 * Defines a hidden single-capture watermark photo mode. init fills its attribute record,
 * getSupportedFeatures lists the features it offers, and getFeatureConflicts constrains RAW and
 * mirror. getConfiguration publishes the attributes on top of the base configuration, so it relies
 * on init having filled them first.
 */
package com.huawei.camera2.mode.watermark;

import android.support.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.AppUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class WaterMarkMode extends AbstractPhotoMode {
    /**
     * The context is handed to the base class unchanged; the activator passes null.
     */
    public WaterMarkMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        super.init(environment, controller);
        // The mode is marked hidden, yet its title, description, icon, both ranks and resource ids
        // are still filled in below.
        attributes.isHidden = true;
        attributes.modeName = WaterMarkMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.modeTitle = pluginContext.getString(R.string.menu_waterMark_title);
        attributes.modeDesc = pluginContext.getString(R.string.mode_desc_watermark);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.accessibility_watermark_shutter_button_description);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.mode_icon_watermark);
        attributes.frontRank = AppUtil.getInteger(R.integer.rank_mode_waterMark_front);
        attributes.backRank = AppUtil.getInteger(R.integer.rank_mode_waterMark_back);
        // The back-to target comes from the inherited getBackToModeName, called after the base
        // init has run.
        attributes.backToModeName = getBackToModeName();
        attributes.modeTitleId = R.string.menu_waterMark_title;
        attributes.modeIconId = R.drawable.mode_icon_watermark;
    }

    @NonNull
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Returns a fixed list regardless of the environment; RAW and MIRROR appear here and are
        // then constrained by getFeatureConflicts.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FRONT_LCD,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.VOLUME_KEY,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.LOCATION,
                FeatureId.MUTE,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.COLOR_MODE,
                FeatureId.ZOOM,
                FeatureId.ASSISTANT_LINE,
                FeatureId.MIRROR,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.VOICE_CAPTURE_SWITCH,
                FeatureId.SMILE_CAPTURE,
                FeatureId.FRONT_GESTURE_CAPTURE,
                FeatureId.WATERMARK_PRIVACY,
                FeatureId.RAPID_CAPTURE);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        // RAW is disabled for both cameras, with a message naming the watermark conflict.
        map.put(FeatureId.RAW, new ConflictParam().disable(R.string.raw_conflict_watermark));
        // On the back camera, mirror is disabled with its own message. On the front camera, mirror
        // is restricted to the single value on and then disabled without a message.
        if (!environment.isFrontCamera()) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.mirror_back_conflict_watermark));
        } else {
            map.put(FeatureId.MIRROR, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Collections.singletonList("on")))
                    .disable());
        }
        return map;
    }

    @Override
    public Configuration getConfiguration() {
        // This mode's attributes are added to the base configuration rather than replacing it.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }
}
