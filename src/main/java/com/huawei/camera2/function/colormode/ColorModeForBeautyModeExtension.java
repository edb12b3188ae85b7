/*
 * Color mode function registered for beauty mode only. It behaves like the general function but
 * also reports itself unavailable whenever the camera characteristics show portrait mode support.
 */
package com.huawei.camera2.function.colormode;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CameraUtil;

import android.content.Context;

public class ColorModeForBeautyModeExtension extends ColorModeExtension {
    public ColorModeForBeautyModeExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Color mode entrance is closed when the camera supports portrait mode
        return !CameraUtil.isCameraPortraitModeSupported(characteristics)
                && super.isAvailable(characteristics);
    }
}
