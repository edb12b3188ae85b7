package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.ICameraDependency;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.device.IDeviceFactory;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;
import java.util.Map;

/**
 * Per-mode processor that builds the preview, capture and burst requests and hands listeners,
 * files and surfaces on to the processing side.
 */
public interface IProcessor {
    /**
     * issue repeating request during preview
     *
     * @param builder build repeating request
     * @param listener be bound with repeating request
     */
    int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener);

    /**
     * issue one capture request
     *
     * @param builder build one capture request
     * @param listener be bound with capture request
     * @param list add all capture request to list
     * @param service context of the caller
     */
    int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener,
                List<CaptureRequest> list, Context service);

    /**
     * issue list requests when burst capture
     *
     * @param builder build one capture request
     * @param listener be bound with capture request
     * @param list add all capture request to list
     * @param context context of the caller
     */
    int captureBurst(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener,
                     List<CaptureRequest> list, Context context, IDeviceFactory factory, Map<String, String> services);

    /**
     * The spelling "cancle" is the interface name; implementers must keep it as it is.
     */
    void cancleCapture();

    /**
     * Tears down the service host tied to the given request id.
     */
    void destroyCameraServiceHost(int requestId);

    void setThumbnailListener(CaptureListener.ThumbnailListener listener);

    void setStatusListener(CaptureListener.StatusListener listener);

    void setKeyFrameListener(CaptureListener.KeyFrameListener listener);

    void setMetadataListener(CaptureListener.MetadataListener listener);

    void setCameraDependency(ICameraDependency dependency);

    void setCameraCharacteristics(SilentCameraCharacteristics characteristics);

    void releaseBuffer();

    /**
     * Hands over the surface that a surfaceless service host session writes to.
     */
    void setSurfaceForSHSurfaceless(SurfaceWrap surface);

    void initPreviewServiceHostSession();

    void releasePreviewServiceHostSession();

    void setFileInfo(int fileId, String filePath, int unique);

    void setSceneMode(int sceneMode);

    /**
     * Tells the caller whether this processor must be rebuilt instead of reused.
     */
    boolean needRecreateProcessor();

    void releaseCaptureServiceHostSession();

    /**
     * Returns the surfaces to use in place of oldSurfaces, chosen from the given preview and video
     * sizes.
     */
    List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> oldSurfaces, List<Size> allSizes, List<Size> videoSizes, Context context);
}
