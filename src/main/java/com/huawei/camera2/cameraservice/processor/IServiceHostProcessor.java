package com.huawei.camera2.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.cameraservice.device.IDeviceFactory;

import java.util.List;
import java.util.Map;

/**
 * IServiceHostProcessor
 *
 */
public interface IServiceHostProcessor {
    /**
     * called when camera was closed
     */
    void onCameraClosed();


    /**
     * Called when a mode becomes active
     *
     * @param applyingModeName applyingModeName
     * @param isPostalInited isPostalInited
     * @return return
     */
    boolean onModeActive(String applyingModeName, boolean isPostalInited);
    /**
     * Called when the current mode becomes inactive
     */
    void onModeDeactive();
    /**
     * Call this method to set the camera framework single request for
     * capture(take picture)
     *
     * @param previewsettings previewsettings
     * @param callback callback
     * @param applicationContext applicationContext
     * @param requestList requestList
     * @return return
     */
    int capture(CaptureRequestBuilder previewsettings, CameraCaptureSession.CaptureCallback callback,
                 List<CaptureRequest> requestList, Context applicationContext);


    /**
     * captureburst
     *
     * @param previewsettings previewsettings
     * @param callback callback
     * @param applicationContext applicationContext
     * @param requestList requestList
     * @param configParameters configParameters
     * @param deviceFactory deviceFactory
     * @return return
     */
    int captureBurst(CaptureRequestBuilder previewsettings, CameraCaptureSession.CaptureCallback callback,
                      List<CaptureRequest> requestList, Context applicationContext,
                     IDeviceFactory deviceFactory, Map<String, String> configParameters);


    /**
     * Call this method to cancel the single repeating request for capture
     *
     * void
     */
    void cancleCapture();

    /**
     * Call this method to release captured images buffered in serviceHost
     *
     * void
     */
    void releaseBuffer();

    /**
     * Call this method to set the state machine callback to receive camera metadata data
     *
     * @param metadataListener metadataListener
     */
    void setMetadataListener(CaptureListener.MetadataListener metadataListener);
    /**
     * setThumbnailListener
     *
     * @param listener listener
     */
    void setThumbnailListener(CaptureListener.ThumbnailListener listener);
    /**
     * Call this method to set the state machine callback to receive camera key frame data
     *
     * @param keyFrameListener keyFrameListener
     */
    void setKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener);

    /**
     * setStatusListener
     *
     * @param statusListener statusListener
     */
    void setStatusListener(CaptureListener.StatusListener statusListener);

    /**
     * Call this method to set the camera framework repeating request for preview
     *
     * @param captureRequestBuilder iCaptureRequestBuilder
     * @param captureCallback captureCallback
     * @return return
     */
    int setRepeatingRequest(CaptureRequestBuilder captureRequestBuilder,
                             CameraCaptureSession.CaptureCallback captureCallback);
    /**
     * Call this method to destroy the serviceHost session
     *
     * @param index index
     */
    void destroyServiceHost(int index);

    /**
     * Call this method to release the capture serviceHost session, usually when the takePicture method
     * is going to start
     *
     * void
     */
    void releaseCaptureServiceHostSession();
    /**
     * Call this method to set the file info
     *
     * @param attribute attribute
     * @param path path
     * @param type type
     */
    void setFileInfo(int attribute, String path, int type);

}
