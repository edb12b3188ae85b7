/*
 * Runs document recognition as a hidden member of the photo mode group, shown under the photo
 * title and offered only when the smart assistant is supported. init reuses the parent setup,
 * regroups the mode, and builds a tip configuration that getConfiguration appends to the parent's
 * configuration. The subscribed handlers copy preview size, preview layout size, orientation and
 * GPS location from bus events into inherited fields.
 */
package com.huawei.camera2.mode.documentrecognition;

import com.bumptech.glide.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.squareup.otto.Subscribe;

import android.content.Context;

/**
 * Smart document recognition.
 */
public class SmartDocumentRecognitionMode extends DocumentRecognitionMode {

    public SmartDocumentRecognitionMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController pluginManagerController) {
        // Parent init runs first, so the attributes below override its values. tipConfiguration is
        // then assigned from this class's initTipConfiguration override.
        super.init(environment, pluginManagerController);
        attributes.modeName = "com.huawei.camera2.mode.documentrecognition.SmartDocumentRecognitionMode";
        attributes.showModeIndicator = false;
        attributes.isModeGroup = true;
        attributes.modeGroupName = "com.huawei.camera2.mode.photo.PhotoMode";
        attributes.proSwitchMode = "com.huawei.camera2.mode.prophoto.ProPhotoMode";
        attributes.showInModeMenu = false;
        attributes.modeTitleId = R.string.capture_mode_photo;
        attributes.modeTitle = context.getString(R.string.capture_mode_photo);
        tipConfiguration = initTipConfiguration();
    }

    @Override
    @Subscribe
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        // A null event is ignored, and the last known preview size stays in place.
        if (null != event) {
            mPreviewSize = event.getSize();
        }
    }

    @Override
    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // As with the preview size, a null event keeps the previous layout size.
        if (null != event) {
            mPreviewLayoutSize = event.getSize();
        }
    }

    @Override
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        orientation = event.getOrientationChanged();
    }

    @Override
    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        // A null event leaves the last known location unchanged.
        if (null != event) {
            currentLocation = event.getLocation();
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        boolean superResult;
        final String pattern = "SmartZalnoRiaMode";
        // Smart assistant support is checked first. The parent availability check runs only on
        // supported devices; on any other device the mode reports unavailable.
        if (!SmartAssistantUtil.isSupportedSmartAssistant(cameraCharacteristics)) {
            Log.d(pattern, "isAvailable, not Supported when no master AI");
            superResult = false;
        } else {
            superResult = super.isAvailable(cameraCharacteristics);
        }
        return superResult;
    }

    /**
     * Empty body, so this mode shows no scanning-state text.
     */
    @Override
    protected void showScanningStateText() {
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // Starts from the parent's base tip builder and adds this mode's document hint string as
        // the tip text.
        String portraitTipHint = context.getString(R.string.tips_smart_assistant_i_document);
        return getBaseTipConfigurationBuilder().tipHint(portraitTipHint);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends the tip configuration assigned in init to whatever the parent configuration
        // holds, so init has to run before this call.
        configuration.add(tipConfiguration);
        return configuration;
    }
}
