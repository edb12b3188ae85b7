/*
 * Drives the repeating preview request of a camera session. active() builds the preview request
 * from the camera service and registers listeners. restart() and restartIfSurfaceChanged() let
 * pre-restart handlers swap image readers and then ask startPreviewInterface to reconfigure
 * surfaces. The session callback from getSessionStateCallback() sends the repeating request
 * through setRequest once the session is configured. Results come back through captureCallback,
 * which drops frames older than restartSequenceId, reports the first frame and the first valid
 * frame, and fans each event out to captureCallbacks. The flags isRestart and
 * isBlockSetRepeatingRequest and the list blockSetRepeatingLocks gate every send, so setRequest
 * returns -1 until applySurfacesChange has set isRestart.
 */
package com.huawei.camera2.api.internal;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MemoryScene;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.ReflectMethod;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.CaptureRequestCommand;
import com.huawei.layeredtest.commands.CaptureResultCommand;

import app.shortcut.ErrorDialogUtil;
import app.preview.PreviewSurfaceState;
import boottime.HardBootTracker;
import camera.bridge.CallbackDelegate;
import com.huawei.camera2.surface.SurfaceWrap;
import surfaceinfo.FeatureSupport;
import surfaceinfo.FeatureSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

public class PreviewFlowImpl extends BaseFlow {
    private static final String TAG = "PreviewFlowImpl";

    /**
     * Single callback passed to every repeating and one-shot preview request this flow sends.
     * Completed results are filtered and post-processed here; every other event is forwarded
     * unchanged to each entry of captureCallbacks.
     */
    protected CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession cameraSession,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            if (result == null) {
                return;
            }

            // skip results of requests issued before the restart, unless first valid frame is supported.
            if (result.getSequenceId() < restartSequenceId && isNotSupportFirstValidFrame()) {
                return;
            }

