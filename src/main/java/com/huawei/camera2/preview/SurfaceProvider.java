package com.huawei.camera2.preview;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.api.cameraservice.CameraController;

/**
 * Provides the view that shows the camera preview and tells the camera controller about the
 * events of its surface.
 */
public interface SurfaceProvider {
    /**
     * Builds the preview view.
     *
     * @param context the activity
     * @param cameraController the controller told about the surface's events
     * @return the preview view
     */
    View providePreview(Context context, CameraController cameraController);
}
