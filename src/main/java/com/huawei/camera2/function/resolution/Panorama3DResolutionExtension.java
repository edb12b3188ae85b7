/*
 * Pins the 3D panorama photo resolution to a single 1920x1080 option, which is displayed but
 * cannot be changed. The preview size is likewise fixed at 1920x1080, whatever sizes and ratio are
 * passed in.
 */
package com.huawei.camera2.function.resolution;

import android.util.Size;

import com.bumptech.glide.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.SizeUtil;

import java.util.List;
import java.util.Locale;

import android.content.Context;

public class Panorama3DResolutionExtension extends PhotoResolutionExtension{
    public Panorama3DResolutionExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    protected void updateOptions(SilentCameraCharacteristics silentCameraCharacteristics) {
        // Null characteristics leave the options untouched. Otherwise the characteristics are
        // never read.
        if (silentCameraCharacteristics == null) {
            return;
        }

        Size size = new Size(1920, 1080);
        String resolutionTitle = SizeUtil.getCaptureResolutionTitle(context, size,
                pluginContext.getString(R.string.picture_size_xxx),
                pluginContext.getString(R.string.picture_size_decimal_xxx));
        String[] captureResolutionTitles = new String[1];
        Size[] captureResolutionValues = new Size[1];
        captureResolutionTitles[0] = resolutionTitle;
        captureResolutionValues[0] = size;
        // The default key, "1920x1080", matches the only value offered.
        String defaultResolution = String.format(Locale.US, "%dx%d"
                , 1920, 1080);
        optionConfiguration.updateOptions(captureResolutionTitles, captureResolutionValues, defaultResolution);
        // Disabled because there is only one choice to make.
        optionConfiguration.setEnable(false, true);
    }

    @Override
    protected Size getOptimalPreviewSize(List<Size> previewSizes, double cameraRatio) {
        Size previewSize = new Size(1920, 1080);
        return previewSize;
    }
}
