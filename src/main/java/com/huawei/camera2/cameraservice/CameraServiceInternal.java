/*
 * Coordinates one camera device, its output surfaces and its capture sessions by handing work to
 * four helpers built in the constructor: a device factory, a surface manager, a session task
 * manager and a service-host processor. Mode and surface lifecycle events fan out to these helpers
 * together with the current preview and capture request builders and two handler threads. Session
 * creation runs on the background handler: applySurfacesChange either parks the caller's callback,
 * defers creation until the preview surface exists, or lets the surface manager apply the change,
 * and createSession wraps the callback in SessionCallback, which finalizes surfaces, listeners and
 * availability events before reporting success. The flags forceCreateSession and
 * mNeedCreateSessionWhenSurfaceAvailable, the remembered doCallback and the list of parked
 * callbacks are shared between these steps. abortCapturesAhead must be able to finish before a
 * surface change proceeds, which a condition variable enforces.
 */
package com.huawei.camera2.cameraservice;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CameraService.CreateSurfaceCallback;
import com.huawei.camera2.api.cameraservice.CameraService.ImageReaderCallback;
import com.huawei.camera2.api.cameraservice.HwCallback.SurfaceStateCallback;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.device.DeviceFactory;
import com.huawei.camera2.cameraservice.device.IDeviceFactory;
import com.huawei.camera2.cameraservice.exception.CameraErrorListener;
import com.huawei.camera2.cameraservice.processor.IServiceHostProcessor;
import com.huawei.camera2.cameraservice.processor.ISurfaceExchanger;
import com.huawei.camera2.cameraservice.processor.ServiceHostProcessor;
import com.huawei.camera2.cameraservice.session.ISessionTaskManager;
import com.huawei.camera2.cameraservice.session.SessionTaskManager;
import com.huawei.camera2.cameraservice.surface.ISurfaceManager;
import com.huawei.camera2.cameraservice.surface.SurfaceCallback;
import com.huawei.camera2.cameraservice.surface.SurfaceManager;
import com.huawei.camera.controller.CameraApi2Module.CaptureSessionListener;
import com.huawei.camera2.impl.cameraservice.CameraStateCallback;
import com.huawei.camera2.entry.IEntryStateQuery;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.Log;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Deal with something related to CameraDevice
 */
public class CameraServiceInternal implements ICameraInternal, SurfaceCallback {
    private static final String TAG = "CSI_CamSrvImp";

    /**
     * Remembered session callback: stored when creation is deferred or when doCreateSession
     * receives a non-null callback, and reused by doCreateSession when it is handed null.
     */
    private CameraCaptureSession.StateCallback doCallback;
    /**
     * Asks the surface manager to rebuild the session even if surfaces look unchanged; set by
     * onPreviewSizeChanged and forceCreateSession, cleared after every createSession attempt and
     * after a session is finalized.
     */
    private boolean forceCreateSession;
    /**
     * True while a session request is waiting for the preview surface; passed to the surface
     * manager in onSurfaceAvailable and cleared on camera close, on immediate creation and in
     * doCreateSession.
     */
    private boolean mNeedCreateSessionWhenSurfaceAvailable;
    /**
     * Copy-on-write so onSurfaceUpdated can iterate while callbacks are added or removed; add and
     * remove ignore null and keep at most one entry per callback.
     */
    private List<SurfaceStateCallback> surfaceStateCallback = new CopyOnWriteArrayList<>();

    /**
     * Handler of the "CameraDeviceThread" looper, shared with the device factory and session task
     * manager; session work is posted here so it runs in order on one thread. It is null after
     * onDestroy.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    /**
     * Extra receiver set by setBufferPrepareCallback; SessionCallback forwards onConfigureFailed
     * and onSurfacePrepared to it besides the wrapped callback.
     */
    CameraCaptureSession.StateCallback extStateCallback = null;
    /**
     * Starts open so applySurfacesChange does not block unless abortCapturesAhead has closed it
     * and its abort has not yet finished.
     */
    private final ConditionVariable mWaitAbortCapturesAheadDone = new ConditionVariable(true);
    /**
     * Callbacks that want the outcome of the next session without starting one; reportSessionOk
     * and reportSessionFail notify and clear them, while onCameraClosed clears them without
     * notifying.
     */
    private List<CameraCaptureSession.StateCallback> noCreateSessionCallbacks = new CopyOnWriteArrayList<>();

    private final Bus bus;
    private final CameraStateCallback cameraStateCallback;

