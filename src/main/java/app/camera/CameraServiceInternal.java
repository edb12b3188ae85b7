/*
 * Implements the camera service interfaces by delegating to a device manager, a session task
 * manager, a mode processor and a surface manager, and keeps the state they share: the preview and
 * capture builders, the crop region, preview readiness and the callbacks waiting for a session
 * result. A session starts through applySurfacesChange or doCreateSession. Its outcome returns
 * through CaptureSessionCallbackWrapper, which finalizes or fails the session and then lets the
 * session queue move on. Callbacks parked in pendingSessionCallbacks are answered by the next
 * reportSessionOk or reportSessionFail.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.preview.surface.RequestBuilderPair;
import app.preview.surface.SessionParameters;
import app.starttask.StartTaskManager;
import app.camera.device.CameraDeviceManager;
import com.huawei.camera2.surface.SurfaceWrap;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera.controller.hm.MultiSourceFunction;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.CameraStateCallback;
import com.huawei.camera2.impl.cameraservice.device.DeviceFactoryInterface;
import com.huawei.camera2.impl.cameraservice.processor.Processor;
import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.processor.ModeSwitchProcessor;
import com.huawei.camera2.impl.cameraservice.session.SessionTaskManager;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceCallback;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Camera service that owns two background threads: a device thread for session and surface work,
 * and a work thread passed to the device and surface managers. Most session-state fields are read
 * and written from posted device-thread tasks, so callers should post rather than mutate them
 * directly.
 */
public final class CameraServiceInternal implements CameraService, CameraController, CameraInternalInterface, SurfaceCallback {
    private static final String TAG = "CamSrvImp";

    /**
     * Receives the named events this class sends, such as createSessionSuccess,
     * beforeStartPreview, cameraServiceAvailable and setVipThread. Only finalizeCaptureSession and
     * onPreviewSurfaceSizeChanged check it for null first.
     */
    private DeviceEventHubInterface eventHub;

    /**
     * Each thread and handler pair is set in the constructor and nulled in onDestroy once its
     * thread has joined. preChangeSurface, onPreviewSurfaceReady, onWideSurfaceAdd and the
     * image-reader removals check deviceHandler for null before posting; other methods post
     * without checking.
     */
    private HandlerThread deviceThread;
    private Handler deviceHandler;
    private HandlerThread workThread;
    private Handler workHandler;

    /**
     * Told when a configure starts, from destroyCaptureSession, and when a session is finalized,
     * from finalizeCaptureSession.
     */
    private final CameraStateCallback stateCallback;

    /**
     * Both builders are replaced under sessionLock by initPreviewRequest and initCaptureRequest.
     * They are null before the first call and are passed as a pair to the surface manager on most
     * surface changes.
     */
    private CaptureRequestBuilder previewBuilder;
    private CaptureRequestBuilder captureBuilder;
    /**
     * Set by onPreviewSizeChanged and forceCreateSession, and passed into SessionParameters by
     * applySurfacesChange. Cleared by a finalize that has a callback and by every doCreateSession
     * that reaches createSession.
     */
    private boolean needRecreateSession;
    /**
     * Copy-on-write, so onSurfaceUpdated can iterate while callbacks are added or removed.
     */
    private CopyOnWriteArrayList<HwCallback.SurfaceStateCallback> surfaceStateCallbacks = new CopyOnWriteArrayList();
    /**
     * Holds the last callback given to doCreateSession, or the one applySurfacesChange kept while
     * waiting for the preview surface. doCreateSession falls back to it when called with null, and
     * nothing here resets it to null.
     */
    private HwCallback.HwCaptureSessionStateCallback pendingCallback;
    /**
     * True when applySurfacesChange could not build the session now. Read through
     * needCreateSessionLater and reset by doCreateSession and onCameraClosed.
     */
    private boolean createSessionLater;
    /**
     * Only stored by setSessionState and returned by isSessionAvailable; no other code here reads
     * or writes it.
     */
    private boolean sessionAvailable;

    private CameraDeviceManager deviceFactory;
    private SessionTaskManager sessionManager;
    private ModeSwitchProcessor serviceHost;
    private CameraDependencyInterface dependency;
    private SurfaceManagerImpl surfaceManager;

    private Context context;
    /**
     * Null until setCropRegion is called and set back to null by destroyCaptureSession. While
     * null, applyCropRegion leaves builders unchanged.
     */
    private Rect cropRegion;
    private StartTaskManager startTaskManager;

    /**
     * Holds the last non-null surface given to registerSurface or collaborateSurface. A null
     * argument keeps the previous surface.
     */
    private Surface collaborateSurface;
    private boolean surfaceSharingEnabled;
    /**
     * An optional second listener. The wrapper forwards close, configure failure, surface
     * prepared, queue empty and cancel to it when it is set.
     */
    private HwCallback.HwCaptureSessionStateCallback bufferPrepareCallback = null;
    /**
     * Callbacks waiting for the next session result without starting a session themselves.
     * applySurfacesChange and noCreateSessionWithoutConfigured add to it, reportSessionOk and
     * reportSessionFail answer and empty it, and onCameraClosed empties it without notifying
     * anyone.
     */
    private CopyOnWriteArrayList<HwCallback.HwCaptureSessionStateCallback> pendingSessionCallbacks = new CopyOnWriteArrayList();
    /**
     * Set through onIgnoreDestroySurfaceRequest and read only by onSurfaceDestroyed.
     */
    private boolean ignoreDestroySurface = false;

    /**
     * Set to true by a finalize that has a callback. Set to false by a destroyed surface that is
     * not ignored and by a camera close.
     */
    private boolean previewSurfaceReady = false;
    /**
     * True only after noCreateSessionWithConfigured. Any configure outcome, doCreateSession or
     * noCreateSessionWithoutConfigured sets it back to false.
     */
    private boolean noCreateSessionConfigured = false;

    /**
     * Held by initPreviewRequest, initCaptureRequest and setCropRegion, so creating a builder and
     * setting a crop region cannot interleave.
     */
    private final Object sessionLock = new Object();

    /**
     * Only stored and returned here; setIsFirstFrameArrivedInQuickStart sets it.
     */
    private boolean firstFrameArrivedInQuickStart = false;

