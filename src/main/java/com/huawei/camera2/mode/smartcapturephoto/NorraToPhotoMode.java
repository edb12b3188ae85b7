/*
 * Defines a camera photo mode that turns on the HAL's smart capture and dual sensor request keys.
 * The framework calls isAvailable to decide whether the mode exists, and that needs both a HAL
 * characteristic and a custom configuration flag. init then builds the intro view, the tip and the
 * mode attributes, and getConfiguration hands those to the framework. Each time the mode becomes
 * active, one shared static request writes both keys into the capture and preview flows and sends
 * a preview capture.
 */
package com.huawei.camera2.mode.smartcapturephoto;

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
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * NorraToPhotoMode
 */
public class NorraToPhotoMode extends AbstractPhotoMode
{
    private static final String TAG = "NorraToPhotoMode";

    private View mIntroduceView;

    /**
     * One static instance serves every mode object because it keeps no state and acts only on the
     * mode passed in. A null mode is skipped without any effect. Each key is set to 1 on both
     * flows, so preview and still requests carry the same settings.
     */
    private static Mode.Request applyRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            if (mode != null) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE,
                        (byte) 1);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE,
                        (byte) 1);
                Log.d(TAG, "applyMetadata key = " + CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE
                        + ", value = 1");
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE,
                        (byte) 1);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE,
                        (byte) 1);
                Log.d(TAG,
                        "applyMetadata key = " + CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE
                                + ", value = 1");
                // This runs after all four parameters are set, so the preview request it sends
                // carries both keys.
                mode.getPreviewFlow().capture(null);
            }
        }
    };

    /**
     * NorraToPhotoMode
     *
     * @param bundleContext context
     */
    public NorraToPhotoMode(Context bundleContext)
    {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController)
    {
        super.init(cameraEnvironment, pluginManagerController);

        // The view is built only on the first init. Later init calls reuse the same view, and with
        // it the same tip hint.
        if (mIntroduceView == null) {
            String norraToAIText = pluginContext.getString(R.string.introduce_smart_capture_ai);
            mIntroduceView = UIUtil.getCommonIntroduceView(pluginContext, new int[] {
                    R.drawable.image_smart_capture_introduce_1, R.drawable.image_smart_capture_introduce_2 }, new String[] {
                    norraToAIText }, UIUtil.ModeIntroduceType.DOUBLE, this.bus);
        }

        // This must come after the view is created, because initTipConfiguration passes
        // mIntroduceView into the tip hint. Called earlier, it would receive null on the first
        // init.
        tipConfiguration = initTipConfiguration();
        attributes.modeName = NorraToPhotoMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.modeTitle = pluginContext.getString(R.string.capture_mode_photo2);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.click_to_capture);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.btn_camera_norrato);
        attributes.isModeGroup = true;
        attributes.modeGroupName = "com.huawei.camera2.mode.photo.PhotoMode";
        attributes.showModeIndicator = false;
        attributes.showInModeMenu = false;
        attributes.backToModeName = null;
    }

    @Override
    public Configuration getConfiguration()
    {
        // The attributes are always added on top of the base configuration.
        Configuration configuration = super.getConfiguration();

        configuration.add(this.attributes);
        // The tip is added only when the front flag is off.
        if(!CustomConfigurationUtil.isFrontNorraToEnabled()) {
            configuration.add(this.tipConfiguration);
        }

        return configuration;
    }

    /**
     * The features of the smart capture photo mode: the common photo features and the smart
     * capture entry that leads back to the plain photo mode.
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        return Arrays.asList(FeatureId.OIS, FeatureId.FLASH, FeatureId.PHOTO_RESOLUTION, FeatureId.ZOOM,
                FeatureId.SMART_CAPTURE_ENTRY, FeatureId.EXTERNAL_CONFLICT, FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY, FeatureId.MUTE, FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        boolean isHalSupported = false;
        // The value is null when the HAL does not report this key. The null check must come before
        // the comparison with 1, because unboxing a null Byte throws.
        Byte norraToSupport = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SMART_CAPTURE_SUPPORT);
        if (norraToSupport != null && norraToSupport == 1) {
            isHalSupported = true;
        }
        Log.d(TAG, "isHalSupported NorraTo = " + isHalSupported);

        boolean isCustomConfigurationSupported = CustomConfigurationUtil.isNorraToEnabled();
        Log.d(TAG, "isCustomConfigurationSupported isNorraToEnabled = "
                + isCustomConfigurationSupported);
        // Both checks must pass. For example, a HAL value of 0 with the custom flag enabled gives
        // false, and so does a value of 1 with the flag disabled.
        return isCustomConfigurationSupported && isHalSupported;
    }

    @Override
    protected TipConfiguration initTipConfiguration()
    {
        return getBaseTipConfigurationBuilder()
                .name("smart_capture")
                .tipHint(mIntroduceView, true);
    }

    @Override
    public void active()
    {
        super.active();
        // The keys are applied again on every activation, after the base class has finished its
        // own activation.
        applyRequest.apply(mode);
    }

}
