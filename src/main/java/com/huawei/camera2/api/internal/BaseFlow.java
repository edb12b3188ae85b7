/*
 * Runs a camera capture through a chain of ordered pre-capture handlers and then hands the request
 * builder to the subclass through onPreCaptureHandlersFinished; captured data then goes through an
 * ordered chain of post-capture handlers. Each handler gets a Promise, and calling done() on it
 * starts the next step, so handlers may finish asynchronously. active() and deactive() flip
 * isFlowActive, which every step checks again; deactive also interrupts the running pre-capture
 * promise and clears every registered list. External ImageReaders are added as surfaces and the
 * session is reconfigured through startPreviewInterface. Three lazily created static handler
 * threads are shared by all flows.
 */
package com.huawei.camera2.api.internal;

import com.huawei.camera2.surface.SurfaceWrap;
import mode.CurrentModeHolder;
import app.preview.PreviewSurfaceState;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CaptureNoResponseReasonMap;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class of capture flow
 */
public abstract class BaseFlow implements Mode.CaptureFlow {
    /**
     * No-op promise given to the single post handler run after deactivation, so its done() or
     * cancel() never continues or reports the chain.
     */
    private static final Promise EMPTY_PROMISE = new Promise() {
        @Override
        public void cancel() {
        }

        @Override
        public void done() {
        }
    };
    protected static final int CAMERA_API2 = 2;

    private static final String TAG = "BaseFlow";
    /**
     * All listener and handler lists are CopyOnWriteArrayLists, so the notify loops below iterate
     * a snapshot while other threads add or remove entries.
     */
    protected final List<CaptureProcessCallback> captureProcessCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Kept in ascending rank order by addCaptureCallback; callbacks that are not HwCaptureCallback
     * count as rank 0.
     */
    protected final List<CameraCaptureSession.CaptureCallback> captureCallbacks = new CopyOnWriteArrayList<CameraCaptureSession.CaptureCallback>();
    protected final List<CaptureCountStatisticsCallback> captureCountStatisticsCallbacks = new CopyOnWriteArrayList<CaptureCountStatisticsCallback>();
    protected final List<PreviewStateCallback> previewStateCallbacks = new CopyOnWriteArrayList<PreviewStateCallback>();
    /** static call back handler to run image call backs */
    private static HandlerThread backgroundThread = null;
    /**
     * Created on the first call to getImageCallbackHandler and then shared by every flow instance.
     */
    private static Handler backgroundHandler = null;
    /** static call back handler to run preview call backs for small preview */
    private static HandlerThread bgThreadForSmallPreview = null;
    private static Handler bgHandlerForSmallPreview = null;
    private static HandlerThread captureThread = null;
    private static Handler captureHandler = null;
    /**
     * Reader surfaces are added as targets when their session is configured and removed in
     * doRemoveImageReader.
     */
    protected CaptureRequestBuilder request;
    /**
     * Kept in natural (Comparable) order; structural changes are made under mLock.
     */
    protected List<PreCaptureHandler> preCaptureHandlers = new CopyOnWriteArrayList<PreCaptureHandler>();
    protected List<PostCaptureHandler> postCaptureHandlerList = new CopyOnWriteArrayList<PostCaptureHandler>();
    protected List<PreRestartHandler> preRestartHandlers = new CopyOnWriteArrayList<PreRestartHandler>();
    /**
     * Snapshot of post handlers taken while active; when the flow is inactive it is reused, or
     * stays null if the flow was never active when a post capture started.
     */
    private List<PostCaptureHandler> copyPostHandlers;
    protected List<ImageReader> externalImageReaders = new CopyOnWriteArrayList<>();
    protected PlatformService platformService;
    protected CameraService cameraService;
    protected StartPreviewInterface startPreviewInterface;
    /**
     * Read before every pre and post handler step, so clearing it stops a running chain at its
     * next step.
     */
    protected boolean isFlowActive;
    protected CaptureParameter captureParameter = null;
    protected TotalCaptureResult totalCaptureResult = null;
    /**
     * When true, the next pre-capture step cancels the chain instead of running a handler.
     */
    protected boolean isCancelNextPreCapture = false;
    private final Object mLock = new Object();
    /**
     * Promise of the pre handler now running; deactive() interrupts it so a late done() does not
     * advance the chain.
     */
    private PreHandlePromise currentPreHandlerPromise = null;
    private String mTag = "";
    /**
     * Starts false when preview overlay is configured, true otherwise; setWaitSurfaceUpdated can
     * change it later.
     */
    private boolean isWaitSurfaceUpdated = !CustomConfigurationUtil.isPreviewOverlay();

