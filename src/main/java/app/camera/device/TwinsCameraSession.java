/*
 * Presents a back and a front camera as one camera device by handing each call to one of two
 * CaptureSessionImpl objects that share the same handler and KillTimer. Calls that stop, abort,
 * reset or close go to both sessions, back first. Calls that create or capture go mostly to the
 * back session. The caller must run initPreviewRequest before createCaptureSessionBySurfaceWrap,
 * because both sessions are created from the stored requestBuilder. The builder holds two
 * requests, index 0 for back and index 1 for front, and setRepeatingRequest uses that same order.
 * Caller callbacks are stored in fields and read later from the inner session and device
 * callbacks.
 */
package app.camera.device;

import com.huawei.camera2.surface.SurfaceWrap;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.device.OpenCallback;
import com.huawei.camera2.impl.cameraservice.session.SessionParameters;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Drives two CaptureSessionImpl instances, back and front, as one device. The back camera is
 * opened and configured first, and the front one is started from the back's callbacks. The
 * caller's device and session callbacks fire from the front side, so they report success only once
 * both cameras are up.
 */
public final class TwinsCameraSession extends BaseCameraDevice {
    /**
     * The constructor's handler. Both sessions are given it, and it is reused to post the
     * front-camera open and to create the front session. It is package-private so the anonymous
     * callbacks can reach it.
     */
    Handler handler;
    private List<SurfaceWrap> surfaceWraps;
    /**
     * Null until initPreviewRequest succeeds at least once. createCaptureSessionBySurfaceWrap and
     * backSessionCallback.onConfigured both build from it without a null check.
     */
    private CaptureRequestBuilder requestBuilder;
    private CaptureSessionImpl backSession;
    /**
     * Read once in the constructor through String.valueOf, so a later change in
     * GlobalCameraManager is not seen by this object.
     */
    private String backCameraId;
    CaptureSessionImpl frontSession;
    String frontCameraId;
    /**
     * Set in createCaptureSessionBySurfaceWrap only. The plain createCaptureSession paths pass
     * their callback straight to the back session and leave this field as it was.
     */
    private CameraCaptureSession.StateCallback sessionCallback;
    /**
     * The caller's device and open callbacks, set by openCamera. Every forwarding site null-checks
     * them, so an event that comes before they are set is only logged or dropped.
     */
    private CameraDevice.StateCallback deviceCallback;
    private OpenCallback openCallback;

    /**
     * Both sessions get the same handler and KillTimer instance. The two camera ids are fixed here
     * and are never reassigned anywhere in the class.
     */
    TwinsCameraSession(Context context, Handler handler2, KillTimer killTimer) {
        this.handler = handler2;
        this.backSession = new CaptureSessionImpl(context, handler2, killTimer);
        this.frontSession = new CaptureSessionImpl(context, handler2, killTimer);
        this.backCameraId = String.valueOf(GlobalCameraManager.getInstance().getPrimaryCameraId());
        this.frontCameraId = String.valueOf(GlobalCameraManager.getInstance().getFrontCameraId());
    }

    /**
     * Both sessions are told in turn, back then front, with no check in between on the first
     * call's outcome.
     */
    @Override
    public final void abortCaptures() {
        Log.info("p", "abortCaptures");
        this.backSession.abortCaptures();
        this.frontSession.abortCaptures();
    }

    /**
     * Closes both cameras at once. Unlike the open path, nothing here waits for the back camera
     * before closing the front one.
     */
    @Override
    public final void close() {
        Log.info("p", "close");
        this.backSession.close();
        this.frontSession.close();
    }

    @Override
    public final void closeSession() {
        Log.info("p", "closeSession");
        this.backSession.closeSession();
        this.frontSession.closeSession();
    }

    /**
     * Only the back session receives the surfaces and the caller's callback here. No front session
     * is chained on this path, and sessionCallback and surfaceWraps are left unchanged.
     */
    @Override
    public final void createCaptureSession(List<Surface> list, CameraCaptureSession.StateCallback stateCallback, Handler handler2) {
        Log.info("p", "createCaptureSession");
        this.backSession.createCaptureSession(list, stateCallback, handler2);
    }

