/*
 * Offers photo resolutions taken from a fixed list of rule strings given at construction. Any rule
 * taller than the camera's tallest preview size is cut down to a square of that height. The option
 * list is rebuilt from the camera characteristics, defaults to 1024x1024 and is enabled. The
 * preview size is always 720x720, whatever the camera supports.
 */
package com.huawei.camera2.function.resolution;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.view.SurfaceHolder;

import com.bumptech.glide.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import android.content.Context;

public class ArtistResolutionExtension extends PhotoResolutionExtension {
    /**
     * Filled once in the constructor with one size per rule string, kept in the order the rules
     * were given.
     */
    private List<Size> extraRules = new ArrayList<>();

    public ArtistResolutionExtension(Context bundleContext, FunctionConfiguration functionConfiguration,
            List<String> rules) {
        super(bundleContext, functionConfiguration);
        for (String s : rules) {
            extraRules.add(convertStringToSize(s));
        }
    }

    @Override
    protected void updateOptions(SilentCameraCharacteristics silentCameraCharacteristics) {
        if(silentCameraCharacteristics == null) {
            return;
        }

        // With no rules, the existing options are left exactly as they were.
        if (0 == extraRules.size()) {
            return;
        }

        int maxPreviwHeight = 0;
        StreamConfigurationMap configurationMap = silentCameraCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // The preview sizes are the sizes the stream configuration offers for SurfaceHolder
        // output. Only their heights matter below.
        List<Size> devicePreviewSupports = Arrays.asList(configurationMap.getOutputSizes(SurfaceHolder.class));
        Log.d("ArtistResolutionExtension", "devicePreviewSupports: " + devicePreviewSupports);
        maxPreviwHeight = findMaxSupportHeight(devicePreviewSupports);
        Log.d("ArtistResolutionExtension", "maxPreviwHeight: " + maxPreviwHeight);

        String[] captureResolutionTitles = new String[extraRules.size()];
        Size[] captureResolutionValues = new Size[extraRules.size()];
        for (int i = 0, len = extraRules.size(); i < len; i++) {
            Size size = extraRules.get(i);
            // Only the height is compared and the replacement is square. For example, with a max
            // preview height of 1080, a 1440x1440 rule becomes 1080x1080, while 2000x1000 is kept
            // unchanged because 1000 does not exceed 1080.
            if (size.getHeight() > maxPreviwHeight) {
                // if the request resolution larger than max preview shows, decrease it as maxPreviwHeight:maxPreviwHeight
                size = new Size(maxPreviwHeight, maxPreviwHeight);
            }
            String resolutionTitle = SizeUtil.getCaptureResolutionTitle(context, size,
                    pluginContext.getString(R.string.picture_size_xxx),
                    pluginContext.getString(R.string.picture_size_decimal_xxx));
            captureResolutionTitles[i] = resolutionTitle;
            captureResolutionValues[i] = size;
        }
        // Locale.US keeps the default key as ASCII digits, "1024x1024", whatever the device
        // locale.
        String defaultResolution = String.format(Locale.US, "%dx%d", 1024, 1024);
        optionConfiguration.updateOptions(captureResolutionTitles, captureResolutionValues, defaultResolution);
        // The option is enabled only after it has been given the new titles and sizes.
        optionConfiguration.setEnable(true, false);
    }

    @Override
    protected Size getOptimalPreviewSize(List<Size> previewSizes, double cameraRatio) {
        // Ignores both the offered preview sizes and the ratio.
        Size previewSize = new Size(720, 720);
        return previewSize;
    }

    /**
     * Linear scan for the largest height. It returns 0 for an empty list.
     */
    private int findMaxSupportHeight(List<Size> devicePreviewSizes){
        int MaxSupportHeight = 0;
        int size = devicePreviewSizes.size();
        for (int i = 0; i < size; i++) {
            if(devicePreviewSizes.get(i).getHeight() > MaxSupportHeight){
                MaxSupportHeight = devicePreviewSizes.get(i).getHeight();
            }
        }
        return MaxSupportHeight;
    }
}
