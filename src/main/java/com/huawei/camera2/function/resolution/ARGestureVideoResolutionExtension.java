/*
 * Resolution settings for the AR gesture video mode, titling its one size from that size's height
 * and aspect ratio.
 */
package com.huawei.camera2.function.resolution;

import android.util.Size;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.ResolutionType;
import com.huawei.camera2.utils.SizeUtil;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * The video resolution logic for AR gesture mode, offering a single 1280x720 preview size.
 */
public class ARGestureVideoResolutionExtension extends CosplayResolutionExtension {

    public ARGestureVideoResolutionExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    @Override
    protected String getPreviewTitle(Size size) {
        String measure;
        if (size == null) {
            return null;
        }
        ResolutionType ratio = SizeUtil.getResolutionType(size);
        // A height of exactly 1080 uses the 1080p format string and any other height the 720p one;
        // for the one supported size, 1280x720, the 720p string is filled with 720 and the ratio's
        // width and height from SizeUtil.
        measure = size.getHeight() == 1080
                ? pluginContext.getString(R.string.video_cosplay_resolution_1080p)
                : pluginContext.getString(R.string.video_cosplay_resolution_720p);
        return String.format(measure, size.getHeight(), ratio.getWidth(), ratio.getHeight());
    }

    @Override
    protected List<String> getSupportedPreviewSize() {
        return Arrays.asList("1280x720");
    }
    
    @Override
    protected boolean isVideo() {
        return true;
    }

}
