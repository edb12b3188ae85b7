/*
 * Routes camera preview output through a GL render thread. When the camera service creates its
 * preview surface, the registered callback refreshes the SurfaceView, re-initialises the render
 * thread at the new size, and returns the thread's filtered surface in place of the camera's own.
 * When isSingleFlow is false, an after-create callback also re-initialises the thread and hands
 * back a second, wide filtered surface wrapped in a SurfaceWrap. preAttach installs the callbacks.
 * detach waits up to 2 s for an in-flight create callback, then clears the callbacks and releases
 * the thread. glRenderThread is shared across these threads under the instance monitor, and two
 * ConditionVariables coordinate detach and the UI thread with the camera callbacks.
 */
package com.huawei.camera2.function.ixdezo;

import app.shared.helper.util.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.os.ConditionVariable;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.BlurStatusService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.resolution.uiservice.IxdeZoResolutionSupport;
import com.huawei.camera2.function.ixdezo.pip.PicInPicPositionModel;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.util.BalProductUtil;

import java.util.Map;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC")
public class IxdeZoExtension extends FunctionBase implements BlurStatusService.BlurStatusCallback {
    private static final String TAG = "IxdeZoExtension";
    protected CameraEnvironment cameraEnvironment;
    protected StorageService videoStorageService;
    protected ThumbnailService thumbnailService;
    protected ResolutionService resolutionService;
    protected ModeSwitchService modeSwitchService;
    protected UserActionService userActionService;
    protected ArRecorderService arRecorderService;
    protected IxdeZoStatusService ixdeZoStatusService;
    protected TipsPlatformService tipService;
    protected IxdeZoGlRenderThread glRenderThread;
    protected PicInPicPositionModel pipPosModel;
    protected boolean isSingleFlow;
    /**
     * Starts open so that detach returns at once when no create callback is running;
     * onCreatePreviewSurface closes it on entry and reopens it on both of its exits.
     */
    private ConditionVariable waitCreatePreviewSurfaceDone = new ConditionVariable(true);
    /**
     * Set only while detach runs, so a create callback arriving then skips the posted SurfaceView
     * refresh and its 2 s wait instead of stalling detach.
     */
    private boolean isDetachWaitCreatePreviewSurfaceDone = false;
    /**
     * Closed before a refresh is posted to the UI thread and opened by that posted runnable; the
     * posting thread blocks on it for at most 2000 ms.
     */
    private ConditionVariable waitSurfaceViewUpdate = new ConditionVariable();
    private CameraService.CreateSurfaceCallback createSurfaceCallback = new CameraService.CreateSurfaceCallback() {

        @Override
        public Surface onCreatePreviewSurface(Surface surface, Size size, Map<Integer, Surface> additionalSurface) {
            Log log = Log.begin(TAG, "onCreatePreviewSurface");
            // detach waits until this callback has finished
            waitCreatePreviewSurfaceDone.close();
            SurfaceView surfaceView = getSurfaceView();
            // In single-flow mode this callback does the SurfaceView refresh and thread re-init;
            // in dual-flow mode the after-create callback does them instead.
            if (isSingleFlow) {
                updateSurfaceView(surfaceView);
            }
            // Filtering needs a live SurfaceView surface, so an invalid or absent one falls
            // through to returning the camera surface.
            if (surfaceView != null && surfaceView.getHolder().getSurface().isValid()) {
                Surface surfacePreview = null;
                // Locks the same monitor as the synchronized releaseGlRenderThread, so the thread
                // cannot be released and nulled while it is being re-initialised or queried here.
                synchronized (IxdeZoExtension.this) {
                    if (glRenderThread != null) {
                        if (isSingleFlow) {
                            updateGlRenderThread(size);
                        }
                        surfacePreview = glRenderThread.getFilteredSurface();

                        // update the encoder input surface
                        if (AppUtil.isRecordSwitchFaceState()) {
                            glRenderThread.updateEncoderInput();
                        }
                    }
                }
                // Must be reopened on both branches, otherwise detach would sit out its full 2000
                // ms timeout.
                waitCreatePreviewSurfaceDone.open();
                log.end();
                return (surfacePreview != null) ? surfacePreview : surface;
            } else {
                Log.error(TAG, "surface was not valid ");
                waitCreatePreviewSurfaceDone.open();
                return surface;
            }
        }
    };

