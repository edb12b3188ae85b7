/*
 * Package-private contract for the surface business process. It pairs surfaceless lifecycle events
 * (camera open and close, session creation, mode activation, surface availability and destruction,
 * and session finalization) with setters for the preview, capture, real capture and video sizes.
 * Calls that can change request targets take both the preview and the capture request builder, and
 * several also take a camera or image Handler.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

interface ISurfaceBusinessProcessManager {

    //Surfaceless lifecycle begin
    void onCameraOpened(CaptureRequestBuilder previewBuilder);
    void onCameraClosed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);
    void onSessionCreated();
    /**
     * Judges from the surface list it is given, not from any list stored by the implementation.
     */
    boolean isSurfacelessAvaliable(List<SurfaceWrap> surfaceList);
    void onModeActive(String newCameraMode, boolean modeSwitch, boolean isResume);
    boolean needWaitPreviewSurfaceAvailable();
    /**
     * isRestart tells a session restart apart from first setup. The same flag appears on
     * prepareSurface, applySurfacesChange, setPreviewSize and onPreviewSurfaceSizeReady.
     */
    void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isRestart);
    //Surfaceless lifecycle end

    boolean prepareSurface(Handler cameraHandler, CaptureRequestBuilder previewBuilder,
                           CaptureRequestBuilder captureBuilder, boolean isRestart);

    boolean applySurfacesChange(boolean doNotConfigSession, HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback,
                                boolean isRestart, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    void acquirePreviewImageReader(CameraService.ImageReaderCallback imageReaderCallback, Handler handler);
    /**
     * The handlers come in the order camera then image, which is the reverse of
     * ISurfaceManager.setPreviewSize.
     */
    void setPreviewSize(Size previewSize, CaptureRequestBuilder previewBuilder,
                        CaptureRequestBuilder captureBuilder, Handler cameraHandler, Handler imageHandler, boolean isRestart);
    void setCaptureSize(Size captureSize, int imageFormat, CaptureRequestBuilder captureBuilder, Handler handler);
    /**
     * The real capture size arrives as an int array rather than a Size.
     */
    void setRealCaptureSize(int[] jpegSize, Handler handler);
    void setVideoSize(Size videoSize, Handler cameraHandler);

    void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback);
    void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback);

    Size getPreviewSize();
    void onSurfaceChanged(int width, int height);
    //Surfaceless lifecycle begin
    void onSurfaceDestroyed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                            Handler imageCallbackHandler, Handler cameraHandler);


    /**
     * surfaceTexture is typed Object, so any surface source can be passed. modeSwitch marks a call
     * that follows a mode switch.
     */
    void onSurfaceAvailable(Object surfaceTexture, Handler cameraHandler, Handler imageHandler,
                            CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean modeSwitch);
    void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);
    //Surfaceless lifecycle end

    void onPreviewSurfaceSizeReady(Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler handler, boolean isRestart);
}