    private Context mContext;
    private IDeviceFactory mDeviceFactory;
    private IServiceHostProcessor mServiceHostProcessor;
    private ISurfaceManager mSurfaceManager;
    private ISessionTaskManager mSessionTaskManager;

    /**
     * Created by initPreviewRequest; null until then, and passed to the surface manager on most
     * surface calls.
     */
    private CaptureRequestBuilder previewBuilder;
    private CaptureRequestBuilder captureBuilder;
    /**
     * One-shot listener: notified on the first finalized session and then set to null, so later
     * sessions do not notify it again.
     */
    private CaptureSessionListener mCaptureSessionListener;
    /**
     * Second looper, used for aborting captures and for preview size and surface work handed to
     * the surface manager.
     */
    private HandlerThread workThread;
    private Handler workHandler;

    private IEntryStateQuery mEntryStateQuery;

    /**
     * Threads are started before the helpers are built because the device factory and session task
     * manager receive backgroundHandler at construction; reversing the order would hand them null.
     */
    public CameraServiceInternal(Context context,
                                 CameraStateCallback cameraStateCallback,
                                 CaptureSessionListener captureSessionListener,
                                 CameraDeviceService cameraDeviceService,
                                 Bus bus,
                                 CameraErrorListener errorListener,
                                 IEntryStateQuery entryStateQuerier,
                                 GalleryInOutReceiver galleryInOutReceiver) {
        mCaptureSessionListener = captureSessionListener;
        this.bus = bus;
        this.cameraStateCallback = cameraStateCallback;

        mEntryStateQuery = entryStateQuerier;
        startBackgroundThread();
        mContext = context;
        mDeviceFactory = new DeviceFactory(context, this, bus, cameraDeviceService, errorListener,
                backgroundHandler, galleryInOutReceiver);
        mSessionTaskManager =  new SessionTaskManager(this, backgroundHandler);
        mServiceHostProcessor = new ServiceHostProcessor();

        // The same ServiceHostProcessor instance is given to the surface manager as its
        // ISurfaceExchanger, so both helpers share one processor; the cast throws
        // ClassCastException if that class stops implementing the interface.
        mSurfaceManager = new SurfaceManager(mContext.getApplicationContext(), this,
                (ISurfaceExchanger) mServiceHostProcessor, mEntryStateQuery);
    }

    /**
     * Switches the device first, then notifies the processor, surface manager and session task
     * manager in that order, each told whether this is the main entry.
     */
    public void onModeActive(String modeName) {
        Log.i(TAG, "onModeActive : " + modeName);
        switchCameraDevice(modeName);
        mServiceHostProcessor.onModeActive(modeName, mEntryStateQuery.isMainEntry());
        mSurfaceManager.onModeActive(modeName, mEntryStateQuery.isMainEntry());
        mSessionTaskManager.onModeActive(modeName);
    }

    public void switchCameraDevice(String modeName) {
        Log.i(TAG, "switchCameraDevice, modeName : " + modeName);
        mDeviceFactory.switchCameraDevice(modeName, mEntryStateQuery.isMainEntry());
    }

    /**
     * Only the processor reacts to deactivation; device, surfaces and session tasks keep their
     * state until the next onModeActive.
     */
    public void onModeDeActive(String modeName) {
        Log.i(TAG, "onModeDeactive : " + modeName);
        mServiceHostProcessor.onModeDeactive();
    }

    public void setMetadataListener(CaptureListener.MetadataListener listener) {
        mServiceHostProcessor.setMetadataListener(listener);
    }

    public void setThumbnailListener(CaptureListener.ThumbnailListener listener) {
        mServiceHostProcessor.setThumbnailListener(listener);
    }

    public void setAlgoStatusListener(CaptureListener.StatusListener statusListener) {
        mServiceHostProcessor.setStatusListener(statusListener);
    }

