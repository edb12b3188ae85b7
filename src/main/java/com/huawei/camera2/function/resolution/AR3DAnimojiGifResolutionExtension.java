/*
 * Resolution settings for the AR 3D animoji GIF mode, treated as a video mode with the single
 * preview size 1440x1080.
 */
package com.huawei.camera2.function.resolution;

import android.util.Size;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class AR3DAnimojiGifResolutionExtension extends CosplayResolutionExtension {
    public AR3DAnimojiGifResolutionExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    @Override
    protected String getPreviewTitle(Size size) {
        if (size == null) {
            return null;
        }
        // The title ignores the size's values and fills the 720p format string with 240, 1 and 1;
        // only a null size yields null.
        String measure = pluginContext.getString(R.string.video_cosplay_resolution_720p);
        return String.format(measure, 240, 1, 1);
    }

    @Override
    protected List<String> getSupportedPreviewSize() {
        return Arrays.asList("1440x1080");
    }

    @Override
    protected boolean isVideo() {
        return true;
    }
}