    @Override
    public void abortCaptures() {

    }

    @Override
    public boolean active() {
        Log.debug(TAG, getClass().getSimpleName() + " active");
        isFlowActive = true;
        return true;
    }

    @Override
    public void addCaptureCallback(CameraCaptureSession.CaptureCallback callback) {
        // Null and duplicate callbacks are ignored, so each callback is registered at most once.
        if (callback == null || captureCallbacks.contains(callback)) {
            return;
        }
        // Binary search by rank works because every insert goes through here and the list stays
        // sorted. Example: ranks [0,10,20] and new rank 15 give -3, which becomes insertion index
        // 2. An equal rank returns the index of a matching element, and the new one goes in before
        // it.
        int
            index =
            Collections
                .binarySearch(captureCallbacks, callback, (leftCallback, rightCallback) -> (leftCallback instanceof HwCaptureCallback ? ((HwCaptureCallback) leftCallback).getRank() : 0)
                    - (rightCallback instanceof HwCaptureCallback ? ((HwCaptureCallback) rightCallback).getRank() : 0));
        captureCallbacks.add(index < 0 ? -(index + 1) : index, callback);
    }

    @Override
    public void addCaptureCountStatisticsCallback(CaptureCountStatisticsCallback callback) {
        // There is no null check here, so one null entry can be added.
        if (captureCountStatisticsCallbacks.contains(callback)) {
            return;
        }

        captureCountStatisticsCallbacks.add(callback);
    }

    @Override
    public void addCaptureProcessCallback(CaptureProcessCallback callback) {
        if (null != callback && !captureProcessCallbacks.contains(callback)) {
            captureProcessCallbacks.add(callback);
        }
    }

    @Override
    public boolean addImageReader(boolean restartPreview, ImageReader imageReader, String surfaceName, int surfaceType,
                                  HwCallback.HwCaptureSessionStateCallback callBack) {
        return doAddImageReader(restartPreview, imageReader, surfaceName, surfaceType, callBack);
    }

    @Override
    public void addPostCaptureHandler(PostCaptureHandler postCaptureHandler) {
        if (postCaptureHandler != null && !postCaptureHandlerList.contains(postCaptureHandler)) {
            // Same sorted insert as for capture callbacks, but using the handlers' natural
            // ordering.
            int
                index =
                Collections.binarySearch(postCaptureHandlerList, postCaptureHandler);
            postCaptureHandlerList.add(index < 0 ? -(index + 1) : index, postCaptureHandler);
        }
    }

    @Override
    public final void addPreCaptureHandler(PreCaptureHandler preCaptureHandler) {
        if (preCaptureHandler == null || preCaptureHandlers.contains(preCaptureHandler)) {
            return;
        }
        // The duplicate check runs outside the lock; the lock only serialises the search and
        // insert with remove and deactive.
        synchronized (mLock) {
            // insert at the sorted position so the handlers stay in order
            int index = Collections.binarySearch(preCaptureHandlers, preCaptureHandler);
            preCaptureHandlers.add(index < 0 ? -(index + 1) : index, preCaptureHandler);
        }
    }

    @Override
    public void addPreRestartHandler(PreRestartHandler handler) {
        if (preRestartHandlers.contains(handler)) {
            return;
        }
        preRestartHandlers.add(handler);
    }

    @Override
    public void addPreviewStateCallback(PreviewStateCallback callback) {
        if (callback != null && !previewStateCallbacks.contains(callback)) {
            previewStateCallbacks.add(callback);
        }
    }

    @Override
    public void addRawDataProcessHandler(boolean restartPreview, CameraCaptureSession.StateCallback callBack, RawDataPostProcessHandler rawDataPostProcessHandler) {

    }

    @Override
    public void addSurfaceStateCallback(HwCallback.SurfaceStateCallback surfaceStateCallback) {

    }

    @Override
    public void blockSetRepeatingRequest(String key) {

    }

    @Override
    public void blockSetRepeatingRequest(boolean block) {

    }

    protected void closeImage(CaptureData captureData) {

    }

