/*
 * Link from surface code back to the owner of the capture session: it can query, create or destroy
 * the session, skip creation with or without a configured state, and read the camera dependency.
 * The other methods report preview surface readiness, size changes, wide surface additions and
 * surface exchange exceptions. They also answer whether session creation should wait and whether
 * the preview surface should be added silently.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.HwCallback;

public interface SurfaceCallback {
    void destroyCaptureSession();

    void doCreateSession(HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback, boolean flag, boolean otherFlag);

    CameraDependencyInterface getCameraDependency();

    CameraCaptureSession getCaptureSession();

    boolean isSessionAvailable();

    boolean needCreateSessionLater();

    void noCreateSessionWithConfigured(HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback);

    void noCreateSessionWithoutConfigured(HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback);

    void onCustSurfaceExchangeException();

    void onPreviewSizeChanged();

    void onPreviewSurfaceReady();

    void onPreviewSurfaceSizeChanged(Size size);

    void onSurfaceChangedSuccess(Size size);

    void onWideSurfaceAdd();

    void removeSharingSurface();

    void setSessionState(boolean state);

    boolean shouldAddPreviewSurfaceSilently();
}
