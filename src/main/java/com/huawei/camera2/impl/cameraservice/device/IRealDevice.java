package com.huawei.camera2.impl.cameraservice.device;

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
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;
import java.util.Set;

/**
 * Private camera device interface
 */
public interface IRealDevice {
    /**
     * Gets the camera device id.
     *
     * @return The id object
     */
    String getId();

    /**
     * Gets the camera characteristics.
     *
     * @return The camera characteristics
     */
    SilentCameraCharacteristics getCameraCharacteristics();

    /**
     * Create the capture request builder for image capturing.
     *
     * @param templateType the request template type
     * @return The capture request object
     * @throws Exception Exception
     */
    CaptureRequestBuilder initCaptureRequest(int templateType) throws Exception;

    /**
     * Create the capture request builder for image capturing.
     *
     * @param templateType Gets the id of the CaptureRequest:
     *                     preview, capture, recording, Snapshot or other settings,
     *                     indicating the type of camera to create\Restriction.
     *                     Enter the get capture request()
     *                     outparamIndicates the id of the request.
     * @param surfaceMap Key object map
     * @return The capture request object
     * @throws Exception Exception
     */
    CaptureRequestBuilder initCaptureRequest(int templateType, Set<String> surfaceMap) throws Exception;

    /**
     * Create the capture request builder for preview.
     *
     * @param templateType the request template type
     * @return The capture request object
     * @throws Exception Exception
     */
    CaptureRequestBuilder initPreviewRequest(int templateType) throws Exception;

    /**
     * Create the capture request builder for preview.
     *
     * @param templateType Gets the id of the CaptureRequest:
     *                     preview, capture, recording, Snapshot or other settings,
     *                     indicating the type of camera to create\Restriction.
     *                     Enter the get capture request()
     *                     outparamIndicates the id of the request.
     * @param surfaceMap Key object map
     * @return The capture request object
     * @throws Exception Exception
     */
    CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> surfaceMap) throws Exception;

    /**
     * Capture a single image based upon the data in the input builder.
     *
     * @param builder The input builder for capture request.
     * @param listener The capture listener callback.
     * @return The capture request it's pending.
     */
    int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener);

    /**
     * Request endlessly repeating images based upon the data in the input builder.
     *
     * @param builder The repeating builder for capture request.
     * @param listener The capture listener callback.
     * @return The repeat request it's pending.
     */
    int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener);

    /**
     * Request endlessly repeating images based upon the built request.
     *
     * @param request The repeating capture request.
     * @param listener The capture listener callback.
     * @return The repeat request it's pending.
     */
    int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener);

    /**
     * Request endlessly repeating burst images based upon the data in the input builder.
     *
     * @param builder The repeating builder for capture request.
     * @param listener The capture listener callback.
     * @return The repeat request it's pending.
     */
    int setRepeatingBurst(List<CaptureRequest> builder, CameraCaptureSession.CaptureCallback listener);

    /**
     * Abort all images based upon the data in the input builder.
     */
    void abortCaptures();

    /**
     * Stop all images based upon the data in the input builder.
     */
    void stopRepeating();

    /**
     * Opens the connection to a camera with the given ID.
     *
     * @param cameraId to open.
     * @param callback The callback receiving camera device state change updates.
     * @param handler The handler on which the callback should be invoked.
     * @param iOpenCallback The iOpenCallback.
     */
    void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler, IOpenCallback iOpenCallback);

    /**
     * Close device.
     */
    void close();

    /**
     * Capture request
     *
     * @param request the capture request
     * @param callback the capture callback
     * @return int
     */
    int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback);

    /**
     * Capture request for the preview flow.
     *
     * @param request the capture request
     * @param callback the capture callback
     * @return int
     */
    int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback);

    /**
     * Capture request
     *
     * @param requests the capture requests
     * @param callback the capture callback
     * @return int
     */
    int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback);

    /**
     * create capture request
     *
     * @param templateType the request template type
     * @param physicalCameraIds the physical camera ids
     * @return Builder
     * @throws CameraAccessException CameraAccessException
     */
    CaptureRequest.Builder createCaptureRequest(int templateType, Set<String> physicalCameraIds)
            throws CameraAccessException;

    /**
     * create capture request
     *
     * @param templateType the request template type
     * @return Builder
     * @throws CameraAccessException CameraAccessException
     */
    CaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException;

    /**
     * create capture session
     *
     * @param outputs the output surfaces
     * @param callback the session state callback
     * @param handler the handler
     * @throws CameraAccessException CameraAccessException
     */
    void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException;

    /**
     * create capture session with output configurations
     *
     * @param outputConfigs the output configurations
     * @param callback the session state callback
     * @param handler the handler
     * @throws CameraAccessException CameraAccessException
     */
    void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputConfigs,
            CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException;

    /**
     * create capture session with output configurations
     *
     * @param outputConfigs the output configurations
     * @param callback the session state callback
     * @param handler the handler
     * @param sessionParameters the session parameters
     * @throws CameraAccessException CameraAccessException
     */
    void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> outputConfigs,
            CameraCaptureSession.StateCallback callback, Handler handler, SessionParameters sessionParameters)
            throws CameraAccessException;

    /**
     * Close session.
     */
    void closeSession();

    /**
     * create capture session
     *
     * @param surfaceWraps the output surface wraps
     * @param callback the session state callback
     * @param handler the handler
     */
    void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceWraps, CameraCaptureSession.StateCallback callback,
            Handler handler);

    /**
     * Check whether the capture session is available.
     *
     * @return boolean
     */
    boolean isSessionAvailable();

    /**
     * Return one capture session
     *
     * @return CameraCaptureSession
     */
    CameraCaptureSession getCaptureSession();

    /**
     * Reset Camera capture session.
     */
    void resetCaptureSession();

    /**
     * Destroy last CaptureSession.
     */
    void destroyCaptureSession();

    /**
     * high speed capture request list
     *
     * @param request the capture request
     * @return list
     * @throws CameraAccessException CameraAccessException
     */
    List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException;

    /**
     * create High Speed Capture Session.
     *
     * @param outputs the output surfaces
     * @param callback the session state callback
     * @param handler the handler
     * @throws CameraAccessException if the constrained high speed session could not be successfully
     *                               configured
     */
    void createConstrainedHighSpeedCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
            Handler handler) throws CameraAccessException;
}