    /**
     * Clears the active flag before interrupting and clearing, so a step that is already queued
     * sees the flow as inactive. Running chains use copied lists, so clearing does not shift their
     * indices.
     */
    @Override
    public void deactive() {
        Log.debug(TAG, getClass().getSimpleName() + " deactive");
        List<PreCaptureHandler> preCaptureList = preCaptureHandlers;
        isFlowActive = false;
        PreHandlePromise preHandlePromise = currentPreHandlerPromise;
        if (preHandlePromise != null) {
            preHandlePromise.interrupt();
        }
        synchronized (mLock) {
            preCaptureList.clear();
        }
        postCaptureHandlerList.clear();
        preRestartHandlers.clear();
        captureProcessCallbacks.clear();
        captureCountStatisticsCallbacks.clear();
        captureCallbacks.clear();
        previewStateCallbacks.clear();
    }

    /**
     * Returns false and reports through callBack when the reader or camera service is missing
     * (onConfigureFailed with null) or the reader is already added (onCanceled). Otherwise it
     * registers the surface and requests a session reconfiguration. true only means the request
     * was made; the configuration result comes later through the wrapped callback.
     */
    protected boolean doAddImageReader(boolean startPreview, ImageReader imageReader, @NonNull String name, int type,
                                       @NonNull HwCallback.HwCaptureSessionStateCallback callBack) {
        Log.debug(TAG, "doAddImageReader");
        if (imageReader == null || cameraService == null) {
            callBack.onConfigureFailed(null);
            return false;
        }
        if (externalImageReaders.contains(imageReader)) {
            callBack.onCanceled();
            return false;
        }
        // Recorded before configuration so a second add of the same reader during reconfiguration
        // is rejected; the failure path removes it again.
        externalImageReaders.add(imageReader);
        SurfaceWrap surfaceWrap = new SurfaceWrap(imageReader.getSurface(), name, type);
        cameraService.addSurfaceWraps(Collections.singletonList(surfaceWrap));
        HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback = getHwCaptureSessionStateCallback(imageReader, callBack, surfaceWrap);
        PreviewSurfaceState previewSurfaceState = new PreviewSurfaceState();
        previewSurfaceState.setPreviewStarted(startPreview);
        previewSurfaceState.setCaptureSessionCallback(hwCaptureSessionStateCallback);
        previewSurfaceState.clearPending();
        // The session is marked aborted when the watch connection is active at the time of the
        // call.
        previewSurfaceState.setSessionAborted(WatchConnectServiceManager.getInstance().isInWatchConnectStatus());
        previewSurfaceState.setRestartRequested(false);
        previewSurfaceState.setStartPreviewType(StartPreviewInterface.StartPreviewType.ALGORITHM);
        startPreviewInterface.applySurfacesChange(previewSurfaceState);
        return true;
    }

