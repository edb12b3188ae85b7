/*
 * Configures a single-capture AR photo mode and ties it to a preset material folder. init runs the
 * base setup first, then fills the shared attributes: menu visibility from the AR group name,
 * titles, icons, ranks and the paired video mode. getSupportedFeatures fixes the feature set the
 * mode enables. collectMaterialDataIntoPhotoMode appends one folder to the inherited path list and
 * returns this mode's name. initModeMaterialData passes the collected enabled and disabled paths
 * to the local material list under both the photo and the video mode names.
 */
package com.huawei.camera2.mode.aranimojimode;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.BaseARPhotoMode;
import com.huawei.camera2.processer.LocalMaterialData;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ResourceUtil;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Animoji AR Photo Mode.
 * Will collect AR data into MODE
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AnimojiPhotoMode extends BaseARPhotoMode {
    /**
     * Taken from the simple class name, so every log line is tagged "AnimojiPhotoMode".
     */
    protected static final String TAG = AnimojiPhotoMode.class.getSimpleName();

    /**
     * @param bundleContext bundle context
     */
    public AnimojiPhotoMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController pluginManagerController) {
        // Base init runs first, so every attribute assigned below replaces whatever value it left
        // there.
        super.init(environment, pluginManagerController);
        Log.d(TAG, "init");
        attributes.modeName = "com.huawei.camera2.mode.animoji.AnimojiPhotoMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.modeDesc = pluginContext.getString(R.string.mode_desc_cosplay2);
        // The AR group name decides menu placement. An empty name hides the mode. Otherwise the
        // mode shows only when the group name equals this mode's own name; a group named after any
        // other mode keeps it hidden but grouped under that name.
        String mGroupName = MaterialData.getsARGroupName();
        if ("".equals(mGroupName)) {
            attributes.showInModeMenu = false;
        } else {
            attributes.showInModeMenu = attributes.modeName.equals(mGroupName);
            attributes.modeGroupName = mGroupName;
        }
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.isModeGroup = true;
        attributes.modeTitleId = R.string.capture_mode_cosplay2;
        attributes.modeDesc = pluginContext.getString(R.string.mode_desc_cosplay2);
        attributes.modeTitle = pluginContext.getString(R.string.capture_mode_cosplay2);
        attributes.modeIconId = R.drawable.ic_camera_modes_cosplay;
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_camera_modes_cosplay);
        attributes.shutterButtonPreviewDescription =
                AppUtil.getString(ResourceUtil.getStringId(context, "click_to_capture"));
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARCAPTURE);
        // Target of the photo/video switch; the same name is passed as the video mode in
        // initModeMaterialData.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.animoji.AnimojiVideoMode";
        attributes.isPresetPlugin = true;
        attributes.frontRank = pluginContext.getResources().getInteger(R.integer.front_argesture_photo_rank);
        attributes.backRank = pluginContext.getResources().getInteger(R.integer.back_argesture_video_rank);
        attributes.backToModeName = getBackToModeName();
    }

    /**
     * The features of an AR photo mode (as the other AR photo modes list them).
     *
     * @param environment the function environment
     * @return the supported features
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove features from the
        // returned list.
        return Arrays.asList(FeatureId.SETTING_ENTRY, FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS,
                FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.ZOOM, FeatureId.FLASH,
                FeatureId.MUTE, FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE,
                FeatureId.MIRROR, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE);
    }

    @Override
    public String collectMaterialDataIntoPhotoMode() {
        // Preset folder on the device. It is appended to mMaterialDataPath on each call, so two
        // calls leave the same path in the list twice.
        String path = "/data/hw_init/product/camera/preset_plugin/AnimojiMode/Animoji/";
        Log.d(TAG, "collect path " + path);
        mMaterialDataPath.add(path);
        // Returns the same string that init assigns to attributes.modeName.
        return "com.huawei.camera2.mode.animoji.AnimojiPhotoMode";
    }

    @Override
    public void initModeMaterialData(List<String> materialDataPath, List<String> materialDisableDataPath) {
        // Passes both path lists through unchanged, together with the photo and video mode names,
        // so one call sets up materials for the pair.
        LocalMaterialData.initLocalMaterialList(materialDataPath, materialDisableDataPath,
                "com.huawei.camera2.mode.animoji.AnimojiPhotoMode",
                "com.huawei.camera2.mode.animoji.AnimojiVideoMode");
    }
}
