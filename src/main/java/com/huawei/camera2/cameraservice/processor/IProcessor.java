package com.huawei.camera2.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.device.IDeviceFactory;

import java.util.List;
import java.util.Map;

/**
 * IProcessor
 *
 */
public interface IProcessor {

    /**
     * Call this method to create a serviceHost session, usually when camera is opened
     *
     * void
     */
    void initPreviewServiceHostSession();

    /**
     *  Call this method to release the preview serviceHost session, usually this is
     *  when the CaptureSession is going to be closed or the preview surface is going
     *  to be destroyed
     *
     * void
     */
    void releasePreviewServiceHostSession();

    /**
     * Call this method to release the capture serviceHost session, usually when the takePicture method
     * is going to start
     *
     * void
     */
    void releaseCaptureServiceHostSession();

    /**
     * Call this method to exchange surfaces, usually when camera is opened or preview size
     *  changed, etc.
     *
     * @param currentSurfaceList currentSurfaceList
     * @param previewOrVideoSizeList previewOrVideoSizeList
     * @param captureSizeList captureSizeList
     * @param applicationContext applicationContext
     * @return return
     */
    List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> currentSurfaceList,
                                      List<Size> previewOrVideoSizeList, List<Size> captureSizeList,
                                      Context applicationContext);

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
     * Call this method to set the file info
     *
     * @param attribute attribute
     * @param path path
     * @param type type
     */
    void setFileInfo(int attribute, String path, int type);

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
     * Call this method to check if the processor needs to be recreated
     *
     * @return boolean
     */
    boolean needRecreateProcessor();

    /**
     * Call this method to set the status listener
     *
     * @param statusListener statusListener
     */
    void setStatusListener(CaptureListener.StatusListener statusListener);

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
     * Call this method to destroy the serviceHost session
     *
     * @param index index
     */
    void destroyCameraServiceHost(int index);

}
