package com.huawei.camera2.impl.cameraservice;

import com.huawei.camera2.surface.SurfaceWrap;

import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.impl.cameraservice.device.DeviceFactoryInterface;

import java.util.List;

/**
 * use this interface to provide some camera internal capabilities
 *
 */
public interface CameraInternalInterface {
    /**
     * get the camera state callback for notifying the camera state
     * @return the camera state callback
     */
    CameraStateCallback getCameraStateCallback();

    /**
     * notify that the camera is closed
     * @param isCameraAvailable whether the camera is available
     */
    void onCameraClosed(boolean isCameraAvailable);

    /**
     * notify whether the session is available
     * @param isSessionAvailable whether the session is available
     */
    void notifySessionAvailable(boolean isSessionAvailable);

    /**
     * getDeviceEventHub
     * @return the device event hub
     */
    DeviceEventHubInterface getDeviceEventHub();

    /**
     * add an image reader to camera service
     * @param imageReader the imageReader
     * @param isClosedWhenRelease the isClosedWhenRelease
     */
    void addClosedImageReader(ImageReader imageReader, boolean isClosedWhenRelease);

    /**
     * get the surface wraps
     * @return the surface wraps
     */
    List<SurfaceWrap> getSurfaceWraps();

    /**
     * refresh the capture surface
     */
    void refreshCaptureSurface();

    /**
     * get the preview surface
     * @return the preview surface
     */
    SurfaceWrap getPreviewSurface();

    /**
     * get the original preview surface
     * @return the preview surface
     */
    SurfaceWrap getOriginPreviewSurface();

    /**
     * get the camera dependency
     * @return the current camera dependency
     */
    CameraDependencyInterface getCameraDependency();

    /**
     * getDeviceFactory
     * @return the device factory
     */
    DeviceFactoryInterface getDeviceFactory();

    /**
     * get the preview capture request builder
     * @return CaptureRequestBuilder
     */
    CaptureRequestBuilder getPreviewBuilder();

    /**
     * get the capture request builder
     * @return CaptureRequestBuilder
     */
    CaptureRequestBuilder getCaptureBuilder();

    /**
     * get the preview size
     * @return Size
     */
    Size getPreviewSize();

    /**
     * check whether surfaceless is available for the given surface wraps
     * @return the surfaceless status
     */
    boolean isSurfacelessAvaliable(List<SurfaceWrap> surfaceWraps);

    /**
     * whether surface sharing is enabled
     * @return the surface sharing state
     */
    boolean isSurfaceSharingEnable();

    /**
     * get the preview capture request builder for quick Start
     * @return CaptureRequestBuilder
     */
    CaptureRequestBuilder getQuickStartPreviewBuilder();

    /**
     * set the surface wrap used for surface sharing in surfaceless mode.
     */
    void setSurfaceForShSurfaceLess(SurfaceWrap surface);

    /**
     * clean up the surface list
     */
    void cleanUpSurfaceList();
}
