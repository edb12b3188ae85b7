/*
 * Defines a second GIF-capture mode on BaseARVideoMode that keeps the inherited video flow and
 * changes only attributes and features. init sets menu visibility from MaterialData's group name
 * and fills titles, icons, shutter settings and ranks. getSupportedFeatures returns the same GIF
 * feature set as the 3D mode, with head tracking added.
 */
package com.huawei.camera2.mode.argifmode;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.BaseARVideoMode;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class ARAnimojiGifMode extends BaseARVideoMode {
    private static final String TAG = "OSGI_NCAM_" + ARAnimojiGifMode.class.getSimpleName();

    public ARAnimojiGifMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController controller) {
        // super.init runs first so the inherited attributes, pluginContext and context exist
        // before they are used here.
        super.init(cameraEnvironment, controller);
        Log.d(TAG, "init");
        attributes.modeName = "com.huawei.camera2.mode.animoji.AnimojiGIFMode";
        final String groupName = MaterialData.getsARGroupName();
        // With an empty group name the mode is hidden and modeGroupName stays unset. Otherwise the
        // group is recorded, and the mode is shown only on an exact match between the group name
        // and modeName.
        if ("".equals(groupName)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(groupName);
            attributes.modeGroupName = groupName;
        }
        attributes.modeTitleId = R.string.camera_mode_name_ar_main;
        attributes.modeDesc = pluginContext.getString(R.string.mode_ar_intro);
        attributes.modeTitle = pluginContext.getString(R.string.camera_mode_name_ar_main);
        attributes.modeIconId = R.drawable.cap_mode_ar;
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.cap_mode_ar);
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 1;
        attributes.isPresetPlugin = true;
        attributes.shutterButtonPreviewDescription =
                pluginContext.getString(R.string.accessibility_video_recording_start);
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARGIF);
        // Front and rear ranks are read from the super_night rank resources, not from the ar rank
        // resources used by the other GIF modes in this package.
        attributes.frontRank = pluginContext.getResources().getInteger(R.integer.super_night_front_rank);
        attributes.backRank = pluginContext.getResources().getInteger(R.integer.super_night_rear_rank);
        attributes.backToModeName = getBackToModeName();
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // These are the same ten features as the 3D GIF mode plus ANIMOJI_TRACKING_HEAD. The
        // result is a fixed-size list built fresh on each call.
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.AR_RESOLUTION,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.GIF_ENTRY,
                FeatureId.ANIMOJI_TRACKING_HEAD
        );
    }
}
