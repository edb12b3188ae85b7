/*
 * Keeps all of ApertureExtension's slider, level and over-heat behaviour, and changes only
 * availability. It reports false for null characteristics and otherwise defers to the
 * portrait-aperture-level support check in CameraUtil.
 */
package com.huawei.camera2.function.aperture;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CameraUtil;

import android.content.Context;

/**
 * Customized Portrait Aperture Function for back camera
 */
public class PortraitApertureExtension extends ApertureExtension {

    public PortraitApertureExtension(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        return CameraUtil.isCameraPortraitApertureLevelSupported(characteristics);
    }
}