    public CameraServiceInternal(@NonNull Context context, @NonNull CameraStateCallback callback,
                              @NonNull DeviceEventHubInterface deviceEventHub, @NonNull CameraDependencyInterface cameraDependency) {
        eventHub = deviceEventHub;
        stateCallback = callback;
        dependency = cameraDependency;
        // The trace spans are nested, so the outer span measures both thread startups together and
        // the inner spans measure each one.
        Log trace = Log.begin(TAG, null, "startBackgroundThread");
        Log trace2 = Log.begin(TAG, null, "new CamDeviceThread");
        deviceThread = new HandlerThread("CamDeviceThread");
        deviceThread.start();
        deviceHandler = new Handler(deviceThread.getLooper());
        // Posted as the first message so the device thread's priority is raised before any camera
        // work queued later runs on it.
        deviceHandler.post(new DispatchRunnable(this, 13));
        trace2.end();
        Log trace3 = Log.begin(TAG, null, "new CamWorkThread");
        workThread = new HandlerThread("CamWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        // Posted as the first message on the work thread, for the same reason as the device
        // thread.
        workHandler.post(new com.huawei.camera2.api.internal.DispatchRunnable2(this, 10));
        trace3.end();
        trace.end();
        // context is stored after both threads start. reopenCamera, captureBurst and capture read
        // it later.
        this.context = context;
        // The device manager gets the work handler here and both handlers through setHandlers, so
        // it must be created after both threads are started.
        deviceFactory = new CameraDeviceManager(context, this, eventHub, cameraDependency, workHandler);
        deviceFactory.setHandlers(deviceHandler, workHandler);
        // The session task manager receives only the device handler, not the work handler.
        sessionManager = new SessionTaskManager(this, deviceHandler);
        // The processor is built from the dependency alone. The surface manager below receives it,
        // as do activateMode and the capture paths.
        serviceHost = new ModeSwitchProcessor(cameraDependency);
        Log trace6 = Log.begin(TAG, null, "new SurfaceManager");
        // surfaceManager is created only when this check passes, so it can stay null, and many
        // methods below dereference it without a check.
        if (serviceHost instanceof SurfaceExchanger) {
            surfaceManager = new SurfaceManagerImpl(context, this, serviceHost, cameraDependency);
        }
        trace6.end();
        Log trace7 = Log.begin(TAG, null, "new StartTaskManager");
        // Its initTask, needReActive and getTaskType later decide whether a mode is activated
        // again and whether a session considers continuous capture.
        startTaskManager = new StartTaskManager();
        trace7.end();
    }

    // Runs on the work thread: requests VIP scheduling and raises the thread priority.
    public static void boostWorkThread(CameraServiceInternal service) {
        // setThreadPriority applies to the calling thread, so this must run on the work thread
        // itself; running it elsewhere would raise the wrong thread.
        service.eventHub.onEvent("setVipThread", new Object[]{Boolean.valueOf(true)});
        try {
            // -20 is the most urgent Linux nice value. The platform may refuse it, so failure is
            // only logged and the thread keeps its default priority.
            android.os.Process.setThreadPriority(-20);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.warn(TAG, "CamWorkThread.setThreadPriority failed");
        }
    }

    // Runs on the device thread: requests VIP scheduling and raises the thread priority.
    public final void boostDeviceThread() {
        // These are the same steps as boostWorkThread, so this must run on the device thread for
        // the priority change to apply to it.
        eventHub.onEvent("setVipThread", new Object[]{Boolean.valueOf(true)});
        try {
            android.os.Process.setThreadPriority(-20);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.warn(TAG, "CamDeviceThread.setThreadPriority failed");
        }
    }

    /**
     * Reopens with the context stored by the constructor, not with any newer Activity.
     */
    public static void reopenCamera(CameraServiceInternal service) {
        // The close is asynchronous and the reopen is issued right after it. The two are only
        // ordered by whatever queuing the device manager does.
        service.closeCameraAsync();
        Context context = service.context;
        // Reopening needs an Activity, so a service built with a non-Activity context only closes
        // the camera here.
        if ((context instanceof Activity)) {
            service.openCamera((Activity) context);
        }
    }

    /**
     * Wraps the caller's session callback so that configuration results first update this service
     * (preview readiness, events, the session task queue) and are then forwarded. Most lifecycle
     * events go only to bufferPrepareCallback, not to the delegate.
     */
    public final class CaptureSessionCallbackWrapper extends HwCallback.HwCaptureSessionStateCallback {
        /**
         * The callback given to doCreateSession, or pendingCallback when that was null. It
         * receives the finalize result, the failure and onSurfacePrepared.
         */
        HwCallback.HwCaptureSessionStateCallback delegateCallback;
        /**
         * When true, a successful configure does not send cameraServiceAvailable=true. It is fed
         * from doCreateSession's needAbort flag.
         */
        boolean notifyAvailable;

        CaptureSessionCallbackWrapper(HwCallback.HwCaptureSessionStateCallback realCallback, boolean notify) {
            delegateCallback = realCallback;
            notifyAvailable = notify;
        }

        /**
         * Returns the caller's own session callback that this wrapper forwards to.
         *
         * @return the wrapped callback
         */
        public HwCallback.HwCaptureSessionStateCallback getStateCallback() {
            return delegateCallback;
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log trace = Log.begin(TAG, Log.Domain.WKF, "SessionCallback.onConfigured");
            // Any configure outcome ends the "configured without a new session" state. A later
            // call to isNoCreateSessionWithConfigured returns false.
            noCreateSessionConfigured = false;
            // Finalize comes before finishing the task, so pending callbacks see the configured
            // session before the next queued session task can start.
            finalizeSession(session);
            finishSessionTask();
            trace.end();
        }

        /**
         * Reports a session that a session task configured itself (the deferred preview path):
         * the session is finalized as in onConfigured, without finishing the task.
         *
         * @param session the configured session
         */
        public void onSessionReady(@NonNull CameraCaptureSession session) {
            noCreateSessionConfigured = false;
            finalizeSession(session);
        }

        /**
         * Tells that the session task that reported through onSessionReady is done, so the next
         * queued session task can run.
         */
        public void onSessionTaskDone() {
            finishSessionTask();
        }

        @Override
        public void onActive(@NonNull CameraCaptureSession session) {
            // onActive and onReady only log and reach neither the delegate nor
            // bufferPrepareCallback.
            Log.debug(TAG, "createSession onActive");
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            if (bufferPrepareCallback != null) {
                bufferPrepareCallback.onClosed(session);
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log trace = Log.begin(TAG, Log.Domain.WKF, "SessionCallback.onConfigureFailed");
            noCreateSessionConfigured = false;
            // Failure steps run in this order: announce the session unavailable, reset the
            // device-side session and fail all waiting callbacks, then release the task queue so
            // the next session task can run.
            notifySessionAvailable(false);
            reportSessionFail(delegateCallback);
            if (bufferPrepareCallback != null) {
                bufferPrepareCallback.onConfigureFailed(session);
            }
            trace.end();
            // This calls the session manager directly instead of through finishSessionTask; the
            // effect is the same.
            sessionManager.finishCurrentSessionTask();
        }

        @Override
        public void onReady(@NonNull CameraCaptureSession session) {
            Log.debug(TAG, "createSession onReady");
        }

        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession session, @NonNull Surface surface) {
            Log.debug(TAG, "createSession onSurfacePrepared");
            // Only this event goes to the delegate. The delegate must not be null here, because
            // unlike bufferPrepareCallback it is not checked.
            delegateCallback.onSurfacePrepared(session, surface);
            if (bufferPrepareCallback != null) {
                bufferPrepareCallback.onSurfacePrepared(session, surface);
            }
        }

        @Override
        public void onCaptureQueueEmpty(@NonNull CameraCaptureSession session) {
            if (bufferPrepareCallback != null) {
                bufferPrepareCallback.onCaptureQueueEmpty(session);
            }
        }

        @Override
        public void onCanceled() {
            if (bufferPrepareCallback != null) {
                bufferPrepareCallback.onCanceled();
            }
        }

        /**
         * Also reached through onSessionTaskDone, for a session task that reported through
         * onSessionReady.
         */
        public final void finishSessionTask() {
            sessionManager.finishCurrentSessionTask();
        }

        public final void finalizeSession(@NonNull CameraCaptureSession session) {
            finalizeCaptureSession(CameraServiceInternal.this, session, delegateCallback, notifyAvailable);
        }

        /**
         * Returns the same object as getStateCallback.
         */
        public final HwCallback.HwCaptureSessionStateCallback getDelegate() {
            return delegateCallback;
        }
    }

    /**
     * Does nothing when callback is null, so a session created without a callback leaves
     * previewSurfaceReady, needRecreateSession and the events untouched. isSequential suppresses
     * the availability broadcast.
     */
    static void finalizeCaptureSession(CameraServiceInternal service, CameraCaptureSession session, HwCallback.HwCaptureSessionStateCallback callback, boolean isSequential) {
        if (callback != null) {
            Log trace = Log.begin(TAG, Log.Domain.WKF, "finalizeCaptureSessionComplete");
            // Set before any event or callback, so listeners that call getPreviewSurfaceReady
            // already read true.
            service.previewSurfaceReady = true;
            if (service.eventHub != null) {
                // The two events are sent in this order: success first, then beforeStartPreview,
                // before any surface or request updates.
                service.eventHub.onEvent("createSessionSuccess", null);
                service.eventHub.onEvent("beforeStartPreview", null);
            }
            // surfaceManager is used without a null check here, unlike eventHub and stateCallback.
            service.surfaceManager.onFinalizeCaptureSessionCompleted(service.previewBuilder, service.captureBuilder);
            if (service.stateCallback != null) {
                service.stateCallback.onSessionConfiged();
            }
            // Runs after the surface manager update and the state callback, and before any session
            // callback is told the session is configured.
            service.sessionManager.removeSurfaceFromRequest();
            // The primary callback is notified before the pending ones, and the pending list is
            // cleared afterwards.
            service.reportSessionOk(callback, session);
            if (!isSequential) {
                service.notifySessionAvailable(true);
            }
            // The recreate request is consumed only by a successful configure that reaches this
            // point. A failed configure leaves it set.
            service.needRecreateSession = false;
            trace.end();
        }
    }

    /**
     * initModeProcessorForQuickStart calls this every time, and onModeActive calls it only when
     * the start task manager asks for reactivation. The order is device, processor, surfaces, then
     * session queue.
     */
    private void activateMode(String mode, boolean isFromQuickStart) {
        // The device is switched first so that getCharacteristics returns the new camera's
        // characteristics to the processor below.
        switchCameraDevice(mode);
        SilentCameraCharacteristics cc = deviceFactory.getCharacteristics();
        serviceHost.onModeActive(mode, dependency.isMainEntry(), cc);
        surfaceManager.onModeActive(mode, dependency.isMainEntry(), isFromQuickStart);
        sessionManager.onModeActive(mode);
    }

    /**
     * Used after a configure failure and when createSession throws. The primary callback and each
     * parked callback get onConfigureFailed(null) once.
     */
    private void reportSessionFail(HwCallback.HwCaptureSessionStateCallback callback) {
        Log trace = Log.begin(TAG, Log.Domain.WKF, "reportSessionFail");
        // The device-side session is reset before any callback runs, so callbacks that query the
        // session already see it cleared.
        deviceFactory.resetCaptureSession();
        if (callback != null) {
            // Failure callbacks receive a null session.
            callback.onConfigureFailed(null);
        }
        // The list is copy-on-write, so callbacks that register or remove callbacks during
        // iteration do not disturb this loop. Entries added meanwhile are still dropped by the
        // clear.
        Iterator it = pendingSessionCallbacks.iterator();
        while (it.hasNext()) {
            ((HwCallback.HwCaptureSessionStateCallback) it.next()).onConfigureFailed(null);
        }
        pendingSessionCallbacks.clear();
        trace.end();
    }

    /**
     * The success counterpart of reportSessionFail: the primary callback is told first, then each
     * parked one, all with the same session, which may be null.
     */
    private void reportSessionOk(HwCallback.HwCaptureSessionStateCallback callback, CameraCaptureSession session) {
        Log trace = Log.begin(TAG, null, "reportSessionOk");
        if (callback != null) {
            callback.onConfigured(session);
        }
        // On the noCreateSessionWithConfigured path the session passed here is null.
        for (HwCallback.HwCaptureSessionStateCallback cb : pendingSessionCallbacks) {
            cb.onConfigured(session);
        }
        pendingSessionCallbacks.clear();
        trace.end();
    }

    private void applyCropRegion(CaptureRequestBuilder builder) {
        // Does nothing until a crop region has been set or when the builder does not exist yet.
        // The key takes left, top, width, height; for example Rect(100,50,1100,800) becomes
        // {100,50,1000,750}.
        if (cropRegion != null && builder != null) {
            try {
                builder.set(CaptureMetadataKeys.multiCamConfigScalerCropRegion,
                        new int[]{cropRegion.left, cropRegion.top, cropRegion.width(), cropRegion.height()});
            } catch (IllegalArgumentException e) {
                Log.warn(TAG, "Set multiCamConfigScalerCropRegion failed: " + e.getMessage());
            }
        }
    }

    /**
     * All writes to createSessionLater go through here, so each change is logged with its old
     * value.
     */
    private void setCreateSessionLater(boolean value) {
        // Logs the new value followed by the previous one.
        Log.info(TAG, "setNeedCreateSessionLater " + value + ", " + createSessionLater);
        createSessionLater = value;
    }

    /**
     * Runs on the calling thread; abortCapturesAhead posts the same call to the device thread
     * instead.
     */
    @Override
    public void abortCaptures() {
        deviceFactory.abortCaptures();
    }

    /**
     * The callback gets onCanceled on every branch except the one where the surface manager takes
     * it. On the no-session branch it is both parked and canceled, so it later also receives the
     * next session result.
     */
    @Override
    public void applySurfacesChange(boolean needCreateSession, HwCallback.HwCaptureSessionStateCallback callback,
                                    boolean sessionHint, boolean surfaceHint, boolean extraHint) {
        Log.debugWithDomain(TAG, Log.Domain.MISC, "applySurfacesChange");
        // All of the decision below runs on the device thread, so it is serialized with session
        // creation and closing.
        deviceHandler.post(() -> {
            if (!needCreateSession) {
                Log.debug(TAG, "applySurfacesChange cancel, no need create session");
                // No session is built. The callback is parked and answered by the next
                // reportSessionOk or reportSessionFail. Duplicates are ignored.
                if (!pendingSessionCallbacks.contains(callback)) {
                    pendingSessionCallbacks.add(callback);
                }
            } else if (getPreviewSize() == null) {
                Log.warn(TAG, "getPreviewSize is null");
            } else {
                if (!surfaceManager.needWaitPreviewSurfaceAvailable()) {
                    // createSessionLater is first reset, then set to the opposite of the surface
                    // manager's result: true leaves it false and false makes it true. Both changes
                    // are logged.
                    setCreateSessionLater(false);
                    Log.debug(TAG, "do applySurfacesChange, doCallback : " + pendingCallback);
                    // A false result from the surface manager means the session could not be
                    // created now, so it is marked for later creation.
                    setCreateSessionLater(!surfaceManager.applySurfacesChange(callback,
                            new SessionParameters(sessionHint, surfaceHint, needRecreateSession, extraHint),
                            new RequestBuilderPair(previewBuilder, captureBuilder)));
                    // The return skips onCanceled. Only the success path keeps the callback alive.
                    return;
                }
                Log.info(TAG, "applySurfacesChange cancel, need wait preview surface");
                // The callback is kept in pendingCallback, so a later doCreateSession with a null
                // callback reuses it.
                pendingCallback = callback;
                setCreateSessionLater(true);
            }
            // Reached on the no-session, no-preview-size and wait-for-surface paths.
            callback.onCanceled();
        });
    }

    @Override
    public boolean isNoCreateSessionWithConfigured() {
        return noCreateSessionConfigured;
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        return deviceFactory.getCharacteristics();
    }

    @Override
    public CameraDependencyInterface getCameraDependency() {
        return dependency;
    }

    @Override
    public CameraStateCallback getCameraStateCallback() {
        return stateCallback;
    }

    @Override
    public int getCameraStatus() {
        return deviceFactory.getCameraStatus();
    }

    @Override
    public CaptureRequestBuilder getCaptureBuilder() {
        return captureBuilder;
    }

    @Override
    public ImageReader getCaptureImageReader() {
        return surfaceManager.getCaptureImageReader();
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        // The null guard only matters during shutdown paths. Most other methods dereference
        // deviceFactory directly.
        if (deviceFactory == null) {
            Log.warn(TAG, "DeviceFactory is null");
            return null;
        }
        return deviceFactory.getCaptureSession();
    }

    @Override
    public DeviceEventHubInterface getDeviceEventHub() {
        return eventHub;
    }

    @Override
    public Handler getDeviceThreadHandler() {
        return deviceHandler;
    }

    @Override
    public DeviceFactoryInterface getDeviceFactory() {
        return deviceFactory;
    }

    /**
     * This and the other surface getters read the surface manager at call time; this class caches
     * none of them.
     */
    @Override
    public SurfaceWrap getPreviewSurface() {
        return surfaceManager.getPreviewSurface();
    }

    @Override
    public CaptureRequestBuilder getPreviewBuilder() {
        return previewBuilder;
    }

    @Override
    public ImageReader getPreviewImageReader() {
        return surfaceManager.getPreviewImageReader();
    }

    @Override
    public Size getPreviewSize() {
        return surfaceManager.getPreviewSize();
    }

    @Override
    public CaptureRequestBuilder getQuickStartPreviewBuilder() {
        return sessionManager.getQuickStartPreviewBuilder();
    }

    @Override
    public ImageReader getSmallPreviewImageReader() {
        return surfaceManager.getSmallPreviewImageReader();
    }

    @Override
    public List<SurfaceWrap> getSurfaceWraps() {
        return surfaceManager.getSurfaceWraps();
    }

    @Override
    public ImageReader getThumbnailImageReader() {
        return surfaceManager.getThumbnailImageReader();
    }

    @Override
    public boolean getPreviewSurfaceReady() {
        return previewSurfaceReady;
    }

    @Override
    public SurfaceWrap getVideoSurface() {
        return surfaceManager.getVideoSurface();
    }

    @Override
    public SurfaceWrap getDepthSurface() {
        return surfaceManager.getDepthSurface();
    }

    @Override
    public SurfaceWrap getOriginPreviewSurface() {
        return surfaceManager.getOriginPreviewSurface();
    }

    @Override
    public SurfaceWrap getPreviewCallbackSurface() {
        return surfaceManager.getPreviewCallbackSurface();
    }

    @Override
    public void onSurfaceDestroyed() {
        Log trace = Log.begin(TAG, null, "onSurfaceDestroyed");
        // While the flag is set, preview readiness is kept and the surface manager is not told the
        // surface is gone.
        if (ignoreDestroySurface) {
            Log.debug(TAG, "Need ignore destroy surface request");
        } else {
            // Readiness is cleared before the surface manager is told, so anything it triggers
            // already reads false.
            previewSurfaceReady = false;
            surfaceManager.onSurfaceDestroyed(previewBuilder, captureBuilder, deviceHandler, workHandler);
        }
        trace.end();
    }

    /**
     * Each registered callback is told in the order it was added. Copy-on-write lets a callback
     * unregister while it is being told.
     */
    @Override
    public void onSurfaceUpdated() {
        for (HwCallback.SurfaceStateCallback callback : surfaceStateCallbacks) {
            callback.onSurfaceUpdated();
        }
    }

    @Override
    public void onSurfaceAvailable(Object object) {
        // Blocks until any camera close in progress finishes, so a new surface is not attached to
        // a device that is shutting down.
        deviceFactory.waitCloseCameraDone();
        // isClosingCamera is read after the wait, so it gives the device state once any close in
        // progress is done.
        surfaceManager.onSurfaceAvailable(object, deviceHandler, workHandler, new RequestBuilderPair(previewBuilder, captureBuilder), deviceFactory.isClosingCamera());
    }

    @Override
    public void onSurfaceChanged(int formatId, int width) {
        surfaceManager.onSurfaceChanged(formatId, width);
    }

    @Override
    public void onSurfaceChangedSuccess(Size previewSize) {
        // A resize that arrives while the device is closing is dropped with a warning, and the
        // surface manager is not told.
        if (deviceFactory.isClosingCamera()) {
            Log.warn(TAG, "Cam device will be closed");
        } else {
            Log.info(TAG, "preivew surface size has changed to " + previewSize);
            surfaceManager.onPreviewSurfaceSizeReady(previewSize, previewBuilder, captureBuilder, workHandler, deviceFactory.isClosingCamera());
        }
    }

    @Override
    public List<Surface> currentSurfaceList() {
        // Converts each SurfaceWrap to a Surface. The result is a new list, so changing it does
        // not affect the managed wraps.
        return surfaceManager.getSurfaceWraps().stream().map(new MultiSourceFunction(1)).collect(Collectors.toList());
    }

    @Override
    public void cancelCapture() {
        serviceHost.cancelCapture();
    }

    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        return deviceFactory.capture(request, callback);
    }

