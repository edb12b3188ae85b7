package com.huawei.camera2.impl.cameraservice.device;

import com.huawei.camera2.surface.SurfaceWrap;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.session.SessionParameters;

import java.util.List;
import java.util.Set;

/**
 * camera device interface.
 */

public interface RealDevice {
    /**
     * open
     * @param cameraId the camera id
     * @param callback to notify user
     * @param handler to callback in
     * @param openCallback The openCallback.
     */
    void openCamera(String cameraId, CameraDevice.StateCallback callback,
            Handler handler, OpenCallback openCallback);

    /**
     * create capture session
     * @param surfaceObjList session surfaces list
     * @param listener for callback
     * @param handler to callback in
     */
    void createCaptureSession(List<Surface> surfaceObjList,
            CameraCaptureSession.StateCallback listener, Handler handler) throws CameraAccessException;
    /**
     * Creates a capture session from wrapped surfaces rather than raw Surface objects; listener
     * callbacks are delivered on the given handler.
     */
    void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceWrapList, CameraCaptureSession.StateCallback listener, Handler handler);

    /**
     * create capture session
     * @param surfaceObjList session surfaces list
     * @param listener for callback
     * @param handler to callback in
     * @param sessionParameters session parameters
     */
    void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> surfaceObjList,
            CameraCaptureSession.StateCallback listener, Handler handler,
            SessionParameters sessionParameters) throws CameraAccessException;

    /**
     * Creates a session from output configurations without session parameters, unlike the
     * SessionConfiguration variant above.
     */
    void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> surfaceObjList,
            CameraCaptureSession.StateCallback listener, Handler handler) throws CameraAccessException;
    /**
     * create setting request
     * @param type the type
     * @return CaptureRequest
     * @throws CameraAccessException throw CameraAccessException
     */
    CaptureRequest.Builder createCaptureRequest(int type, String cameraId)
            throws CameraAccessException;

    /**
     * Creates a request builder of the template with no mode.
     *
     * @param type template type
     * @return the builder
     * @throws CameraAccessException when the device refuses
     */
    default CaptureRequest.Builder createCaptureRequest(int type) throws CameraAccessException {
        return createCaptureRequest(type, (String) null);
    }
    /**
     * create setting request for physical ids
     * @param type the type
     * @param physicalIds set
     * @return CaptureRequest
     * @throws CameraAccessException throw CameraAccessException
     */
    CaptureRequest.Builder createCaptureRequest(int type, Set<String> physicalIds)
            throws CameraAccessException;
    /**
     * stop repeating capture
     */
    void stopRepeating();
    /**
     * abort capture
     */
    void abortCaptures();

    /**
     * close session
     */
    void closeSession();

    /**
     * destroy capture session
     */
    void destroyCaptureSession();

    /**
     * is session availble
     * @return availble status
     */
    boolean isSessionAvailable();
    /**
     * set repeating request
     * @param request request
     * @param listener listener
     * @return status
     */
    int setRepeatingRequest(CaptureRequest request,
            CameraCaptureSession.CaptureCallback listener);
    /**
     * close
     */
    void close();
    /**
     * capture
     * @param builder builder
     * @param callback callback
     * @return status
     */
    int capture(CaptureRequest builder,
            CameraCaptureSession.CaptureCallback callback);
    /**
     * get camera characteristics
     * @return characteristics
     */
    SilentCameraCharacteristics getCameraCharacteristics();
    /**
     * capture with request list and callback
     * @param requests the request list
     * @param callback the callback
     * @return the status code
     */
    int captureBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback);
    /**
     * get capture session
     * @return session
     */
    CameraCaptureSession getCaptureSession();
    /**
     * new session
     */
    void resetCaptureSession();

    /**
     * create init capture request
     * @param type type
     * @return capture request
     * @throws CameraAccessException CameraAccessException
     */
    CaptureRequestBuilder initCaptureRequest(int type, String cameraId) throws CameraAccessException;

    /**
     * Builds a capture request of the template with no mode.
     *
     * @param type template type
     * @return the request builder
     * @throws CameraAccessException when the device refuses
     */
    default CaptureRequestBuilder initCaptureRequest(int type) throws CameraAccessException {
        return initCaptureRequest(type, (String) null);
    }

    /**
     * create physic capture request
     * @param type type
     * @return capture request
     * @throws CameraAccessException CameraAccessException
     */
    CaptureRequestBuilder initCaptureRequest(int type, Set<String> physicalIds) throws CameraAccessException;

    /**
     * create preview request
     * @param type type
     * @return capture request
     * @throws CameraAccessException CameraAccessException
     */
    CaptureRequestBuilder initPreviewRequest(int type, String cameraId) throws CameraAccessException;

    /**
     * Builds a preview request of the template with no mode.
     *
     * @param type template type
     * @return the request builder
     * @throws CameraAccessException when the device refuses
     */
    default CaptureRequestBuilder initPreviewRequest(int type) throws CameraAccessException {
        return initPreviewRequest(type, (String) null);
    }

    /**
     * create preview request
     * @param type type
     * @return capture request
     * @throws CameraAccessException CameraAccessException
     */
    CaptureRequestBuilder initPreviewRequest(int type, Set<String> physicalIds) throws CameraAccessException;

    /**
     * set capture request
     * @param request request
     * @param listener listener
     * @return status
     */
    int setRepeatingRequest(CaptureRequestBuilder request,
            CameraCaptureSession.CaptureCallback listener);

    /**
     * set capture request
     * @param request request
     * @param listener listener
     * @return status
     */
    int capture(CaptureRequestBuilder request,
            CameraCaptureSession.CaptureCallback listener);

    /**
     * push the other surface for collaboration
     * @param captureSurface Surface
     * @param cameraChangeInfo outputConfiguration
     * @param collaborateRequest collaborateRequest
     */
    void collaborateSurface(Surface captureSurface, OutputConfiguration cameraChangeInfo,
            CaptureRequestBuilder collaborateRequest);

    /**
     * exit collaboration
     */
    void exitCollaborate(CaptureRequestBuilder request);

    /**
     * if mtkdual
     * @return boolean
     */
    boolean isMtkDual();

    /**
     * set capture request
     * @param request request
     * @param listener listener
     * @return status
     */
    int previewFlowCapture(CaptureRequest request,
            CameraCaptureSession.CaptureCallback listener);

    /**
     * set capture request
     * @param request request
     * @param listener listener
     * @return status
     */
    int setRepeatingBurst(List<CaptureRequest> request,
            CameraCaptureSession.CaptureCallback listener);

    /**
     * get current opened cameraid
     * @return return cameraid
     */
    String getId();

    /**
     * set whether the session type needs to change
     * @param needChange  flag
     */
    void setNeedChangeSessionType(boolean needChange);

    /**
     * create high speed request list
     * @param request request
     * @return List<CaptureRequest>
     * @throws CameraAccessException CameraAccessException
     */
    List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException;

    /**
     * Creates a constrained high-speed session over the given surfaces; requests for it come from
     * createHighSpeedRequestList.
     */
    void createConstrainedHighSpeedCaptureSession(List<Surface> surfaceObjList,
            CameraCaptureSession.StateCallback listener, Handler handler) throws CameraAccessException;

    /**
     * Same as the high-speed session above but also takes an initial request, so it can throw
     * CameraAccessException.
     */
    void createHighSpeedCaptureSessionWithRequest(List<Surface> surfaceObjList,
            CameraCaptureSession.StateCallback listener, Handler handler, CaptureRequest request) throws CameraAccessException;
}
