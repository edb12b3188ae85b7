/*
 * Supplies the animoji video variant of CosplayResolutionExtension by overriding three hooks: a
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
 * Animoji video preview resolution 960 * 720
 */
public class AnimojiVideoResolutionExtension extends CosplayResolutionExtension {

    /**
     * constructor
     *
     * @param context       plugin context
     * @param configuration plugin configuration
     */
    public AnimojiVideoResolutionExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    protected String getPreviewTitle(Size previewSize) {
        // A null size yields a null title; otherwise the size is mapped to a ResolutionType, and
        // the format string receives, in order, the fixed 720 and that type's width and height.
        if (previewSize == null) {
            return null;
        }
        String previewResolution;
        ResolutionType outputResolutionType = SizeUtil.getResolutionType(previewSize);
        previewResolution = pluginContext.getString(R.string.video_cosplay_resolution_720p);
        return String.format(previewResolution,
                720,
                outputResolutionType.getWidth(),
                outputResolutionType.getHeight());
    }

    @Override
    protected List<String> getSupportedPreviewSize() {
        // The list holds one size string, so only 960x720 is offered.
        return Arrays.asList("960x720");
    }

    @Override
    protected boolean isVideo() {
        return true;
    }
}
