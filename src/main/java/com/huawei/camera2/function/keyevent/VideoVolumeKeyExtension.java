/*
 * Volume-key function for video modes that can widen its supported volume-key options on camera
 * open. It does so when the first specific mode in its configuration is the slow-motion mode and
 * the camera does not forbid slow-motion zoom. The options then become shutter, zoom and focus.
 * The check runs on every camera open, ahead of the base handler.
 */
package com.huawei.camera2.function.keyevent;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Video volume key extension; in slow motion mode it adds zoom to the
 * supported options when the camera allows zooming.
 */
public class VideoVolumeKeyExtension extends VolumeKeyExtension {
    private static final String TAG = "OSGI_NCAM_" + VideoVolumeKeyExtension.class.getSimpleName();

    /**
     * Constructs video volume key extension.
     *
     * @param bundleContext  the bundle context
     * @param functionConfiguration the function configuration
     */
    public VideoVolumeKeyExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    public VideoVolumeKeyExtension(Context bundleContext, FunctionConfiguration functionConfiguration, List<String> supportedOptions) {
        super(bundleContext, functionConfiguration, supportedOptions);
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics cameraCharacteristics) {
        // Running first means the options list is already replaced when the base handler runs.
        checkSupportZoomBySlowMotion(cameraCharacteristics);
        super.onCameraOpened(cameraCharacteristics);
    }

    private void checkSupportZoomBySlowMotion(SilentCameraCharacteristics cameraCharacteristics) {
        // With no specific modes configured, the slow-motion check is skipped entirely.
        if (functionConfiguration.specificSupportedMode == null) return;
        boolean bSlowMotionMode = false;
        boolean bSlowMotionSupportZoom = false;
        // Only the first entry is compared; the slow-motion mode listed at any later index leaves
        // bSlowMotionMode false.
        if (functionConfiguration.specificSupportedMode.length > 0
                && "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(functionConfiguration.specificSupportedMode[0])) {
            bSlowMotionMode = true;
        }
        if (!bSlowMotionMode) return;
        Byte bNoZoom = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SLOWMOTION_NO_ZOOM);
        // Zoom counts as supported unless the characteristic equals 1; a missing (null) value also
        // allows zoom.
        if (bNoZoom == null || 1 != bNoZoom) {
            bSlowMotionSupportZoom = true;
        }
        Log.d(TAG, "checkSupportZoomBySlowMotion bSlowMotionSupportZoom = " + bSlowMotionSupportZoom);
        // The list is replaced rather than appended to, so earlier options other than these three
        // are dropped. A later camera that reports 1 does not narrow it back here.
        if (bSlowMotionSupportZoom && !supportedOptions.contains("zoom")) {
            supportedOptions = Arrays.asList("shutter", "zoom", "focus");
        }
    }

}
