package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

/**
 * When camera app is invoked by gallery, the extra flash and camera id info will
 * be used to init the query camera info.
 *
 */

public class GalleryToCameraInfoParameter extends AbstractParameter<GalleryToCameraInfo> {

    public GalleryToCameraInfoParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * Camera invoked by gallery is flash setting , or camera id.
     * @return true if camera is invoked by gallery.
     */
    public boolean isStartFromGallery() {
        // Counts as started from gallery when either extra is present; with no value at all it is
        // false.
        if (get() != null) {
            return (get().getCameraId() != null || get().getFlashMode() != null);
        } else {
            return false;
        }
    }
}