    @Override
    public final void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> list, CameraCaptureSession.StateCallback stateCallback, Handler handler2) {
    }

    /**
     * Like createCaptureSession, this reaches the back session alone. It passes the caller's
     * callback directly rather than backSessionCallback, so onConfigured never creates a front
     * session.
     */
    @Override
    public final void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> list, CameraCaptureSession.StateCallback stateCallback, Handler handler2, SessionParameters sessionParameters) {
        Log.info("p", "createCaptureSessionBySessionConfiguration");
        this.backSession.createCaptureSessionBySessionConfiguration(list, stateCallback, handler2, sessionParameters);
    }

    @Override
    public final void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> list, CameraCaptureSession.StateCallback stateCallback, Handler handler2) {
        Log.info("p", "createCaptureSessionBySurfaceWrap");
        // Kept so the back-session onConfigured callback can pick the front surfaces from the same
        // list later.
        this.surfaceWraps = list;
        this.sessionCallback = stateCallback;
        // Both sessions must report an id before anything is created; otherwise this returns
        // without calling the state callback, so the caller gets no configure result.
        if (this.backSession.getId() == null || this.frontSession.getId() == null) {
            Log.error("p", "can't create session, error id: back=" + this.backSession.getId() + ", front=" + this.frontSession.getId());
            return;
        }
        // The front session is created once the back session is configured.
        ArrayList backSurfaces = ExceptionFormatter.filterSurfaceWraps(0, list);
        // An empty filter result also returns without telling sessionCallback. The caller sees
        // neither onConfigured nor onConfigureFailed.
        if (backSurfaces.size() == 0) {
            Log.error("p", "backSurfaces is empty, surfaceWraps: " + list);
            return;
        }
        // Only the first back surface is used. requestBuilder is set by initPreviewRequest, so
        // that must run before this method or this line throws on null.
        this.backSession.createSessionWithSurface(((SurfaceWrap) backSurfaces.get(0)).getInnerSurface(), this.backSessionCallback, this.requestBuilder.build(0), handler2);
    }

    @Override
    public final void destroyCaptureSession() {
        Log.info("p", "destroyCaptureSession");
        this.backSession.destroyCaptureSession();
        this.frontSession.destroyCaptureSession();
    }

    @Override
    public final String getId() {
        // Only the back camera id is reported as this device's id.
        return String.valueOf(this.backCameraId);
    }

    @Override
    public final CaptureRequestBuilder initPreviewRequest(int i, Set<String> set) throws CameraAccessException {
        Log.info("p", "initPreviewRequest by physicalCameraIds");
        // The physical id set is ignored; both requests come from the template type alone.
        return initPreviewRequest(i, "");
    }

    @Override
    public final boolean isSessionAvailable() {
        // True if either session is available, not both.
        return this.backSession.isSessionAvailable() || this.frontSession.isSessionAvailable();
    }

    @Override
    public final void openCamera(String cameraId, CameraDevice.StateCallback stateCallback, Handler handler2, OpenCallback openCallback2) {
        // Stored before the back open starts, because backDeviceCallback and backOpenCallback read
        // these fields when the back camera reports.
        this.deviceCallback = stateCallback;
        this.openCallback = openCallback2;
        StringBuilder sb = new StringBuilder("openCamera backCameraId: ");
        sb.append(this.backCameraId);
        Log.info("p", sb.toString());
        // Only the back camera is opened here. The front camera is opened from
        // backDeviceCallback.onOpened, and the caller's onOpened is forwarded only when the front
        // camera opens.
        this.backSession.openCamera(this.backCameraId, this.backDeviceCallback, handler2, this.backOpenCallback);
    }

    @Override
    public final int previewFlowCapture(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback captureCallback) {
        // Single captures go to the back session only.
        return this.backSession.previewFlowCapture(captureRequest, captureCallback);
    }

    @Override
    public final void resetCaptureSession() {
        Log.info("p", "resetCaptureSession");
        this.backSession.resetCaptureSession();
        this.frontSession.resetCaptureSession();
    }

    @Override
    public final int setRepeatingRequest(@NonNull CaptureRequestBuilder captureRequestBuilder, @NonNull CameraCaptureSession.CaptureCallback captureCallback) {
        Log.info("p", "setRepeatingRequest back device callback: " + captureCallback);
        // Index 0 of the paired builder is the back request and index 1 the front one, matching
        // the array order set in initPreviewRequest.
        int repeatingRequest = this.backSession.setRepeatingRequest(captureRequestBuilder.build(0), captureCallback);
        // The front session gets no capture callback and its result is discarded; the return value
        // reflects the back session only.
        this.frontSession.setRepeatingRequest(captureRequestBuilder.build(1), null);
        return repeatingRequest;
    }

    @Override
    public final void stopRepeating() {
        Log.info("p", "stopRepeating");
        this.backSession.stopRepeating();
        this.frontSession.stopRepeating();
    }

    @Override
    public final CaptureRequestBuilder initPreviewRequest(int templateType, String str) throws CameraAccessException {
        Log.info("p", "initPreviewRequest by template type");
        // Builders for both cameras use the same template. If either is null the method returns
        // null and requestBuilder keeps its previous value.
        CaptureRequest.Builder createCaptureRequest = this.backSession.createCaptureRequest(templateType, "");
        if (createCaptureRequest == null) {
            Log.error("p", "initPreviewRequest backRequest is null");
            return null;
        }
        CaptureRequest.Builder createCaptureRequest2 = this.frontSession.createCaptureRequest(templateType, "");
        if (createCaptureRequest2 == null) {
            Log.error("p", "initPreviewRequest frontRequest is null");
            return null;
        }
        // The array order fixes the indexes used everywhere else: 0 is back and 1 is front.
        CaptureRequestBuilder captureRequestBuilder = new CaptureRequestBuilder(new CaptureRequest.Builder[]{createCaptureRequest, createCaptureRequest2});
        StringBuilder sb = new StringBuilder("create preview request: ");
        // The hex hash appears only in this debug line and is not stored.
        sb.append(Integer.toHexString(captureRequestBuilder.hashCode()));
        sb.append(" template: ");
        sb.append(templateType);
        Log.debug("p", sb.toString());
        // Sets CONTROL_MODE to 1 on both the back and the front request.
        captureRequestBuilder.set(0, CaptureRequest.CONTROL_MODE, 1);
        captureRequestBuilder.set(1, CaptureRequest.CONTROL_MODE, 1);
        // Kept for createCaptureSessionBySurfaceWrap and the front session creation, which build
        // from it.
        this.requestBuilder = captureRequestBuilder;
        return captureRequestBuilder;
    }

    /**
     * Back session events are not forwarded to the caller except configure failure; success is
     * reported by the front session instead.
     */
    private CameraCaptureSession.StateCallback backSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public final void onClosed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("p", "backSessionCallback.onClosed");
        }

        @Override
        public final void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.error("p", "backSessionCallback.onConfigureFailed");
            if (TwinsCameraSession.this.sessionCallback != null) {
                TwinsCameraSession.this.sessionCallback.onConfigureFailed(cameraCaptureSession);
            }
        }

        @Override
        public final void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("p", "backSessionCallback.onConfigured");
            // Reads the surface list stored in createCaptureSessionBySurfaceWrap. If it holds no
            // front surfaces, the front session is never created and the caller's callback is
            // never told.
            ArrayList frontSurfaces = ExceptionFormatter.filterSurfaceWraps(2, TwinsCameraSession.this.surfaceWraps);
            if (frontSurfaces.size() == 0) {
                Log.error("p", "frontSurfaces is empty, surfaceWraps: " + TwinsCameraSession.this.surfaceWraps);
                return;
            }
            // Uses index 1 of the shared builder and this.handler, not the handler given to
            // createCaptureSessionBySurfaceWrap. Only the first front surface is used, as with the
            // back side.
            TwinsCameraSession.this.frontSession.createSessionWithSurface(((SurfaceWrap) frontSurfaces.get(0)).getInnerSurface(), TwinsCameraSession.this.frontSessionCallback, TwinsCameraSession.this.requestBuilder.build(1), TwinsCameraSession.this.handler);
        }
    };
    /**
     * Forwards every front session event to the caller's callback, so the caller sees the front
     * session object, not the back one.
     */
    private CameraCaptureSession.StateCallback frontSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public final void onActive(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("p", "frontSessionCallBack.onActive");
            if (TwinsCameraSession.this.sessionCallback != null) {
                TwinsCameraSession.this.sessionCallback.onActive(cameraCaptureSession);
            }
        }

        @Override
        public final void onClosed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("p", "frontSessionCallBack.onClosed");
            if (TwinsCameraSession.this.sessionCallback != null) {
                TwinsCameraSession.this.sessionCallback.onClosed(cameraCaptureSession);
            }
        }

        @Override
        public final void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("p", "frontSessionCallBack.onConfigureFailed");
            if (TwinsCameraSession.this.sessionCallback != null) {
                TwinsCameraSession.this.sessionCallback.onConfigureFailed(cameraCaptureSession);
            }
        }

        @Override
        public final void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("p", "frontSessionCallBack.onConfigured");
            if (TwinsCameraSession.this.sessionCallback != null) {
                TwinsCameraSession.this.sessionCallback.onConfigured(cameraCaptureSession);
            }
        }

        @Override
        public final void onReady(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("p", "frontSessionCallBack.onReady");
            if (TwinsCameraSession.this.sessionCallback != null) {
                TwinsCameraSession.this.sessionCallback.onReady(cameraCaptureSession);
            }
        }

        @Override
        public final void onSurfacePrepared(@NonNull CameraCaptureSession cameraCaptureSession, Surface surface) {
            Log.info("p", "frontSessionCallBack.onSurfacePrepared");
            if (TwinsCameraSession.this.sessionCallback != null) {
                TwinsCameraSession.this.sessionCallback.onSurfacePrepared(cameraCaptureSession, surface);
            }
        }
    };
    /**
     * A back disconnect or error is passed straight to the caller; only onOpened chains to the
     * front camera.
     */
    private CameraDevice.StateCallback backDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public final void onDisconnected(@NonNull CameraDevice cameraDevice) {
            if (TwinsCameraSession.this.deviceCallback != null) {
                TwinsCameraSession.this.deviceCallback.onDisconnected(cameraDevice);
            }
        }

        @Override
        public final void onError(@NonNull CameraDevice cameraDevice, int i) {
            Log.error("p", "back camera onError");
            if (TwinsCameraSession.this.deviceCallback != null) {
                TwinsCameraSession.this.deviceCallback.onError(cameraDevice, i);
            }
        }

        @Override
        public final void onOpened(@NonNull CameraDevice cameraDevice) {
            Log.info("p", "back camera onOpened");
            StringBuilder sb = new StringBuilder("openCamera frontCameraId: ");
            sb.append(TwinsCameraSession.this.frontCameraId);
            Log.info("p", sb.toString());
            // The front camera is opened only after the back camera is open.
            TwinsCameraSession.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Runs later on the handler's thread, after this back onOpened has returned,
                    // and passes the front device and open callbacks so the chain continues.
                    TwinsCameraSession.this.frontSession.openCamera(TwinsCameraSession.this.frontCameraId, TwinsCameraSession.this.frontDeviceCallback, TwinsCameraSession.this.handler, TwinsCameraSession.this.frontOpenCallback);
                }
            });
        }
    };
    /**
     * Package-private so the posted Runnable can pass it on. On success the caller receives the
     * front CameraDevice, not the back one.
     */
    CameraDevice.StateCallback frontDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public final void onDisconnected(@NonNull CameraDevice cameraDevice) {
            Log.info("p", "front camera onDisconnected id=" + cameraDevice.getId());
            if (TwinsCameraSession.this.deviceCallback != null) {
                TwinsCameraSession.this.deviceCallback.onDisconnected(cameraDevice);
            }
        }

        @Override
        public final void onError(@NonNull CameraDevice cameraDevice, int i) {
            // If the front camera fails, the back camera is closed too, so no half-open pair is
            // left behind.
            TwinsCameraSession.this.backSession.close();
            if (TwinsCameraSession.this.deviceCallback != null) {
                TwinsCameraSession.this.deviceCallback.onError(cameraDevice, i);
            }
        }

        @Override
        public final void onOpened(@NonNull CameraDevice cameraDevice) {
            Log.info("p", "front camera onOpened");
            if (TwinsCameraSession.this.deviceCallback != null) {
                TwinsCameraSession.this.deviceCallback.onOpened(cameraDevice);
            }
        }
    };
    /**
     * Forwards back open failures unchanged. The front camera is never tried in that case.
     */
    private OpenCallback backOpenCallback = new OpenCallback() {
        @Override
        public final void onFailure(Exception exc) {
            Log.error("p", "back camera onFailure : " + ExceptionFormatter.getErrorMessage(exc));
            if (TwinsCameraSession.this.openCallback != null) {
                TwinsCameraSession.this.openCallback.onFailure(exc);
            }
        }
    };
    OpenCallback frontOpenCallback = new OpenCallback() {
        // Package-private for the same posted Runnable that passes frontDeviceCallback.
        @Override
        public final void onFailure(Exception exc) {
            Log.error("p", "front camera onFailure : " + ExceptionFormatter.getErrorMessage(exc));
            // Same rule as the front onError: a front failure also closes the back camera.
            TwinsCameraSession.this.backSession.close();
            if (TwinsCameraSession.this.openCallback != null) {
                TwinsCameraSession.this.openCallback.onFailure(exc);
            }
        }
    };
    public static final int DEFAULT_INDEX = 0;
}