    /**
     * Installed only when isSingleFlow is false (see preAttach); it supplies the second, wide
     * preview surface.
     */
    private CameraService.AfterCreateSurfaceCallback
            mAfterCreateSurfaceCallback = new CameraService.AfterCreateSurfaceCallback() {
        @Override
        public SurfaceWrap onAfterCreateSurfaceCallback(Surface defaultSurface, Size size,
                                                        Map<Integer, Surface> additionalSurface) {
            Surface surface = defaultSurface;
            Log log = Log.begin(TAG, "onAfterCreateSurfaceCallback");

            SurfaceView surfaceView = getSurfaceView();
            // Unlike the create callback, this always refreshes the SurfaceView, whatever the flow
            // mode.
            updateSurfaceView(surfaceView);
            if (surfaceView != null && surfaceView.getHolder().getSurface().isValid()) {
                synchronized (IxdeZoExtension.this) {
                    updateGlRenderThread(size);
                    // Read after updateGlRenderThread and still inside the lock, so it sees the
                    // same thread that was just re-initialised.
                    IxdeZoGlRenderThread glRenderThread = IxdeZoExtension.this.glRenderThread;

                    if (glRenderThread != null) {
                        surface = glRenderThread.getFilteredWideSurface();
                    }
                }

                log.end();
            } else {
                Log.error(TAG, "surface was not valid ");
            }

            // Falls back to the camera's default surface when no filtered wide surface is
            // available; the id comes from genSurfaceWrapId.
            return new SurfaceWrap((surface != null) ? surface : defaultSurface,
                    "close_up_preview",
                    1,
                    0,
                    genSurfaceWrapId());
        }
    };

    public IxdeZoExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Gives 2 when twins physical-camera support is reported or the current mode is the front/back
     * IxdeZo mode, else 0; e.g. no twins support and a non-front/back mode name gives 0.
     */
    private int genSurfaceWrapId() {
        if (CameraUtil.isTwinsSupportPhyCam()) {
            return 2;
        }

        return !ModeUtil.isIxdeZoModeWithFrontBackCamera(mode.getModeName())
                ? 0 : 2;
    }

    /**
     * Handed to the render thread as its first-frame hook. It returns true without touching the
     * preview flow when the mode is missing or its flow is not a PreviewFlowImpl; otherwise it
     * returns onSurfaceUpdated's result after refreshing the fold preview size.
     */
    private boolean doInFirstFrameUpdate() {
        if (mode == null || !(mode.getPreviewFlow() instanceof PreviewFlowImpl)) {
            Log.error(TAG, "onFirstFrameUpdate error param");
            return true;
        }
        Log.debug(TAG, "onFirstFrameUpdate");
        boolean res = ((PreviewFlowImpl) mode.getPreviewFlow()).onSurfaceUpdated();
        setCurrentPreViewSizeForFold();
        return res;
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnv) {
        super.init(cameraEnv);
        cameraEnvironment = cameraEnv;
        videoStorageService = platformService.getService(StorageService.class);
        thumbnailService = platformService.getService(ThumbnailService.class);
        resolutionService = platformService.getService(ResolutionService.class);
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        userActionService = platformService.getService(UserActionService.class);
        arRecorderService = platformService.getService(ArRecorderService.class);
        ixdeZoStatusService = platformService.getService(IxdeZoStatusService.class);
        tipService = platformService.getService(TipsPlatformService.class);
        uiController = cameraEnv.get(UiController.class);
    }

    @Override
    public void preAttach(@NonNull Mode mm) {
        super.preAttach(mm);
        bus.register(this);
        cameraService.setCreateSurfaceCallback(createSurfaceCallback);
        // Passing null in single-flow mode also clears any after-create callback that was set
        // earlier.
        cameraService.setAfterSurfaceCallback(isSingleFlow ? null : mAfterCreateSurfaceCallback);
        // Falls back to an empty name when the mode or its name is null.
        IxdeZoResolutionSupport.setModeName(mm != null && mm.getModeName() != null
                ? mm.getModeName() : "");
    }

    @Override
    public void detach() {
        Log.info(TAG, "detach");
        // Raised before waiting so a create callback already running does not block on the UI
        // thread while detach waits for it.
        isDetachWaitCreatePreviewSurfaceDone = true;
        // Waits at most 2000 ms; the variable is open unless onCreatePreviewSurface is mid-run, so
        // this usually returns immediately.
        waitCreatePreviewSurfaceDone.block(2000);
        // Callbacks are cleared only after the wait, so one already in progress finishes before
        // the render thread is released below.
        cameraService.setCreateSurfaceCallback(null);
        cameraService.setAfterSurfaceCallback(null);
        bus.unregister(this);
        releaseGlRenderThread();
        isDetachWaitCreatePreviewSurfaceDone = false;
        super.detach();
    }

