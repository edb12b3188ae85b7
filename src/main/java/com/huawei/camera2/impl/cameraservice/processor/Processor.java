/*
 * Defines what service-host processors offer: taking scene-mode and exposure inputs, building
 * request lists, running single and burst captures, managing preview and capture host sessions,
 * registering result listeners and exchanging session surfaces. CaptureConfig carries the inputs
 * of one burst capture.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.device.DeviceFactoryInterface;

import com.huawei.camera2.surface.SurfaceWrap;
import app.camera.device.CameraDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * the interface of processor for service host
 */
public interface Processor {
    /**
     * Returns a status code. BeautyProcessor, for example, returns 0 on success and -1 otherwise.
     */
    int capture(CaptureRequestBuilder burstRequestBuilder, CameraCaptureSession.CaptureCallback callback,
                final List<CaptureRequest> requestList, final Context context);
    void cancelCapture();
    int captureBurst(Context context, CaptureConfig captureConfig);
    void setCameraCharacteristics(SilentCameraCharacteristics characteristics);
    void setSceneMode(int sceneMode);
    void setAlgoIsoList(int[] algoIso);
    void initPreviewServiceHostSession();
    boolean isSingleFrameCapture();
    /**
     * Appends to the caller's list instead of returning a new one. An implementation may also
     * store inputs that a later capture reads.
     */
    void setRequestList(CaptureRequestBuilder builder, List<CaptureRequest> requestList);
    void setBokehValue(boolean isValueOn, boolean isFront);
    int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback);
    void setSurfaceForShSurfaceLess(SurfaceWrap surface);
    void releaseBuffer();
    void releaseCaptureServiceHostSession();
    void releasePreviewServiceHostSession();
    void setSmartAeHdrMode(float[] smartAeHdrMode);
    void setAlgoShutterList(int[] algoIsos);
    int processServiceHostCommand(String cmd, String param);
    void setKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener);
    void setStatusListener(CaptureListener.StatusListener statusListener);
    void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener);
    void setMetadataListener(CaptureListener.MetadataListener metadataListener);
    void setFileInfo(int highDefinitionEnable, String fileName, int colorVersion);
    void setCameraDependency(CameraDependencyInterface cameraDependency);
    void destroyCameraServiceHost(int optMode);
    void setDynamicYuv(int mSupportLevel);
    List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaceList, List<Size> previewSize, List<Size> pictureSize, Context context);

    boolean needRecreateProcessor();

    /**
     * A plain holder whose package-private fields let the processors in this package read them
     * directly.
     */
    final class CaptureConfig {
        List<CaptureRequest> requestList;
        DeviceFactoryInterface deviceFactory;
        Map<String, String> params;
        /**
         * Builder of the caller's custom burst request; null unless the caller sets it.
         */
        CaptureRequestBuilder captureRequestBuilder;
        /**
         * Capture callback of the burst; null unless the caller sets it.
         */
        CameraCaptureSession.CaptureCallback listener;

        /**
         * The raw ArrayList and Map are assigned unchecked, so their element types are not
         * verified. The caller's list and map objects are stored themselves, and the
         * CameraDeviceManager is held as a DeviceFactoryInterface.
         */
        public CaptureConfig(ArrayList requestList, CameraDeviceManager deviceFactory, Map params) {
            this.requestList = requestList;
            this.deviceFactory = deviceFactory;
            this.params = params;
        }
    }
}
