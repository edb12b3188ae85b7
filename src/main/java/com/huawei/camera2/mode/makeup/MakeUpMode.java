/*
 * Defines a hidden single-capture photo mode that turns on the camera's makeup processing when the
 * device reports support for it. init fills the attributes inherited from AbstractPhotoMode with
 * fixed flags and with text, an icon and ranks taken from resources. getConfiguration publishes
 * that same attributes object. active sets the vendor makeup request key on both the preview and
 * capture flows and then submits a preview request.
 */
package com.huawei.camera2.mode.makeup;

import android.support.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class MakeUpMode extends AbstractPhotoMode {
    protected static final String TAG = MakeUpMode.class.getSimpleName();

    public MakeUpMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        attributes.isHidden = true;
        attributes.modeName = MakeUpMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 1;
        attributes.modeTitle = pluginContext.getString(2131427705);
        attributes.modeDesc = pluginContext.getString(2131428004);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(2131428837);
        attributes.modeIcon = pluginContext.getDrawable(2130838405);
        attributes.frontRank = AppUtil.getInteger(2131755115);
        attributes.backRank = AppUtil.getInteger(2131755061);
        attributes.backToModeName = getBackToModeName();
        // These raw ids must stay equal to the ids passed to getString and getDrawable above, so
        // the stored id and the resolved title and icon describe the same resource.
        attributes.modeTitleId = 2131427705;
        attributes.modeIconId = 2130838405;
    }

    @NonNull
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface functionEnvironment) {
        // Arrays.asList returns a fixed-size list, so a caller that tries to add or remove a
        // feature gets an UnsupportedOperationException.
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE,
                FeatureId.LOCATION, FeatureId.MUTE, FeatureId.PHOTO_RESOLUTION, FeatureId.FRONT_GESTURE_CAPTURE,
                FeatureId.ZOOM, FeatureId.RAPID_CAPTURE);
    }

    @Override
    public void active() {
        super.active();
        // The key is set on both flows so that preview frames and captured photos get the same
        // makeup processing.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_MAKEUP_MODE, (byte) 1);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_MAKEUP_MODE, (byte) 1);
        // The preview request is submitted right after the parameter change so the new value is
        // sent.
        mode.getPreviewFlow().capture(null);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends this mode's attributes to the configuration built by the superclass, and returns
        // that same object.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        boolean isAvailable = false;
        if (null != characteristics) {
            // The vendor key can be absent, and then get returns null.
            Byte makeUpMode = characteristics.get(CameraCharacteristicsEx.HUAWEI_MAKEUP_SUPPORTED);
            // The null check must come first, because comparing a null Byte unboxes it and throws.
            // A missing key or any value other than 1 gives false, so for example 0 means
            // unavailable.
            isAvailable = (makeUpMode != null) && makeUpMode == (byte) 1;
        }
        return isAvailable;
    }
}
