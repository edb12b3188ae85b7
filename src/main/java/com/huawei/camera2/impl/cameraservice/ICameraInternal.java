package com.huawei.camera2.impl.cameraservice;

import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.ICameraDependency;
import com.huawei.camera2.impl.cameraservice.device.IDeviceFactory;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

/**
 * Manipulate the internal sub modules , make them workable.
 *
 */
public interface ICameraInternal {
    /**
     * Get the camera states callback.
     * @return - the camera states callback.
     */
    CameraStateCallback getCameraStateCallback();

    /**
     * Notify that the camera is closed.
     * @param asyncCloseMode - {@code true} the camera is closed asynchronously, {@code false} otherwise.
     */
    void onCameraClosed(boolean asyncCloseMode);

    /**
     * Set the session state.
     * @param available - {@code true} the session state is available, {@code false} otherwise.
     */
    void notifySessionAvailable(boolean available);

    /**
     * Get the preview surface.
     *
     * @return the preview surface
     */
    SurfaceWrap getPreviewSurface();

    /**
     * Set the surface for surfaceless.
     *
     * @param surface the surface
     */
    void setSurfaceForSHSurfaceless(SurfaceWrap surface);

    /**
     * Clean up the surface list.
     */
    void cleanUpSurfaceList();

    /**
     * Check if session can surfaceless.
     *
     * @param surfaceWraps a List of SurfaceWrap used
     * @return true if device can surfaceless
     */
    boolean isSurfacelessAvaliable(List<SurfaceWrap> surfaceWraps);

    /**
     * Add a closed imageReader.
     * @param imageReader - the closed image reader
     */
    void addClosedImageReader(ImageReader imageReader);

    /**
     * Refresh CaptureBuilder add surfaceWrap.
     */
    void refreshCaptureSurface();

    /**
     * Get the ICameraDependency.
     * @return - the ICameraDependency.
     */
    ICameraDependency getCameraDependency();

    /**
     * Get the IDeviceFactory.
     * @return - the IDeviceFactory.
     */
    IDeviceFactory getDeviceFactory();

    /**
     * Get preview size.
     */
    Size getPreviewSize();

    /**
     * This function provide a interface for mode action to
     * return one capture request builder.
     *
     * @return the capture request builder
     */
    CaptureRequestBuilder getCaptureBuilder();

    /**
     * This function provide a interface for mode action to
     * return one preview request builder.
     *
     * @return the preview request builder
     */
    CaptureRequestBuilder getPreviewBuilder();

    /**
     * This function provide a interface for mode action to
     * return one surfaceWraps.
     *
     * @return the surfaceWraps
     */
    List<SurfaceWrap> getSurfaceWraps();

    /**
     * This function provide a interface for mode action to
     * return one the original preview SurfaceWrap.
     *
     * @return the original preview SurfaceWrap
     */
    SurfaceWrap getOriginPreviewSurface();
}