    public void setAlgoKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener) {
        mServiceHostProcessor.setKeyFrameListener(keyFrameListener);
    }

    public void destroyCameraServiceHost(int serviceHostSessionIndex) {
        mServiceHostProcessor.destroyServiceHost(serviceHostSessionIndex);
    }

    public void setFileInfo(int sex, String filePath, int fileSource) {
        mServiceHostProcessor.setFileInfo(sex, filePath, fileSource);
    }

    public void releaseBuffer() {
        mServiceHostProcessor.releaseBuffer();
    }

    public void cancleCapture() {
        mServiceHostProcessor.cancleCapture();
    }

    /**
     * Delegates the whole open sequence to the device factory and returns its result.
     */
    public boolean openCamera(Activity activity) {
        return mDeviceFactory.openCamera(activity);
    }

    public boolean switchCamera(String cameraId, boolean persistCameraId) {
        return mDeviceFactory.switchCamera(cameraId, 2, persistCameraId);
    }

    public SilentCameraCharacteristics prepareCamera() {
        return mDeviceFactory.prepareCamera();
    }

    public CameraStateCallback getCameraStateCallback() {
        return cameraStateCallback;
    }

    /**
     * Reuses the surface manager's camera-opened path with the current capture builder to rebuild
     * capture surfaces.
     */
    @Override
    public void refreshCaptureSurface() {
        mSurfaceManager.onCameraOpened(captureBuilder);
    }

    @Override
    public void cleanUpSurfaceList() {
        mSurfaceManager.cleanUpSurfaceList();
    }

    /**
     * Publishes availability on the bus: false when a session is destroyed or fails to configure,
     * true once a session is finalized.
     */
    @Override
    public void notifySessionAvailable(boolean available) {
        Log.i(TAG, "notifySessionAvailable : " + available);
        bus.post(new CameraEvent.CameraServiceAvailable(available));
    }

    @Override
    public List<SurfaceWrap> getSurfaceWraps() {
        return mSurfaceManager.getSurfaceWraps();
    }

    @Override
    public boolean isSurfacelessAvaliable(List<SurfaceWrap> list) {
        return mSurfaceManager.isSurfacelessAvaliable(list);
    }

    /**
     * Otto producer that gives new subscribers the current characteristics; when either the
     * characteristics or the camera device is missing it returns null, so no event is delivered.
     */
    @Produce
    public CameraEvent.CameraCharacteristicsChanged produceCameraCharacteristicsChanged() {
        if (mDeviceFactory.getCharacteristics() == null || mDeviceFactory.getCameraDevice() == null) {
            Log.w(TAG, "produceCameraCharacteristicsChanged return , mDeviceFactory.getCharacteristics() : "
                    + mDeviceFactory.getCharacteristics() + ", mDeviceFactory.getCameraDevice() : "
                    + mDeviceFactory.getCameraDevice());
            return null;
        }
        CameraEvent.CameraCharacteristicsChanged cameraCharacteristicsChanged =
                new CameraEvent.CameraCharacteristicsChanged(mDeviceFactory.getCharacteristics(), null);
        return cameraCharacteristicsChanged;
    }

    /**
     * Producer for the preview size; returns null until the surface manager knows a size.
     */
    @Produce
    public CameraEvent.PreviewSizeChanged producePreviewSizeChanged() {
        Size previewSize = mSurfaceManager.getPreviewSize();
        if (previewSize == null) {
            Log.w(TAG, "producePreviewSizeChanged return , previewSize == null");
            return null;
        }
        CameraEvent.PreviewSizeChanged previewSizeChanged = new CameraEvent.PreviewSizeChanged(previewSize);

        return previewSizeChanged;
    }

    /**
     * Unlike the other producers it never returns null; the event carries whatever the device
     * factory currently reports.
     */
    @Produce
    public CameraEvent.CameraServiceAvailable produceCameraServiceAvailable() {
        return new CameraEvent.CameraServiceAvailable(mDeviceFactory.isSessionAvailable());
    }

    public boolean switchCamera(int deviceMode) {
        return mDeviceFactory.switchCamera(deviceMode);
    }

    public void waitCloseCameraDone() {
        mDeviceFactory.waitCloseCameraDone();
    }

    public void closeCameraAsync() {
        mDeviceFactory.closeCameraAsync();
    }

    /**
     * Teardown order: the processor first, then repeating requests are stopped only when a preview
     * image reader exists, then the surface manager releases surfaces against both builders.
     */
    @Override
    public void onCameraClosed(boolean removeAllMessages) {
        if (mServiceHostProcessor != null) {
            mServiceHostProcessor.onCameraClosed();
        }

        if (mSurfaceManager.getPreviewImageReader() != null) {
            stopRepeating();
        }
        mSurfaceManager.onCameraClosed(previewBuilder, captureBuilder);

        if (removeAllMessages) {
            // Drops every queued runnable on the background thread, including posted
            // applySurfacesChange tasks, so they cannot run against the closed camera.
            backgroundHandler.removeCallbacksAndMessages(null);
        }

        // Parked callbacks and queued session tasks are discarded without notification, and the
        // deferred flag is cleared so a later surface-available event does not start a session for
        // the closed device.
        noCreateSessionCallbacks.clear();
        mSessionTaskManager.cleanSessionTaskList();
        mNeedCreateSessionWhenSurfaceAvailable = false;
    }

    /**
     * Passes the closing state and the deferred flag so the surface manager can decide whether the
     * arriving surface should trigger session creation.
     */
    public void onSurfaceAvailable(final Object surface) {
        mSurfaceManager.onSurfaceAvailable(surface, backgroundHandler, workHandler,
                previewBuilder, captureBuilder, mDeviceFactory.isClosingCamera(),
                mNeedCreateSessionWhenSurfaceAvailable);
    }

    public void onSurfaceChanged(int previewWidth, int previewHeight) {
        Log.begin(TAG, "onSurfaceChanged");
        Log.i(TAG, "Surface Changed to: " + previewWidth + "x" + previewHeight);
        mSurfaceManager.onSurfaceChanged(previewWidth, previewHeight);
        Log.end(TAG, "onSurfaceChanged");
    }

    public void onSurfaceDestroyed() {
        Log.begin(TAG, "onSurfaceDestroyed");
        mSurfaceManager.onSurfaceDestroyed(previewBuilder, captureBuilder, backgroundHandler, workHandler);
        Log.end(TAG, "onSurfaceDestroyed");
    }

    /**
     * Fans the update out to every registered callback in registration order.
     */
    public void onSurfaceUpdated() {
        for (SurfaceStateCallback callback : surfaceStateCallback) {
            callback.onSurfaceUpdated();
        }
    }

    /**
     * After this call both handlers are null, so it must come after every method that posts to
     * them.
     */
    public void onDestroy() {
        stopBackgroundThread();
        if (mDeviceFactory != null) {
            mDeviceFactory.onDestroy();
        }
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraDeviceThread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        workThread = new HandlerThread("CameraWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * quitSafely lets already queued messages run before each looper stops; join then waits for
     * the threads, and the fields are nulled only when both joins complete without interruption.
     */
    private void stopBackgroundThread() {
        backgroundThread.quitSafely();
        workThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
            workThread.join();
            workThread = null;
            workHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the builder so later surface and session calls use it; createPreviewRequest builds
     * one without storing it.
     */
    public CaptureRequestBuilder initPreviewRequest(int templateType) {
        Log.i(TAG, "initPreviewRequest...");
        previewBuilder = createPreviewRequest(templateType);
        return previewBuilder;
    }

    /**
     * Sets the flag directly on the calling thread, whereas forceCreateSession() posts the same
     * change to the background thread.
     */
    @Override
    public void onPreviewSizeChanged() {
        forceCreateSession = true;
    }

    public CaptureRequestBuilder createPreviewRequest(int templateType) {
        return mDeviceFactory.initPreviewRequest(templateType);
    }

    @Override
    public void onPreviewSurfaceSizeChanged(Size size) {
        bus.post(new CameraEvent.PreviewSizeChanged(size));
    }

    /**
     * Hands the ready size to the surface manager along with the closing state so no surface work
     * is started for a camera being closed.
     */
    @Override
    public void onSurfaceChangedSuccess(Size size) {
        Log.i(TAG, "preivew surface size has changed to " + size);
        mSurfaceManager.onPreviewSurfaceSizeReady(size, previewBuilder, captureBuilder, workHandler,
                mDeviceFactory.isClosingCamera());
    }

    /**
     * Runs on the background thread so the session task manager sees the preview surface in order
     * with session creation; skipped when the handler is already null after onDestroy.
     */
    @Override
    public void onPreviewSurfaceReady() {
        if (backgroundHandler != null) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSessionTaskManager.onPreviewSurfaceReady(mSurfaceManager.getPreviewSurface(),
                            getPreviewSize());
                }
            });
        }
    }

    public CaptureRequestBuilder initCaptureRequest(int templateType) {
        captureBuilder = mDeviceFactory.initCaptureRequest(templateType);
        return captureBuilder;
    }

    @Override
    public CaptureRequestBuilder getPreviewBuilder() {
        return previewBuilder;
    }

    @Override
    public CaptureRequestBuilder getCaptureBuilder() {
        return captureBuilder;
    }

    /**
     * Order matters: the state callback learns configuration is starting and subscribers see the
     * service unavailable before the factory destroys the session and queued session tasks are
     * told.
     */
    @Override
    public void destroyCaptureSession() {
        if (mDeviceFactory == null) {
            Log.e(TAG, "camera device is close, mDeviceFactory == null");
            return;
        }

        cameraStateCallback.onSessionConfigStart();

        notifySessionAvailable(false);

        mDeviceFactory.destroyCaptureSession();

        if (mSessionTaskManager != null) {
            mSessionTaskManager.onCaptureSessionDestroy();
        }
    }

    /**
     * Fails the callback at once when no device is open. Otherwise the callback is wrapped in
     * SessionCallback; any exception is reported to the factory and to the wrapped and parked
     * callbacks, and the finally block always releases the surface list and clears
     * forceCreateSession, so a failed attempt also uses up the force request.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("REC_CATCH_EXCEPTION")
    private void createSession(CameraCaptureSession.StateCallback cb, final boolean isHighSpeedVideo) {
        if (mDeviceFactory.getCameraDevice() == null) {
            Log.w(TAG, "[createSession] camera device is close!");
            cb.onConfigureFailed(null);
            return;
        }

        Log.begin(TAG,  "[createSession] createCaptureSession");
        if (mDeviceFactory.getCharacteristics() != null) {
            CameraScene.onSessionCreate(mDeviceFactory.getCharacteristics().getCharacteristics());
        }
        CameraPerformanceRadar.reportCameraCreateCaptureSessionStart();
        SessionCallback sessionCb = new SessionCallback(cb);
        try {
            mSessionTaskManager.createSession(sessionCb, isHighSpeedVideo);
        } catch (Exception e) {
            mDeviceFactory.onException(e, "[createSession] error.\n" + e.getMessage(), false);
            reportSessionFail(cb);
        } finally {
            mSurfaceManager.onSessionCreated();
            mSurfaceManager.releaseSurfaceList();
            forceCreateSession = false;
        }

        Log.end(TAG,  "[createSession] createCaptureSession");
    }

    public void setHwHighSpeedVideoFps(boolean hwHighSpeedVideo) {
        mSessionTaskManager.setHwHighSpeedVideoFps(hwHighSpeedVideo);
    }

    public void setCreateSurfaceCallback(CreateSurfaceCallback callback) {
        Log.d(TAG, " setCreateSurfaceCallback 1029  17:15");
        mSurfaceManager.setCreateSurfaceCallback(callback);
    }

    /**
     * Duplicate and null registrations are ignored, so a callback is notified at most once per
     * update.
     */
    public void addSurfaceStateCallback(SurfaceStateCallback callback) {
        if (callback == null) {
            return;
        }
        if (surfaceStateCallback.contains(callback)) {
            return;
        }
        surfaceStateCallback.add(callback);
    }

    public void removeSurfaceStateCallback(SurfaceStateCallback callback) {
        if (callback == null) {
            return;
        }
        if (!surfaceStateCallback.contains(callback)) {
            return;
        }
        surfaceStateCallback.remove(callback);
    }

    public void preChangeSurface() {
        mSurfaceManager.preChangeSurface(previewBuilder, captureBuilder,
                mDeviceFactory.isClosingCamera());
    }

    public void addSurfaceWraps(List<SurfaceWrap> list) {
        mSurfaceManager.addSurfaceWraps(list, backgroundHandler);
    }

    public void removeSurfaceWraps(List<SurfaceWrap> list) {
        mSurfaceManager.removeSurfaceWraps(list, backgroundHandler);
    }

    public void removeImageReaders(List<ImageReader> list) {
        mSurfaceManager.removeImageReaders(list, backgroundHandler);
    }

    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        return mDeviceFactory.createHighSpeedRequestList(request);
    }

    public SilentCameraCharacteristics getCameraCharacteristics() {
        return mDeviceFactory.getCharacteristics();
    }

    public ImageReader getCaptureImageReader() {
        return mSurfaceManager.getCaptureImageReader();
    }

    public ImageReader getPreviewImageReader() {
        return mSurfaceManager.getPreviewImageReader();
    }

    public void acquirePreviewImageReader(ImageReaderCallback callback) {
        mSurfaceManager.acquirePreviewImageReader(callback, backgroundHandler);
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        return mSurfaceManager.getPreviewSurface();
    }

    public SurfaceWrap getVideoSurface() {
        return mSurfaceManager.getVideoSurface();
    }

    public SurfaceWrap getDepthSurface() {
        return mSurfaceManager.getDepthSurface();
    }

    /**
     * Posted to the background thread; repeating requests stop before the reader is removed,
     * matching the order used in onCameraClosed.
     */
    public void removePreviewImageReader() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceManager.getPreviewImageReader() != null) {
                    stopRepeating();
                }
                mSurfaceManager.removePreviewImageReader(previewBuilder, captureBuilder);
            }
        });
    }

    /**
     * Blocks the caller until any abortCapturesAhead finishes, then on the background thread takes
     * one of three paths. With needCreateSession false the callback is parked and, if it is an
     * HwCaptureSessionStateCallback, cancelled at once while still receiving the next session
     * result. If the preview surface is not yet available the callback is remembered and creation
     * deferred. Otherwise the surface manager applies the change using forceCreateSession.
     */
    public void applySurfacesChange(final boolean needCreateSession, final CameraCaptureSession.StateCallback callback,
                                    final boolean highSpeed) {
        Log.begin(TAG,  "applySurfacesChange");

        mWaitAbortCapturesAheadDone.block();
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG,  "[createSession] do applySurfacesChange");
                if (!needCreateSession) {
                    Log.d(TAG, "applySurfacesChange, don't create session");
                    if (!noCreateSessionCallbacks.contains(callback)) {
                        noCreateSessionCallbacks.add(callback);
                    }
                    if (callback instanceof HwCallback.HwCaptureSessionStateCallback) {
                        ((HwCallback.HwCaptureSessionStateCallback) callback).onCanceled();
                    }
                    Log.end(TAG,  "[createSession] do applySurfacesChange");
                    return;
                }

                if (mSurfaceManager.needWaitPreviewSurfaceAvailable()) {
                    Log.i(TAG, "[createSession] create session later");
                    // Stored so a later doCreateSession(null, ...) triggered by the surface
                    // becoming available reports to this callback.
                    doCallback = callback;
                    mNeedCreateSessionWhenSurfaceAvailable = true;
                    if (callback instanceof HwCallback.HwCaptureSessionStateCallback) {
                        ((HwCallback.HwCaptureSessionStateCallback) callback).onCanceled();
                    }
                    Log.end(TAG,  "[createSession] do applySurfacesChange");
                    return;
                }
                mNeedCreateSessionWhenSurfaceAvailable = false;

                Log.d(TAG, "[createSession] do applySurfacesChange, doCallback : " + doCallback);
                mSurfaceManager.applySurfacesChange(forceCreateSession, callback, highSpeed,
                        previewBuilder, captureBuilder);

                Log.end(TAG,  "[createSession] do applySurfacesChange");
            }
        });
        Log.end(TAG,  "applySurfacesChange");
    }

    @Override
    public void needCreateSessionLater(boolean isNeed) {
        mNeedCreateSessionWhenSurfaceAvailable = isNeed;
    }

    /**
     * Recovers by closing and reopening the camera on the background thread; the cast requires the
     * constructor's Context to be an Activity.
     */
    @Override
    public void onCustSurfaceExchangeException() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                closeCameraAsync();
                openCamera((Activity) mContext);
            }
        });
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        if (mDeviceFactory == null) {
            Log.e(TAG, "DeviceFactory is null");
            return null;
        }
        return mDeviceFactory.getCaptureSession();
    }

    /**
     * A null callback reuses the remembered one: for example, after applySurfacesChange deferred
     * callback A, doCreateSession(null, false) creates a normal session reporting to A.
     */
    @Override
    public void doCreateSession(CameraCaptureSession.StateCallback cb, boolean isHighSpeedVideo) {
        if (cb != null) {
            doCallback = cb;
        }
        Log.d(TAG, "doCreateSession, doCallback : " + doCallback);
        createSession(doCallback, isHighSpeedVideo);
        mNeedCreateSessionWhenSurfaceAvailable = false;
    }

    /**
     * Reports success with a null session to the callback and every parked callback without
     * creating a new session.
     */
    @Override
    public void noCreateSessionWithConfigured(CameraCaptureSession.StateCallback callback) {
        reportSessionOk(callback, null);
    }

    /**
     * Parks the callback, once only, until the next session succeeds or fails.
     */
    @Override
    public void noCreateSessionWithoutConfigured(CameraCaptureSession.StateCallback callback) {
        if (!noCreateSessionCallbacks.contains(callback)) {
            noCreateSessionCallbacks.add(callback);
        }
    }

    /**
     * The direct callback hears first, then each parked callback; clearing afterwards ensures each
     * parked callback is notified once.
     */
    private void reportSessionOk(CameraCaptureSession.StateCallback callback, CameraCaptureSession session) {
        Log.begin(TAG,  "[createSession] reportSessionOk");
        if (callback != null) {
            callback.onConfigured(session);
        }
        for (CameraCaptureSession.StateCallback cb : noCreateSessionCallbacks) {
            cb.onConfigured(session);
        }
        noCreateSessionCallbacks.clear();

        Log.end(TAG,  "[createSession] reportSessionOk");
    }

    /**
     * Resets the factory's session before notifying, so callbacks reacting to the failure see no
     * stale session.
     */
    private void reportSessionFail(CameraCaptureSession.StateCallback callback) {
        Log.begin(TAG,  "[createSession] reportSessionFail");
        mDeviceFactory.resetCaptureSession();
        if (callback != null) {
            callback.onConfigureFailed(null);
        }
        for (CameraCaptureSession.StateCallback cb : noCreateSessionCallbacks) {
            cb.onConfigureFailed(null);
        }
        noCreateSessionCallbacks.clear();
        Log.end(TAG,  "[createSession] reportSessionFail");
    }

    public void setCaptureSize(Size size, int format) {
        mSurfaceManager.setCaptureSize(size, format, captureBuilder, backgroundHandler);
    }

    public void setRealCaptureSize(int[] realCaptureSize) {
        mSurfaceManager.setRealCaptureSize(realCaptureSize, backgroundHandler);
    }

    public boolean prepareSurface() {
        return mSurfaceManager.prepareSurface(backgroundHandler, previewBuilder, captureBuilder,
                mDeviceFactory.isClosingCamera());
    }

    public void setPreviewSize(Size size) {
        mSurfaceManager.setPreviewSize(size, previewBuilder, captureBuilder, backgroundHandler,
                workHandler, mDeviceFactory.isClosingCamera());
    }

    @Override
    public Size getPreviewSize() {
        return mSurfaceManager.getPreviewSize();
    }

    public void setVideoSize(Size size) {
        mSurfaceManager.setVideoSize(size, backgroundHandler);
    }

    /**
     * Posted rather than set directly so the flag change is ordered after surface-change tasks
     * already queued on the background thread.
     */
    public void forceCreateSession() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "forceCreateSession");
                forceCreateSession = true;
            }
        });
    }

    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        return mDeviceFactory.previewFlowCapture(request, callback);
    }

    public void setBufferPrepareCallback(CameraCaptureSession.StateCallback stateCallback) {
        extStateCallback = stateCallback;
    }

    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        return mDeviceFactory.capture(request, callback);
    }

    /**
     * The processor may fill the list with its own requests; if it adds any, for example three,
     * those three go out as one burst instead of the single builder request.
     */
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        List<CaptureRequest> list = new ArrayList<>();
        mServiceHostProcessor.capture(builder, callback, list, mContext.getApplicationContext());
        if (list.size() > 0) {
            return mDeviceFactory.captureBurst(list, callback);
        }

        return mDeviceFactory.capture(builder, callback);
    }

    public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback) {
        return mDeviceFactory.captureBurst(requests, callback);
    }

    /**
     * When the processor fills the list its status is returned and requestList is not submitted;
     * only an empty list falls back to bursting requestList.
     */
    public int captureBurst(CaptureRequestBuilder requestBuilder, List<CaptureRequest> requestList,
                            CameraCaptureSession.CaptureCallback callback, Map<String, String> parameterMap) {
        List<CaptureRequest> list = new ArrayList<>();
        int captureStatus = mServiceHostProcessor.captureBurst(requestBuilder, callback, list,
                mContext.getApplicationContext(), mDeviceFactory, parameterMap);
        if (list.size() > 0) {
            return captureStatus;
        }

        return captureBurst(requestList, callback);
    }

    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        return mDeviceFactory.setRepeatingRequest(request, callback);
    }

    /**
     * The processor sees the builder before the factory submits it as the repeating request.
     */
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        mServiceHostProcessor.setRepeatingRequest(builder, callback);
        return mDeviceFactory.setRepeatingRequest(builder, callback);
    }

    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback) {
        return mDeviceFactory.setRepeatingBurst(requests, callback);
    }

    public void stopRepeating() {
        mDeviceFactory.stopRepeating();
    }

    public void abortCaptures() {
        mDeviceFactory.abortCaptures();
    }

    /**
     * Closes the gate, then aborts on the work thread and reopens it, so applySurfacesChange
     * callers wait at block() until the abort has run.
     */
    public void abortCapturesAhead() {
        Log.d(TAG, "abortCapturesAhead");

        mWaitAbortCapturesAheadDone.close();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                abortCaptures();
                mWaitAbortCapturesAheadDone.open();
            }
        });
    }

    private void onCaptureSessionReady() {
        if (mCaptureSessionListener != null) {
            mCaptureSessionListener.onCaptureSessionReady();
            mCaptureSessionListener = null;
        }
    }

    /**
     * Runs the one-shot ready listener, lets the surface manager finalize against both builders,
     * tells the state callback, strips surfaces from requests, then reports success to the wrapped
     * and parked callbacks and publishes availability last.
     */
    private void finalizeCaptureSessionComplete(CameraCaptureSession cameraCaptureSession, CameraCaptureSession.StateCallback callback) {
        onCaptureSessionReady();
        Log.begin(TAG, "finalizeCaptureSessionComplete");
        mSurfaceManager.onFinalizeCaptureSessionCompleted(previewBuilder, captureBuilder);

        if (cameraStateCallback != null) {
            cameraStateCallback.onSessionConfiged();
        }
        mSessionTaskManager.removeSurfaceFromRequest();

        mSurfaceManager.onSessionCreated();
        reportSessionOk(callback, cameraCaptureSession);

        notifySessionAvailable(true);
        forceCreateSession = false;

        Log.end(TAG, "finalizeCaptureSessionComplete");
    }

    @Override
    public IDeviceFactory getDeviceFactory() {
        return mDeviceFactory;
    }

    @Override
    public void addClosedImageReader(ImageReader imageReader) {
        mSurfaceManager.addClosedImageReader(imageReader);
    }

    @Override
    public CameraEnvironment getCameraEnvironment() {
        return ActivityUtil.getCameraEnvironment(mContext);
    }

    @Override
    public boolean shouldAddPreviewSurfaceSilently() {
        return mSessionTaskManager.shouldAddPreviewSurfaceSilently();
    }

    public boolean isCloseState(){
        return false;
    }

    public void releaseCaptureServiceHostSession() {
        mServiceHostProcessor.releaseCaptureServiceHostSession();
    }

    /**
     * Wraps a session state callback and finalizes session setup before forwarding to it.
     */
    public class SessionCallback extends CameraCaptureSession.StateCallback {
        /**
         * Caller's callback; its onConfigured is reached through finalizeCaptureSessionComplete
         * rather than called directly.
         */
        CameraCaptureSession.StateCallback callback;

        SessionCallback(CameraCaptureSession.StateCallback callback) {
            this.callback = callback;
        }

        public CameraCaptureSession.StateCallback getCallback() {
            return callback;
        }

        /**
         * Finalizes only when a callback was wrapped, but always ends the current session task
         * afterwards.
         */
        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            CameraPerformanceRadar.reportCameraCreateCaptureSessionEnd();
            Log.begin(TAG, "[createSession] SessionCallback.onConfigured");
            if (callback != null) {
                finalizeCaptureSessionComplete(cameraCaptureSession, callback);
            }
            mSessionTaskManager.finishCurrentSessionTask();
            Log.end(TAG, "[createSession] SessionCallback.onConfigured");
        }

        /**
         * Publishes unavailability, resets the session and fails the wrapped and parked callbacks,
         * informs the extra receiver, and ends the session task last.
         */
        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            Log.begin(TAG, "[createSession] SessionCallback.onConfigureFailed");
            notifySessionAvailable(false);
            reportSessionFail(callback);
            if (extStateCallback != null) {
                extStateCallback.onConfigureFailed(cameraCaptureSession);
            }
            Log.end(TAG, "[createSession] SessionCallback.onConfigureFailed");
            mSessionTaskManager.finishCurrentSessionTask();
        }

        @Override
        public void onReady(@NonNull CameraCaptureSession session) {
            Log.d(TAG, "createSession onReady");
        }

        @Override
        public void onActive(@NonNull CameraCaptureSession session) {
            Log.d(TAG, "createSession onActive");
        }

        /**
         * Forwards the prepared surface to the wrapped callback, then to the extra receiver when
         * one is set.
         */
        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession session, @NonNull Surface surface) {
            Log.d(TAG, "createSession onSurfacePrepared");
            callback.onSurfacePrepared(session, surface);
            if (extStateCallback != null) {
                extStateCallback.onSurfacePrepared(session, surface);
            }
        }
    }
}
