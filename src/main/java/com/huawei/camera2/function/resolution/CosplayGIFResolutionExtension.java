/*
 * Supplies the cosplay GIF variant of CosplayResolutionExtension by overriding three hooks: a
 * one-entry supported preview size list, a flag marking it as video, and a preview title built
 * from a resource format string.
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
 * Cosplay GIF preview resolution 720 * 720
 */
public class CosplayGIFResolutionExtension extends CosplayResolutionExtension {

    /**
     * constructor
     *
     * @param context       plugin context
     * @param configuration plugin configuration
     */
    public CosplayGIFResolutionExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    protected String getPreviewTitle(Size previewSize) {
        // A null size yields a null title; otherwise the size is mapped to a ResolutionType, and
        // the format string receives, in order, the fixed 240 and that type's width and height.
        if (previewSize == null) {
            return null;
        }
        String previewResolution;
        ResolutionType outputResolutionType = SizeUtil.getResolutionType(previewSize);
        previewResolution = pluginContext.getString(R.string.video_cosplay_resolution_720p);
        return String.format(previewResolution,
                240,
                outputResolutionType.getWidth(),
                outputResolutionType.getHeight());
    }

    @Override
    protected List<String> getSupportedPreviewSize() {
        // The list holds one square size string, so only 720x720 is offered.
        return Arrays.asList("720x720");
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

}
