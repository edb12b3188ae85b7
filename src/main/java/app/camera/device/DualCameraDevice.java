/*
 * Presents two physical cameras, a back device and a front device, as one camera device, and can
 * swap which physical camera serves as the back device at run time. Opening chains back then
 * front: backDeviceCallback posts OpenFrontCameraTask, and the client's onOpened comes from the
 * front camera. Sessions chain the same way: the back session's onConfigured creates the front
 * session, whose callbacks go to the client. Requests live in one two-slot CaptureRequestBuilder,
 * slot 0 for back and slot 1 for front, so initPreviewRequest must run before any session is
 * created. switchCamera, SwitchState and CloseOldCameraTask open the new camera, close the old one
 * on the work handler and end the switch after the first valid frame, which needs setup to have
 * supplied the work handler, event hub and condition first.
 */
package app.camera.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.ConditionVariable;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;

import surfaceinfo.CameraSessionUtil;
import surfaceinfo.FeatureSupport;
import app.camera.CameraServiceInternal;
import com.huawei.camera2.surface.SurfaceWrap;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.device.OpenCallback;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DualCameraDevice extends BaseCameraDevice {
    /**
     * Maps each supported camera id to its own CaptureSessionImpl, filled once in the constructor;
     * a switch only moves backDevice between these entries, and CloseOldCameraTask reads the old
     * one back by id.
     */
    protected HashMap cameraDevices;
    /**
     * Id of the physical camera now acting as the back device; switchCamera replaces it with the
     * target id before the new camera is opened.
     */
    protected String cameraId;
    protected CaptureSessionImpl backDevice;
    Handler handler;
    private Handler workHandler;
    private Context context;
    /**
     * Set by setup; receives the switchTwinsCamera START, OPENED and END events and
     * afterCloseCamera.
     */
    DeviceEventHubInterface eventHub;
    /**
     * Set by setup; closed when a switch starts and opened again once the old camera has closed or
     * the switched camera disconnects.
     */
    ConditionVariable switchCondition;
    protected String frontCameraId;
    protected CaptureSessionImpl frontDevice;
    private List<SurfaceWrap> surfaceWraps;
    /**
     * Remembered from initPreviewRequest so switchRequestParameter can build a slot-0 request of
     * the same template for a newly switched camera.
     */
    private int templateType;
    private CaptureRequest.Builder backRequestBuilder;
    private CameraCaptureSession.StateCallback backSessionCallback;
    private CameraDevice.StateCallback backDeviceCallback;
    private CameraCaptureSession.StateCallback frontSessionCallback;
    /**
     * Two-slot request: slot 0 is built for the back device and slot 1 for the front device.
     */
    private CaptureRequestBuilder previewRequest;
    /**
     * Client callback for sessions made by createSwitchCaptureSession; sessionListener is the one
     * for createCaptureSessionBySurfaceWrap.
     */
    private CameraCaptureSession.StateCallback configuredListener;
    private CameraDevice.StateCallback dualDeviceCallback;
    private CameraCaptureSession.StateCallback dualSessionCallback;
    /**
     * Client capture callback; only the back device's results reach it, relayed through
     * backCaptureCallback.
     */
    private CameraCaptureSession.CaptureCallback captureListener;
    private CameraCaptureSession.CaptureCallback backCaptureCallback;
    private CameraDevice.StateCallback deviceListener;
    private CameraCaptureSession.StateCallback sessionListener;
    /**
     * The client's open callback; backOpenCallbackImpl wraps it, reports twin mode and turns
     * interrupts into END events.
     */
    private OpenCallback backOpenCallback;
    private OpenCallback backOpenCallbackImpl;
    OpenCallback frontOpenCallback;
    public static final int DEFAULT_VALUE = 0;
    /**
     * An error from the front camera also closes the back camera before the client is told, so the
     * pair is not left half open; the front camera's onOpened is the one the client receives.
     */
    CameraDevice.StateCallback frontDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            DualCameraDevice.this.backDevice.close();
            if (DualCameraDevice.this.deviceListener != null) {
                DualCameraDevice.this.deviceListener.onError(camera, error);
            }

        }

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.info("r", "front camera onOpened: " + camera.getId());
            if (DualCameraDevice.this.deviceListener != null) {
                DualCameraDevice.this.deviceListener.onOpened(camera);
            }

        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.info("r", "front camera onDisconnected id=" + camera.getId());
            DualCameraDevice.this.deviceListener.onDisconnected(camera);
        }
    };
    /**
     * Closed when a switched camera opens and opened by CloseOldCameraTask once the old session is
     * destroyed; dualSessionCallback.onConfigured waits on it.
     */
    ConditionVariable releaseGate = new ConditionVariable(false);
    SwitchState switchState = new SwitchState();

    /**
     * Adds only non-null, non-empty ids; null or "" is logged as a warning and dropped.
     */
    protected static void addDeviceId(String cameraId, @NonNull ArrayList cameraIds) {
        if (cameraId != null && !"".equals(cameraId)) {
            Log.info("r", "putDevice id = " + cameraId);
            cameraIds.add(cameraId);
        } else {
            Log.warn("r", "putDevice id = " + cameraId);
        }

    }

    /**
     * This implementation returns an empty list, so unless a subclass overrides it the constructor
     * finds no ids, logs an error and leaves backDevice null.
     */
    protected List<String> getSupportedCameraIds() {
        return Collections.emptyList();
    }

    @Override
    public final String getId() {
        // String.valueOf turns a null cameraId into the text "null" instead of returning null.
        return String.valueOf(this.cameraId);
    }

    public String getFrontCameraId() {
        return this.frontCameraId;
    }

    @Override
    public final void openCamera(String cameraId, CameraDevice.StateCallback deviceCallback, Handler handler, OpenCallback openCallback) {
        // The client's callbacks are kept and the back camera is opened with this class's own
        // callbacks; the front camera is opened later from backDeviceCallback.onOpened.
        this.deviceListener = deviceCallback;
        this.backOpenCallback = openCallback;
        Log.info("r", "open camera back: " + this.cameraId);
        // backDevice is null when the constructor rejected the first id; then nothing is opened
        // and none of the callbacks is called here.
        if (this.backDevice == null) {
            Log.error("r", "backRealDevice is null");
        } else {
            this.backDevice.openCamera(String.valueOf(this.cameraId), this.backDeviceCallback, handler, this.backOpenCallbackImpl);
        }
    }

    @Override
    public final CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> physicalCameraIds) throws CameraAccessException {
        // The set of physical ids is ignored; both builders are made with an empty physical id.
        return this.initPreviewRequest(templateType, "");
    }

    @Override
    public final CaptureRequestBuilder initPreviewRequest(int templateType, String physicalCameraId) throws CameraAccessException {
        Log.info("r", "initPreviewRequest templateType=" + templateType);
        // Stored for switchRequestParameter, which rebuilds slot 0 after a switch.
        this.templateType = templateType;
        this.backRequestBuilder = this.backDevice.createCaptureRequest(templateType, "");
        // If either device cannot make a builder, null is returned and previewRequest keeps its
        // previous value, since it is assigned only after both succeed.
        if (this.backRequestBuilder == null) {
            Log.error("r", "initPreviewRequest backRequest is null");
            return null;
        } else {
            CaptureRequest.Builder frontRequestBuilder = this.frontDevice.createCaptureRequest(templateType, "");
            if (frontRequestBuilder == null) {
                Log.error("r", "initPreviewRequest frontRequest is null");
                return null;
            } else {
                // Slot order matters: index 0 is the back builder and index 1 the front builder,
                // and every later build(0) or build(1) relies on it.
                this.previewRequest = new CaptureRequestBuilder(new CaptureRequest.Builder[]{this.backRequestBuilder, frontRequestBuilder});
                Log.debug("r", "create preview request: " + Integer.toHexString(this.previewRequest.hashCode()));
                this.previewRequest.set(0, CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                this.previewRequest.set(1, CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                if (FeatureSupport.isMtkPlatform()) {
                    Log.debug("r", "setMtkStreamTag");
                    // Integer.valueOf needs numeric ids: back "0" and front "1" give {0, 1}, while
                    // a non-numeric id throws NumberFormatException. Both slots get the same pair
                    // and the same one-element proprietary request.
                    int[] pipDevices = new int[]{Integer.valueOf(this.cameraId), Integer.valueOf(getFrontCameraId())};
                    this.previewRequest.set(0, CaptureMetadataKeys.pipDevices, pipDevices);
                    this.previewRequest.set(1, CaptureMetadataKeys.pipDevices, pipDevices);
                    int[] proprietaryRequest = new int[]{1};
                    this.previewRequest.set(0, CaptureMetadataKeys.proprietaryRequest, proprietaryRequest);
                    this.previewRequest.set(1, CaptureMetadataKeys.proprietaryRequest, proprietaryRequest);
                }

                return this.previewRequest;
            }
        }
    }

    @Override
    public final void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceWraps, CameraCaptureSession.StateCallback sessionCallback, Handler handler) {
        this.surfaceWraps = surfaceWraps;
        this.sessionListener = sessionCallback;
        // Both devices need an id before a session is made; otherwise only an error is logged and
        // the client's session callback is not called here.
        if (this.backDevice.getId() != null && this.frontDevice.getId() != null) {
            // Only the first wrap that filterSurfaceWraps selects with 0 is used for the back
            // session; any further wraps are ignored.
            ArrayList backSurfaces = ExceptionFormatter.filterSurfaceWraps(0, surfaceWraps);
            if (backSurfaces.size() == 0) {
                Log.error("r", "backSurfaces is empty, surfaceWraps: " + surfaceWraps);
                return;
            }
            // The front session is created once the back session is configured.
            Log.info("r", "dualphy-create session for camera: " + this.backDevice.getId() + ", surface=" + ((SurfaceWrap) backSurfaces.get(0)).getInnerSurface());
            // previewRequest must already exist from initPreviewRequest, since its slot 0 is built
            // here; the front session follows from backSessionCallback.onConfigured.
            this.backDevice.createSessionWithSurface(((SurfaceWrap) backSurfaces.get(0)).getInnerSurface(), this.backSessionCallback, this.previewRequest.build(0), handler);
            return;
        }
        Log.error("r", "can't create session, error id: back=" + this.backDevice.getId() + ", front=" + this.frontDevice.getId());
    }

    /**
     * Used after a switch: creates only the new back camera's session, with dualSessionCallback,
     * which waits for the old session to be destroyed before reporting onConfigured. No front
     * session is created on this path.
     */
    public final void createSwitchCaptureSession(List surfaces, CameraServiceInternal.CaptureSessionCallbackWrapper sessionCallback, Handler handler) {
        this.surfaceWraps = surfaces;
        this.configuredListener = sessionCallback;
        ArrayList backSurfaces = ExceptionFormatter.filterSurfaceWraps(0, surfaces);
        if (backSurfaces.size() == 0) {
            Log.error("r", "backSurfaces is empty: " + surfaces);
        } else {
            Log.info("r", "dualphy-create session for camera:" + this.backDevice.getId() + ", surface=" + ((SurfaceWrap) backSurfaces.get(0)).getInnerSurface());
            this.backDevice.createSessionWithSurface(((SurfaceWrap) backSurfaces.get(0)).getInnerSurface(), this.dualSessionCallback, this.previewRequest.build(0), handler);
        }
    }

    @Override
    public final int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        // Single captures go to the back device only.
        return this.backDevice.previewFlowCapture(request, listener);
    }

    @Override
    public final int setRepeatingRequest(@NonNull CaptureRequestBuilder request, @NonNull CameraCaptureSession.CaptureCallback listener) {
        Log.info("r", "setRepeatingRequest back device callback: " + listener);
        // The client's listener is stored and wrapped by backCaptureCallback, which also feeds
        // switchState its frames; the front device repeats slot 1 with no callback, and the count
        // returned is the back device's.
        this.captureListener = listener;
        int count = this.backDevice.setRepeatingRequest(request.build(0), this.backCaptureCallback);
        this.frontDevice.setRepeatingRequest(request.build(1), null);
        return count;
    }

    @Override
    public final void abortCaptures() {
        Log.info("r", "abortCaptures");
        // Like the other pass-through controls below, acts on the back device first, then the
        // front.
        this.backDevice.abortCaptures();
        this.frontDevice.abortCaptures();
    }

    @Override
    public final void stopRepeating() {
        Log.infoWithDomain("r", Log.Domain.WKF, "stopRepeating");
        this.backDevice.stopRepeating();
        this.frontDevice.stopRepeating();
    }

    @Override
    public final void resetCaptureSession() {
        Log.info("r", "resetCaptureSession");
        this.backDevice.resetCaptureSession();
        this.frontDevice.resetCaptureSession();
    }

    @Override
    public final void destroyCaptureSession() {
        Log.info("r", "destroyCaptureSession");
        this.backDevice.destroyCaptureSession();
        this.frontDevice.destroyCaptureSession();
    }

    @Override
    public final void closeSession() {
        Log.info("r", "closeSession");
        this.backDevice.closeSession();
        this.frontDevice.closeSession();
    }

    @Override
    public final void close() {
        Log.info("r", "close");
        // Closes only the two devices the pair uses now; other entries of cameraDevices are not
        // touched here.
        this.backDevice.close();
        this.frontDevice.close();
    }

    @Override
    public final CameraCaptureSession getCaptureSession() {
        // Only the back session is exposed to callers.
        return this.backDevice.getCaptureSession();
    }

    @Override
    public final boolean isSessionAvailable() {
        // True when either session is available, so one available session is enough.
        return this.backDevice.isSessionAvailable() || this.frontDevice.isSessionAvailable();
    }

    /**
     * Callbacks are built first, then handler and map; every supported id gets its own
     * CaptureSessionImpl sharing the same handler and refreshFunction, and backDevice is picked
     * only if firstId is among the supported ids.
     */
    DualCameraDevice(Context context, Handler handler, KillTimer refreshFunction, String firstId) {
        this.backSessionCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                Log.info("r", "backSessionCallback.onConfigured");
                // The front session is created only after the back session is configured, using
                // the first wrap selected with 2 and slot 1 of the request; an empty selection
                // stops here, so sessionListener gets no onConfigured from this path.
                ArrayList surfaces = ExceptionFormatter.filterSurfaceWraps(2, DualCameraDevice.this.surfaceWraps);
                if (surfaces.size() == 0) {
                    Log.error("r", "frontSurfaces is empty, surfaceWraps: " + DualCameraDevice.this.surfaceWraps);
                    return;
                }
                
                Log.info("r", "dualphy-create session for camera: " + DualCameraDevice.this.frontDevice.getId() + ",surface=" + ((SurfaceWrap)surfaces.get(0)).getInnerSurface());
                DualCameraDevice.this.frontDevice.createSessionWithSurface(((SurfaceWrap)surfaces.get(0)).getInnerSurface(), DualCameraDevice.this.frontSessionCallback, DualCameraDevice.this.previewRequest.build(1), DualCameraDevice.this.handler);
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                Log.error("r", "backSessionCallback.onConfigureFailed");
                // A failed back session is reported to the client directly and the front session
                // is not attempted.
                if (DualCameraDevice.this.sessionListener != null) {
                    DualCameraDevice.this.sessionListener.onConfigureFailed(session);
                }
            }

            @Override
            public void onClosed(@NonNull CameraCaptureSession session) {
                Log.info("r", "backSessionCallback.onClosed");
            }
};
        this.frontSessionCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                Log.info("r", "frontSessionCallBack.onConfigured");
                // Every front-session state change is relayed to sessionListener; since the front
                // session exists only after the back one is configured, the client's onConfigured
                // means both are.
                if (DualCameraDevice.this.sessionListener != null) {
                    DualCameraDevice.this.sessionListener.onConfigured(session);
                }
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                Log.info("r", "frontSessionCallBack.onConfigureFailed");
                if (DualCameraDevice.this.sessionListener != null) {
                    DualCameraDevice.this.sessionListener.onConfigureFailed(session);
                }
            }

            @Override
            public void onClosed(@NonNull CameraCaptureSession session) {
                Log.info("r", "frontSessionCallBack.onClosed");
                if (DualCameraDevice.this.sessionListener != null) {
                    DualCameraDevice.this.sessionListener.onClosed(session);
                }
            }

            @Override
            public void onReady(@NonNull CameraCaptureSession session) {
                Log.info("r", "frontSessionCallBack.onReady");
                if (DualCameraDevice.this.sessionListener != null) {
                    DualCameraDevice.this.sessionListener.onReady(session);
                }
            }

            @Override
            public void onActive(@NonNull CameraCaptureSession session) {
                Log.info("r", "frontSessionCallBack.onActive");
                if (DualCameraDevice.this.sessionListener != null) {
                    DualCameraDevice.this.sessionListener.onActive(session);
                }
            }

            @Override
            public void onSurfacePrepared(@NonNull CameraCaptureSession session, Surface surface) {
                Log.info("r", "frontSessionCallBack.onSurfacePrepared");
                if (DualCameraDevice.this.sessionListener != null) {
                    DualCameraDevice.this.sessionListener.onSurfacePrepared(session, surface);
                }
            }
        };
        this.backCaptureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                if (DualCameraDevice.this.captureListener != null) {
                    DualCameraDevice.this.captureListener.onCaptureStarted(session, request, timestamp, frameNumber);
                }

            }

            @Override
            public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
                if (DualCameraDevice.this.captureListener != null) {
                    DualCameraDevice.this.captureListener.onCaptureProgressed(session, request, partialResult);
                }

            }

            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                // Every back frame goes first to switchState, so a pending switch can finish on
                // its first valid frame, then to the client.
                DualCameraDevice.this.switchState.onFrameAvailable(result);
                if (DualCameraDevice.this.captureListener != null) {
                    DualCameraDevice.this.captureListener.onCaptureCompleted(session, request, result);
                }

            }

            @Override
            public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                if (DualCameraDevice.this.captureListener != null) {
                    DualCameraDevice.this.captureListener.onCaptureFailed(session, request, failure);
                }

            }

            @Override
            public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
                if (DualCameraDevice.this.captureListener != null) {
                    DualCameraDevice.this.captureListener.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
                }

            }

            @Override
            public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
                if (DualCameraDevice.this.captureListener != null) {
                    DualCameraDevice.this.captureListener.onCaptureSequenceAborted(session, sequenceId);
                }

            }

            @Override
            public void onCaptureBufferLost(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull Surface target, long frameNumber) {
                if (DualCameraDevice.this.captureListener != null) {
                    DualCameraDevice.this.captureListener.onCaptureBufferLost(session, request, target, frameNumber);
                }

            }
        };
        this.backDeviceCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice camera) {
                Log.info("r", "back camera onOpened: " + camera.getId() + ", frontCameraId : " + DualCameraDevice.this.getFrontCameraId());
                // The back camera's onOpened is not forwarded to the client; opening the front
                // camera is posted to the handler instead.
                DualCameraDevice.this.handler.post(new OpenFrontCameraTask(DualCameraDevice.this));
            }

            @Override
            public void onClosed(@NonNull CameraDevice camera) {
                if (DualCameraDevice.this.deviceListener != null) {
                    DualCameraDevice.this.deviceListener.onClosed(camera);
                }

            }

            @Override
            public void onDisconnected(@NonNull CameraDevice camera) {
                String cameraId = camera.getId();
                Log.info("r", "back camera onDisconnected " + cameraId + ", state=" + DualCameraDevice.this.switchState);
                // While a switch is in progress, when isReady is false, a disconnect is only
                // logged and not passed to the client.
                if (DualCameraDevice.this.deviceListener != null && DualCameraDevice.this.switchState.isReady()) {
                    DualCameraDevice.this.deviceListener.onDisconnected(camera);
                }
            }

            @Override
            public void onError(@NonNull CameraDevice camera, int error) {
                Log.error("r", "back camera onError: " + camera.getId());
                if (DualCameraDevice.this.deviceListener != null) {
                    DualCameraDevice.this.deviceListener.onError(camera, error);
                }

            }
        };
        this.backOpenCallbackImpl = new OpenCallback() {
            @Override
            public void onFailure(Exception exception) {
                Log.error("r", "back camera onFailure : " + ExceptionFormatter.getErrorMessage(exception));
                DualCameraDevice.this.backOpenCallback.onFailure(exception);
            }

            @Override
            public boolean isTwin() {
                Log.debug("r", "mode is Twin");
                return true;
            }

            @Override
            public void onInterrupt(String msg) {
                // An interrupt ends the switch event with its message; without an event hub, as
                // before setup, it is dropped.
                if (DualCameraDevice.this.eventHub != null) {
                    Log.info("r", "back camera " + msg + " onInterrupt");
                    DualCameraDevice.this.eventHub.onEvent("switchTwinsCamera", new Object[]{"END", msg});
                }

            }
        };
        this.frontOpenCallback = new OpenCallback() {
            @Override
            public void onFailure(Exception exception) {
                Log.error("r", "front camera onFailure : " + ExceptionFormatter.getErrorMessage(exception));
                // A failed front open closes the already opened back camera, then reports the
                // failure through the client's open callback when one was given.
                DualCameraDevice.this.backDevice.close();
                if (DualCameraDevice.this.backOpenCallback != null) {
                    DualCameraDevice.this.backOpenCallback.onFailure(exception);
                }
            }
        };
        this.dualDeviceCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice camera) {
                // The gate is closed before the close task is posted, so CloseOldCameraTask's open
                // cannot come first and then be undone; slot 0 is then rebuilt for the new camera
                // and OPENED is announced.
                Log log = Log.begin("r", null, "dualphy-onOpened-" + camera.getId());
                DualCameraDevice.this.releaseGate.close();
                DualCameraDevice.this.workHandler.post(new CloseOldCameraTask(DualCameraDevice.this));
                DualCameraDevice.switchRequestParameter(DualCameraDevice.this);
                DualCameraDevice.this.eventHub.onEvent("switchTwinsCamera", new Object[]{"OPENED", camera.getId()});
                log.end();
            }

            @Override
            public void onClosed(@NonNull CameraDevice camera) {
                Log.warn("r", "dualphy-onClosed:" + camera.getId());
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice camera) {
                Log.warn("r", "dualphy-onDisconnected:" + camera.getId());
                // Releases anyone waiting on switchCondition when the switched camera disconnects.
                DualCameraDevice.this.switchCondition.open();
            }

            @Override
            public void onError(@NonNull CameraDevice camera, int error) {
                if (DualCameraDevice.this.deviceListener != null) {
                    DualCameraDevice.this.deviceListener.onError(camera, error);
                }

            }
        };
        this.dualSessionCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                // The client's onConfigured is held back until the old camera's session is
                // destroyed or 500 ms pass; block returns at once if the gate is already open.
                Log log = Log.begin("r", null, "dualphy-waitDestroySessionComplete " + session.getDevice().getId());
                // Give the old camera's session up to 500 ms to be destroyed.
                DualCameraDevice.this.releaseGate.block(500L);
                log.end();
                log = Log.begin("r", null, "dualphy-onConfigured " + session.getDevice().getId());
                if (DualCameraDevice.this.configuredListener != null) {
                    DualCameraDevice.this.configuredListener.onConfigured(session);
                }

                // Until this runs onFrameAvailable ignores frames, so the first valid frame is
                // counted only from the new, configured session.
                DualCameraDevice.this.switchState.onNewSessionConfigured();
                log.end();
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                // A failed session ends the switch event and marks the new session as done, so
                // isReady depends only on the old camera closing.
                DualCameraDevice.this.switchState.sessionConfigured = true;
                DualCameraDevice.this.switchState.firstFrameReceived = true;
                DualCameraDevice.this.eventHub.onEvent("switchTwinsCamera", new Object[]{"END", null});
                if (DualCameraDevice.this.configuredListener != null) {
                    DualCameraDevice.this.configuredListener.onConfigureFailed(session);
                }

            }
        };
        this.handler = handler;
        this.context = context;
        this.cameraDevices = new HashMap();
        List<String> supportedCameraIds = this.getSupportedCameraIds();
        // A firstId outside the supported list leaves the map empty and backDevice null.
        if (!supportedCameraIds.contains(firstId)) {
            Log.error("r", "error back camera id = " + firstId);
        } else {
            for (String cameraId : supportedCameraIds) {
                this.cameraDevices.put(cameraId, new CaptureSessionImpl(context, handler, refreshFunction));
            }

            this.cameraId = firstId;
            this.backDevice = (CaptureSessionImpl)this.cameraDevices.get(firstId);
        }
    }

    /**
     * Must be called before switchCamera: it closes switchCondition, startSwitch sends to
     * eventHub, and the switched camera's onOpened posts to workHandler.
     */
    public final void setup(Handler workHandler, DeviceEventHubInterface eventHub, ConditionVariable switchCondition) {
        this.workHandler = workHandler;
        this.eventHub = eventHub;
        this.switchCondition = switchCondition;
    }

    public final boolean switchCamera(String targetId, boolean ignoreState) {
        // The target must map to a device; an unknown id returns false without touching any state.
        if (!this.cameraDevices.containsKey(targetId) || this.cameraDevices.get(targetId) == null) {
            Log.error("r", "cannot switch, invalid cameraId: " + targetId);
            return false;
        } else {
            // The request is cached before the same-id and busy checks, so one rejected during a
            // switch is picked up when that switch ends. Example: during A to B, switchCamera("C",
            // false) returns false but leaves cachedId "C"; when B completes, tryComplete calls
            // switchCamera("C", true).
            this.switchState.setCachedId(targetId);
            if (this.cameraId != null && this.cameraId.equals(targetId)) {
                Log.warn("r", "cannot switch, same id: " + targetId);
                return false;
            } else if (!ignoreState && !this.switchState.isReady()) {
                Log.warn("r", "cannot switch, last not complete");
                return false;
            } else {
                // Order: switchCondition is closed, the state is reset with the old id as fromId,
                // and only then are cameraId and backDevice moved to the target, so
                // CloseOldCameraTask can still find the old camera through fromId.
                this.switchCondition.close();
                this.switchState.startSwitch(this.cameraId, targetId);
                this.cameraId = targetId;
                this.backDevice = (CaptureSessionImpl)this.cameraDevices.get(targetId);
                this.handler.post(() -> openSwitchedCamera(this));
                return true;
            }
        }
    }

    // Opens the camera that the current switch selected as the back device.
    public static void openSwitchedCamera(DualCameraDevice device) {
        // Uses dualDeviceCallback rather than backDeviceCallback, so this open leads to closing
        // the old camera instead of opening a front camera.
        Log log = Log.begin("r", null, "dualphy-openCamera-" + device.cameraId);
        device.backDevice.openCamera(device.cameraId, device.dualDeviceCallback, device.handler, device.backOpenCallbackImpl);
        log.end();
    }

    /**
     * Replaces slot 0 with a builder from the new back device using the stored templateType,
     * passing the current slot-0 request and context to CameraSessionUtil.applyVideoStabilization;
     * slot 1 is untouched. If creating or adjusting the builder throws one of the caught
     * exceptions, setBuilder is not reached and the old builder stays.
     */
    static void switchRequestParameter(DualCameraDevice dualCameraDevice) {
        try {
            if (dualCameraDevice.backDevice != null && dualCameraDevice.previewRequest != null) {
                Log log = Log.begin("r", null, "switchRequestParameter");
                CaptureRequest.Builder requestBuilder = dualCameraDevice.backDevice.createCaptureRequest(dualCameraDevice.templateType, "");
                CameraSessionUtil.applyVideoStabilization(requestBuilder, dualCameraDevice.previewRequest.build(0), dualCameraDevice.context);
                dualCameraDevice.previewRequest.setBuilder(0, requestBuilder);
                log.end();
            } else {
                Log.warn("r", "backRealDevice or previewRequestBuilder is null!");
            }
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            Log.error("r", "switchRequestParameter exception: " + e.getMessage());
        }

    }

    /**
     * Tracks one switch at a time: startSwitch begins it, and it is ready once the old camera has
     * closed and a first frame has come from a configured new session. All flags start true, so a
     * fresh device counts as ready.
     */
    final class SwitchState {
        /**
         * Camera being switched away from; read by CloseOldCameraTask.
         */
        String fromId;
        private String toId;
        /**
         * Latest requested target, set by every switchCamera call that passes the id check,
         * including rejected ones.
         */
        private String cachedId;
        private final String TAG = SwitchState.class.getSimpleName();
        private boolean cameraClosed = true;
        private boolean sessionConfigured = true;
        private boolean firstFrameReceived = true;

        SwitchState() {
        }

        final void setCachedId(String cacheId) {
            Log.warn(this.TAG, "set cached id:" + cacheId);
            this.cachedId = cacheId;
        }

        final boolean isReady() {
            // sessionConfigured is not part of readiness; it only gates which frames
            // onFrameAvailable counts.
            return this.cameraClosed && this.firstFrameReceived;
        }

        final void startSwitch(String from, String to) {
            this.cameraClosed = false;
            this.sessionConfigured = false;
            this.firstFrameReceived = false;
            this.fromId = from;
            this.toId = to;
            this.cachedId = to;
            Log.info(this.TAG, "start switch:" + from + "-->" + to);
            // Needs eventHub from setup; the START event carries the target id.
            DualCameraDevice.this.eventHub.onEvent("switchTwinsCamera", new Object[]{"START", this.toId});
        }

        final void onNewSessionConfigured() {
            Log.info(this.TAG, "onNewSessionConfigured");
            this.sessionConfigured = true;
        }

        final void onOldCameraClosed() {
            Log.info(this.TAG, "onOldCameraClosed");
            this.cameraClosed = true;
            // Either the close or the first frame can come last, so each calls tryComplete, which
            // completes only when both are set.
            this.tryComplete();
        }

        final void onFrameAvailable(TotalCaptureResult result) {
            // Only frames after the new session is configured and before the first one is accepted
            // are considered; frames outside a switch return at once.
            if (this.sessionConfigured && !this.firstFrameReceived) {
                Log.info(this.TAG, "onFrameAvailable-FirstValid");
                boolean isMtkSupportHw = false;
                // Support is read from the current camera's characteristics:
                // firstValidFrameSupported, or hwHisiliconPlatform when that key is absent; only a
                // value of 1 enables the stricter check.
                SilentCameraCharacteristics c = GlobalCameraManager.getInstance().getCharacteristics(GlobalCameraManager.getInstance().getCurrentCameraId());
                if (c == null) {
                    Log.error("r", "characteristics is null");
                } else {
                    Byte firstValidSupport = c.get(CameraCapabilityKeys.firstValidFrameSupported);
                    if (firstValidSupport == null) {
                        firstValidSupport = c.get(CameraCapabilityKeys.hwHisiliconPlatform);
                    }

                    if (firstValidSupport != null && firstValidSupport == 1) {
                        isMtkSupportHw = true;
                    }
                }

                // When supported, wait for the frame the HAL marks as the first valid one.
                if (isMtkSupportHw) {
                    boolean first = false;
                    // With the check enabled, a null result, a missing tag or a tag the result
                    // rejects all count as not valid, and the method returns to wait for a later
                    // frame.
                    if (result == null) {
                        Log.error("r", "result is null");
                    } else {
                        try {
                            Byte rst = result.get(CaptureResultKeys.firstValidFrame);
                            first = rst != null && rst == 1;
                        } catch (IllegalArgumentException e) {
                            Log.error("r", "error tag hwFirstValidFrame");
                        }
                    }

                    if (!first) {
                        return;
                    }

                    Log.info(this.TAG, "onFrameAvailable-RealFirstValid");
                }

                // Without that support, the first frame from the configured session is taken as
                // valid.
                this.firstFrameReceived = true;
                this.tryComplete();
            }

        }

        // Ends the switch, or switches again if another id was requested meanwhile.
        private void tryComplete() {
            boolean ready = this.isReady();
            if (!ready) {
                Log.info(this.TAG, "switching...");
            } else {
                // A different cached id means another switch was asked for meanwhile; the flags
                // are cleared and switchCamera is called with ignoreState true, starting a switch
                // from toId to the cached id.
                String localCache = this.cachedId;
                if (localCache != null && !localCache.equals(this.toId)) {
                    this.cameraClosed = false;
                    this.sessionConfigured = false;
                    this.firstFrameReceived = false;
                    String state = "State{switch:" + this.fromId + "->" + this.toId + "tmpCached=" + localCache + ", cached=" + this.cachedId + ", closed=" + this.cameraClosed + ", configured=" + this.sessionConfigured + ",firstFrame=" + this.firstFrameReceived + "}";
                    Log.info(this.TAG, "re-switch: " + state);
                    DualCameraDevice.this.switchCamera(localCache, true);
                } else {
                    Log.info(this.TAG, "complete with same id");
                    // Otherwise the switch ends and END is sent with the target id.
                    DualCameraDevice.this.eventHub.onEvent("switchTwinsCamera", new Object[]{"END", this.toId});
                }

            }
        }
    }
}
