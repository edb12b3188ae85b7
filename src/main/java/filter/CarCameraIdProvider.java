package filter;

import camera.filter.CameraIdProvider;

import com.huawei.camera2.impl.cameraservice.utils.Log;

/**
 * Camera id provider of car devices. A car may have only external cameras, which are neither back
 * nor front facing; when no back or front camera is found, the first camera the device lists is
 * used.
 */
public class CarCameraIdProvider extends CameraIdProvider {
    private static final String TAG = "CarCameraIdProvider";

    @Override
    public String findFallbackCameraId() {
        String cameraId = super.findFallbackCameraId();
        // The parent's id is kept when valid; with an empty list there is nothing to fall back to,
        // so an invalid id is returned as is.
        if (isValidCameraId(cameraId) || getCameraIdList().isEmpty()) {
            return cameraId;
        }
        Log.info(TAG, "no back or front camera, use the first listed camera");
        // The first listed camera is used whatever way it faces.
        return getCameraIdList().get(0);
    }

    @Override
    public String getDefaultCameraId() {
        String cameraId = findFallbackCameraId();
        if (isValidCameraId(cameraId)) {
            return cameraId;
        }
        // Reached only when no camera id, not even the first listed one, is valid.
        return super.getDefaultCameraId();
    }
}
