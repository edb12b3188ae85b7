/*
 * Defines a front smart-capture photo mode that is grouped under the beauty mode and hidden from
 * the mode menu. init fills the mode attributes and builds a portrait tip hint from camera
 * characteristics. getConfiguration then adds both to the base configuration, so init must run
 * first. isAvailable requires both HAL support and a custom configuration switch. On active, a
 * shared static request turns on smart capture and dual sensor mode in the capture and preview
 * flows, then sends a preview capture.
 */
package com.huawei.camera2.mode.smartcapturebeauty;

import android.util.Log;

import com.bumptech.glide.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Camera photo mode for NorraToBeautyMode.
 */
public class NorraToBeautyMode  extends AbstractPhotoMode {
    private static final String TAG = "NorraToBeautyMode";

    /**
     * Shared by every instance but holds no state: it only writes the flows of the mode passed in,
     * and a null mode is ignored.
     */
    private static Mode.Request applyRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            if (mode != null) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE, (byte) 1);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE, (byte) 1);
                Log.d(TAG, "applyMetadata key = " + CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE + ", value = 1");
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 1);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 1);
                Log.d(TAG, "applyMetadata key = " + CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE + ", value = 1");
                // Issues a preview capture only after both keys are set on the preview flow.
                mode.getPreviewFlow().capture(null);
            }
        }
    };

    /**
     * constructor for NorraToBeautyMode.
     *
     * @param bundleContext bundleContext
     */
    public NorraToBeautyMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        // Built after super.init; the tip build reads cameraService, context and pluginContext.
        tipConfiguration = initTipConfiguration();
        attributes.modeName = "com.huawei.camera2.mode.smartcapturebeauty.NorraToBeautyMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.modeTitle = pluginContext.getString(R.string.capture_mode_photo2);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.click_to_capture);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.btn_camera_norrato);
        // Grouped under the beauty mode and kept out of both the mode menu and the mode indicator.
        attributes.isModeGroup = true;
        attributes.modeGroupName = "com.huawei.camera2.mode.beauty.BeautyMode";
        attributes.showModeIndicator = false;
        attributes.showInModeMenu = false;
        attributes.backToModeName = null;
    }

    @Override
    public Configuration getConfiguration() {
        // Relies on init having filled attributes and tipConfiguration; both are appended to the
        // base configuration on every call.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        configuration.add(tipConfiguration);
        return configuration;
    }

    /**
     * The features of its mode group (the beauty mode) that a front smart-capture photo uses.
     *
     * @param environment the function environment
     * @return the supported features
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Returns a new fixed-size list of twenty features on each call, so callers cannot add or
        // remove entries.
        return Arrays.asList(
                FeatureId.OIS,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.FRONT_LCD,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.ZOOM,
                FeatureId.SMART_CAPTURE_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.AUTO_WATERMARK,
                FeatureId.ASSISTANT_LINE,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.MIRROR,
                FeatureId.PREFER_STORAGE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.BEAUTY_LEVEL);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        Byte temp = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SMART_CAPTURE_SUPPORT);
        // A missing key gives null and counts as unsupported; any byte other than 1, such as 2, is
        // also unsupported.
        boolean isHalSupported = temp != null && temp.byteValue() == 1;
        Log.d(TAG, "isHalSupported NorraTo = " + isHalSupported);


        boolean isCustomConfigurationSupported = CustomConfigurationUtil.isFrontNorraToEnabled();
        Log.d(TAG, "isCustomConfigurationSupported isNorraToEnabled = " + isCustomConfigurationSupported);

        // Both the HAL and the custom configuration must allow the mode; if either is off, the
        // mode is unavailable.
        if (isCustomConfigurationSupported && isHalSupported) {
            return true;
        }
        return false;
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        String portraitTipHint;
        //  check if portrait mode is supported by SilentCameraCharacteristics
        boolean isPortraitModeFeaturedSilent =
                CameraUtil.isCameraPortraitModeSupported(cameraService.getCameraCharacteristics());

        String modeDescFormat;
        boolean isLongFocusPortrait;
        modeDescFormat = context.getString(R.string.mode_desc_merge);
        // Long-focus portrait needs both aperture-level and optical-zoom support.
        isLongFocusPortrait = CameraUtil.isCameraPortraitApertureLevelSupported(cameraService.getCameraCharacteristics())
                && CameraUtil.isCameraOpticalZoomSupported(cameraService.getCameraCharacteristics());
        String modeDescTip = LocalizeUtil.getLocalizeString(pluginContext.getString(R.string.tip_preview_portraitMode_distance),
                0.5F, 2);

        if (isPortraitModeFeaturedSilent) {
            // Built whenever portrait is supported but used only on the long-focus branch: the
            // normal portrait tip and the distance tip fill the merge format.
            String longFocusTips = String.format(modeDescFormat,
                    pluginContext.getString(R.string.tip_preview_portraitMode_normal),
                    modeDescTip);
            // DM support takes precedence, so a device with both DM and long-focus portrait gets
            // the DM tip.
            if (CustomConfigurationUtil.isDMSupported()){
                portraitTipHint = pluginContext.getString(R.string.tip_preview_portraitMode_dm);
            } else if (isLongFocusPortrait) {
                portraitTipHint = longFocusTips;
            } else {
                portraitTipHint = pluginContext.getString(R.string.tip_preview_portraitMode_normal);
            }

        } else {
            // Without portrait support the tip hint is null.
            portraitTipHint = null;
        }

        return getBaseTipConfigurationBuilder().tipHint(portraitTipHint);
    }


    @Override
    public void active() {
        super.active();
        // Runs after super.active and writes the smart-capture and dual-sensor keys to the
        // inherited mode.
        applyRequest.apply(mode);
    }

    @Override
    public void deactive() {
        // Only the base deactivation runs; the two keys set in active are not reset here.
        super.deactive();
    }
}
