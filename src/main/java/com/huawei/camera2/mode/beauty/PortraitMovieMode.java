/*
 * Defines the portrait movie variant of beauty mode. It reuses BeautyMode's setup and then
 * overrides the attributes so that the mode sits in the beauty mode group, stays out of the mode
 * menu and shows no mode indicator. Its feature list mirrors the beauty features and includes the
 * portrait movie entry feature itself. Some entries are present only for the front camera or when
 * the device reports support. On activation it writes the portrait movie flag into both preview
 * and capture requests, then issues a preview capture.
 */
package com.huawei.camera2.mode.beauty;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class PortraitMovieMode extends BeautyMode {
    /**
     * Constructor of PortraitMovieMode.
     * @param context BundleContext
     */
    public PortraitMovieMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment platformService, PluginManagerController pluginManagerController) {
        // super.init must run first because it fills attributes with BeautyMode's values, which
        // the assignments below then replace; reversing the order would lose these overrides.
        super.init(platformService, pluginManagerController);

        attributes.supportedCamera = 3;
        // The group is BeautyMode rather than this class. switchPhotoVideoMode and backToModeName
        // are cleared to null instead of keeping BeautyMode's values.
        attributes.modeGroupName = "com.huawei.camera2.mode.beauty.BeautyMode";
        attributes.switchPhotoVideoMode = null;
        attributes.modeName = "com.huawei.camera2.mode.beauty.PortraitMovieMode";
        attributes.backToModeName = null;
        attributes.showModeIndicator = false;
        attributes.showInModeMenu = false;

        attributes.supportedEntryType = 48;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Conditional entries become null rather than being dropped, so the returned fixed-size
        // list can contain nulls. SMART_CAPTURE_ENTRY and SENSOR_HDR appear only on the front
        // camera. APERTURE_LEVEL is checked against the back camera's characteristics even when
        // the front camera is in use. COLOR_MODE appears only when the current camera lacks
        // portrait mode support.
        return Arrays.asList(
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.FRONT_LCD,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.ZOOM,
                environment.isFrontCamera() ? FeatureId.SMART_CAPTURE_ENTRY : null,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.PREFER_STORAGE,
                FeatureId.FRONT_GESTURE_CAPTURE,
                FeatureId.HIGH_QUALITY_MODE_CAPTURE,
                environment.isFrontCamera() ? FeatureId.SENSOR_HDR:null,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.VOICE_CAPTURE_SWITCH,
                FeatureId.VOICE_CAPTURE_MODE,
                CameraUtil.isCameraPortraitApertureLevelSupported(CameraUtil.getBackCameraCharacteristics()) ? FeatureId.APERTURE_LEVEL : null,
                !CameraUtil.isCameraPortraitModeSupported(environment.getCharacteristics()) ? FeatureId.COLOR_MODE : null,
                FeatureId.BACK_SKIN_SMOOTH,
                FeatureId.BEAUTY_LEVEL,
                FeatureId.BEAUTY_PORTRAIT,
                FeatureId.FAIR_LIGHT_LIGHTSPOT,
                FeatureId.ISO,
                FeatureId.WHITE_BALANCE,
                FeatureId.IMAGE_ADJUST,
                FeatureId.PORTRAIT_MOVIE_ENTRY);
    }

    @Override
    public void active() {
        super.active();
        // The same byte value 1 goes into both the preview flow and the capture flow, so preview
        // frames and captured stills carry the same flag.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MOVIE_MODE, (byte) 1);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MOVIE_MODE, (byte) 1);
        // This is issued only after both parameters are set, so the preview request sent here
        // already includes the flag.
        mode.getPreviewFlow().capture(null);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // The hint is the inherited mIntroduceView passed with false, whereas SmartBeautyMode
        // passes a string.
        return getBaseTipConfigurationBuilder().tipHint(mIntroduceView, false);
    }
}
