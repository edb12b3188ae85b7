package com.huawei.camera2.cameraservice.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.session.SessionParameters;

import java.util.List;
import java.util.Set;

/**
 * The class for execute actually commands.
 */
public interface IRealDevice
{
    /**
     * Return device ID
     * @return Device ID
     */
    String getId();

    /**
     * Whether the session is available
     * @return Availability of session
     */
    boolean isSessionAvailable();

    /**
     * Get instance of {@link SilentCameraCharacteristics}
     * @return Instance of {@link SilentCameraCharacteristics}
     */
    SilentCameraCharacteristics getCameraCharacteristics();

    /**
     * Get current CaptureSession
     * @return Null when not started.
     */
    CameraCaptureSession getCaptureSession();

    /**
     * Call {@link CameraManager#openCamera} to open the specified camera
     * @param cameraId
     *          The unique identifier of the camera device to open
     * @param callback
     *          The callback which is invoked once the camera is opened
     * @param handler
     *          The handler on which the callback should be invoked, or null to use
     *          the current thread's {@link android.os.Looper looper}.
     * @param failureCallback for handling when an expected exception occurs
     */
    void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler,
                    IOpenCallback failureCallback);

    /**
     * Close camera.
     */
    void close();

    /**
     * Create a new camera capture session by providing the target output set of {@link List<Surface>}to the camera device.
     * @param outputs  The new set of Surfaces that should be made available as targets for captured image data.
     * @param callback A new callback to be associated with this capture session to receive a callback.
     * @param handler  The handler on which the callback should be invoked, or {@code null} to use the current thread's
     * @see CameraDevice#createCaptureSession
     */
     void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException;

    /**
     * Create a new camera capture session by providing the target output configurations to the camera device.
     * @param outputs  The new sessions internal configuration
     * @param callback A new callback to be associated with this capture session to receive a callback.
     * @param handler  The handler on which the callback should be invoked, or {@code null} to use the current thread's
     * @see CameraDevice#createCaptureSessionByOutputConfigurations
     */
    void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputs, CameraCaptureSession.StateCallback callback,
                                                    Handler handler) throws CameraAccessException;

    /**
     * Create a new camera capture session by providing the target output configurations to the camera device.
     * @param surfaces           The new set of output configurations that should be made available as targets for captured image data.
     * @param callback           A new callback to be associated with this capture session to receive state updates
     * @param handler            The handler on which the callback should be invoked, or {@code null} to use the current thread's
     * @param sessionParameters  The sessionParameters to configure during session initialization
     */
    void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> surfaces,
                                                    CameraCaptureSession.StateCallback callback, Handler handler,
                                                    SessionParameters sessionParameters) throws CameraAccessException;


    /**
     * Creat builder for {@link CaptureRequest CaptureRequests}
     * @param templateType The related template type
     * @return Builder for {@link CaptureRequest CaptureRequests}
     * @throws CameraAccessException if the value of template type is invalid.
     * @see CameraDevice#createCaptureRequest(int templateType)
     */
    CaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException;

    /**
     * Creat builder for {@link CaptureRequest CaptureRequests}
     * @param templateType The related template type
     * @param physicalCameraIdSet Id set of target physical cameras
     * @return Builder for {@link CaptureRequest CaptureRequests}
     * @see CameraDevice#createCaptureRequest(int, Set)
     * @throws CameraAccessException if the value of template type is invalid.
     */
    CaptureRequest.Builder createCaptureRequest(int templateType, Set<String> physicalCameraIdSet) throws CameraAccessException;

    /**
     * Call {@link CameraDevice#createCaptureRequest} to create a new request for capture.
     * @param tag The target template for this capture request
     * @return Created capture request builder
     * @throws Exception Throw all exceptions including CameraAccessException
     */
    CaptureRequestBuilder initCaptureRequest(int tag) throws Exception;

    /**
     * Call {@link CameraDevice#createCaptureRequest} to create a new request for capture.
     * @param templateType The target template for this capture request
     * @param physicalCameraIdSet Id set of target physical cameras
     * @return Created capture request builder
     * @throws Exception Throw all exceptions including CameraAccessException
     */
    CaptureRequestBuilder initCaptureRequest(int templateType, Set<String> physicalCameraIdSet) throws Exception;

    /**
     * Call {@link CameraDevice#createCaptureRequest} to create a new request for preview.
     * @param tag Indicate template type
     * @return Created capture request builder
     * @throws Exception Throw all exceptions including CameraAccessException
     * @see CameraDevice#createCaptureRequest
     */
    CaptureRequestBuilder initPreviewRequest(int tag) throws Exception;

    /**
     * Call {@link CameraDevice#createCaptureRequest} to create a new request for preview
     * @param templateType  The related template type
     * @param physicalCameraIdSet  Id set of target physical cameras
     * @return  Created capture request builder
     * @see CameraDevice#createCaptureRequest(int)
     * @throws  Exception Throw all exceptions including CameraAccessException
     */
    CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> physicalCameraIdSet) throws Exception;

    /**
     * Capture image
     * @param request Capture request
     * @param listener Listener of {@link CameraCaptureSession.CaptureCallback}
     * @return a non-negative ID for the newly queued capture sequence
     * {@link CameraCaptureSession#capture}
     */
    int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener);

    /**
     * Create a high speed request list from the given request.
     * @param request Capture request
     * @return High speed request list
     * @throws CameraAccessException if the camera device is no longer connected or has encountered a fatal error
     */
    List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException;

    /**
     * Capture image
     * @param captureRequest Capture request builder
     * @param listener Listener of {@link CameraCaptureSession.CaptureCallback}
     * @return a non-negative ID for the newly queued capture sequence
     * {@link CameraCaptureSession#capture}
     */
    int capture(CaptureRequestBuilder captureRequest, CameraCaptureSession.CaptureCallback listener);

    /**
     * Capture high speed request list
     * @param listRequest The request list
     * @param listener Listener of {@link CameraCaptureSession.CaptureCallback}
     * @return a non-negative ID for the newly queued capture sequence
     */
    int captureBurst(List<CaptureRequest> listRequest, CameraCaptureSession.CaptureCallback listener);

    /**
     * Capture image repeatedly.
     * @param request request captureRequest
     * @param listener Listener of {@link CameraCaptureSession.CaptureCallback}
     * @return a non-negative ID for the newly queued capture sequence
     */
    int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener);

    /**
     * Use builder as CaptureRequest to caputure image repeatedly.
     * @param request request captureRequest
     * @param listener Listener of {@link CameraCaptureSession.CaptureCallback}
     * @return a non-negative ID for the newly queued capture sequence
     */
    int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback listener);

    /**
     * Capture high speed request list repeatedly
     * @param requests
     *          the list of requests to cycle through indefinitely,
     *          each step is to include in a repeating burst request.
     * @param listener Listener of {@link CameraCaptureSession.CaptureCallback}
     * @return a non-negative ID for the newly queued capture sequence
     */
    int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener);

    /**
     * Capture preview flow
     * @param request Capture image request
     * @param listener Listener of {@link CameraCaptureSession.CaptureCallback}
     * @return a non-negative ID for the newly queued capture sequence
     */
    int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener);

    /**
     * Stop capture repeatedly.
     */
    void stopRepeating();

    /**
     * Cancel capture request.
     */
    void abortCaptures();

    /**
     * Close session.
     */
    void closeSession();

    /**
     * Reset session manually, used when closing.
     */
    void resetCaptureSession();

    /**
     * create capture session by surface wrap list.
     * @param surfaceWrapList
     *        The new surface list that should be made available as targets for
     *        captured image data through this session.
     * @param callback
     *        A new state listener to be associated with this capture session.
     *        It will be notified when session is created
     * @param handler
     *        The handler on which callback should be invoked
     */
    void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceWrapList,
                                           CameraCaptureSession.StateCallback callback, Handler handler);

    /**
     * create capture session for constrained high speed.
     * @param outputs
     *        The new sessions internal configuration to configure.
     * @param callback
     *        A new callback to be associated with this capture
     *        session.
     * @param handler
     *        The handler on which callback should be invoked
     */
    void createConstrainedHighSpeedCaptureSession(List<Surface> outputs,
                                                  CameraCaptureSession.StateCallback callback,
                                                  Handler handler) throws CameraAccessException;
}