    /**
     * Creates the thread only once and reuses it afterwards; every call re-applies the current
     * pipPosModel, so calling again also pushes a changed model.
     */
    protected void createGlRenderThread() {
        if (glRenderThread == null) {
            glRenderThread = new IxdeZoGlRenderThread(context, ixdeZoStatusService, this::doInFirstFrameUpdate);
            Log.debug(TAG, LogHelper.newMessage("createGlRenderThread ").append(glRenderThread).toString());
        }
        glRenderThread.setPipPosModel(pipPosModel);
    }

    private SurfaceView getSurfaceView() {
        return cameraEnvironment.get(SurfaceView.class);
    }

    /**
     * Does nothing while the face-switch recording state is on, leaving the thread alive.
     * Otherwise it releases the thread, quits its looper safely and joins for up to 4000 ms; the
     * field is nulled in finally even if the join is interrupted.
     */
    private synchronized void releaseGlRenderThread() {
        if (AppUtil.isRecordSwitchFaceState()) {
            return;
        }
        Log log = Log.begin(TAG, "releaseGlRenderThread");
        if (glRenderThread == null) {
            Log.warn(TAG, "releaseGlRenderThread failed, glRenderThread is null");
            return;
        }
        try {
            glRenderThread.release();
            if (glRenderThread.getLooper() != null) {
                glRenderThread.getLooper().quitSafely();
            }
            glRenderThread.join(4000);
        } catch (InterruptedException e) {
            Log.error(TAG, "glRenderThread quit error");
        } finally {
            glRenderThread = null;
        }
        log.end();
    }

    /**
     * No-op when no thread exists; otherwise it tears the thread down and re-inits it with the
     * current mode, SurfaceView, size and flow flag.
     */
    private void updateGlRenderThread(Size size) {
        if (glRenderThread != null) {
            glRenderThread.release();
            glRenderThread.init(mode, getSurfaceView(), size, isSingleFlow);
        }
    }

    /**
     * Acts only on a half-folded device, and only when the UI service and preview container have
     * the concrete types checked below.
     */
    private void setCurrentPreViewSizeForFold() {
        if (!BalProductUtil.isBalHalfFold()) {
            return;
        }

        Container previewContainer = null;
        UiServiceInterface uiServiceInterface = ActivityUtil.getUiService(context);
        if (uiServiceInterface instanceof UiServiceImpl) {
            previewContainer = ((UiServiceImpl) uiServiceInterface).getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
        }
        if (previewContainer instanceof PreviewArea) {
            ((PreviewArea) previewContainer).refreshPreviewSize();
        }
    }

    /**
     * On the UI thread the refresh runs directly, because posting and then blocking there would
     * just wait out the timeout. Off the UI thread it posts the refresh and blocks up to 2000 ms
     * for it, unless detach is in progress.
     */
    private void updateSurfaceView(final SurfaceView surfaceView) {
        if (surfaceView == null) {
            Log.warn(TAG, "updateSurfaceView failed, surfaceView is null");
            return;
        }
        Log log = Log.begin(TAG, "updateSurfaceView");
        if (context instanceof Activity && ActivityUtil.isInUiThread((Activity) context)) {
            refreshSurfaceView(surfaceView);
            log.end();
            return;
        }
        if (isDetachWaitCreatePreviewSurfaceDone) {
            Log.debug(TAG, "isDetachWaitCreatePreviewSurfaceDone is true!");
            return;
        }
        waitSurfaceViewUpdate.close();
        surfaceView.post(() -> {
            refreshSurfaceView(surfaceView);
            waitSurfaceViewUpdate.open();
            Log.info(TAG, "waitSurfaceViewUpdate.open");
        });
        Log blockLog = Log.begin(TAG, "waitSurfaceViewUpdate.block");
        waitSurfaceViewUpdate.block(2000);
        blockLog.end();
        log.end();
    }

    /**
     * Hides the view and immediately shows it again; both calls must run on the UI thread, which
     * updateSurfaceView arranges.
     */
    private void refreshSurfaceView(SurfaceView surfaceView) {
        Log log = Log.begin(TAG, "refreshSurfaceView");
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        log.end();
    }
}
