/*
 * Hooks a camera function into the camera service's preview-surface creation so that preview
 * frames go through an IxdeZoRenderThread instead of straight to the screen. preAttach registers a
 * create-surface callback and, unless skipAfterSurface is set, an after-create callback. These
 * swap the camera's surface for the render thread's bayer surface and mono surface after
 * refreshing the SurfaceView and rebuilding the preview at the requested size. Two
 * ConditionVariables coordinate threads: one lets detach wait for an in-flight surface creation,
 * and the other lets an off-UI-thread caller wait until the UI thread has refreshed the view.
 * Access to glRenderThread is guarded by synchronizing on this instance. detach undoes the
 * registration and releases the render thread.
 */
package app.ixdezo;

import android.app.Activity;
import android.os.ConditionVariable;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.hm.UiEventActionRunnable;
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
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

import app.shortcut.ViewAnimUtil;
import com.huawei.camera2.surface.SurfaceWrap;
import ui.pip.SmallImageLayout;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Map;

@SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
public class CloseUpPreviewFunction extends FunctionBase implements BlurStatusService.BlurStatusCallback {
    public static final int NO_FLAGS = 0;
    protected CameraEnvironment environment;
    protected SmallImageLayout glConfig;
    protected IxdeZoRenderThread glRenderThread;
    private boolean isDetachWaitCreatePreviewSurfaceDone = false;
    /**
     * Refreshes the SurfaceView, then, if its surface is valid, rebuilds the preview at size under
     * the lock and returns the render thread's mono surface. An invalid view, a missing thread or
     * a null mono surface falls back to the camera-supplied surface. The wrap carries the
     * "close_up_preview" tag and the flag from getCloseUpFlag.
     */
    private CameraService.AfterCreateSurfaceCallback mAfterCreateSurfaceCallback = new CameraService.AfterCreateSurfaceCallback() {
        @Override
        public SurfaceWrap onAfterCreateSurfaceCallback(Surface surface, Size size, Map<Integer, Surface> map) {
            Surface surface2 = surface;
            Log begin = Log.begin("c", "onAfterCreateSurfaceCallback");
            CloseUpPreviewFunction closeUpPreviewFunction = CloseUpPreviewFunction.this;
            SurfaceView surfaceView = CloseUpPreviewFunction.getSurfaceView(closeUpPreviewFunction);
            CloseUpPreviewFunction.updateSurfaceView(closeUpPreviewFunction, surfaceView);
            if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid()) {
                Log.error("c", "surface was not valid ");
            } else {
                synchronized (closeUpPreviewFunction) {
                    CloseUpPreviewFunction.updateCameraSurface(closeUpPreviewFunction, size);
                    if (closeUpPreviewFunction.glRenderThread != null) {
                        surface2 = closeUpPreviewFunction.glRenderThread.getMonoSurface();
                    }
                }
                // The timing log is closed only on the valid-surface path.
                begin.end();
            }
            if (surface2 == null) {
                surface2 = surface;
            }
            return new SurfaceWrap(surface2, "close_up_preview", 1, 0, CloseUpPreviewFunction.getCloseUpFlag(closeUpPreviewFunction));
        }
    };
    protected ModeSwitchService modeSwitchService;
    /**
     * Closes mPreviewSurfaceDone on entry and reopens it on both exit paths, so detach can wait
     * for this callback to finish. The view refresh and preview rebuild happen here only when
     * skipAfterSurface is true, because that is the case in which no after-create callback is
     * registered. It returns the render thread's bayer surface, or the camera's surface when there
     * is no thread or no bayer surface.
     */
    private CameraService.CreateSurfaceCallback mcreateSurfaceCallBack = new CameraService.CreateSurfaceCallback() {
        @Override
        public Surface onCreatePreviewSurface(Surface surface, Size size, Map<Integer, Surface> map) {
            Surface surface2 = null;
            Log begin = Log.begin("c", "onCreatePreviewSurface");
            CloseUpPreviewFunction.this.mPreviewSurfaceDone.close();
            SurfaceView surfaceView = CloseUpPreviewFunction.getSurfaceView(CloseUpPreviewFunction.this);
            if (CloseUpPreviewFunction.this.skipAfterSurface) {
                CloseUpPreviewFunction.updateSurfaceView(CloseUpPreviewFunction.this, surfaceView);
            }
            if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid()) {
                Log.error("c", "surface was not valid ");
                CloseUpPreviewFunction.this.mPreviewSurfaceDone.open();
                surface2 = surface;
            } else {
                synchronized (CloseUpPreviewFunction.this) {
                    if (CloseUpPreviewFunction.this.glRenderThread != null) {
                        if (CloseUpPreviewFunction.this.skipAfterSurface) {
                            CloseUpPreviewFunction.updateCameraSurface(CloseUpPreviewFunction.this, size);
                        }
                        surface2 = CloseUpPreviewFunction.this.glRenderThread.getBayerSurface();
                        // While the record-switch-face state is on, the encoder input is also
                        // refreshed to follow the new bayer surface.
                        if (AppUtil.isRecordSwitchFaceState()) {
                            CloseUpPreviewFunction.this.glRenderThread.postUpdateEncoderInput();
                        }
                    }
                }
                CloseUpPreviewFunction.this.mPreviewSurfaceDone.open();
                begin.end();
                surface = surface2 != null ? surface2 : surface;
            }
            return surface;
        }
    };
    protected ArRecorderService arRecorderService;
    /**
     * Starts open so that detach does not wait when no surface creation is in progress.
     */
    private ConditionVariable mPreviewSurfaceDone = new ConditionVariable(true);
    /**
     * Starts closed; each off-UI-thread refresh closes it again before posting and waits for
     * refreshSurfaceView to open it.
     */
    private ConditionVariable mUpdatePreviewDone = new ConditionVariable();
    protected ResolutionService resolutionService;
    /**
     * When true, preAttach registers no after-create callback and the create callback takes over
     * its refresh and setup work.
     */
    protected boolean skipAfterSurface;
    protected StorageService storageService;
    protected ThumbnailService thumbnailService;
    protected TipsPlatformService tipsService;
    protected IxdeZoStatusService twinsStatusService;
    protected UserActionService userActionService;

    public CloseUpPreviewFunction(FunctionConfiguration functionConfiguration) {
        super(null, functionConfiguration);
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        // Caches the platform services for this function and its subclasses. The base class's init
        // must run first, because platformService is read right after it.
        super.init(cameraEnvironment);
        this.environment = cameraEnvironment;
        this.storageService = this.platformService.getService(StorageService.class);
        this.thumbnailService = this.platformService.getService(ThumbnailService.class);
        this.resolutionService = this.platformService.getService(ResolutionService.class);
        this.modeSwitchService = this.platformService.getService(ModeSwitchService.class);
        this.userActionService = this.platformService.getService(UserActionService.class);
        this.arRecorderService = this.platformService.getService(ArRecorderService.class);
        this.twinsStatusService = this.platformService.getService(IxdeZoStatusService.class);
        this.tipsService = this.platformService.getService(TipsPlatformService.class);
        this.uiController = cameraEnvironment.get(UiController.class);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // Callbacks are registered on every attach and cleared in detach, so attach and detach
        // must be paired.
        this.bus.register(this);
        this.cameraService.setCreateSurfaceCallback(this.mcreateSurfaceCallBack);
        this.cameraService.setAfterSurfaceCallback(this.skipAfterSurface ? null : this.mAfterCreateSurfaceCallback);
        // A null mode or null mode name is passed on as an empty string.
        IxdeZoResolutionSupport.setModeName((mode == null || mode.getModeName() == null) ? "" : mode.getModeName());
    }

    private void releaseGlRenderThread() {
        // Stops the render thread in three steps: release its resources, quit its looper safely,
        // then wait up to 4000 ms for it to end. The field is nulled in finally, so even an
        // interrupted join leaves no stale thread for later calls. A null thread only logs a
        // warning.
        Log begin = Log.begin("c", "releaseGlRenderThread");
        if (this.glRenderThread == null) {
            Log.warn("c", "releaseGlRenderThread failed, glRenderThread is null");
            return;
        }
        try {
            this.glRenderThread.release();
            if (this.glRenderThread.getLooper() != null) {
                this.glRenderThread.getLooper().quitSafely();
            }
            this.glRenderThread.join(4000);
        } catch (InterruptedException unused) {
            Log.error("c", "glRenderThread quit error");
        } finally {
            this.glRenderThread = null;
        }
        begin.end();
    }

    @Override
    public void detach() {
        Log.info("c", "detach");
        // While this flag is set, a surface callback running off the UI thread returns from
        // updateSurfaceView at once instead of posting a refresh and waiting up to 2000 ms for it.
        this.isDetachWaitCreatePreviewSurfaceDone = true;
        // Waits up to 2000 ms for an in-flight create-surface callback before the callbacks are
        // cleared.
        this.mPreviewSurfaceDone.block(2000);
        this.cameraService.setCreateSurfaceCallback(null);
        this.cameraService.setAfterSurfaceCallback(null);
        this.bus.unregister(this);
        synchronized (this) {
            // In the record-switch-face state the render thread is kept alive across detach;
            // otherwise it is released under the same lock the surface callbacks hold.
            if (!AppUtil.isRecordSwitchFaceState()) {
                releaseGlRenderThread();
            }
        }
        this.isDetachWaitCreatePreviewSurfaceDone = false;
        super.detach();
    }

    static SurfaceView getSurfaceView(CloseUpPreviewFunction closeUpPreviewFunction) {
        // May return null when the environment has no SurfaceView; callers check for that.
        return closeUpPreviewFunction.environment.get(SurfaceView.class);
    }

    static void updateSurfaceView(CloseUpPreviewFunction closeUpPreviewFunction, SurfaceView surfaceView) {
        if (surfaceView == null) {
            Log.warn("c", "updateSurfaceView failed, surfaceView is null");
            return;
        }
        Log begin = Log.begin("c", "updateSurfaceView");
        // On the UI thread, switching visibility to GONE and back to VISIBLE refreshes the view
        // directly. A context that is not an Activity always takes the posting path below.
        if ((closeUpPreviewFunction.context instanceof Activity) && ActivityUtil.isInUiThread((Activity) closeUpPreviewFunction.context)) {
            Log begin2 = Log.begin("c", "refreshSurfaceView");
            surfaceView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            begin2.end();
        } else if (closeUpPreviewFunction.isDetachWaitCreatePreviewSurfaceDone) {
            Log.debug("c", "isDetachWaitCreatePreviewSurfaceDone is true!");
            return;
        } else {
            // The variable is closed before posting so the wait cannot pass on an earlier open.
            // The wait is capped at 2000 ms, after which the caller continues even if the UI
            // thread has not refreshed.
            closeUpPreviewFunction.mUpdatePreviewDone.close();
            surfaceView.post(new UiEventActionRunnable(3, closeUpPreviewFunction, surfaceView));
            Log begin2 = Log.begin("c", "waitSurfaceViewUpdate.block");
            closeUpPreviewFunction.mUpdatePreviewDone.block(2000);
            begin2.end();
        }
        begin.end();
    }

    // Runs on the UI thread: toggles visibility to refresh the surface, then releases the waiting caller.
    public static void refreshSurfaceView(CloseUpPreviewFunction closeUpPreviewFunction, SurfaceView surfaceView) {
        Log begin = Log.begin("c", "refreshSurfaceView");
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        begin.end();
        closeUpPreviewFunction.mUpdatePreviewDone.open();
        Log.info("c", "waitSurfaceViewUpdate.open");
    }

    static void updateCameraSurface(CloseUpPreviewFunction closeUpPreviewFunction, Size size) {
        // Does nothing unless both the render thread and the environment exist. Callers hold the
        // lock on this instance. The thread is released before setupPreview rebuilds it at the new
        // size.
        if (closeUpPreviewFunction.glRenderThread != null && closeUpPreviewFunction.environment != null) {
            closeUpPreviewFunction.glRenderThread.release();
            CameraService cameraService = closeUpPreviewFunction.environment.get(CameraService.class);
            if (cameraService != null) {
                // isFront is true only when getCurrentCameraType returns 1; every other value
                // gives false.
                boolean isFront;
                if (CameraUtil.getCurrentCameraType(cameraService.getCameraCharacteristics()) == 1) {
                    isFront = true;
                } else {
                    isFront = false;
                }
                closeUpPreviewFunction.glRenderThread.setupPreview(closeUpPreviewFunction.mode, closeUpPreviewFunction.environment.get(SurfaceView.class), size, closeUpPreviewFunction.skipAfterSurface, isFront);
            }
        }
    }

    static int getCloseUpFlag(CloseUpPreviewFunction closeUpPreviewFunction) {
        // Returns 2 when physical twin cameras are supported or the mode is a
        // front-and-back-camera mode, and 0 otherwise. For example, with no physical camera
        // support and a single-camera mode name, both checks fail and the result is 0.
        if (!CameraUtil.isTwinsSupportPhyCam()) {
            if (!ModeUtil.isIxdeZoModeWithFrontBackCamera(closeUpPreviewFunction.mode.getModeName())) {
                return 0;
            }
        }
        return 2;
    }

    protected final void createGlRenderThread() {
        // The thread is created once and reused; adapter kind 0 routes its first-frame event back
        // to handleFirstFrame. glConfig is applied on every call, so calling again pushes a
        // changed config to the existing thread.
        if (this.glRenderThread == null) {
            this.glRenderThread = new IxdeZoRenderThread(this.context, this.twinsStatusService, new CallbackAdapter(this, 0));
            Log.debug("c", "createGlRenderThread " + this.glRenderThread);
        }
        this.glRenderThread.applyConfig(this.glConfig);
    }

    public static boolean handleFirstFrame(CloseUpPreviewFunction closeUpPreviewFunction) {
        // Returns true without further work when there is no mode or its preview flow is not a
        // PreviewFlowImpl.
        if (closeUpPreviewFunction.mode == null || !(closeUpPreviewFunction.mode.getPreviewFlow() instanceof PreviewFlowImpl)) {
            Log.error("c", "onFirstFrameUpdate error param");
            return true;
        }
        Log.debug("c", "onFirstFrameUpdate");
        boolean onSurfaceUpdated = ((PreviewFlowImpl) closeUpPreviewFunction.mode.getPreviewFlow()).onSurfaceUpdated();
        // When the device reports the folded state, the preview area container is also asked to
        // recompute its size. It is found through the UI service's layout manager and skipped if
        // either is of another type.
        if (ViewAnimUtil.isBaliFolded()) {
            Container container;
            UiServiceInterface uiService = ActivityUtil.getUiService(closeUpPreviewFunction.context);
            if (uiService instanceof UiServiceImpl) {
                container = ((UiServiceImpl) uiService).getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
            } else {
                container = null;
            }
            if (container instanceof PreviewArea) {
                ((PreviewArea) container).refreshPreviewSize();
            }
        }
        return onSurfaceUpdated;
    }
}
