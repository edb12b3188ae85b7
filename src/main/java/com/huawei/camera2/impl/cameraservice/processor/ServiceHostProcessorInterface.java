package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

/**
 * interface of server host.
 */

public interface ServiceHostProcessorInterface {
    /**
     * capture in service host mode.
     *
     * @param burstRequestBuilder  request
     * @param callback             callback
     * @param requestList          requests
     * @param currentCaptureParams context
     * @return capture status.
     */
    int capture(CaptureRequestBuilder burstRequestBuilder, CameraCaptureSession.CaptureCallback callback,
                final List<CaptureRequest> requestList, final Context currentCaptureParams);

    /**
     * do cancel capture in service host mode.
     */
    void cancelCapture();

    /**
     * do captureBurst in serviceHost mode.
     *
     * @param context       context.
     * @param captureConfig captureConfig.
     * @return state
     */
    int captureBurst(Context context, Processor.CaptureConfig captureConfig);

    /**
     * set scene mode.
     *
     * @param mode scene mode.
     */
    void setSceneMode(int mode);

    /**
     * set AlgoIso list for current capture.
     *
     * @param algoIsoList int[] value of algo iso.
     */
    void setAlgoIsoList(int[] algoIsoList);

    /**
     * set RequestList.
     *
     * @param builder     builder.
     * @param requestList requestList.
     */
    void setRequestList(CaptureRequestBuilder builder, List<CaptureRequest> requestList);

    /**
     * setBokehValue.
     *
     * @param isValueOn value on.
     * @param isFront   is front.
     */
    void setBokehValue(boolean isValueOn, boolean isFront);

    /**
     * judge if single frame capture.
     *
     * @return true if single frame capture.
     */
    boolean isSingleFrameCapture();

    /**
     * setRepeatingRequest.
     *
     * @param builder  builder.
     * @param callback callback.
     * @return state
     */
    int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback);

    /**
     * setSurfaceForShSurfaceLess.
     *
     * @param outInSurface surface.
     */
    void setSurfaceForShSurfaceLess(SurfaceWrap outInSurface);

    /**
     * destroy service host session.
     *
     * @param hostMode the host mode need destroy.
     */
    void destroyServiceHost(int hostMode);

    /**
     * release buffer.
     */
    void releaseBuffer();

    /**
     * release capture host.
     */
    void releaseCaptureServiceHostSession();

    /**
     * set AlgoShutter for the current capture.
     *
     * @param algoShutterTime algoshutter
     */
    void setAlgoShutterList(int[] algoShutterTime);

    /**
     * setSmartAeHdrMode set aeExposureTime for smartAeHdr.
     *
     * @param aeExposureTime aeExposureTime
     */
    void setSmartAeHdrMode(float[] aeExposureTime);

    /**
     * processServiceHostCommand.
     *
     * @param cmd   command.
     * @param param parameter.
     * @return result.
     */
    int processServiceHostCommand(String cmd, String param);

    /**
     * setKeyFrameListener.
     *
     * @param keyFrameListener keyFrameListener.
     */
    void setKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener);

    /**
     * setStatusListener.
     *
     * @param statusListener statusListener.
     */
    void setStatusListener(CaptureListener.StatusListener statusListener);

    /**
     * setThumbnailListener.
     *
     * @param thumbnailListener thumbnailListener.
     */
    void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener);

    /**
     * setMetadataListener.
     *
     * @param metadataListener metadataListener.
     */
    void setMetadataListener(CaptureListener.MetadataListener metadataListener);

    /**
     * setFileInfo.
     *
     * @param highDefinition highDefinition.
     * @param colorVersion   colorVersion.
     * @param highDefinitionCameraId highDefinitionCameraId.
     */
    void setFileInfo(int highDefinition, String colorVersion, int highDefinitionCameraId);

    /**
     * on camera has closed.
     */
    void onCameraClosed();

    /**
     * when camera mode is change.
     * @param modeName current modeName.
     * @param needOpenOriginCamera if need open origin camera.
     * @param characteristics current characteristics.
     */
    boolean onModeActive(String modeName, boolean needOpenOriginCamera, SilentCameraCharacteristics characteristics);

    /**
     * when camera mode is deactive.
     */
    void onModeDeactive();

    /**
     * set dynamic YUV mode.
     * @param mSupportLevel to get dynamicYUVMode.
     */
    void setDynamicYuv(int mSupportLevel);
}
