package com.huawei.camera2.cameraservice.surface;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Size;

import com.huawei.camera2.api.platform.CameraEnvironment;

/**
 * Hooks through which the surface layer asks its owner to create or tear down the capture session
 * and reports size and surface events back.
 */
public interface SurfaceCallback {
    /**
     * do create session
     *
     * @param stateCallback stateCallback
     * @param forceCreateSession forceCreateSession
     */
    void doCreateSession(CameraCaptureSession.StateCallback stateCallback, boolean forceCreateSession);

    /**
     * destory captureSession
     *
     */
    void destroyCaptureSession();

    /**
     * if need add preview surface list silently
     *
     * @return boolean
     */
    boolean shouldAddPreviewSurfaceSilently();

    /**
     * notify preview surface ready
     *
     */
    void onPreviewSurfaceReady();

    /**
     * get capture session
     *
     * @return CameraCaptureSession
     */
    CameraCaptureSession getCaptureSession();

    /**
     * while onPreviewSurfaceChanged, notify create session or not
     *
     * @param needCreate if need create
     */
    void needCreateSessionLater(boolean needCreate);

    /**
     * no create session,
     *
     * @param captureStateCallback captureStateCallback
     */
    void noCreateSessionWithoutConfigured(CameraCaptureSession.StateCallback captureStateCallback);

    /**
     * no create session also configured
     *
     * @param captureStateCallback captureStateCallback
     */
    void noCreateSessionWithConfigured(CameraCaptureSession.StateCallback captureStateCallback);

    /**
     * onSurfaceChanged
     *
     * @param captureSize captureSize
     */
    void onSurfaceChangedSuccess(Size captureSize);

    /**
     * onPreviewSizeChanged
     *
     */
    void onPreviewSizeChanged();

    /**
     * onPreviewSurfaceSizeChanged
     *
     * @param surfaceSize surfaceSize
     */
    void onPreviewSurfaceSizeChanged(Size surfaceSize);

    /**
     * get CameraEnvironment
     *
     * @return CameraEnvironment CameraEnvironment
     */
    CameraEnvironment getCameraEnvironment();

    /**
     * onCustSurfaceExchangeException
     *
     */
    void onCustSurfaceExchangeException();
}
