package com.huawei.camera2.impl.cameraservice.device;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;

/**interface of DeviceFactory
 */
public interface DeviceFactoryInterface {
    /**
     * open device
     * @param activity the activity to open the device
     */
    boolean openCamera(Activity activity);

    /**
     * switch device with camera id
     * @param cameraId target camera id
     */
    boolean switchCamera(String cameraId, int blurType, boolean needChange);

    /**
     * switch camera by id.
     * @param id next camera id
     */
    boolean switchCamera(int id);
    /**
     * switch camera device
     * @param cameraId target camera id
     * @param needChange whether a change is needed
     */
    void switchCameraDevice(String cameraId, boolean needChange);
    /**
     * switch physic camera id for Twins lens
     * @param cameraId target camera id
     */
    boolean switchPhyCameraForTwins(String cameraId);
    /**
     * close camera device asynchronously
     */
    void closeCameraAsync();
    /**
     * destroy device
     */
    void onDestroy();
    /**
     * occurs when executing has some exception.
     */
    void onException(Exception connectState, String isCameraError, boolean isCaptureTimeOut);
    /**
     * Task which waits for the camera close to be done.
     */
    void waitCloseCameraDone();
    /**
     * capture with request and cameracapturesession callback
     * @param request the capture request
     * @param callback the callback
     * @return result code
     */
    int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback);
    /**
     * request camera characteristics
     * @return Silent camera characteristics
     */
    SilentCameraCharacteristics getCharacteristics();
    /**
     * to check whether the camera is closing now
     * @return camera closing status
     */
    boolean isClosingCamera();
    /**
     * capture with request list and callback
     * @param requests the request list
     * @param callback  the callback
     * @return  result code
     */
    int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback);
    /**
     * capture with request builder and callback
     * @param requestBuilder the request builder
     * @param callback the callback
     * @return result code
     */
    int capture(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback callback);
    /**
     * set whether the session type needs to change
     * @param needChange  flag
     */
    void setNeedChangeSessionType(boolean needChange);

    /**
     * request setting with repeating request and callback
     * @param request  the request
     * @param callback the callback
     * @return  setting result code
     */
    int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback);

    /**
     * request setting with repeating request builder and callback
     * @param requestBuilder the request builder
     * @param callback the callback
     * @return setting result code
     */
    int setRepeatingRequest(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback callback);
    /**
     * is session available
     * @return session availablity
     */
    boolean isSessionAvailable();
    /**
     * get capture session
     * @return the session
     */
    CameraCaptureSession getCaptureSession();
    /**
     * reset/new capture session
     */
    void resetCaptureSession();
    /**
     * generate a high speed list of CaptureRequest from previewSyncCaptureRequest
     * @param previewSyncCaptureRequest previewSyncCaptureRequest
     * @throws CameraAccessException  CameraAccessException
     * @return list
     */
    List<CaptureRequest> createHighSpeedRequestList(CaptureRequest previewSyncCaptureRequest)
            throws CameraAccessException;

    /**
     * set pause or not
     * @param isPause flag
     */
    void setIsPaused(boolean isPause);

    /**
     * destroy capture session
     */
    void destroyCaptureSession();
    /**
     * initPreviewRequest
     * @return builder
     */
    CaptureRequestBuilder initPreviewRequest(int depth);
    /**
     * init CaptureRequest
     * @return builder
     */
    CaptureRequestBuilder initCaptureRequest(int depth);
    /**
     * stop repeat request
     */
    void stopRepeating();
    /**
     * abort
     */
    void abortCaptures();

    /**
     * push the surface for collaboration
     * @param captureSurface Surface
     * @param cameraChangeInfo outputConfiguration
     * @param collaborateRequest collaborateRequest
     */
    void collaborateSurface(Surface captureSurface,
            OutputConfiguration cameraChangeInfo, CaptureRequestBuilder collaborateRequest);

    /**
     * exitCollaborate
     * @param request the request
     */
    void exitCollaborate(CaptureRequestBuilder request);

    /**
     * set request burst
     * @param requests request list
     * @param callback capture callback
     * @return status
     */
    int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback);

    /**
     * get current camera status
     * @return return current camera status
     */
    int getCameraStatus();

    /**
     * get current opened camera device
     * @return return camera device
     */
    RealDevice getCameraDevice();

    /**
     * preview flow capture
     */
    int previewFlowCapture(CaptureRequest req, CameraCaptureSession.CaptureCallback callback);

    /**
     * prepare create silent camera characteristics
     * @return return silent camera characteristics
     */
    SilentCameraCharacteristics prepareCamera();
}
