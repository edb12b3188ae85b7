/*
 * Contract for a processor that forwards preview and capture requests to a service host. It offers
 * the same request, listener, scene-mode, file-info and buffer methods as IProcessor. In place of
 * IProcessor's dependency and characteristics setters it takes mode and camera lifecycle
 * callbacks. onModeActive receives the mode name, whether it is a photo mode and the camera
 * characteristics, and returns a boolean result. onModeDeactive and onCameraClosed carry the exit
 * signals.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.device.IDeviceFactory;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;
import java.util.Map;

public interface IServiceHostProcessor {
    int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener);

    /**
     * The caller supplies the list that the issued capture requests are collected into.
     */
    int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener, List<CaptureRequest> list, Context context);

    /**
     * The burst variant also receives a device factory and a string-to-string services map, on top
     * of the single-capture arguments.
     */
    int captureBurst(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener, List<CaptureRequest> list, Context context, IDeviceFactory factory, Map<String, String> services);

    void cancleCapture();

    void setStatusListener(CaptureListener.StatusListener listener);

    void setKeyFrameListener(CaptureListener.KeyFrameListener listener);

    void setMetadataListener(CaptureListener.MetadataListener listener);

    void setSceneMode(int sceneMode);

    void setFileInfo(int fileId, String filePath, int unique);

    void releaseBuffer();

    void setSurfaceForSHSurfaceless(SurfaceWrap surface);

    void destroyServiceHost(int requestId);

    void setThumbnailListener(CaptureListener.ThumbnailListener listener);

    void releaseCaptureServiceHostSession();

    /**
     * Characteristics come with activation, so an implementation gets them per mode and not
     * through a separate setter.
     */
    boolean onModeActive(String modeName, boolean isPhotoMode, SilentCameraCharacteristics characteristics);

    void onModeDeactive();

    void onCameraClosed();
}