    private HwCallback.HwCaptureSessionStateCallback getHwCaptureSessionStateCallback(ImageReader imageReader,
        @NonNull HwCallback.HwCaptureSessionStateCallback callBack, SurfaceWrap surfaceWrap) {
        // Wraps the caller's callback. On success it adds the reader surface to the repeating
        // request, and a preview flow resubmits it with capture(null). On failure it undoes the
        // registration so the same reader can be added again.
        return new HwCallback.HwCaptureSessionStateCallback() {
            @Override
            public void onCanceled() {
                callBack.onCanceled();
            }

            @Override
            public void onConfigured(CameraCaptureSession captureSession) {
                Log.info(TAG, Log.Domain.WKF,
                        "doAddImageReader onConfigured add surface to request, surface = " + imageReader.getSurface());
                // Skips the target when there is no request or the surface is no longer valid; the
                // caller is still told the session was configured.
                if (request != null && imageReader.getSurface().isValid()) {
                    request.addTarget(imageReader.getSurface());
                    if (BaseFlow.this instanceof PreviewFlowImpl) {
                        Log.debug(TAG, "start capture");
                        capture(null);
                    }
                }
                if (callBack != null) {
                    callBack.onConfigured(captureSession);
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                Log.error(TAG, Log.Domain.WKF,
                        "Session configure failed, can not start capture, surface removed " + imageReader.getSurface());
                cameraService.removeSurfaceWraps(Collections.singletonList(surfaceWrap));
                if (callBack != null) {
                    callBack.onConfigureFailed(cameraCaptureSession);
                }
                externalImageReaders.remove(imageReader);
            }
        };
    }

    @Override
    public void doCapture() {
    }

    @Override
    public void doContinuousCapture(AddImage addImage, boolean needChangeContrReq) {

    }

    /**
     * Only readers added through doAddImageReader are removed. It drops the request target and
     * releases the reader in the service, and a preview flow resubmits its request so the dropped
     * surface is no longer targeted. Returns false when nothing was removed.
     */
    protected boolean doRemoveImageReader(CameraService cameraService, @NonNull ImageReader imageReader) {
        if (externalImageReaders.contains(imageReader) && cameraService != null) {
            externalImageReaders.remove(imageReader);
            Log.info(TAG, Log.Domain.WKF, "doRemoveImageReader, surface=" + imageReader.getSurface());
            request.removeTarget(imageReader.getSurface());
            cameraService.removeImageReaders(Collections.singletonList(imageReader));
            if (this instanceof PreviewFlowImpl) {
                capture(null);
            }
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public Handler getDeviceThreadHandler() {
        // Null when no camera service is set.
        if (cameraService != null) {
            return cameraService.getDeviceThreadHandler();
        }
        return null;
    }

    /**
     * static synchronized so that simultaneous first calls still create only one capture callback
     * thread for all flows.
     */
    public static synchronized Handler getCaptureCallbackHandler() {
        if (captureThread == null) {
            captureThread = new HandlerThread("CaptureCallbackThread");
            captureThread.start();
            captureHandler = new Handler(captureThread.getLooper());
        }
        return captureHandler;
    }

    @Override
    public List<PreCaptureHandler> getPreCaptureHandlers() {
        return preCaptureHandlers;
    }

    @SuppressFBWarnings("NM_CONFUSING")
    @Override
    public String getTag() {
        return mTag;
    }

    public static synchronized Handler getImageCallbackHandler() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("ImageCallbackThread");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        return backgroundHandler;
    }

    /**
     * End of the pre chain: the subclass receives the request builder carried by the capture
     * parameter.
     */
    private void allHandlersFinished(CaptureParameter captureParameter) {
        Log.debug(TAG, getClass().getSimpleName() + " all pre handlers done");
        onPreCaptureHandlersFinished(captureParameter.getRequestBuilder());
    }

    /**
     * Runs the handler at postCaptureIndex. Its done() re-enters handlePostCapture so the active
     * check repeats before the next handler; cancel() stops the chain and notifies cancellation.
     * Past the last index the completion callbacks fire.
     */
    protected void handleNextPostCapture(final List<PostCaptureHandler> postCaptureHandlerList,
        final int postCaptureIndex, final CaptureData captureData) {
        // goto next part of handling  post captured image
        if (postCaptureHandlerList == null) {
            Log.debug(TAG, "Error: postCaptureHandlerList == null!");
            return;
        }
        if (postCaptureIndex < postCaptureHandlerList.size()) {

            postCaptureHandlerList.get(postCaptureIndex).handle(captureData, new Promise() {
                @Override
                public void cancel() {
                    onPostCaptureHandlerCancelled(captureData);
                }

                @Override
                public void done() {
                    handlePostCapture(postCaptureHandlerList, postCaptureIndex + 1, captureData);
                }
            });
        } else {
            // all post handler done
            onPostCaptureHandlerCompleted(captureData);
        }
    }

    /**
     * A new snapshot is taken only while active, so handlers removed by deactive() can still
     * finish post processing for a capture already in flight.
     */
    protected final void handlePostCapture(CaptureData captureData) {
        if (isFlowActive) {
            copyPostHandlers = CollectionUtil.copyArray(postCaptureHandlerList);
        } else {
            Log.debug(TAG, getClass().getSimpleName() + " is deactive, but keep doing copy post handlers.");
        }
        handlePostCapture(copyPostHandlers, 0, captureData);
    }

    /**
     * Checked before every step, so a flow deactivated in the middle of post handling switches to
     * the reduced path.
     */
    protected void handlePostCapture(final List<PostCaptureHandler> postCaptureHandlerList,
                                     final int postCaptureIndex, final CaptureData captureData) {
        if (!isFlowActive) {
            handlePostWhenFlowDeactive(postCaptureHandlerList, postCaptureIndex, captureData);
            return;
        }
        handleNextPostCapture(postCaptureHandlerList, postCaptureIndex, captureData);
    }

    // After the flow is deactivated, only the first remaining post handler of rank 32 or 40 is still run
    private void handlePostWhenFlowDeactive(final List<PostCaptureHandler> postCaptureHandlerList,
        final int postCaptureIndex, final CaptureData captureData) {
        if (postCaptureHandlerList != null) {
            for (int i = postCaptureIndex; i < postCaptureHandlerList.size(); i++) {
                if (postCaptureHandlerList.get(i).getRank() == 32
                    || postCaptureHandlerList.get(i).getRank() == 40) {
                    Log.info(TAG, "handlePostCapture save image");
                    postCaptureHandlerList.get(i).handle(captureData, EMPTY_PROMISE);
                    break;
                }
            }
        }
        // the flow is deactivated, so the image is closed here
        closeImage(captureData);
    }

    /**
     * Works on a copy so handlers added or removed during the chain do not shift the indices used
     * by pending promises.
     */
    protected final void handlePreCapture(@NonNull final List<PreCaptureHandler> preCaptureHandlerList,
        @NonNull final CaptureParameter captureParameter) {
        handlePreCapture(CollectionUtil.copyArray(preCaptureHandlerList), 0, captureParameter);
    }

    /**
     * Checks run in order: cancel flag, then the active flag, then a null list. An index equal to
     * the size finishes the chain; a larger index does nothing.
     */
    private void handlePreCapture(final List<PreCaptureHandler> preCaptureHandlerList, final int preCaptureIndex,
        final CaptureParameter captureParameter) {
        if (isCancelNextPreCapture) {
            onPreCaptureHandlerCancelled();
            return;
        }
        if (!isFlowActive) {
            Log.info(TAG, "flow deactived during handling pre capture");
            onPreCaptureHandlerCancelled();
            return;
        }
        if (preCaptureHandlerList == null) {
            return;
        }
        if (preCaptureIndex < preCaptureHandlerList.size()) {
            // The promise is stored before handle() because a handler may call done() at once,
            // which creates the next step's promise.
            setCurrentPreHandlerPromise(preCaptureHandlerList, preCaptureIndex, captureParameter);
            preCaptureHandlerList.get(preCaptureIndex).handle(captureParameter, currentPreHandlerPromise);
        } else if (preCaptureIndex == preCaptureHandlerList.size()) {
            allHandlersFinished(captureParameter);
        }
    }

    @Override
    public boolean hasRawDataProcessHandler() {
        return false;
    }

    @Override
    public boolean isCaptureAbnormal() {
        return false;
    }

    @Override
    public boolean isFirstValidFrameArrived() {
        return false;
    }

    public boolean isFlowActive() {
        return isFlowActive;
    }

    public boolean isInCaptureProcessing() {
        return false;
    }

    @Override
    public boolean isWaitSurfaceUpdated() {
        return isWaitSurfaceUpdated;
    }

    @Override
    public void notifyComplete() {
    }

    protected void onPostCaptureHandlerCancelled(CaptureData captureData) {
        for (CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCapturePostProcessCanceled();
        }
        Log.warn(TAG, getClass().getSimpleName() + " cancel to handle postCapture");
    }

    protected void onPostCaptureHandlerCompleted(CaptureData captureData) {
        for (CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCapturePostProcessCompleted();
        }
    }

    protected void onPreCaptureHandlerCancelled() {
        for (CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCaptureProcessCanceled();
        }
        Log.warn(TAG, getClass().getSimpleName() + " cancel to handle preCapture");
    }

    protected abstract void onPreCaptureHandlersFinished(CaptureRequestBuilder captureRequest);

    /**
     * The interrupt flag is checked only in done(); cancel() still ends the log and notifies
     * cancellation.
     */
    private static abstract class PreHandlePromise implements Promise {
        boolean isInterrupted;

        protected void interrupt() {
            isInterrupted = true;
        }
    }

    /**
     * Reports a focus event only when the handler at this index has rank 30 and a camera service
     * exists. It sends the current mode's report name, the success result, the elapsed time and
     * the camera id.
     */
    private void reportAtFocus(List<PreCaptureHandler> preCaptureHandlerList, int preCaptureIndex, boolean success,
        long time) {
        if (preCaptureIndex < preCaptureHandlerList.size()) {
            PreCaptureHandler preCaptureHandler = preCaptureHandlerList.get(preCaptureIndex);
            if (preCaptureHandler == null) {
                return;
            }
            if (preCaptureHandler.getRank() == 30) {
                if (cameraService == null) {
                    return;
                }
                int
                    cameraId =
                    ReporterUtil.getCameraId(cameraService.getCameraCharacteristics());
                ReporterWrap.atFocused(ConfigurationMap.getReportModeName(CurrentModeHolder.getCurrentMode()),
                    success ? "success" : "failed", "auto", time, cameraId);
            }
        }
    }

    /**
     * Builds the promise for one pre step. The log hint looks like "handling pre(Flow): [2/5
     * ,handler]". done() measures how long the handler took, reports slow steps, then advances to
     * the next index.
     */
    private void setCurrentPreHandlerPromise(final List<PreCaptureHandler> preCaptureHandlerList,
        final int preCaptureIndex, final CaptureParameter captureParameter) {
        String
            logHint =
            "handling pre(" + getClass().getSimpleName() + "): ["
                + (preCaptureIndex + 1) + "/" + preCaptureHandlerList.size()
                + " ," + preCaptureHandlerList.get(preCaptureIndex) + "]";
        final Log log = Log.begin(TAG, logHint);
        final long startTime = System.currentTimeMillis();
        currentPreHandlerPromise = new PreHandlePromise() {
            @Override
            public void cancel() {
                log.end();
                onPreCaptureHandlerCancelled();
            }

            @Override
            public void done() {
                // An interrupted promise returns without ending the log or advancing, so a chain
                // is not continued after deactive().
                if (isInterrupted) {
                    Log.info(TAG, "PreHandler is interrupted.");
                    return;
                }
                log.end();
                long costTime = System.currentTimeMillis() - startTime;
                boolean isSuccess = true;
                // Steps longer than 2000 ms are reported as a no-response event and count as
                // failed for the focus report; for example 2500 ms gives isSuccess false, while
                // 1500 ms stays true.
                if (costTime > 2000L) {
                    CameraBusinessMonitor
                        .reportCaptureNoResponseEvent(CaptureNoResponseReasonMap.getReportFailReason("SS2011"), logHint + " cost "
                            + costTime + "ms.");
                    Log.warn(TAG, logHint + " cost " + costTime + "ms");
                    isSuccess = false;
                }
                reportAtFocus(preCaptureHandlerList, preCaptureIndex, isSuccess, costTime);
                handlePreCapture(preCaptureHandlerList, preCaptureIndex + 1, captureParameter);
            }
        };
    }

    @Override
    public void removeCaptureCallback(CameraCaptureSession.CaptureCallback callback) {
        captureCallbacks.remove(callback);
    }

    @Override
    public void removeCaptureCountStatisticsCallback(CaptureCountStatisticsCallback callback) {
        captureCountStatisticsCallbacks.remove(callback);
    }

    @Override
    public void removeCaptureProcessCallback(CaptureProcessCallback callback) {
        captureProcessCallbacks.remove(callback);
    }

    @Override
    public boolean removeImageReader(ImageReader imageReader) {
        // Uses the camera service currently set on this flow.
        return doRemoveImageReader(cameraService, imageReader);
    }

    @Override
    public void removePostCaptureHandler(PostCaptureHandler postCaptureHandler) {
        this.postCaptureHandlerList.remove(postCaptureHandler);
    }

    @Override
    public final void removePreCaptureHandler(PreCaptureHandler preCaptureHandler) {
        // A local reference to the list is taken before locking, which is the same pattern
        // deactive() uses.
        List<PreCaptureHandler> preCaptureHandlerList = this.preCaptureHandlers;
        synchronized (mLock) {
            preCaptureHandlerList.remove(preCaptureHandler);
        }
    }

    @Override
    public void removePreviewStateCallback(PreviewStateCallback callback) {
        previewStateCallbacks.remove(callback);
    }

    @Override
    public void removeRawDataProcessHandler(RawDataPostProcessHandler rawDataPostProcessHandler) {

    }

    @Override
    public void resetShutterNumber() {

    }

    @Override
    public void restartIfSurfaceChanged() {

    }

    @Override
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public void setVideoEncode(int encod) {

    }

    @Override
    public void setVideoFps(int mVideoFps) {

    }

    @Override
    public void setWaitSurfaceUpdated(boolean waitSurfaceUpdated) {
        // Replaces the configuration-based default chosen at construction.
        isWaitSurfaceUpdated = waitSurfaceUpdated;
    }

    @Override
    public void stopCapture(boolean resume) {

    }

    @Override
    public void unblockSetRepeatingRequest(String key) {

    }

    @Override
    public void updateVideoParameters(Size videoSize, int videoBitrate, int videoTag, int watermarkFlag,
                                      boolean recordLocation) {

    }

    /**
     * Same lazy, shared, synchronized creation as the other two handler getters, on a separate
     * thread used for small preview callbacks.
     */
    public static synchronized Handler getSmallPreviewCallbackHandler() {
        if (bgThreadForSmallPreview == null) {
            bgThreadForSmallPreview = new HandlerThread("SmallPreviewCallbackThread");
            bgThreadForSmallPreview.start();
            bgHandlerForSmallPreview = new Handler(bgThreadForSmallPreview.getLooper());
        }
        return bgHandlerForSmallPreview;
    }
}