    @Override
    public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback) {
        return deviceFactory.captureBurst(requests, callback);
    }

    @Override
    public int captureBurst(CaptureRequestBuilder customRequestBuilder, List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener, Map<String, String> param) {
        int ret;
        // The processor fills burstRequests. If it adds any, its result is returned. If it adds
        // none, the caller's own requests are submitted instead.
        ArrayList<CaptureRequest> burstRequests = new ArrayList<>(10);
        Processor.CaptureConfig config = new Processor.CaptureConfig(burstRequests, deviceFactory, param);
        ret = serviceHost.captureBurst(context.getApplicationContext(), config);
        if (burstRequests.size() > 0) {
            return ret;
        }
        // Falls back to the plain overload, which ignores customRequestBuilder and param and sends
        // the caller's requests with the listener.
        return captureBurst(requests, listener);
    }

    @Override
    public void closeCameraAsync() {
        deviceFactory.closeCameraAsync();
    }

    @Override
    public CaptureRequestBuilder createPreviewRequest(int template) {
        return deviceFactory.initPreviewRequest(template);
    }

    /**
     * Only stores the flag; nothing in this class reads it except isSurfaceSharingEnable.
     */
    @Override
    public void enableSurfaceSharing(boolean isEnable) {
        Log.debug(TAG, "isEnable: " + isEnable);
        surfaceSharingEnabled = isEnable;
    }

    @Override
    public boolean isSurfaceSharingEnable() {
        Log.debug(TAG, "isSurfaceSharingEnable: " + surfaceSharingEnabled);
        return surfaceSharingEnabled;
    }

    /**
     * Also reached through removeSharingSurface. Nothing is done when the device manager is null.
     */
    @Override
    public void exitCollaborate() {
        CameraDeviceManager cameraDeviceManager = deviceFactory;
        if (cameraDeviceManager != null) {
            cameraDeviceManager.exitCollaborate(previewBuilder);
        }
    }

    @Override
    public Surface getCollaborateSurface() {
        return collaborateSurface;
    }

    /**
     * Only records the surface and logs it with the session manager's output configuration. Unlike
     * collaborateSurface, it hands nothing to the device manager.
     */
    @Override
    public void registerSurface(Surface surface) {
        if (surface != null) {
            collaborateSurface = surface;
        }
        Log.debug(TAG, "registerSurface: surface " + collaborateSurface);
        SessionTaskManager sessionTaskManager = sessionManager;
        Log.debug(TAG, "registerSurface: outputConfiguration " + (sessionTaskManager != null ? sessionTaskManager.getOutputConfiguration() : null));
    }

    @Override
    public void collaborateSurface(Surface surface) {
        if (surface != null) {
            collaborateSurface = surface;
        }
        Log.debug(TAG, "collaborateSurface: " + collaborateSurface);
        SessionTaskManager sessionTaskManager = sessionManager;
        OutputConfiguration outputConfiguration = sessionTaskManager != null ? sessionTaskManager.getOutputConfiguration() : null;
        Log.debug(TAG, "collaborateSurface: " + outputConfiguration);
        CameraDeviceManager cameraDeviceManager = deviceFactory;
        if (cameraDeviceManager != null) {
            // Passes the kept surface, which is an earlier one when surface was null, together
            // with the output configuration, which may be null, and the current preview builder.
            cameraDeviceManager.collaborateSurface(collaborateSurface, outputConfiguration, previewBuilder);
        }
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        return deviceFactory.createHighSpeedRequestList(request);
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        return deviceFactory.previewFlowCapture(request, callback);
    }

    /**
     * Reports the failure and then posts recovery work to the device thread so it runs after
     * queued session tasks.
     */
    @Override
    public void onCustSurfaceExchangeException() {
        eventHub.onEvent("onCustSurfaceExchangeException", null);
        deviceHandler.post(new androidx.appcompat.app.CallById(this, 11));
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG, "stopBackgroundThread: ");
        // Both loopers are asked to stop before either join, so the threads shut down in parallel
        // and already-queued messages still run.
        deviceThread.quitSafely();
        workThread.quitSafely();
        try {
            // If a join is interrupted, the remaining thread and handler fields keep their old
            // values.
            deviceThread.join();
            deviceThread = null;
            deviceHandler = null;
            workThread.join();
            workThread = null;
            workHandler = null;
        } catch (InterruptedException e) {
            Log.error(TAG, "stopBackgroundThread error:" + e.getMessage());
        }
        // The device manager is destroyed only after the threads have drained, so queued tasks
        // still see it alive.
        if (deviceFactory != null) {
            deviceFactory.onDestroy();
        }
    }

    @Override
    public void onPreviewSizeChanged() {
        Log.info(TAG, "PreviewSizeChanged,forceCreateSession");
        // Read by applySurfacesChange and cleared by a successful configure or by doCreateSession.
        needRecreateSession = true;
    }

    @Override
    public void setSessionState(boolean state) {
        sessionAvailable = state;
    }

    @Override
    public boolean isSessionAvailable() {
        return sessionAvailable;
    }

    @Override
    public boolean needCreateSessionLater() {
        return createSessionLater;
    }

    /**
     * Sends one boolean argument: false from destroyCaptureSession and configure failure, true
     * from finalize unless isSequential suppresses it.
     */
    @Override
    public void notifySessionAvailable(boolean available) {
        eventHub.onEvent("cameraServiceAvailable", new Object[]{Boolean.valueOf(available)});
    }

    /**
     * The quick-start path always activates the mode and does not ask needReActive.
     */
    @Override
    public void initModeProcessorForQuickStart(String mode) {
        startTaskManager.initTask(mode, true);
        activateMode(mode, true);
    }

    /**
     * The start task manager is updated first and then decides whether the mode is activated
     * again. When it says no, nothing else changes here.
     */
    @Override
    public void onModeActive(String mode) {
        startTaskManager.initTask(mode, false);
        if (startTaskManager.needReActive(mode)) {
            activateMode(mode, false);
        }
    }

    @Override
    public void onModeDeActive(String mode) {
        Log.info(TAG, "onModeDeactive : " + mode);
        startTaskManager.onModeDeActive();
    }

    @Override
    public void removeSharingSurface() {
        exitCollaborate();
    }

    @Override
    public void stopRepeating() {
        deviceFactory.stopRepeating();
    }

    @Override
    public void onCameraClosed(boolean isCloseSync) {
        // The start task manager and the processor are told before any surface or queue work.
        if (startTaskManager != null) {
            startTaskManager.onCameraClosed();
        }
        if (serviceHost != null) {
            serviceHost.onCameraClosed();
        }
        // An existing preview reader means a repeating request may be feeding it, so repeating is
        // stopped before the surfaces are torn down.
        if (getPreviewImageReader() != null) {
            stopRepeating();
        }
        // The surface manager is told after repeating has stopped and before the device-thread
        // queue is emptied.
        surfaceManager.onCameraClosed(previewBuilder, captureBuilder);
        if (isCloseSync) {
            // A synchronous close drops every queued device-thread task, including pending session
            // creations.
            deviceHandler.removeCallbacksAndMessages(null);
        }
        previewSurfaceReady = false;
        // Pending callbacks are dropped without being notified.
        pendingSessionCallbacks.clear();
        // The session queue is emptied after the parked callbacks are dropped, and
        // createSessionLater is reset last, so a later applySurfacesChange does not find a stale
        // deferred-creation mark.
        sessionManager.cleanSessionTask();
        setCreateSessionLater(false);
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        return deviceFactory.setRepeatingBurst(requests, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        return deviceFactory.setRepeatingRequest(request, listener);
    }

    /**
     * The processor sees the builder first. The caller gets the device manager's result, and the
     * processor's result is discarded.
     */
    @Override
    public int setRepeatingRequest(CaptureRequestBuilder customRequestBuilder, CameraCaptureSession.CaptureCallback listener) {
        serviceHost.setRepeatingRequest(customRequestBuilder, listener);
        return deviceFactory.setRepeatingRequest(customRequestBuilder, listener);
    }

    @Override
    public int capture(CaptureRequestBuilder customRequestBuilder, CameraCaptureSession.CaptureCallback listener) {
        ArrayList<CaptureRequest> requests = new ArrayList(10);
        int dispatchHfnrRequest;
        // requests starts empty, and the processor adds requests to it based on the builder.
        serviceHost.setRequestList(customRequestBuilder, requests);
        Log.debug(TAG, "capture serviceHost requests size:" + requests.size());
        // For example, three processor requests are sent as one burst of three, and a non-zero
        // processor capture result then replaces the burst's return value.
        int count = requests.size();
        // With no processor requests, the builder is captured as is. With one, a single capture is
        // made. With several, a burst is sent.
        if (count == 0) {
            return deviceFactory.capture(customRequestBuilder, listener);
        }
        if (count == 1) {
            // The rebuild happens only when the dependency reports raw algorithm support for these
            // characteristics. Otherwise the first processor request is sent as it is.
            if (dependency.rawAlgoSupported(deviceFactory.getCharacteristics())) {
                Log.debug(TAG, "single frame capture, reset raw frame num and build request again");
                // For a single frame, the raw frame count is set to 0 and the request list is
                // rebuilt so the processor output reflects it.
                customRequestBuilder.set(CaptureMetadataKeys.rawAlgoFramesNum, Integer.valueOf(0));
                requests.clear();
                serviceHost.setRequestList(customRequestBuilder, requests);
            }
            // This assumes the processor returns at least one request again after the rebuild.
            Log.debug(TAG, "single frame capture, final set raw frame num to hal: " + requests.get(0).get(CaptureMetadataKeys.rawAlgoFramesNum));
            dispatchHfnrRequest = deviceFactory.capture(requests.get(0), listener);
        } else {
            dispatchHfnrRequest = deviceFactory.captureBurst(requests, listener);
        }
        // -1 from the device manager means it is in an invalid state, and the processor is then
        // not told about the capture.
        if (dispatchHfnrRequest == -1) {
            Log.error(TAG, "deviceFactoryStatus is invalid");
            return -1;
        }
        // The processor receives the same request list that was dispatched, and the application
        // context rather than the stored context.
        int serviceHostResult = serviceHost.capture(customRequestBuilder, listener, requests, context.getApplicationContext());
        // A non-zero processor result overrides the device dispatch result.
        return serviceHostResult != 0 ? serviceHostResult : dispatchHfnrRequest;
    }

    /**
     * isClosingCamera and the builders are read when the posted task runs, not when it is posted.
     */
    @Override
    public void preChangeSurface() {
        if (deviceHandler != null) {
            deviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    surfaceManager.preChangeSurface(previewBuilder, captureBuilder, deviceFactory.isClosingCamera());
                }
            });
        } else {
            Log.error(TAG, " preChangeSurface deviceHandler is null");
        }
    }

    @Override
    public SilentCameraCharacteristics prepareCamera() {
        return deviceFactory.prepareCamera();
    }

    /**
     * Runs on the calling thread and passes the device handler to the surface manager along with
     * both builders.
     */
    @Override
    public boolean prepareSurface() {
        return surfaceManager.prepareSurface(deviceHandler, previewBuilder, captureBuilder, deviceFactory.isClosingCamera());
    }

    /**
     * Reuses the surface manager's camera-opened step, passing only the capture builder.
     */
    @Override
    public void refreshCaptureSurface() {
        surfaceManager.onCameraOpened(captureBuilder);
    }

    @Override
    public void refreshNormalPreviewSurface() {
        surfaceManager.refreshNormalPreviewSurface();
    }

    @Override
    public void releaseBuffer() {
        serviceHost.releaseBuffer();
    }

    @Override
    public boolean isCloseState() {
        // This implementation always reports that it is not closed.
        return false;
    }

    @Override
    public void forceCreateSession() {
        // Posted so the flag is set in order with session tasks on the device thread, unlike
        // onPreviewSizeChanged, which sets it directly.
        deviceHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "forceCreateSession");
                needRecreateSession = true;
            }
        });
    }

    /**
     * The steps run in this order: drop the crop, tell the state callback a configure is starting,
     * announce the session unavailable, destroy the device session, then notify the session queue
     * if it exists.
     */
    @Override
    public void destroyCaptureSession() {
        if (deviceFactory == null) {
            Log.warn(TAG, "Cam is close, deviceFactory == null");
            return;
        }
        // The crop is cleared so builders created for the next session do not inherit it until
        // setCropRegion is called again.
        cropRegion = null;
        stateCallback.onSessionConfigStart();
        notifySessionAvailable(false);
        deviceFactory.destroyCaptureSession();
        SessionTaskManager sessionTaskManager = sessionManager;
        if (sessionTaskManager != null) {
            sessionTaskManager.onCaptureSessionDestroy();
        }
    }

    /**
     * Posts a task to the device thread instead of doing the work on the calling thread, so it
     * runs after tasks already queued there.
     */
    @Override
    public void destroySession() {
        deviceHandler.post(new UiDispatchTask(this, 9));
    }

    @Override
    public void doCreateSession(HwCallback.HwCaptureSessionStateCallback callback, boolean isQuickStart, boolean needAbort) {
        boolean needConsiderContinuousCapture;
        // A non-null callback replaces the stored one. A null callback reuses whichever was stored
        // last, here or by applySurfacesChange.
        if (callback != null) {
            pendingCallback = callback;
        }
        // Task type 2 from the start task manager turns on continuous-capture handling for the
        // session.
        if (startTaskManager.getTaskType() == 2) {
            needConsiderContinuousCapture = true;
        } else {
            needConsiderContinuousCapture = false;
        }
        callback = pendingCallback;
        // With no open device, the callback fails at once, and the surface manager and the
        // recreate flag are not touched.
        if (deviceFactory.getCameraDevice() == null) {
            Log.warn(TAG, "Cam is close!");
            callback.onConfigureFailed(null);
        } else {
            eventHub.onEvent("beforeCreateSession", new Object[]{deviceFactory.getCharacteristics().getCharacteristics()});
            // needAbort also decides notifyAvailable, so aborting creations skip the availability
            // broadcast on success.
            CaptureSessionCallbackWrapper sessionCallback = new CaptureSessionCallbackWrapper(callback, needAbort);
            try {
                // An exception other than these two leaves the method after the finally block and
                // skips the two resets at its end.
                sessionManager.createSession(sessionCallback, isQuickStart, needConsiderContinuousCapture, needAbort);
            } catch (IllegalStateException | IllegalArgumentException e) {
                // The device manager is told of the exception with false as its last argument.
                // Then the caller and every parked callback fail.
                deviceFactory.onException(e, "error." + System.lineSeparator() + e.getMessage(), false);
                reportSessionFail(callback);
            } finally {
                // Surface cleanup and the recreate reset run whether createSession succeeded or
                // threw.
                surfaceManager.onSessionCreated();
                surfaceManager.releaseSurfaceList();
                needRecreateSession = false;
            }
        }
        // These resets run even when the camera was closed and no session was attempted.
        noCreateSessionConfigured = false;
        setCreateSessionLater(false);
    }

    /**
     * Nothing is posted once onDestroy has nulled the device handler; onWideSurfaceAdd behaves the
     * same way.
     */
    @Override
    public void onPreviewSurfaceReady() {
        if (deviceHandler != null) {
            deviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the device thread so it is ordered after any session creation
                    // already queued.
                    sessionManager.onPreviewSurfaceReady(surfaceManager.getPreviewSurface(), getPreviewSize());
                }
            });
        }
    }

    @Override
    public void onPreviewSurfaceSizeChanged(Size size) {
        if (eventHub != null) {
            eventHub.onEvent("previewSurfaceSizeChanged", new Object[]{size});
        }
    }

    @Override
    public void noCreateSessionWithConfigured(HwCallback.HwCaptureSessionStateCallback callback) {
        // Reports success without building a session, so callbacks receive a null session.
        noCreateSessionConfigured = true;
        reportSessionOk(callback, null);
    }

    @Override
    public void noCreateSessionWithoutConfigured(HwCallback.HwCaptureSessionStateCallback callback) {
        noCreateSessionConfigured = false;
        // The callback waits for the next real session result. Duplicates are ignored.
        if (!pendingSessionCallbacks.contains(callback)) {
            pendingSessionCallbacks.add(callback);
        }
    }

    /**
     * Always returns true, whatever the device manager does.
     */
    @Override
    public boolean openCamera(Activity activity) {
        deviceFactory.openCamera(activity);
        return true;
    }

    @Override
    public void onIgnoreDestroySurfaceRequest(boolean ignore) {
        Log.debug(TAG, "set isIgnoreDestroySurfaceRequest = " + ignore);
        ignoreDestroySurface = ignore;
    }

    /**
     * Always returns true; the string overload below returns the device manager's result instead.
     */
    @Override
    public boolean switchCamera(int cameraId) {
        deviceFactory.switchCamera(cameraId);
        return true;
    }

    @Override
    public void onWideSurfaceAdd() {
        if (deviceHandler != null) {
            deviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    sessionManager.addCloseUpSurface(surfaceManager.getWideSurface(), getPreviewSize());
                }
            });
        }
    }

    /**
     * Passes 2 to the device manager along with the mode and the quick-start flag.
     */
    @Override
    public boolean switchCamera(String mode, boolean isFromQuickStart) {
        return deviceFactory.switchCamera(mode, 2, isFromQuickStart);
    }

    @Override
    public void releaseCaptureServiceHostSession() {
        serviceHost.releaseCaptureServiceHostSession();
    }

    @Override
    public void switchCameraDevice(String mode) {
        Log.info(TAG, "switchCamDevice, modeName : " + mode);
        deviceFactory.switchCameraDevice(mode, dependency.isMainEntry());
    }

    @Override
    public boolean switchPhyCameraForTwins(String mode) {
        return deviceFactory.switchPhyCameraForTwins(mode);
    }

    @Override
    public void waitCloseCameraDone() {
        deviceFactory.waitCloseCameraDone();
    }

    @Override
    public void setFileInfo(int shotMode, String filePath, int segmentCount) {
        serviceHost.setFileInfo(shotMode, filePath, segmentCount);
    }

    @Override
    public void setAlgoKeyFrameListener(CaptureListener.KeyFrameListener keyListener) {
        serviceHost.setKeyFrameListener(keyListener);
    }

    @Override
    public void setAlgoIsoList(int[] intList) {
        serviceHost.setAlgoIsoList(intList);
    }

    @Override
    public void setAlgoShutterList(int[] longList) {
        serviceHost.setAlgoShutterList(longList);
    }

    @Override
    public void setAlgoStatusListener(CaptureListener.StatusListener statusListener) {
        serviceHost.setStatusListener(statusListener);
    }

    @Override
    public void setPreviewSize(Size previewSize) {
        surfaceManager.setPreviewSize(previewSize, new RequestBuilderPair(previewBuilder, captureBuilder), deviceHandler, workHandler, deviceFactory.isClosingCamera());
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener) {
        serviceHost.setThumbnailListener(thumbnailListener);
    }

    @Override
    public void setSmartAeHdrMode(float[] aeList) {
        serviceHost.setSmartAeHdrMode(aeList);
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener metadataListener) {
        serviceHost.setMetadataListener(metadataListener);
    }

    @Override
    public void setSceneMode(int scenemodeResourceId) {
        serviceHost.setSceneMode(scenemodeResourceId);
    }

    @Override
    public void setHwHighSpeedVideoFps(boolean isEnable) {
        sessionManager.setHwHighSpeedVideoFps(isEnable);
    }

    @Override
    public int processServiceHostCommand(String command, String param) {
        return serviceHost.processServiceHostCommand(command, param);
    }

    @Override
    public void destroyCameraServiceHost(int number) {
        serviceHost.destroyServiceHost(number);
    }

    @Override
    public void setBokehValue(boolean isDoubleCam, boolean isPortraitLighting) {
        serviceHost.setBokehValue(isDoubleCam, isPortraitLighting);
    }

    @Override
    public void setVideoSize(Size videoSize) {
        surfaceManager.setVideoSize(videoSize, deviceHandler);
    }

    @Override
    public void setCaptureSize(Size size, int format) {
        surfaceManager.setCaptureSize(size, format, captureBuilder, deviceHandler);
    }

    @Override
    public void addSurfaceStateCallback(HwCallback.SurfaceStateCallback callback) {
        // Duplicates and nulls are ignored, so each callback is notified at most once per update.
        if (callback != null && !surfaceStateCallbacks.contains(callback)) {
            surfaceStateCallbacks.add(callback);
        }
    }

    @Override
    public void removeSurfaceStateCallback(HwCallback.SurfaceStateCallback callback) {
        if (callback != null && surfaceStateCallbacks.contains(callback)) {
            surfaceStateCallbacks.remove(callback);
        }
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> list) {
        surfaceManager.addSurfaceWraps(list, deviceHandler);
    }

    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> list) {
        surfaceManager.removeSurfaceWraps(list, deviceHandler);
    }

    /**
     * Replaces any earlier listener; null stops the forwarding in the wrapper.
     */
    @Override
    public void setBufferPrepareCallback(HwCallback.HwCaptureSessionStateCallback callback) {
        bufferPrepareCallback = callback;
    }

    @Override
    public void setRealCaptureSize(int[] dataSizes) {
        surfaceManager.setRealCaptureSize(dataSizes, deviceHandler);
    }

    @Override
    public boolean isSurfacelessAvaliable(List<SurfaceWrap> list) {
        return surfaceManager.isSurfaceLessAvailable(list);
    }

    @Override
    public void setSurfaceForShSurfaceLess(SurfaceWrap surfaceWrap) {
        serviceHost.setSurfaceForShSurfaceLess(surfaceWrap);
    }

    @Override
    public void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback callback) {
        surfaceManager.addSmallPreviewImageReaderCallback(callback, deviceHandler);
    }

    @Override
    public void acquirePreviewImageReader(CameraService.ImageReaderCallback callback) {
        surfaceManager.acquirePreviewImageReader(callback, deviceHandler);
    }

    @Override
    public void acquireSmallPreviewImageReader(Size previewSize) {
        surfaceManager.acquireSmallPreviewImageReader(previewSize, new RequestBuilderPair(previewBuilder, captureBuilder), deviceHandler);
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int template) {
        Log.info(TAG, "initPreviewRequest...");
        Object lock = sessionLock;
        // The same lock as setCropRegion, so a new builder cannot miss a crop region that is being
        // set concurrently.
        synchronized (lock) {
            previewBuilder = createPreviewRequest(template);
            applyCropRegion(previewBuilder);
            return previewBuilder;
        }
    }

    /**
     * Uses the same lock and crop step as initPreviewRequest, but takes the builder from the
     * device manager's capture template.
     */
    @Override
    public CaptureRequestBuilder initCaptureRequest(int template) {
        Object lock = sessionLock;
        synchronized (lock) {
            captureBuilder = deviceFactory.initCaptureRequest(template);
            applyCropRegion(captureBuilder);
            return captureBuilder;
        }
    }

    @Override
    public void setIsPaused(boolean isPaused) {
        if (deviceFactory != null) {
            deviceFactory.setIsPaused(isPaused);
        }
    }

    /**
     * The reader check and the removal both run in the same posted task, so they see the same
     * state.
     */
    @Override
    public void removePreviewImageReader() {
        if (deviceHandler != null) {
            deviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Repeating is stopped before the reader is removed, so no request targets a
                    // surface that has been removed.
                    if (getPreviewImageReader() != null) {
                        stopRepeating();
                    }
                    surfaceManager.removePreviewImageReader(previewBuilder, captureBuilder);
                }
            });
        }
    }

    /**
     * Only the preview builder is passed; the capture builder is left unchanged.
     */
    @Override
    public void removeSmallPreviewImageReader() {
        if (deviceHandler != null) {
            deviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    surfaceManager.removeSmallPreviewImageReader(previewBuilder);
                }
            });
        }
    }

    @Override
    public void removeImageReaders(List<ImageReader> readList) {
        surfaceManager.removeImageReaders(readList, deviceHandler);
    }

    @Override
    public void setNeedChangeSessionType(boolean isChange) {
        if (deviceFactory != null) {
            deviceFactory.setNeedChangeSessionType(isChange);
        }
    }

    @Override
    public boolean shouldAddPreviewSurfaceSilently() {
        return sessionManager.shouldAddPreviewSurfaceSilently();
    }

    @Override
    public void setDynamicYuv(int width) {
        serviceHost.setDynamicYuv(width);
    }

    @Override
    public void abortCapturesAhead() {
        Log.debug(TAG, "abortCapturesAhead");
        // Posted so the abort runs after tasks already queued on the device thread.
        deviceHandler.post(new Runnable() {
            @Override
            public void run() {
                abortCaptures();
            }
        });
    }

    @Override
    public void cleanUpSurfaceList() {
        surfaceManager.cleanUpSurfaceList();
    }

    @Override
    public void removeThumbnailSurface(CaptureRequestBuilder builder) {
        surfaceManager.removeThumbnailSurface(builder, deviceHandler);
    }

    /**
     * The region is applied to both current builders right away and to any builder created later
     * by initPreviewRequest or initCaptureRequest.
     */
    public void setCropRegion(@NonNull Rect rect) {
        Object lock = sessionLock;
        synchronized (lock) {
            cropRegion = rect;
            applyCropRegion(previewBuilder);
            applyCropRegion(captureBuilder);
        }
    }

    @Override
    public void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback callback) {
        Log.debug(TAG, " setCreateSurfaceCallback 1029 17:15");
        surfaceManager.setAfterSurfaceCallback(callback, deviceHandler, workHandler);
    }

    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback) {
        Log.debug(TAG, " setCreateSurfaceCallback 1029 17:15");
        surfaceManager.setCreateSurfaceCallback(callback, deviceHandler, workHandler);
    }

    @Override
    public void setCustomizedImageReader(boolean isRealTime) {
        surfaceManager.setCustomizedImageReader(isRealTime, deviceHandler);
    }

    @Override
    public void addClosedImageReader(ImageReader reader, boolean closedImageReader) {
        surfaceManager.addClosedImageReader(reader, closedImageReader);
    }

    @Override
    public boolean isFirstFrameArrivedInQuickStart() {
        return firstFrameArrivedInQuickStart;
    }

    @Override
    public void setIsFirstFrameArrivedInQuickStart(boolean isArrive) {
        firstFrameArrivedInQuickStart = isArrive;
    }

    @Override
    public void setThumbnailImageReader(ImageReader reader) {
        surfaceManager.setThumbnailImageReader(reader, deviceHandler);
    }

    @Override
    public void removeVideoSurface() {
        surfaceManager.removeVideoSurface(deviceHandler);
    }
}
