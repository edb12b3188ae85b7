package com.huawei.camera2.cameraservice;

import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.device.IDeviceFactory;

import java.util.List;

/**
 * What the session tasks and surfaceless triggers of this camera service need from its core:
 * the request builders, the surfaces, the device factory and the session notices.
 */
public interface ICameraInternal {
    /**
     * Called when the camera device has closed.
     *
     * @param removeAllMessages whether the pending messages are dropped too
     */
    void onCameraClosed(boolean removeAllMessages);

    /**
     * Tells the listeners whether the capture session can be used.
     *
     * @param available true when the session is available
     */
    void notifySessionAvailable(boolean available);

    /**
     * Returns the preview surface of the surface list.
     *
     * @return the preview surface, or null
     */
    SurfaceWrap getPreviewSurface();

    /**
     * Clears the surface list.
     */
    void cleanUpSurfaceList();

    /**
     * Tells whether a session can be created without the preview surface; may adjust the list.
     *
     * @param surfaceWraps the surfaces of the session to create
     * @return true when the surfaceless session can be used
     */
    boolean isSurfacelessAvaliable(List<SurfaceWrap> surfaceWraps);

    /**
     * Keeps an image reader to be closed once the session no longer uses it.
     *
     * @param imageReader the image reader
     */
    void addClosedImageReader(ImageReader imageReader);

    /**
     * Creates the capture surface again for the capture request builder.
     */
    void refreshCaptureSurface();

    /**
     * Returns the device factory.
     *
     * @return the device factory
     */
    IDeviceFactory getDeviceFactory();

    /**
     * Returns the preview size.
     *
     * @return the preview size
     */
    Size getPreviewSize();

    /**
     * Returns the capture request builder.
     *
     * @return the capture request builder
     */
    CaptureRequestBuilder getCaptureBuilder();

    /**
     * Returns the preview request builder.
     *
     * @return the preview request builder
     */
    CaptureRequestBuilder getPreviewBuilder();

    /**
     * Returns the surfaces of the session.
     *
     * @return the surface list
     */
    List<SurfaceWrap> getSurfaceWraps();
}