            Log.debug(TAG, "onCaptureCompleted getFrameNumber = " + result.getFrameNumber()
                + " getSequenceId = " + result.getSequenceId());
            LayeredTestManager.dispatch(result, CaptureResultCommand.CaptureResultFlag.PreviewFlowOnCaptureCompleted);
            CameraScene.onPreviewStart(result);
            MemoryScene.onPreviewStart(result);
            // LENS_FOCUS_DISTANCE may be absent from a result, so the listener hears only about
            // present values; in this class notifyFocusDistanceChange is empty and exists for
            // subclasses.
            Object focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
            if (focusDistance != null) {
                notifyFocusDistanceChange((float) focusDistance);
            }
            firstValidFrameAvailable(result); // includes process of onRestartFirstPreviewArrived
            // Source tag 0 marks session results, so only plain callbacks and HwCaptureCallbacks
            // of source type 0 receive them. notifyCaptureCompleted then invokes
            // releaeNativeMetadata on the result, so this must be the last use of it.
            notifyCaptureCompleted(cameraSession, request, result, 0);
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession cameraSession,
                                    @NonNull CaptureRequest captureRequest,
                                    @NonNull CaptureFailure captureFailure) {
            // Each remaining event first runs the base implementation, then passes the same
            // arguments to every registered callback in list order.
            super.onCaptureFailed(cameraSession, captureRequest, captureFailure);
            for (CameraCaptureSession.CaptureCallback captureCallback : captureCallbacks) {
                captureCallback.onCaptureFailed(cameraSession, captureRequest, captureFailure);
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession cameraSession,
                                        @NonNull CaptureRequest captureRequest,
                                        @NonNull CaptureResult captureResult) {
            super.onCaptureProgressed(cameraSession, captureRequest, captureResult);
            for (CameraCaptureSession.CaptureCallback captureCallback : captureCallbacks) {
                captureCallback.onCaptureProgressed(cameraSession, captureRequest, captureResult);
            }
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession cameraSession, int sequenceId) {
            super.onCaptureSequenceAborted(cameraSession, sequenceId);
            for (CameraCaptureSession.CaptureCallback captureCallback : captureCallbacks) {
                captureCallback.onCaptureSequenceAborted(cameraSession, sequenceId);
            }
        }

        @Override
        public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession cameraSession, int sequenceId,
                                               long frameNumber) {
            super.onCaptureSequenceCompleted(cameraSession, sequenceId, frameNumber);
            for (CameraCaptureSession.CaptureCallback captureCallback : captureCallbacks) {
                captureCallback.onCaptureSequenceCompleted(cameraSession, sequenceId, frameNumber);
            }
        }

        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession cameraSession,
                                     @NonNull CaptureRequest captureRequest,
                                     long timestamp, long frameNumber) {
            super.onCaptureStarted(cameraSession, captureRequest, timestamp, frameNumber);
            for (CameraCaptureSession.CaptureCallback captureCallback : captureCallbacks) {
                captureCallback.onCaptureStarted(cameraSession, captureRequest, timestamp, frameNumber);
            }
        }
    };

    /**
     * Registered in active() and unregistered in deactive(); while null, orientation events never
     * reach this flow.
     */
    private Bus bus;

    /**
     * restart or not.
     */
    protected boolean isRestart = false;

    /**
     * Looked up from the platform service in setPlatformService; stays null when no service is
     * given.
     */
    private RecordSwitchFaceController rsfController;
    /**
     * Installed on startPreviewInterface in active() and removed in deactive(). Each configure
     * clears both first-frame flags, so firstValidFrameAvailable reports preview start again for
     * the new session.
     */
    private StartPreviewInterface.SessionStateCallback sessionStateCallback
        = new StartPreviewInterface.SessionStateCallback() {
        @Override
        public void onConfigure(boolean configAsync) {
            isFirstValidFrameArrived = false;
            isFirstFrameArrived = false;
        }

        @Override
        public void onConfigureFailed() {
            // do nothing
        }

        @Override
        public void onCanceled() {
            // do nothing
        }
    };
    /**
     * The surfaces to add as request targets once the session is configured.
     */
    protected List<Surface> surfacesToAddAsTarget = null;
    /**
     * The callback when surface state changes.
     */
    protected List<HwCallback.SurfaceStateCallback> surfaceStateCallbacks =
        new CopyOnWriteArrayList<HwCallback.SurfaceStateCallback>();

    /**
     * Last size given through setParameter with Key.CONTROL_SIZE, handed to every pre-restart
     * handler; null until such a call.
     */
    protected Size previewSize = null;

    /**
     * The cameraservice use orientation.
     */
    private int orientation;

    /**
     * does call imagereader setOnImageAvailableListener callback or not.
     */
    private boolean isNeedPreviewImageReader = false;

    /**
     * sequence id of the capture issued after the session is configured.
     */
    protected int restartSequenceId = -1;

    /**
     * if onFirstValidFrameAvailable is called, then this value is set to be true.
     */
    protected boolean isFirstValidFrameArrived = false;

    /**
     * set to true when the first frame after configuring arrives.
     */
    protected boolean isFirstFrameArrived = true;

    /**
     * Named lock causes; while any is present, setRequest and previewCapture refuse to send.
     * blockSetRepeatingRequest(String) adds a cause at most once.
     */
    protected List<String> blockSetRepeatingLocks = new CopyOnWriteArrayList<>();

    /**
     * Sequence id from the previous setRepeating call, used only to limit logging;
     * Integer.MIN_VALUE makes the first call log.
     */
    private int repeatingSeqIdOfLastTime = Integer.MIN_VALUE;
    /**
     * Reflective handle to the CaptureResult method named releaeNativeMetadata, resolved once at
     * class load and invoked on every result in notifyCaptureCompleted.
     */
    protected static final ReflectMethod RELEAE_NATIVE_METADATA;

    static {
        ReflectClass reflectClass = new ReflectClass("android.hardware.camera2.CaptureResult");
        RELEAE_NATIVE_METADATA = new ReflectMethod(reflectClass, "releaeNativeMetadata");
    }

    /**
     * Optional second builder that mirrors each parameter accepted by setParameter, except the
     * preview size; null until setExternalRequestBuilder.
     */
    private CaptureRequestBuilder externalRequestBuilder;

    /**
     * if true, the captureRequest and somethings is blocked
     */
    private boolean isBlockSetRepeatingRequest = false;

    /**
     * if true, the camera session is blocked.
     */
    private boolean isBlockCreateSession = false;

    /**
     * Read from CameraUtil in active() or set through setFirstValidFrameAvailableSupported. When
     * true, preview start waits for the first-valid-frame flag in results instead of treating any
     * frame as valid.
     */
    private boolean isFirstValidFrameAvailableSupported = false;

    /**
     * Template passed to cameraService.initPreviewRequest each time the flow becomes active.
     */
    private final int templateType;

    /**
     * Built lazily by the first car configure failure and reused for later ones.
     */
    private AlertDialog carExceptionDialog;

    /**
     * Handed to the camera service in active(); the delegate is given this flow.
     */
    private CaptureListener.MetadataListener metadataListener =
        new CallbackDelegate(this);

    /**
     * Registered with the camera service in active() and removed in deactive(); its body is empty.
     */
    private HwCallback.SurfaceStateCallback onSurfaceUpdateListener = new HwCallback.SurfaceStateCallback() {
        @Override
        public void onSurfaceUpdated() {
        }
    };

    /**
     * Only stores collaborators; the preview request itself is not built until active().
     */
    public PreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface,
                           int templateType) {
        this.cameraService = cameraService;
        this.startPreviewInterface = startPreviewInterface;
        this.templateType = templateType;
    }

    /**
     * Attaches imageAvailableListener each time the camera service reports a new preview reader,
     * on the shared image callback handler. Setting isNeedPreviewImageReader keeps
     * applySurfacesChange from removing that reader.
     */
    protected void acquirePreviewImageReader() {
        cameraService.acquirePreviewImageReader(new CameraService.ImageReaderCallback() {
            @Override
            public void onChanged(@NonNull ImageReader reader) {
                reader.setOnImageAvailableListener(imageAvailableListener, BaseFlow.getImageCallbackHandler());
            }
        });
        isNeedPreviewImageReader = true;
    }

    /**
     * Hands each preview image to the post-capture handlers, wrapped in CaptureData with 0L. The
     * image is closed in finally even if a handler throws, so the reader's limited image slots are
     * not used up.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // acquireNextImage returns null when no image is queued; then there is nothing to
            // process or close.
            Image image = imageReader.acquireNextImage();
            if (image == null) {
                return;
            }

            try {
                handlePostCapture(new CaptureData(image, 0L));
            } finally {
                // Close failures are logged and swallowed so that one bad image does not stop
                // later callbacks.
                try {
                    image.close();
                } catch (IllegalStateException exception) {
                    Log.error(TAG, "imageAvailableListener IllegalStateException:"
                        + CameraUtil.getExceptionMessage(exception));
                } catch (Exception exception) {
                    Log.error(TAG, "image close exception: " + CameraUtil.getExceptionMessage(exception));
                }
            }
        }
    };

    /**
     * Metadata-only results use source tag 1 with null session and request, so only
     * HwCaptureCallbacks of source type 1 see them.
     */
    private void onMetadataAvailable(TotalCaptureResult result) {
        notifyCaptureCompleted(null, null, result, 1);
    }

    /**
     * Static entry point that lets code holding a flow feed a metadata result into it.
     */
    public static void notifyMetadataAvailable(PreviewFlowImpl previewFlow, TotalCaptureResult result) {
        previewFlow.onMetadataAvailable(result);
    }

    /**
     * Synchronized, so parameter writes cannot interleave with setRequest building and sending.
     * Null keys and calls on an inactive flow are dropped with a warning. Values only land in the
     * builders; nothing reaches the camera until the next setRequest.
     */
    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        if (null == key) {
            Log.warn(TAG, "setParameter is ignored, key is null");
            return;
        }

        if (!isFlowActive) {
            Log.warn(TAG, "setParameter is ignored, flow is closed.");
            return;
        }

        Log.debug(TAG, Log.Domain.SET, "setParameter [" + key.getName() + ", " + value + "]");
        // Key.CONTROL_SIZE with a Size value resizes the preview through the camera service,
        // records previewSize and is never written into either builder. The same key with a
        // non-Size value falls through to request.set.
        if (Key.CONTROL_SIZE.equals(key) && value instanceof Size) {
            cameraService.setPreviewSize((Size) value);
            previewSize = (Size) value;
            CapturePreviewUtil.setPreviewSize(previewSize);
            return;
        }

        // If request.set throws for a key the HAL rejects, the external builder is skipped as
        // well, keeping both builders in step; the error is logged and not rethrown.
        try {
            request.set(key, value);
            setExternalRequestParams(key, value);
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "[HAL unsupport]set parameter(" + key.getName() + ", " + value
                + ") IllegalArgumentException: " + exception.getMessage());
        }
    }

    private <T> void setExternalRequestParams(CaptureRequest.Key<T> key, T value) {
        if (externalRequestBuilder != null) {
            externalRequestBuilder.set(key, value);
        }
    }

    /**
     * Only clears isRestart, so setRequest refuses until the next applySurfacesChange.
     */
    @Override
    public void reset() {
        isRestart = false;
    }

    /**
     * Returns false without calling super.active() or registering any listener when the camera
     * service yields no preview request.
     */
    @Override
    public boolean active() {
        Log.info(TAG, "active");
        isRestart = false;
        isNeedPreviewImageReader = false;

        // Lifts the boolean block and the named locks (on Teton products, all but
        // FLIP_CONTROLLER), so a reactivated flow starts unblocked.
        blockSetRepeating();

        request = cameraService.initPreviewRequest(templateType);
        if (request == null) {
            Log.error(TAG, "flow active failed, preview request can not be null.");
            return false;
        }
        super.active();

        if (bus != null) {
            bus.register(this);
        }

        cameraService.addSurfaceStateCallback(onSurfaceUpdateListener);
        cameraService.setMetadataListener(metadataListener);
        startPreviewInterface.setSessionStateCallback(sessionStateCallback);
        // Recomputed on each activation; captureCallback and firstValidFrameAvailable read it for
        // every result.
        isFirstValidFrameAvailableSupported = CameraUtil.isFirstValidFrameAvailableSupported(cameraService);
        return true;
    }

    @Override
    public void deactive() {
        Log.info(TAG, "deactive");
        // Undoes the surface-callback, session-state and bus registrations made by active();
        // clearing isRestart makes later setRequest calls return -1.
        super.deactive();
        isRestart = false;
        cameraService.removeSurfaceStateCallback(onSurfaceUpdateListener);

        startPreviewInterface.setSessionStateCallback(null);
        if (bus != null) {
            bus.unregister(this);
        }
    }

    /**
     * Reconfigures the session's surfaces. The preview image reader is dropped unless a
     * post-capture handler asked for it. The callback from getSessionStateCallback sends the
     * repeating request once configuring succeeds.
     */
    protected void applySurfacesChange(boolean isUserRestart) {
        if (!isNeedPreviewImageReader) {
            cameraService.removePreviewImageReader();
        }

        // The FLIP_CONTROLLER lock that blockSetRepeating keeps on Teton products is lifted here,
        // so the request sent after reconfiguration is not blocked by it.
        if (ProductTypeUtil.isTetonProduct()) {
            blockSetRepeatingLocks.remove("FLIP_CONTROLLER");
        }

        HwCallback.HwCaptureSessionStateCallback callback = getSessionStateCallback();
        Log.debug(TAG, "applySurfacesChange");
        // Must be true before the session configures, because onConfigured calls capture and
        // setRequest refuses while isRestart is false.
        isRestart = true;
        PreviewSurfaceState state = new PreviewSurfaceState();
        state.setPreviewStarted(true);
        state.setCaptureSessionCallback(callback);
        state.clearPending();
        // The session is marked aborted whenever the collaboration status is non-zero or a watch
        // is connected.
        state.setSessionAborted(AppUtil.getCollaborateStatus() != 0
            || WatchConnectServiceManager.getInstance().isInWatchConnectStatus());
        state.setRestartRequested(isUserRestart);
        state.setStartPreviewType(StartPreviewInterface.StartPreviewType.RESOLUTION);
        startPreviewInterface.applySurfacesChange(state);

        Log.info(TAG, "restart");
    }

    /**
     * Skipped while blockCreateSession(true) is in force. Otherwise every pre-restart handler runs
     * (order -1 matches all ranks), and surfaces are reapplied whether or not any handler changed
     * something.
     */
    @Override
    public void restart() {
        if (isBlockCreateSession) {
            Log.debug(TAG, Log.Domain.WKF, "preview flow restart has been blocked.");
            return;
        }

        handlePreRestartHandlers(-1);
        applySurfacesChange(false);
        return;
    }

    @Override
    public void restartIfSurfaceChanged() {
        super.restartIfSurfaceChanged();
        if (handlePreRestartHandlers(10)) {
            applySurfacesChange(false);
        }
    }

    /**
     * Each matching handler fills scratch collections of readers to remove and to add, where the
     * Boolean marks a small preview reader. Results are merged across handlers and applied once.
     * Example: order 10 with handlers of rank 10 and 20 runs only the first; order -1 runs both.
     * Returns true if any handler returned true.
     */
    private synchronized boolean handlePreRestartHandlers(int order) {
        ArrayList<ImageReader> removedImageReaders = new ArrayList<>();
        HashMap<ImageReader, Boolean> addedImageReaders = new HashMap<>();
        ArrayList<ImageReader> handlerRemovedImageReaders = new ArrayList<>();
        HashMap<ImageReader, Boolean> handlerAddedImageReaders = new HashMap<>();
        boolean handled = false;
        for (Mode.CaptureFlow.PreRestartHandler handler : preRestartHandlers) {
            // Cleared per handler, so a handler that returns false contributes nothing even if it
            // filled the collections.
            handlerRemovedImageReaders.clear();
            handlerAddedImageReaders.clear();

            if (order == -1 || handler.getRank() == order) {
                if (handler.handle(handlerRemovedImageReaders, handlerAddedImageReaders, previewSize)) {
                    removedImageReaders.addAll(handlerRemovedImageReaders);
                    addedImageReaders.putAll(handlerAddedImageReaders);
                    handled = true;
                }
            }
        }

        // Removed readers leave the request targets and externalImageReaders before they go back
        // to the camera service, so the next request does not name their surfaces.
        if (!removedImageReaders.isEmpty()) {
            for (ImageReader imageReader : removedImageReaders) {
                request.removeTarget(imageReader.getSurface());
                externalImageReaders.remove(imageReader);
            }

            cameraService.removeImageReaders(removedImageReaders);
        }

        List<SurfaceWrap> surfaceWraps = new ArrayList<SurfaceWrap>();
        if (!addedImageReaders.isEmpty()) {
            // A new list replaces earlier pending targets. Only readers flagged true are queued,
            // and onConfigured adds them as request targets; readers flagged false join the
            // session as yuv_format_capture surfaces but are never targeted by the preview
            // request.
            surfacesToAddAsTarget = new ArrayList<Surface>();
            for (Map.Entry<ImageReader, Boolean> entry : addedImageReaders.entrySet()) {
                surfaceWraps.add(new SurfaceWrap(entry.getKey().getSurface(),
                    (entry.getValue() ? "small_size_preview" : "yuv_format_capture"),
                    1));

                externalImageReaders.add(entry.getKey());
                if (entry.getValue()) {
                    surfacesToAddAsTarget.add(entry.getKey().getSurface());
                }
            }

            cameraService.addSurfaceWraps(surfaceWraps);
        }

        return handled;
    }

    @Override
    public int capture(CaptureParameter captureParameter) {
        return capture(captureParameter, false);
    }

    @Override
    public int capture(List<Mode.CaptureFlow.PreCaptureHandler> preCaptureHandlers,
                       CaptureParameter captureParameter) {
        return -1;
    }

    /**
     * The parameter is not read; the flow always sends its own request builder. Returns -1 when
     * inactive or when setRequest refuses.
     */
    private int capture(CaptureParameter captureParameter, boolean isRestartPreview) {
        if (!isFlowActive) {
            Log.warn(TAG, "capture method is ignored, flow is closed.");
            return -1;
        }
        return setRequest(request, isRestartPreview);
    }

    /**
     * call back when capture completed.
     *
     * @param session   capture session object
     * @param request   capture request object
     * @param result    capture result object
     * @param sourceTag capture source tag
     */
    protected void notifyCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                          TotalCaptureResult result, int sourceTag) {
        // A callback receives the result when it is an HwCaptureCallback whose source type equals
        // sourceTag, or when it is a plain callback and sourceTag is 0. Example: tag 1 reaches
        // only HwCaptureCallbacks of source type 1; plain callbacks are skipped.
        for (CameraCaptureSession.CaptureCallback captureCallback : captureCallbacks) {
            boolean needNotify = (captureCallback instanceof HwCaptureCallback)
                ? (sourceTag == ((HwCaptureCallback) captureCallback).getSourceType()) : (sourceTag == 0);
            if (needNotify) {
                captureCallback.onCaptureCompleted(session, request, result);
            }
        }
        // release the native metadata of the result
        RELEAE_NATIVE_METADATA.invoke(result);
    }

    /**
     * notify focus distance change.
     *
     * @param focusDistance focus distance
     */
    protected void notifyFocusDistanceChange(float focusDistance) {
        // do nothing
    }

    /**
     * The subclass can override this method to set mode capture paramters.
     *
     * @return The CaptureRequestBuilder
     */
    @Override
    public CaptureRequestBuilder getRequestBuilder() {
        // Returns the live builder, not a copy; edits through it take effect at the next
        // setRequest.
        return request;
    }

    /**
     * Stays -1 before the first configure and after a refused restart request.
     */
    public int getRestartSequenceId() {
        return restartSequenceId;
    }

    @Nullable
    @Override
    public Handler getDeviceThreadHandler() {
        return cameraService.getDeviceThreadHandler();
    }

    /**
     * Subclass can override this method to do something to the builder.
     *
     * @param captureRequest The clone request called by the flow.
     */
    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder captureRequest) {
        // Sends the handler-adjusted builder through the non-restart path; the returned sequence
        // id is discarded.
        setRequest(captureRequest);
    }

    protected synchronized int setRequest(@NonNull CaptureRequestBuilder requestBuilder) {
        // Non-restart path: when a trigger capture is also sent, the caller gets that capture's
        // sequence id.
        return setRequest(requestBuilder, false);
    }

    /**
     * Three gates are checked in order: the boolean block, any named lock, then isRestart; each
     * returns -1 without touching the session.
     */
    private synchronized int setRequest(@NonNull CaptureRequestBuilder requestBuilder, final boolean isFrorRestart) {
        if (isBlockSetRepeatingRequest) {
            Log.info(TAG, Log.Domain.MISC, "setRequest is blocked");
            return -1;
        } else if (!blockSetRepeatingLocks.isEmpty()) {
            Log.info(TAG, Log.Domain.MISC, "SetRepeatingRequest is blocked by " + blockSetRepeatingLocks);
            return -1;
        } else if (!isRestart) {
            Log.warn(TAG, Log.Domain.MISC, "setRequest ignored");
            return -1;
        }

        // build() snapshots the builder before isShouldCaptureOnce resets the one-shot keys in the
        // flow's request through setParameter. When requestBuilder is that request, the repeating
        // request goes out with idle triggers, while the snapshot, which still holds START or
        // CANCEL, is sent once through previewFlowCapture. That way a trigger fires once instead
        // of on every frame.
        CaptureRequest captureRequest = requestBuilder.build();
        boolean captureOnce = isShouldCaptureOnce(requestBuilder);

        int sequenceId = setRepeating(requestBuilder, captureCallback);
        // Logs only on transitions: the first call, a change from -1 to a valid id, or from a
        // valid id to -1. Example: 5 then 6 logs nothing and keeps 5 stored; 5 then -1 logs and
        // stores -1.
        if (repeatingSeqIdOfLastTime != sequenceId && ((repeatingSeqIdOfLastTime == -1 && sequenceId != -1)
            || (repeatingSeqIdOfLastTime != -1 && sequenceId == -1)
            || repeatingSeqIdOfLastTime == Integer.MIN_VALUE)) {
            repeatingSeqIdOfLastTime = sequenceId;
            Log.warn(TAG, "[setRepeating]: " + Integer.toHexString(requestBuilder.hashCode())
                + " seqId: " + sequenceId);
        }
        LayeredTestManager.dispatch(captureRequest, CaptureRequestCommand.CaptureRequestFlag.PreviewFlowCapture);
        if (captureOnce) {
            Log captureLog = Log.begin(TAG, Log.Domain.WKF, "doCaptureRequest");
            // The one-shot capture shares captureCallback, so its results pass through the same
            // sequence filtering and first-frame checks.
            int captureSequenceId = cameraService.previewFlowCapture(captureRequest, captureCallback);
            Log.info(TAG, "capture with builder: " + Integer.toHexString(requestBuilder.hashCode())
                + " sequenceId: " + captureSequenceId);
            captureLog.end();
            // a restart reports the repeating request's sequence id
            return isFrorRestart ? sequenceId : captureSequenceId;
        }
        return sequenceId;
    }

    /**
     * True when the builder carries a one-shot value: an AF or AE trigger of START or CANCEL, a
     * positive prepare-capture flag (only without fast notify), an lcd flash status or AF trigger
     * lock of 1, or any smart-suggest key. Each value found is reset through setParameter, which
     * writes to the flow's request and the external builder; on an inactive flow those resets are
     * dropped.
     */
    private boolean isShouldCaptureOnce(CaptureRequestBuilder captureRequest) {
        boolean requestHasModified = false;
        // set Af trigger values.
        if (hasAfTrigger(captureRequest)) {
            Log.debug(TAG, "af_trigger: " + captureRequest.get(CaptureRequest.CONTROL_AF_TRIGGER)
                + " af_mode: " + captureRequest.get(CaptureRequest.CONTROL_AF_MODE));
            setParameter(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            requestHasModified = true;
        }
        // set Ae trigger values.
        if (hasAeTrigger(captureRequest)) {
            Log.debug(TAG, "af_trigger: " + captureRequest.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER)
                + " af_mode: " + captureRequest.get(CaptureRequest.CONTROL_AE_MODE));
            setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            requestHasModified = true;
        }
        // set prepare capture flag values.
        if (!isFastNotifySupported() && hasPreCaptureFlag(captureRequest)) {
            Log.debug(TAG, "set prepare capture flag success");
            setParameter(CaptureMetadataKeys.prepareCaptureFlag, (byte) 0);
            requestHasModified = true;
        }
        // set prepare lcd flash flag values.
        if (hasPreLcdFlashFlag(captureRequest)) {
            Log.debug(TAG, "set prepare lcd flash flag success");
            setParameter(CaptureMetadataKeys.lcdFlashStatus, (byte) 0);
            requestHasModified = true;
        }
        // set Af trigger lock values.
        if (hasAfTriggerLock(captureRequest)) {
            Log.debug(TAG, "set af trigger lock success");
            setParameter(CaptureMetadataKeys.afTriggerLock, (byte) 0);
            requestHasModified = true;
        }

        // set SmartAssistantTrigger flag values.
        if (hasSmartAssistantTrigger(captureRequest)) {
            Log.debug(TAG, "set SmartAssistantTrigger success");
            // All four smart-suggest keys are reset to null together, even if only one was set.
            setParameter(Key.SMART_SUGGEST_RECORD_CLEAR, null);
            setParameter(Key.SMART_SUGGEST_EXIT_MODE, null);
            setParameter(CaptureMetadataKeys.smartSuggestConfirm, null);
            setParameter(CaptureMetadataKeys.smartSuggestDismiss, null);
            requestHasModified = true;
        }
        return requestHasModified;
    }

    /**
     * True only when the characteristics exist and report fastBinderSupported as exactly 1. A
     * missing service, characteristics or key counts as unsupported, and the prepare-capture flag
     * is then treated as one-shot.
     */
    private boolean isFastNotifySupported() {
        Byte fastNotifyFlag = null;
        boolean isFastNotify = false;
        SilentCameraCharacteristics silentCameraCharacteristics = null;
        if (null != cameraService) {
            silentCameraCharacteristics = cameraService.getCameraCharacteristics();
        }
        if (null != silentCameraCharacteristics) {
            fastNotifyFlag = silentCameraCharacteristics.get(CameraCapabilityKeys.fastBinderSupported);
        }
        if (fastNotifyFlag != null && fastNotifyFlag == 1) {
            isFastNotify = true;
        }
        return isFastNotify;
    }

    /**
     * Only START and CANCEL count; IDLE or an absent key means there is no trigger to send once.
     */
    private boolean hasAfTrigger(CaptureRequestBuilder captureRequest) {
        Integer afTrigger = captureRequest.get(CaptureRequest.CONTROL_AF_TRIGGER);
        return afTrigger != null && (afTrigger == CaptureRequest.CONTROL_AF_TRIGGER_START
            || afTrigger == CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
    }

    private boolean hasAeTrigger(CaptureRequestBuilder captureRequest) {
        Integer aeTrigger = captureRequest.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER);
        return aeTrigger != null && (aeTrigger == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START
            || aeTrigger == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
    }

    /**
     * Any positive byte counts here, whereas the lcd flash and AF lock checks below require
     * exactly 1.
     */
    private boolean hasPreCaptureFlag(CaptureRequestBuilder captureRequest) {
        Byte preCaptureFlag = null;
        if (null != captureRequest) {
            preCaptureFlag = captureRequest.get(CaptureMetadataKeys.prepareCaptureFlag);
        }
        return preCaptureFlag != null && preCaptureFlag > 0;
    }

    private boolean hasPreLcdFlashFlag(CaptureRequestBuilder captureRequest) {
        Byte preLcdFlashFlag = null;
        if (null != captureRequest) {
            preLcdFlashFlag = captureRequest.get(CaptureMetadataKeys.lcdFlashStatus);
        }
        return preLcdFlashFlag != null
            && preLcdFlashFlag == 1;
    }

    private boolean hasAfTriggerLock(CaptureRequestBuilder captureRequest) {
        Byte afTriggerLock = null;
        if (null != captureRequest) {
            afTriggerLock = captureRequest.get(CaptureMetadataKeys.afTriggerLock);
        }
        return afTriggerLock != null
            && afTriggerLock == 1;
    }

    /**
     * One non-null smart-suggest key is enough; the else-if chain stops at the first one found.
     */
    private boolean hasSmartAssistantTrigger(CaptureRequestBuilder captureRequest) {
        boolean hasTrigger = false;
        if (null != captureRequest) {
            if (captureRequest.get(Key.SMART_SUGGEST_EXIT_MODE) != null) {
                hasTrigger = true;
            } else if (captureRequest.get(Key.SMART_SUGGEST_RECORD_CLEAR) != null) {
                hasTrigger = true;
            } else if (captureRequest.get(CaptureMetadataKeys.smartSuggestConfirm) != null) {
                hasTrigger = true;
            } else if (captureRequest.get(CaptureMetadataKeys.smartSuggestDismiss) != null) {
                hasTrigger = true;
            }
        }
        return hasTrigger;
    }

    /**
     * Set the repeating.
     * Subclass can override this method to implement its own request.
     *
     * @param builder  The request builder.
     * @param callback The capture callback.
     */
    protected int setRepeating(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        // Returns the camera service's sequence id; onConfigured stores it in restartSequenceId
        // and treats -1 as a failed start.
        return cameraService.setRepeatingRequest(builder, callback);
    }

    /**
     * Runs in onConfigured after pending targets are added but before the launch-time parameter
     * and the restart request, so a subclass can still change the request.
     */
    protected void onSessionConfigured(CameraCaptureSession cameraSession) {
        // do nothing, for subclass override
    }

    /**
     * A new callback is built for each applySurfacesChange. onConfigured unblocks, adds pending
     * targets, lets subclasses adjust, resets the first-frame flags and sends the restart request,
     * recording its sequence id so captureCallback can drop older results.
     */
    @NotNull
    private HwCallback.HwCaptureSessionStateCallback getSessionStateCallback() {
        return new HwCallback.HwCaptureSessionStateCallback() {
            @Override
            public void onCanceled() {
                // do nothing
            }

            @Override
            public void onConfigured(CameraCaptureSession cameraSession) {
                Log log = Log.begin(TAG, Log.Domain.WKF, "session configured, startPreview");
                Log preRequestLog = Log.begin(TAG, "prepare request");

                // Clears only the boolean block; named locks in blockSetRepeatingLocks can still
                // stop the request below.
                blockSetRepeatingRequest(false);

                // Pending targets join the request only once the session exists; clearing the list
                // keeps a later configure from adding them twice.
                if (!CollectionUtil.isEmptyCollection(surfacesToAddAsTarget)) {
                    for (Surface surface : surfacesToAddAsTarget) {
                        request.addTarget(surface);
                    }
                    surfacesToAddAsTarget.clear();
                }

                // In the record-switch-face state the video surface is also targeted, when the
                // camera service has one.
                if (AppUtil.isRecordSwitchFaceState()) {
                    SurfaceWrap videoFaceTrack = cameraService.getVideoSurface();
                    if (videoFaceTrack != null) {
                        request.addTarget(videoFaceTrack);
                    }
                }

                // to deal with every kind of modes after session configured.
                onSessionConfigured(cameraSession);
                CameraPerformanceRecorder.onSessionConfigured();
                setParameter(CaptureMetadataKeys.launchTimeInfo, CameraPerformanceRecorder.getLaunchTimeInfo());
                // Reset right before sending, so the first result of this session reports preview
                // start.
                isFirstValidFrameArrived = false;
                isFirstFrameArrived = false;
                preRequestLog.end();
                Log captureLog = Log.begin(TAG, "capture");
                // Passing true makes setRequest return the repeating request's id even if a
                // trigger capture is also sent, since later results are compared against the
                // repeating stream.
                restartSequenceId = capture(null, true);
                captureLog.end();

                if (restartSequenceId == -1) {
                    // the request was not sent, report the preview start as failed
                    startPreviewInterface.onStartPreviewFinish(false);
                }
                // Runs whether or not the restart request was sent.
                setCollaborationForSurfaceSharing(cameraSession);

                log.end();
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession cameraSession) {
                Log.error(TAG, "session configure failed, can not start preview");

                // Lifted on failure too, so later requests are not left blocked after a failed
                // configuration.
                blockSetRepeatingRequest(false);

                addConfigureFailedHint();
            }
        };
    }

    /**
     * Despite its name, it unblocks: it clears the boolean block and the named locks, except that
     * on Teton products the FLIP_CONTROLLER cause is kept and every other cause is dropped.
     */
    private void blockSetRepeating() {
        isBlockSetRepeatingRequest = false;
        if (ProductTypeUtil.isTetonProduct()) {
            Iterator<String> iterator = blockSetRepeatingLocks.iterator();
            while (iterator.hasNext()) {
                String lockCause = iterator.next();
                if (!lockCause.equals("FLIP_CONTROLLER")) {
                    iterator.remove();
                }
            }
        } else {
            blockSetRepeatingLocks.clear();
        }
    }

    /**
     * Only car devices react, by posting DispatchRunnable with this flow to the main thread; on
     * other devices only the error log in onConfigureFailed remains.
     */
    private void addConfigureFailedHint() {
        if (FeatureSwitch.isCarDevice()) {
            Log.error(TAG, "car create session failed, just finish activity");
            HandlerThreadUtil.runOnMainThread(new DispatchRunnable(this, 0));
        }
    }

    /**
     * Returns when no activity is available. The dialog is built once per flow and shown only
     * while the activity is active; otherwise the failure is only logged.
     */
    private void showCarExceptionDialog() {
        Activity activity = AppUtil.getActivity().get();
        if (activity == null) {
            return;
        }
        if (carExceptionDialog == null) {
            carExceptionDialog = ErrorDialogUtil.createFinishErrorDialog(activity).create();
            carExceptionDialog.setCanceledOnTouchOutside(false);
        }
        if (!ActivityUtil.isActivityActive(activity)) {
            Log.debug(TAG, "car activity is not active");
        } else {
            carExceptionDialog.show();
        }
    }

    /**
     * Static entry point that shows the car error dialog for a given flow.
     */
    public static void showCarExceptionDialog(PreviewFlowImpl previewFlow) {
        previewFlow.showCarExceptionDialog();
    }

    /**
     * Returns false when no callback is registered; otherwise it notifies each one and returns
     * true. The copy-on-write list iterates a snapshot, so callbacks added meanwhile do not
     * disturb the loop.
     */
    public boolean onSurfaceUpdated() {
        if (surfaceStateCallbacks.size() == 0) {
            Log.debug(TAG, "onSurfaceUpdated surfaceStateCallbacks is null!");
            return false;
        }
        for (HwCallback.SurfaceStateCallback iterator : surfaceStateCallbacks) {
            iterator.onSurfaceUpdated();
        }
        return true;
    }

    /**
     * Acts only on fold-display products or while a watch is connected. The exit-black-screen tag
     * has priority and leaves collaboration mode. Statuses 0 and 2 without a watch do nothing. Any
     * other case calls collaborateSurface(null) when a session exists or a watch is connected.
     */
    private void setCollaborationForSurfaceSharing(CameraCaptureSession session) {
        if (ProductTypeUtil.isFoldDispProduct() || WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
            int status = AppUtil.getCollaborateStatus();

            if (AppUtil.getExitBlackScreenTag()) {
                AppUtil.setEnterBlackScreenInCollaborateModeTag(false);
                AppUtil.enterCollaborationMode(false);
                Log.debug(TAG, "collaborateSurface for exit blackscreen!");
            } else if ((status == 0 || status == 2)
                && !WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
                Log.pass();
            } else if (session != null || WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
                cameraService.collaborateSurface(null);
                Log.debug(TAG, "collaborateSurface for switch mode!" + session);
            }
        } else {
            Log.debug(TAG, "setCollaborationForSurfaceSharing: ignore");
        }
    }

    public void setExternalRequestBuilder(CaptureRequestBuilder requestBuilder) {
        // Only later setParameter calls are mirrored; values already in the flow's request are not
        // copied over.
        externalRequestBuilder = requestBuilder;
    }

    /**
     * Sticky, so EventBus delivers the last posted orientation as soon as active() registers this
     * flow.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        orientation = event.getOrientationChanged();
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("orientation="), orientation, TAG);
    }

    @Override
    public void removePostCaptureHandler(Mode.CaptureFlow.PostCaptureHandler postCaptureHandler) {
        super.removePostCaptureHandler(postCaptureHandler);
    }

    @Override
    public void addPostCaptureHandler(Mode.CaptureFlow.PostCaptureHandler postCaptureHandler) {
        super.addPostCaptureHandler(postCaptureHandler);
        acquirePreviewImageReader();

        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("hasRestart is "), isRestart, TAG);
        if (isRestart) {
            HwCallback.HwCaptureSessionStateCallback captureSessionCallback =
                new HwCallback.HwCaptureSessionStateCallback() {

                    @Override
                    public void onConfigured(CameraCaptureSession cameraSession) {
                        isFirstValidFrameArrived = false;
                        isFirstFrameArrived = false;
                        // Unlike the main configure path, this does not update restartSequenceId,
                        // so results are still compared against the previous restart's id.
                        capture(null);
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession cameraSession) {
                        // do nothing
                    }

                    @Override
                    public void onCanceled() {
                        // do nothing
                    }
                };
            Log.debug(TAG, "addPostCaptureHandler, applySurfacesChange");
            PreviewSurfaceState state = new PreviewSurfaceState();
            state.setPreviewStarted(true);
            state.setCaptureSessionCallback(captureSessionCallback);
            state.clearPending();
            // Collaboration and watch state are not consulted here; the session is never marked
            // aborted.
            state.setSessionAborted(false);
            state.setRestartRequested(false);
            state.setStartPreviewType(StartPreviewInterface.StartPreviewType.PREVIEW_CALLBACK);
            startPreviewInterface.applySurfacesChange(state);
        }
    }

    @Override
    public void stopCapture(boolean isSync) {
        Log.debug(TAG, "stopCapture.");
    }

    public void stopRepeating() {
        // A null camera service is logged and ignored.
        if (cameraService == null) {
            Log.warn(TAG, "stopRepeating realDevice == null");
            return;
        }
        cameraService.stopRepeating();
    }

    @Override
    public boolean addImageReader(boolean isMain, ImageReader imageReader, String type, int width,
                                  HwCallback.HwCaptureSessionStateCallback stateCallback) {
        return super.addImageReader(isMain, imageReader, type, width, stateCallback);
    }

    @Override
    public boolean removeImageReader(ImageReader imageReader) {
        return super.removeImageReader(imageReader);
    }

    @Override
    public boolean isFirstValidFrameArrived() {
        return isFirstValidFrameArrived;
    }

    @Override
    public void addSurfaceStateCallback(HwCallback.SurfaceStateCallback surfaceStateCallback) {
        if (surfaceStateCallback == null) {
            return;
        }
        if (surfaceStateCallbacks.contains(surfaceStateCallback)) {
            return;
        }
        surfaceStateCallbacks.add(surfaceStateCallback);
    }

    @Override
    public void blockSetRepeatingRequest(boolean isBlock) {
        Log.debug(TAG, Log.Domain.SET, "blockSetRepeatingRequest " + isBlock);
        isBlockSetRepeatingRequest = isBlock;
    }

    @Override
    public void blockSetRepeatingRequest(String lockCause) {
        if (!blockSetRepeatingLocks.contains(lockCause)) {
            blockSetRepeatingLocks.add(lockCause);
        }
    }

    @Override
    public void unblockSetRepeatingRequest(String lockCause) {
        blockSetRepeatingLocks.remove(lockCause);
    }

    @Override
    public void blockCreateSession(boolean isBlock) {
        Log.debug(TAG, Log.Domain.SET, "blockCreateSession " + String.valueOf(isBlock));
        isBlockCreateSession = isBlock;
    }

    public void setPlatformService(PlatformService service) {
        // A null service leaves the previous rsfController in place.
        platformService = service;
        if (null != platformService) {
            rsfController = platformService.getService(RecordSwitchFaceController.class);
        }
    }

    /**
     * Skips the boolean block and isRestart and checks only named locks. Under algo arch 2, a
     * request whose needRestart is 1 is sent even while locked.
     */
    public int previewCapture(@NonNull CaptureRequest captureRequest) {
        boolean isNeedRestart = Util.isAlgoArch2()
            && captureRequest.get(CaptureMetadataKeys.needRestart) != null
            && captureRequest.get(CaptureMetadataKeys.needRestart) == 1;
        if (!blockSetRepeatingLocks.isEmpty() && !isNeedRestart) {
            Log.info(TAG, "previewCapture is blocked by " + blockSetRepeatingLocks);
            return -1;
        } else {
            return cameraService.previewFlowCapture(captureRequest, captureCallback);
        }
    }

    /**
     * Any lock blocks here, with no needRestart exception; a null builder also returns -1.
     */
    public int previewCapture(@NonNull CaptureRequestBuilder builder) {
        if (!blockSetRepeatingLocks.isEmpty() || null == builder) {
            Log.info(TAG, "previewCapture is blocked by " + blockSetRepeatingLocks);
            return -1;
        } else {
            return cameraService.previewFlowCapture(builder.build(), captureCallback);
        }
    }

    /**
     * Overrides the value read in active() until the next activation.
     */
    public void setFirstValidFrameAvailableSupported(boolean isSupported) {
        this.isFirstValidFrameAvailableSupported = isSupported;
    }

    /**
     * True when either this flow's flag or FeatureSupport denies first-valid-frame support; only
     * then does captureCallback drop results older than restartSequenceId.
     */
    private boolean isNotSupportFirstValidFrame() {
        return !isFirstValidFrameAvailableSupported || !FeatureSupport.isSupportFirstValidFrame();
    }

    /**
     * The first result after a configure reports preview start through onStartPreviewFinish(true).
     * Without first-valid-frame support, every result goes on to onFirstValidFrameAvailable; with
     * it, the flag decides below.
     */
    private void firstValidFrameAvailable(TotalCaptureResult result) {
        // if is first frame Arrived
        if (!isFirstFrameArrived) {
            isFirstFrameArrived = true;
            startPreviewInterface.onStartPreviewFinish(true);
        }
        // wait for the first valid frame flag when it is supported
        if (isFirstValidFrameAvailableSupported) {
            try {
                Byte flag = result.get(CaptureResultKeys.firstValidFrameFlag);
                // When the camera service reports no session creation with configured, the first
                // valid frame is reported at once, and the quick-start reset below is skipped.
                if (!isFirstValidFrameArrived && cameraService.isNoCreateSessionWithConfigured()) {
                    Log.debug(TAG, "no Create Session With Configured,refresh firstValidFrameAvailable.");
                    onFirstValidFrameAvailable(result);
                    return;
                }
                // A zero or missing flag means the frame is not yet valid, unless a quick-start
                // first frame is pending. Example: flag 0 without quick start returns here; flag 1
                // passes.
                if (!cameraService.isFirstFrameArrivedInQuickStart()
                    && (flag == null || flag == 0)) {
                    return;
                }
            } catch (IllegalArgumentException exception) {
                // Reading the vendor key can throw; the error is logged and the result is then
                // treated as valid.
                Log.error(TAG, "previewFrameResult: " + CameraUtil.getExceptionMessage(exception));
            }
        }
        // Cleared once a frame is accepted, so later zero-flag frames are not let through by the
        // quick-start path.
        cameraService.setIsFirstFrameArrivedInQuickStart(false);
        onFirstValidFrameAvailable(result);
    }

    /**
     * Notifies the preview state callbacks once the first valid frame after a restart arrives.
     *
     * @param captureResult capture result
     */
    private void onFirstValidFrameAvailable(TotalCaptureResult captureResult) {
        // SUPPORT_FIRST_VALID_FRAME and onFirstValidFrameAvailable is firstly called.
        if (!isFirstValidFrameArrived
            && (captureResult.getSequenceId() >= restartSequenceId || isFirstValidFrameAvailableSupported)) {
            // Reports only once per session, because the flag blocks repeats. Results older than
            // restartSequenceId qualify only with first-valid-frame support. Example:
            // restartSequenceId 7 without support skips result 6 and reports result 7.
            Log.info(TAG, Log.Domain.RPT, "onFirstValidFrameAvailable");
            HardBootTracker.logPreviewShown();
            isFirstValidFrameArrived = true;
            for (Mode.CaptureFlow.PreviewStateCallback previewStateCallback : previewStateCallbacks) {
                previewStateCallback.onRestartFirstPreviewArrived();
            }

            // At most one cost line is logged, checking hard, then ready, then done; each is the
            // elapsed realtime since the tracker's init time.
            if (HardBootTracker.isHardStart()) {
                long bootTime = HardBootTracker.getInitTime();
                Log.info("d", "camera hard start preview cost "
                    + (SystemClock.elapsedRealtime() - bootTime) + "ms");
            } else if (HardBootTracker.isReady()) {
                long bootTime = HardBootTracker.getInitTime();
                Log.info("d", "camera cold start preview cost "
                    + (SystemClock.elapsedRealtime() - bootTime) + "ms");
            } else if (HardBootTracker.isDone()) {
                long bootTime = HardBootTracker.getInitTime();
                Log.info("d", "camera hot start preview cost "
                    + (SystemClock.elapsedRealtime() - bootTime) + "ms");
            } else {
                Log.debug(TAG, "Please check current restart method");
            }
        }
        // Reached for every accepted result, not just the first; reportSwitchCamera returns unless
        // a mode-info record is pending.
        reportSwitchCamera(captureResult.getCameraId());
    }

    /**
     * Reports a camera switch once the preview has started: the first frame without
     * first-valid-frame support, or the first valid frame with it.
     */
    private void reportSwitchCamera(String cameraId) {
        if (HardBootTracker.getCurrentModeInfo() == null) { // not switchCamera, not report
            return;
        }
        if ((!isFirstValidFrameAvailableSupported && isFirstFrameArrived)
            || (isFirstValidFrameAvailableSupported && isFirstValidFrameArrived)) {
            // Stays -1 when the service or its characteristics are unavailable, which then differs
            // from any recorded type and still triggers a report.
            int currentCameraType = -1;
            if (null != cameraService) {
                SilentCameraCharacteristics silentCameraCharacteristics = cameraService.getCameraCharacteristics();
                if (null != silentCameraCharacteristics) {
                    currentCameraType = CameraUtil.getCurrentCameraType(silentCameraCharacteristics);
                }
            }
            HardBootTracker.CameraModeInfo oldCameraModeInfo = HardBootTracker.getCurrentModeInfo();
            // An unchanged camera type keeps the pending record, so a later frame can still
            // report.
            if (oldCameraModeInfo == null || currentCameraType == oldCameraModeInfo.getCameraType()) {
                return;
            } else {
                HardBootTracker.CameraModeInfo newCameraModeInfo = new HardBootTracker.CameraModeInfo();
                newCameraModeInfo.setModeName(oldCameraModeInfo.getCameraName());
                newCameraModeInfo.setCameraType(currentCameraType);
                newCameraModeInfo.setCameraId(SecurityUtil.parseInt(cameraId));
                newCameraModeInfo.setDisplayMode(AppUtil.getDisplayMode());
                newCameraModeInfo.setTimestamp(System.currentTimeMillis());
                // Elapsed time is the new record's timestamp minus the old one's, in milliseconds.
                String reportMsg = "switch mode current {" + oldCameraModeInfo.toString() + "}, " + "target {"
                    + newCameraModeInfo.toString() + "}, times:"
                    + (newCameraModeInfo.getTimestamp() - oldCameraModeInfo.getTimestamp()) + "ms";
                Log.debug(TAG, "reportMsg : " + reportMsg);
                ReporterWrap.reportBackFrontSwitch(oldCameraModeInfo, newCameraModeInfo);
                // Clearing the pending record stops later frames from reporting the same switch.
                HardBootTracker.setCurrentModeInfo(null);
            }
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Takes effect at the next active(), which is where the bus registration happens.
     */
    public void setBus(Bus bus) {
        this.bus = bus;
    }
}
