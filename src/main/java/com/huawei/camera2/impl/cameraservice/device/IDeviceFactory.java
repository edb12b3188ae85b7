package com.huawei.camera2.impl.cameraservice.device;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;

/**
 * This interface provides the abilities of camera device to manipulate the camera.
 */
public interface IDeviceFactory {
    /**
     * Prepare camera.
     *
     * @return -SilentCameraCharacteristics.
     */
    SilentCameraCharacteristics prepareCamera();

    /**
     * Switch camera device.
     *
     * @param cameraIdKey - the camera Id key.
     * @param frontMirror - {@code true} the camera front mirror, {@code false} otherwise.
     */
    void switchCameraDevice(String cameraIdKey, boolean frontMirror);

    /**
     * Close the camera in asynchronous mode.
     */
    void closeCameraAsync();

    /**
     * Wait for close camera device complete.
     */
    void waitCloseCameraDone();

    /**
     * Open camera.
     *
     * @param activity - activity
     * @return -{@code true} Open success; {@code false} Open failed.
     */
    boolean openCamera(Activity activity);

    /**
     * Whether closing camera device now.
     *
     * @return -{@code true} the camera is closing; {@code false} the camera is not closing.
     */
    boolean isClosingCamera();

    /**
     * Reset Camera capture session.
     */
    void resetCaptureSession();

    /**
     * Check if camera is available.
     *
     * @return -{@code true} the camera is available; {@code false} otherwise.
     */
    boolean isSessionAvailable();

    /**
     * Initialize create single request.
     *
     * @param templateType - the request template type.
     * @return -the captureRequest builder.
     */
    CaptureRequestBuilder initCaptureRequest(int templateType);

    /**
     * Initialize create preview request.
     *
     * @param templateType - the request template type.
     * @return -the captureRequest builder.
     */
    CaptureRequestBuilder initPreviewRequest(int templateType);

    /**
     * Post repeat capture request to hardware.
     *
     * @param builder  - The CaptureRequest.Builder containing settings for the capture request
     * @param callback - The callback to receive capture callback result
     * @return -the repeat request it's pending.
     */
    int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback);

    /**
     * Post repeat capture request to hardware.
     *
     * @param builder  - the {@link CaptureRequest} for continuous capture,the content is already built.
     * @param callback - The callback to receive capture callback result
     * @return -the repeat request it's pending.
     */
    int setRepeatingRequest(CaptureRequest builder, CameraCaptureSession.CaptureCallback callback);

    /**
     * Post repeat burst capture to hardware.
     *
     * @param captureSurfaces - the list of {@link CaptureRequest}  the request of {@link CaptureRequest} for continuous burst capture
     * @param callback        - The callback of Session
     * @return -the repeat request it's pending.
     */
    int setRepeatingBurst(List<CaptureRequest> captureSurfaces, CameraCaptureSession.CaptureCallback callback);

    /**
     * Post burst capture request to hardware.
     *
     * @param captureSurfaces - the list of {@link CaptureRequest} for burst capture
     * @param callback        - The callback to receive capture callback result.
     * @return -the sequence id for follow-up operations.
     */
    int captureBurst(List<CaptureRequest> captureSurfaces, CameraCaptureSession.CaptureCallback callback);

    /**
     * Post single capture request to hardware.
     *
     * @param builder  - The CaptureRequest.Builder containing settings for the capture request
     * @param callback - The callback to receive capture callback result
     * @return the capture request it's pending.
     */
    int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback);

    /**
     * Post Burst Preview capture request to hardware.
     *
     * @param builder  - the {@link CaptureRequest} for burst preview flow capture,the content is already built.
     * @param callback - The callback to receive capture callback result
     * @return -the burst preview flow capture request it's pending.
     */
    int previewFlowCapture(CaptureRequest builder, CameraCaptureSession.CaptureCallback callback);

    /**
     * Post single capture request to hardware.
     *
     * @param captureSurface - the {@link CaptureRequest} for single capture,the content is alreay built
     * @param callback       - The callback to receive capture callback result
     * @return -the capture request it's pending.
     */
    int capture(CaptureRequest captureSurface, CameraCaptureSession.CaptureCallback callback);

    /**
     * Abort all pending captures.
     */
    void abortCaptures();

    /**
     * Stop the repeating requests.
     */
    void stopRepeating();

    /**
     * Get the real camera device.
     *
     * @return - the real camera device.
     */
    IRealDevice getCameraDevice();

    /**
     * Release the resources held by this factory.
     */
    void onDestroy();

    /**
     * Get the capture session.
     *
     * @return - the capture session.
     */
    CameraCaptureSession getCaptureSession();

    /**
     * Get the camera characteristics.
     *
     * @return - the camera characteristics.
     * @see SilentCameraCharacteristics
     */
    SilentCameraCharacteristics getCharacteristics();

    /**
     * Switch camera mode.
     *
     * @param cameraIndex - the camera index.
     */
    boolean switchCamera(int cameraIndex);

    /**
     * Switch camera.
     *
     * @return - {@code true} switch OK; {@code false} switch NG.
     */
    boolean switchCamera(String snapshotTrigger, int index, boolean originPreviewOK);

    /**
     * Handle an exception raised by the camera.
     */
    void onException(Exception e, String destination, boolean destroyColorMode);

    /**
     * Destroy last CaptureSession.
     */
    void destroyCaptureSession();

    /**
     * create HighSpeed CaptureRequest List.
     *
     * @param request the request
     * @return List
     */
    List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException;
}
