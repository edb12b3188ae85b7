/*
 * Thumbnail extension that turns off updating from capture data by clearing the inherited flag
 * after the base constructor. The two overrides only delegate. They redeclare @Subscribe because
 * Otto looks for subscriber methods on the registered object's own class, not on its superclasses.
 */
package com.huawei.camera2.function.thumbnail;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.squareup.otto.Subscribe;

import android.content.Context;

/**
 * Thumbnail extension that does not update the thumbnail from capture data.
 *
 */
public class ThumbnailViewNoAutoUpdateExtension extends ThumbnailViewExtension {

    public ThumbnailViewNoAutoUpdateExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
        mUpdateThumbnailFromCapturedata = false;
    }

    @Subscribe
    @Override
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientation) {
        super.onOrientationChanged(orientation);
    }

    @Subscribe
    @Override
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged previewSize) {
        super.onPreviewSizeChanged(previewSize);
    }
}
