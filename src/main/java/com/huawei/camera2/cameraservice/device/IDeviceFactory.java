package com.huawei.camera2.cameraservice.device;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;

/**
 * Used to create device interface.
 */
public interface IDeviceFactory
{
    /**
     * Whether the session is available
     *
     * @return Availability of session
     */
    boolean isSessionAvailable();

    /**
     * Get camera device {@link IRealDevice}
     *
     * @return Camera device
     */
    IRealDevice getCameraDevice();

    /**
     * Get instance of {@link SilentCameraCharacteristics}
     *
     * @return Instance of {@link SilentCameraCharacteristics}
     *
     */
    SilentCameraCharacteristics getCharacteristics();

    /**
     * Open camera id specified by CameraCharacteristics which is involved
     * currently and create a new camera capture session of the Device .
     *
     * @return Whether the create camera capture session was successful
     */
    boolean openCamera(Activity activity);

    /**
     * Prepare open camera specified by CameraCharacteristics and return it.
     *
     * @return The camera will be open.
     */
    SilentCameraCharacteristics prepareCamera();

    /**
     *  switch camera during camera opening.
     */
    boolean switchCamera(int mode);

    /**
     *  switch camera during camera opening.
     */
    boolean switchCamera(String cameraId, int mode, boolean isConstrainedHfrVideo);

    /**
     *
     * Switch camera after camera has been opened
     *
     * @param cameraId The destination cameraId
     * @param isRecreate Whether to recreate the session
     */
    void switchCameraDevice(final String cameraId, final boolean isRecreate);

    /**
     * Close camera
     */
    void closeCameraAsync();

    /**
     * Whether the camera is in the process of closing
     *
     * @return Whether the camera is in the process of closing
     */
    boolean isClosingCamera();

    /**
     * Destroy camera capture session
     *
     * @see CameraCaptureSession#close
     */
    void destroyCaptureSession();

    /**
     * Set capture session to null without clearing currently capture session
     */
    void resetCaptureSession();

    /**
     * Call create capture request function.
     *
     * @param tag Template type
     * @return Created capture request builder
     */
    CaptureRequestBuilder initCaptureRequest(int tag);

    /**
     * Call create preview request function.
     *
     * @param tag Template type
     * @return Created preview request builder
     */
    CaptureRequestBuilder initPreviewRequest(int tag);

    /**
     * Get current CaptureSession
     *
     * @return Null when not started.
     */
    CameraCaptureSession getCaptureSession();

    /**
     * Request the capture image of the device
     *
     * @param captureRequest contains the output Surface object for the preview window, and window animation
     * @param captureCallback Callback for capture state changes
     * @return Unique ID of capture request
     *
     */
    int capture(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback captureCallback);

    /**
     * Request the capture image of the device
     *
     * @param captureRequest CaptureRequestBuilder
     * @param listener Callback for capture state changes
     * @return Unique ID of capture request
     */
    int capture(CaptureRequestBuilder captureRequest, CameraCaptureSession.CaptureCallback listener);

    /**
     * Request the capture image in batch of high speed
     *
     * @param requestList Capture request list
     * @param listener Callback of capture state change
     *
     * @return Unique ID of capture request
     */
    int captureBurst(List<CaptureRequest> requestList, CameraCaptureSession.CaptureCallback listener);

    /**
     * Request endlessly repeating capture of the specified request.
     * @param request Specified request
     * @param listener Callback of capture state change
     * @return Unique ID of capture request
     */
    int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener);

    /**
     * Request endlessly repeating capture of the specified request builder.
     * @param request request captureRequestBuilder
     * @param listener Callback of capture state change
     * @return Unique ID of capture request
     */
    int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback listener);

    /**
     * Request endlessly repeating capture of the specified request list.
     * @param requests Capture request list
     * @param listener Callback of capture state change
     * @return Unique ID of capture request
     */
    int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener);

    /**
     * Request a capture of the preview flow.
     * @param request Specified request
     * @param listener Callback of capture state change
     * @return Unique ID of capture request
     */
    int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener);

    /**
     * Cancel all capture request which has been submitted.
     */
    void abortCaptures();

    /**
     * Stop repeating request
     */
    void stopRepeating();

    /**
     * Wait for the camera to be closed
     */
    void waitCloseCameraDone();

    /**
     * Handle exceptions
     *
     * @param tr Exception
     * @param msg Information of exception
     * @param isFatal Fatal to the program
     */
    void onException(Exception tr, String msg, boolean isFatal);

    /**
     * For the constrained high speed preview model, calculate
     * the preview size and frame range to generate capture request list.
     *
     * @param firstCaptureRequest The first capture request
     * @return The capture request list
     */
    List<CaptureRequest> createHighSpeedRequestList(CaptureRequest firstCaptureRequest) throws CameraAccessException;

    /**
     * execute before the device`s close
     */
    void onDestroy();
}
