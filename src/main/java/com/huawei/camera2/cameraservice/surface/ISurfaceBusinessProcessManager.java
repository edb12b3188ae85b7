package com.huawei.camera2.cameraservice.surface;

import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;

import java.util.List;

/**
 * The surface flow driven by the camera service across preview, capture and video sizes, session
 * creation and camera close.
 */
interface ISurfaceBusinessProcessManager {

    /**
     * The last flag is passed as isWaitingCloseCameraDone, and ISurfaceManager names that position
     * isForFrontCamera. Implementations must agree on what it means.
     */
    void setPreviewSize(Size size, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder rawBuilder, Handler surfaceHolderHandler, Handler faceDetectionHandler, boolean isWaitingCloseCameraDone);

    void setCaptureSize(Size size, int imageFormat, CaptureRequestBuilder rawBuilder, Handler handler);

    void setVideoSize(Size size, Handler handler);

    void acquirePreviewImageReader(CameraService.ImageReaderCallback callback, Handler handler);

    /**
     * prepare surface before create capture session.
     */
    boolean prepareSurface(Handler handler, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isSwitchCameraOrStream);

    /**
     * apply surface are set to hal when all the preparation done.
     */
    void applySurfacesChange(boolean isSwitchCameraOrStream, CameraCaptureSession.StateCallback callback, boolean forceCreateSession,
                             CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    /**
     * restore surface changing data before add surface to session build.
     */
    void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isHighSpeedRecord);

    /**
     * pre create preview surface for preview creation.
     */
    void onSurfaceAvailable(Object previewSurfaceHolder, Handler captureHandler,
                            Handler surfaceHolderHandler, CaptureRequestBuilder previewBuilder,
                            CaptureRequestBuilder captureBuilder, boolean isForFrontCamera, boolean isSwitchCameraOrStream);

    /**
     * callback while preview surface has changed their size.
     */
    void onPreviewSurfaceSizeReady(Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler callbackHandler,
                                   boolean isForFrontCamera);

    /**
     * change surface for surface destroy case.
     */
    void onSurfaceDestroyed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler callbackHandler, Handler delayHandler);

    /**
     * try to release the surfaces useless are stored.
     */
    void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    /**
     * clear all variable after camera is closed
     */
    void onCameraClosed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    void onSessionCreated();

    void onModeActive(String modeName, boolean active);

    /**
     * callback while preview surface has changed their size.
     */
    void onSurfaceChanged(int width, int height);

    /**
     * The array holds the real capture dimensions. Its layout is fixed by the implementation.
     */
    void setRealCaptureSize(int[] size, Handler handler);

    /**
     * return if the camera should be closed before preview size is ready
     */
    boolean needWaitPreviewSurfaceAvailable();

    void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback);

    /**
     * Decides from the given output list whether a session can be built without a preview surface.
     */
    boolean isSurfacelessAvaliable(List<SurfaceWrap> outputSurface);

    Size getPreviewSize();

    void onCameraOpened(CaptureRequestBuilder builder);

}
