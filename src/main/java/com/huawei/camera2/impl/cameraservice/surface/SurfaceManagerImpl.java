/*
 * Holds the camera's surface state and sends each surface event to one SurfaceProcessController.
 * That state covers the preview, capture and video sizes, the preview surface holder, the capture
 * format and the recreate flag. onModeActive picks the controller from the mode name, the facing
 * and the quick flag. setPreviewSize and setCaptureSize post lambdas that run doSetPreviewSize and
 * doSetCaptureSize on the given handler; several other methods post tasks built from this manager,
 * and they return at once when the handler is null. SurfaceListManagerImpl keeps the surface list,
 * and SurfaceLifeCycleManager creates and removes image readers and surfaces on request builders.
 * onModeActive must run before prepareSurface and refreshNormalPreviewSurface, because they use
 * the strategy and controller it assigns without a null check.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;

import activitystate.RealCaptureSizeTask;
import camera.runtime.CameraModeRegistry;
import com.huawei.camera.controller.DispatchRunnable3;
import com.huawei.camera.controller.ViewDispatchRunnable;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.internal.ResultDispatchRunnable;
import com.huawei.camera2.api.internal.UiActionRunnable;
import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import app.ixdezo.DeferredTask;
import app.camera.focus.DispatchRunnable;
import app.camera.NormalModeSwitchAction;
import app.camera.SurfaceRecreateSwitch;
import app.camera.SurfaceRecreateSwitchAlt;
import app.camera.SurfaceRecreateSwitchSecond;
import app.preview.surface.AlwaysInitPreviewStrategy;
import app.preview.surface.RequestBuilderPair;
import app.preview.surface.SessionParameters;
import app.preview.surface.SurfaceListManagerImpl;
import app.preview.surface.SurfaceMatchPreviewStrategy;
import surfaceinfo.SurfaceUtils;
import com.huawei.camera2.surface.SurfaceWrap;
import camera.ui.UiTaskRunnable;

import java.util.Arrays;
import java.util.List;

public final class SurfaceManagerImpl implements SurfaceManagerInterface, SurfaceBusinessCallback {
    /**
     * Owns the current surface list; getters such as getPreviewSurface and getVideoSurface read
     * from it, and forceSurfaceListChanged marks it dirty.
     */
    private SurfaceListManagerImpl surfaceListManager;
    /**
     * Creates, resets and removes the image readers and surfaces that are attached to request
     * builders; it is built with this manager as its callback.
     */
    private SurfaceLifeCycleManager surfaceLifeCycleManager;
    /**
     * Assigned only in onModeActive: AlwaysInitPreviewStrategy whenever a service-host controller
     * is involved, otherwise SurfaceMatchPreviewStrategy; prepareSurface asks it whether a prepare
     * is needed.
     */
    private InitPreviewSurfaceStrategy initPreviewStrategy;
    private SurfaceExchanger surfaceExchanger;
    /**
     * The active controller. Every method here that forwards to it checks it for null, except
     * refreshNormalPreviewSurface; onModeActive replaces or reuses it.
     */
    private SurfaceProcessController surfaceBusinessController;
    private CameraDependencyInterface cameraDependency;
    /**
     * Shared by every controller that onModeActive builds; onSurfaceChanged forwards the new width
     * and height to it directly.
     */
    private SurfaceFactory surfaceChangeNotifier;
    private Context context;
    /**
     * Application context handed to each new controller; the Activity-level context is still used
     * for the dual-device check in onModeActive.
     */
    private Context appContext;
    private SurfaceCallback surfaceCallback;
    /**
     * The holder from the last onSurfaceAvailable with a non-null builder pair; onSurfaceDestroyed
     * clears it to null after passing the old value to the controller.
     */
    private Object previewSurfaceHolder;
    /**
     * Package-private and read by SurfaceToken users; stays null until the first doSetPreviewSize
     * and may be set back to null by it.
     */
    Size previewSize;
    /**
     * The size the preview image reader was last built for: the video size in video mode,
     * otherwise the preview size. doSetPreviewSize compares against it to decide whether a rebuild
     * is needed.
     */
    private Size previewImageReaderSize;
    private Size videoSize;
    Size captureSize;
    /**
     * Stored only to detect a change in applyRealCaptureSize; Arrays.equals treats two null arrays
     * as equal.
     */
    private int[] realCaptureSize;
    private boolean videoMode;
    /**
     * Paired with captureSize so that the same size with a new format still rebuilds the capture
     * reader; onCameraOpened sets it to ImageFormat.JPEG.
     */
    private int captureFormat;
    /**
     * When true, the next doSetPreviewSize drops the old preview surface and rebuilds even when
     * the size has not changed, then resets this flag to false.
     */
    private boolean recreateSurface;
    /**
     * True between onSurfaceAvailable and onSurfaceDestroyed; onModeActive passes it to a new
     * service-host controller so that controller knows whether a real surface already exists.
     */
    private boolean realSurfaceAvailable;
    /**
     * One token per manager, passed on each onSurfaceAvailable so the controller can reach back to
     * this instance.
     */
    private SurfaceToken surfaceToken;

    /**
     * construct
     *
     * @param context            context
     * @param surfaceCallback    surface callback
     * @param surfaceExchanger   surfaceExchanger
     * @param cameraDependencyCompat cameraDependencyCompat
     */
    public SurfaceManagerImpl(@NonNull Context context, @NonNull SurfaceCallback surfaceCallback, @NonNull SurfaceExchanger surfaceExchanger,
                              @NonNull CameraDependencyInterface cameraDependencyCompat) {
        videoMode = false;
        recreateSurface = false;
        realSurfaceAvailable = false;
        captureFormat = 0;
        surfaceListManager = new SurfaceListManagerImpl();
        // The life-cycle manager gets its dependency from the callback, not from
        // cameraDependencyCompat; it must exist before the next line, which delegates to it.
        surfaceLifeCycleManager = new SurfaceLifeCycleManager(this, surfaceCallback.getCameraDependency());
        // Runs before the remaining fields are assigned, so only surfaceLifeCycleManager may be
        // used here.
        cleanUpSurfaceList();
        cameraDependency = cameraDependencyCompat;
        surfaceChangeNotifier = new SurfaceFactory(surfaceCallback, cameraDependency);
        this.surfaceExchanger = surfaceExchanger;
        this.surfaceCallback = surfaceCallback;
        this.context = context;
        appContext = context.getApplicationContext();
        surfaceToken = new SurfaceToken();
    }

    public static void setVideoMode(SurfaceManagerImpl surfaceManagerImpl, boolean videoMode) {
        surfaceManagerImpl.videoMode = videoMode;
    }

    public static void applyRealCaptureSize(SurfaceManagerImpl surfaceManagerImpl, int[] realCaptureSize) {
        // Skipping equal arrays avoids forcing a surface list change. For example, setting {4000,
        // 3000} twice marks the list dirty only the first time.
        if (!Arrays.equals(surfaceManagerImpl.realCaptureSize, realCaptureSize)) {
            Log.debug("m", "do setRealCaptureSize " + Arrays.toString(realCaptureSize));
            surfaceManagerImpl.realCaptureSize = realCaptureSize;
            // The forced flag stays set until onSessionCreated clears it, so the next session
            // setup sees the list as changed.
            surfaceManagerImpl.surfaceListManager.forceSurfaceListChanged(true);
        }
    }

    public static void setThumbnailReader(SurfaceManagerImpl surfaceManagerImpl, ImageReader imageReader) {
        // The three helpers below only forward to the life-cycle manager;
        // acquireSmallPreviewReaderInternal uses the first builder of the pair only.
        surfaceManagerImpl.surfaceLifeCycleManager.setThumbnailImageReader(imageReader);
    }

    public static void removeThumbnailSurfaceInternal(SurfaceManagerImpl surfaceManagerImpl, CaptureRequestBuilder captureRequestBuilder) {
        surfaceManagerImpl.surfaceLifeCycleManager.removeThumbnailSurface(captureRequestBuilder);
    }

    public static void acquireSmallPreviewReaderInternal(SurfaceManagerImpl surfaceManagerImpl, Size size, RequestBuilderPair requestBuilderPair) {
        surfaceManagerImpl.surfaceLifeCycleManager.acquireSmallPreviewImageReader(size, requestBuilderPair.getFirstBuilder());
    }

    public static void acquirePreviewReaderInternal(SurfaceManagerImpl surfaceManagerImpl, CameraService.ImageReaderCallback imageReaderCallback) {
        // in video mode the preview image reader follows the video size
        surfaceManagerImpl.previewImageReaderSize = surfaceManagerImpl.videoMode ? surfaceManagerImpl.videoSize : surfaceManagerImpl.previewSize;
        // Storing the size first matters: doSetPreviewSize later compares videoSize with it to
        // detect a stale reader in video mode.
        surfaceManagerImpl.surfaceLifeCycleManager.acquirePreviewImageReader(surfaceManagerImpl.previewImageReaderSize, imageReaderCallback);
    }

    public static void setVideoSizeInternal(SurfaceManagerImpl surfaceManagerImpl, Size size) {
        Log.info("m", "do setVideoSize " + size);
        surfaceManagerImpl.videoSize = size;
    }

    public static void addSmallPreviewCallbackInternal(SurfaceManagerImpl surfaceManagerImpl, CameraService.ImageReaderCallback imageReaderCallback) {
        surfaceManagerImpl.surfaceLifeCycleManager.addSmallPreviewImageReaderCallback(imageReaderCallback);
    }

    public static void prepareSurfaceInternal(SurfaceManagerImpl surfaceManagerImpl, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, boolean isDeviceClosing) {
        Log log = Log.begin("m", null, "do prepareSurface");
        // When there is no controller, nothing is prepared and log.end is not called.
        SurfaceProcessController surfaceProcessController = surfaceManagerImpl.surfaceBusinessController;
        if (surfaceProcessController != null) {
            // The preview surface is set up for the stored holder and previewSize first; the
            // capture surface is then set up on the second builder for captureSize.
            surfaceProcessController.initPreviewSurfaceForSizeChanged(surfaceManagerImpl.previewSurfaceHolder, surfaceManagerImpl.previewSize, captureRequestBuilder, captureRequestBuilder2, isDeviceClosing);
            surfaceManagerImpl.surfaceBusinessController.initCaptureSurface(surfaceManagerImpl.captureSize, 256, captureRequestBuilder2);
            log.end();
        }
    }

    public static void doSetPreviewSize(SurfaceManagerImpl surfaceManagerImpl, Size size, RequestBuilderPair requestBuilderPair, boolean isDeviceClosing, Handler handler) {
        Log log = Log.begin("m", null, "doSetPreviewSize preivewSize is " + size);
        if (surfaceManagerImpl.surfaceBusinessController != null) {
            // Only the same-size check and the recreate cleanup run under the controller's preview
            // lock; the size assignment and reader update below run outside it. With no
            // controller, the check is skipped and the new size is always applied.
            synchronized (surfaceManagerImpl.surfaceBusinessController.getInitPreviewSurfaceLock()) {
                if (!surfaceManagerImpl.recreateSurface) {
                    boolean sameSize = true;
                    // A null size never counts as the same, so a null request always falls through
                    // and sets previewSize to null.
                    if (!(size != null && size.equals(surfaceManagerImpl.previewSize))) {
                        sameSize = false;
                    }
                    // In video mode the reader follows videoSize. Example: preview stays
                    // 1920x1080, but videoSize is 3840x2160 while the reader was built at
                    // 1920x1080, so sameSize becomes false and the reader is rebuilt.
                    if (sameSize && surfaceManagerImpl.videoMode) {
                        Log.debug("m", "Video size: " + surfaceManagerImpl.videoSize + " previewImageReaderSize" + surfaceManagerImpl.previewImageReaderSize);
                        Size size2 = surfaceManagerImpl.videoSize;
                        sameSize = size2 != null && size2.equals(surfaceManagerImpl.previewImageReaderSize);
                    }
                    if (sameSize) {
                        // An unchanged size with no preview surface in the list is reported to the
                        // controller as the surface being unavailable, then the method returns
                        // without changes.
                        if (surfaceManagerImpl.surfaceListManager.getPreviewSurface() == null) {
                            surfaceManagerImpl.surfaceBusinessController.notifyPreviewSurfaceUnAvailable();
                        }
                        log.end();
                        return;
                    }
                } else {
                    // The flag is consumed here, so a forced rebuild happens once per
                    // setRecreateSurface or setCreateSurfaceCallback change.
                    surfaceManagerImpl.recreateSurface = false;
                    if (requestBuilderPair != null) {
                        // The old preview surface is taken off both builders before the origin
                        // surface is cleared, so neither builder keeps a target for the dropped
                        // surface.
                        surfaceManagerImpl.surfaceLifeCycleManager.removePreviewSurface(requestBuilderPair.getFirstBuilder(), requestBuilderPair.getSecondBuilder(), surfaceManagerImpl.previewSurfaceHolder, true);
                    }
                    surfaceManagerImpl.surfaceLifeCycleManager.setOriginPreviewSurface(null);
                }
            }
        }
        surfaceManagerImpl.previewSize = size;
        // The callback is told about the new size before the reader is rebuilt, and this happens
        // even when requestBuilderPair is null.
        surfaceManagerImpl.surfaceCallback.onPreviewSizeChanged();
        if (requestBuilderPair != null) {
            // Same rule as acquirePreviewReaderInternal: in video mode the reader size comes from
            // videoSize.
            surfaceManagerImpl.previewImageReaderSize = surfaceManagerImpl.videoMode ? surfaceManagerImpl.videoSize : surfaceManagerImpl.previewSize;
            surfaceManagerImpl.surfaceLifeCycleManager.updateImageReaderForPreview(surfaceManagerImpl.previewImageReaderSize, requestBuilderPair.getFirstBuilder(), requestBuilderPair.getSecondBuilder());
            SurfaceProcessController surfaceProcessController = surfaceManagerImpl.surfaceBusinessController;
            if (surfaceProcessController != null) {
                // The controller gets no surface handler here, unlike onSurfaceAvailable; the
                // handler argument is passed separately for the size change.
                surfaceProcessController.onPreviewSizeChanged(new SurfaceProcessController.PreviewSurfaceParams(surfaceManagerImpl.previewSurfaceHolder, null, requestBuilderPair.getFirstBuilder(), requestBuilderPair.getSecondBuilder(), isDeviceClosing), surfaceManagerImpl.previewSize, handler);
            }
        }
        log.end();
    }

    public static void doSetCaptureSize(SurfaceManagerImpl surfaceManagerImpl, Size size, CaptureRequestBuilder captureRequestBuilder, int format) {
        Log log = Log.begin("m", null, "do setCaptureSize");
        // A null size, or a ServiceHostSurfaceProcessController, removes the capture surface and
        // stores the size; captureFormat is left unchanged on this path.
        if (size == null || (surfaceManagerImpl.surfaceBusinessController instanceof ServiceHostSurfaceProcessController)) {
            surfaceManagerImpl.surfaceLifeCycleManager.removeCaptureSurface(captureRequestBuilder);
            surfaceManagerImpl.captureSize = size;
        } else {
            // Rebuilds when the size or the format differs, or when no capture reader exists yet.
            // Example: 4000x3000 JPEG after 4000x3000 in another format rebuilds, while a repeat
            // of the same pair with a live reader does nothing.
            if (!(size.equals(surfaceManagerImpl.captureSize) && surfaceManagerImpl.captureFormat == format) || surfaceManagerImpl.surfaceLifeCycleManager.getCaptureImageReader() == null) {
                surfaceManagerImpl.captureSize = size;
                surfaceManagerImpl.captureFormat = format;
                SurfaceProcessController surfaceProcessController = surfaceManagerImpl.surfaceBusinessController;
                if (surfaceProcessController != null) {
                    surfaceProcessController.onCaptureSizeChanged(surfaceManagerImpl.captureSize, surfaceManagerImpl.captureFormat, captureRequestBuilder);
                }
            }
        }
        log.end();
    }

    /**
     * Passed to the controller on every onSurfaceAvailable; it leads back to this manager, whose
     * last preview and capture sizes fill the sizes that are not set yet. One instance exists per
     * manager.
     */
    public final class SurfaceToken {
        final SurfaceManagerImpl restartHandler = SurfaceManagerImpl.this;
    }

    @Override
    public void acquirePreviewImageReader(CameraService.ImageReaderCallback imageReaderCallback, Handler handler) {
        // This method and the other handler-based setters below run no work on the caller's thread
        // beyond logging; a null handler drops the request silently.
        Log.debug("m", "acquirePreviewImageReader " + imageReaderCallback);
        if (handler == null) {
            return;
        }
        // The posted task gets this manager and the callback; the actual reader setup happens when
        // the handler runs it.
        handler.post(new UiActionRunnable(4, this, imageReaderCallback));
    }

    @Override
    public void acquireSmallPreviewImageReader(Size size, RequestBuilderPair requestBuilderPair, Handler handler) {
        Log.debug("m", "acquireSmallPreviewImageReader " + size);
        if (handler == null) {
            return;
        }
        handler.post(new UiTaskRunnable(1, this, size, requestBuilderPair));
    }

    @Override
    public void addClosedImageReader(ImageReader imageReader, boolean shouldRelease) {
        // Delegates straight to the list manager, with no handler hop.
        surfaceListManager.addClosedImageReader(imageReader, shouldRelease);
    }

    @Override
    public void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback imageReaderCallback, Handler handler) {
        Log.debug("m", "addSmallPreviewImageReaderCallback " + imageReaderCallback);
        if (handler == null) {
            return;
        }
        handler.post(new DispatchRunnable3(5, this, imageReaderCallback));
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> list, Handler handler) {
        // The list manager receives the handler itself, so any threading is decided there.
        surfaceListManager.addSurfaceList(list, handler);
    }

    @Override
    public boolean applySurfacesChange(@NonNull HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback, @NonNull SessionParameters sessionParameters, @NonNull RequestBuilderPair requestBuilderPair) {
        SurfaceProcessController surfaceProcessController = surfaceBusinessController;
        if (surfaceProcessController != null) {
            // Sizes are captured into a SurfaceSizeHolder at call time, so later size changes do
            // not affect this surface change; with no controller the method returns false.
            return surfaceProcessController.applySurfacesChange(sessionParameters.getSurfaces(), hwCaptureSessionStateCallback, requestBuilderPair, new SurfaceSizeHolder(sessionParameters.getSessionMode(), sessionParameters.getSessionConfig(), previewSize, captureSize, videoSize), sessionParameters.getExtraParams());
        }
        Log.warn("m", "applySurfacesChange cancel, surfaceBusinessController is null.");
        return false;
    }

    @Override
    public void cleanUpSurfaceList() {
        // Also called from the constructor before most fields are set, so it must only rely on the
        // life-cycle manager.
        surfaceLifeCycleManager.cleanUpSurfaceList();
    }

    @Override
    public ImageReader getCaptureImageReader() {
        return surfaceLifeCycleManager.getCaptureImageReader();
    }

    @Override
    public SurfaceWrap getDepthSurface() {
        return surfaceListManager.getDepthSurface();
    }

    @Override
    public SurfaceWrap getOriginPreviewSurface() {
        return surfaceLifeCycleManager.getOriginPreviewSurface();
    }

    @Override
    public SurfaceWrap getPreviewCallbackSurface() {
        return surfaceListManager.getPreviewCallbackSurface();
    }

    @Override
    public ImageReader getPreviewImageReader() {
        return surfaceLifeCycleManager.getPreviewImageReader();
    }

    @Override
    public Size getPreviewSize() {
        // Returns the field directly; it is null until a preview size has been applied.
        return previewSize;
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        return surfaceListManager.getPreviewSurface();
    }

    @Override
    public ImageReader getSmallPreviewImageReader() {
        return surfaceLifeCycleManager.getSmallPreviewImageReader();
    }

    @Override
    public SurfaceLifeCycleManager getSurfaceLifeCycleManager() {
        return surfaceLifeCycleManager;
    }

    @Override
    public SurfaceListManagerImpl getSurfaceListManager() {
        return surfaceListManager;
    }

    @Override
    public List<SurfaceWrap> getSurfaceWraps() {
        // Logged through SurfaceUtils before returning, so the log shows the list exactly as the
        // caller receives it.
        List<SurfaceWrap> surfaceList = surfaceListManager.getSurfaceList();
        Log.debug("m", "getSurfaceWraps, " + SurfaceUtils.toLogString(surfaceList));
        return surfaceList;
    }

    @Override
    public ImageReader getThumbnailImageReader() {
        return surfaceLifeCycleManager.getThumbnailImageReader();
    }

    @Override
    public SurfaceWrap getVideoSurface() {
        return surfaceListManager.getVideoSurface();
    }

    @Override
    public SurfaceWrap getWideSurface() {
        return surfaceListManager.getWideSurface();
    }

    @Override
    public boolean isSurfaceLessAvailable(List<SurfaceWrap> list) {
        String message;
        // Without a controller, surface-less mode is reported as unavailable.
        if (surfaceBusinessController == null) {
            return false;
        }
        boolean isSurfaceLessSupported = surfaceBusinessController.isSurfaceLessSupported();
        Log.info("m", "isSurfaceLessAvailable isSurfaceLessSupported :" + isSurfaceLessSupported);
        if (!isSurfaceLessSupported) {
            message = "isSurfaceLessAvailable surface-less resolution is only suit for O version!";
        } else if (previewSurfaceHolder == null) {
            Log.info("m", "isSurfaceLessAvailable previewSurfaceHolder is null, surface-less resolution is available");
            return true;
        } else {
            SurfaceWrap previewSurface = surfaceListManager.getPreviewSurface();
            // An invalid preview surface in the list also allows surface-less mode.
            if (SurfaceUtils.isInvalid(previewSurface)) {
                Log.info("m", "isSurfaceLessAvailable previewSurface is null, surfaceless resolution is available");
                return true;
            } else if (list != null && !SurfaceUtils.checkPreviewSurfaceMatches(previewSurface.getInnerSurface(), previewSize)) {
                Log.info("m", "isSurfaceLessAvailable,previewSurface is not match with current previewSize, remove it from surfaceList");
                list.remove(previewSurface);
                return true;
            } else if (list == null || list.contains(previewSurface)) {
                message = "isSurfaceLessAvailable surface-less resolution is not available";
            } else {
                // A matching surface that is missing from the list is added, so the session keeps
                // its preview target, and the result is false.
                list.add(previewSurface);
                message = "isSurfaceLessAvailable add previewSurface to surfaceList,surface-less resolution is not available";
            }
        }
        Log.info("m", message);
        return false;
    }

    @Override
    public boolean needWaitPreviewSurfaceAvailable() {
        SurfaceProcessController surfaceProcessController = surfaceBusinessController;
        if (surfaceProcessController == null) {
            return false;
        }
        return surfaceProcessController.needWaitPreviewSurfaceAvailable();
    }

    @Override
    public void onCameraClosed(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2) {
        // Both builders and the current holder are handed over so the life-cycle manager can
        // detach every surface on close.
        surfaceLifeCycleManager.cleanUpAllSurface(captureRequestBuilder, captureRequestBuilder2, previewSurfaceHolder, false);
    }

    @Override
    public void onCameraOpened(CaptureRequestBuilder captureRequestBuilder) {
        // With no capture size yet, no capture surface is made; the next doSetCaptureSize then
        // finds no reader and builds one.
        if (captureSize != null) {
            int format = ImageFormat.JPEG;
            // Recording JPEG here means a later doSetCaptureSize with the same size and JPEG
            // format will not rebuild while the reader exists.
            captureFormat = format;
            surfaceLifeCycleManager.createCaptureSurface(format, captureRequestBuilder, captureSize);
        }
    }

    @Override
    public void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2) {
        SurfaceProcessController surfaceProcessController = surfaceBusinessController;
        if (surfaceProcessController == null) {
            return;
        }
        // Targets are applied to both builders only after the capture session is finalized, and
        // only when a controller exists.
        surfaceProcessController.applyTargets(captureRequestBuilder, captureRequestBuilder2);
    }

    @Override
    public void onModeActive(String modeName, boolean isFront, boolean isQuick) {
        SurfaceProcessController surfaceProcessController;
        InitPreviewSurfaceStrategy always;
        Log.info("m", "onModeActive : " + modeName + ", isQuick : " + isQuick);
        // Quick start always installs a fresh background service-host controller with an
        // always-init strategy, clears the recreate flag and returns, skipping the mode table
        // below.
        if (isQuick) {
            recreateSurface = false;
            initPreviewStrategy = new AlwaysInitPreviewStrategy();
            ServiceHostBackgroundSurfaceController serviceHostBackgroundSurfaceController = new ServiceHostBackgroundSurfaceController(appContext, surfaceCallback, surfaceChangeNotifier, this, surfaceExchanger);
            surfaceBusinessController = serviceHostBackgroundSurfaceController;
            serviceHostBackgroundSurfaceController.setCaptureModeSwitchAction(new SurfaceRecreateSwitchAlt());
            return;
        }
        SurfaceExchanger surfaceExchanger = this.surfaceExchanger;
        // Unsupported modes use the normal controller, and an existing normal controller is reused
        // rather than rebuilt.
        if (!CameraModeRegistry.isModeSupported(modeName, isFront)) {
            surfaceProcessController = surfaceBusinessController;
            if (!(surfaceProcessController instanceof NormalSurfaceProcessController)) {
                surfaceProcessController = new NormalSurfaceProcessController(appContext, surfaceCallback, surfaceChangeNotifier, this, surfaceExchanger);
            }
        } else if (cameraDependency.isDualDeviceMode(modeName, isFront, context)) {
            surfaceProcessController = surfaceBusinessController;
            if (!(surfaceProcessController instanceof ServiceHostSurfaceController)) {
                surfaceProcessController = new ServiceHostSurfaceController(appContext, surfaceCallback, surfaceChangeNotifier, this, surfaceExchanger);
            }
        } else if (!(surfaceBusinessController instanceof ServiceHostSurfaceProcessController) || (surfaceBusinessController instanceof ServiceHostSurfaceController) || (surfaceBusinessController instanceof ServiceHostBackgroundSurfaceController)) {
            surfaceProcessController = new ServiceHostSurfaceProcessController(appContext, surfaceCallback, surfaceChangeNotifier, this, surfaceExchanger);
        } else {
            surfaceProcessController = surfaceBusinessController;
        }
        boolean isServiceHost = surfaceProcessController instanceof ServiceHostSurfaceProcessController;
        // wasServiceHost must be read before the controller is reassigned below; reading it later
        // would always equal isServiceHost.
        boolean wasServiceHost = surfaceBusinessController instanceof ServiceHostSurfaceProcessController;
        // Entering, leaving or staying in a service-host controller forces the next preview size
        // to rebuild the preview surface; in the normal-to-normal case the flag is left as it was.
        if (isServiceHost || wasServiceHost) {
            recreateSurface = true;
        }
        if (isServiceHost || wasServiceHost) {
            always = new AlwaysInitPreviewStrategy();
        } else {
            always = new SurfaceMatchPreviewStrategy();
        }
        initPreviewStrategy = always;
        surfaceBusinessController = surfaceProcessController;
        if (isServiceHost) {
            // A new or reused service-host controller is told whether a real surface is already
            // up, since onSurfaceAvailable may have fired before this mode switch.
            surfaceProcessController.setRealSurfaceAvailable(realSurfaceAvailable);
        }
        // The switch action depends on the transition: service host to service host uses
        // SurfaceRecreateSwitchAlt, entering uses SurfaceRecreateSwitch, leaving uses
        // SurfaceRecreateSwitchSecond, and normal to normal uses NormalModeSwitchAction.
        if (isServiceHost && wasServiceHost) {
            surfaceBusinessController.setCaptureModeSwitchAction(new SurfaceRecreateSwitchAlt());
        } else if (isServiceHost && !wasServiceHost) {
            surfaceBusinessController.setCaptureModeSwitchAction(new SurfaceRecreateSwitch());
        } else if (!isServiceHost && wasServiceHost) {
            surfaceBusinessController.setCaptureModeSwitchAction(new SurfaceRecreateSwitchSecond());
        } else {
            surfaceBusinessController.setCaptureModeSwitchAction(new NormalModeSwitchAction());
        }
    }

    @Override
    public void onPreviewSurfaceSizeReady(Size size, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Handler handler, boolean isDeviceClosing) {
        // A closing device drops the event. A ready size is forwarded only when it is null or
        // equals previewSize; any other size is stale and is only logged.
        if (isDeviceClosing) {
            Log.error("m", "camera device will be closed, just return");
        } else if (size == null || size.equals(previewSize)) {
            SurfaceProcessController surfaceProcessController = surfaceBusinessController;
            if (surfaceProcessController == null) {
                return;
            }
            // The stored previewSize is passed, not the reported size, which here is either equal
            // to it or null.
            surfaceProcessController.onPreviewSurfaceSizeReady(new SurfaceProcessController.PreviewSurfaceParams(previewSurfaceHolder, null, captureRequestBuilder, captureRequestBuilder2, isDeviceClosing), previewSize, handler);
        } else {
            Log.error("m", "previewSize has changed, just return");
        }
    }

    @Override
    public void onSessionCreated() {
        // Clears the forced-change mark set by applyRealCaptureSize, so the list only counts as
        // changed again after new surfaces or a new real size.
        surfaceListManager.forceSurfaceListChanged(false);
    }

    @Override
    public void onSurfaceAvailable(Object surfaceHolder, Handler handler, Handler handler2, RequestBuilderPair requestBuilderPair, boolean isDeviceClosing) {
        Log.infoWithDomain("m", Log.Domain.RPT, "onSurfaceAvailable");
        // The flag is set before the null check, so a callback with no builder pair still marks
        // the surface as available but does not store its holder.
        realSurfaceAvailable = true;
        if (requestBuilderPair == null) {
            return;
        }
        previewSurfaceHolder = surfaceHolder;

        // Snapshot in the order preview, capture, video; any of them may be null if not yet set,
        // and the token lets the controller reach this manager's fields later.
        Size[] sizes = {previewSize, captureSize, videoSize};
        SurfaceProcessController surfaceProcessController = surfaceBusinessController;
        if (surfaceProcessController != null) {
            surfaceProcessController.onSurfaceAvailable(new SurfaceProcessController.PreviewSurfaceParams(surfaceHolder, handler, requestBuilderPair.getFirstBuilder(), requestBuilderPair.getSecondBuilder(), isDeviceClosing), handler2, previewSize, sizes, surfaceToken);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.infoWithDomain("m", Log.Domain.RPT, "onSurfaceChanged");
        surfaceChangeNotifier.onSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceDestroyed(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Handler handler, Handler handler2) {
        Log log = Log.begin("m", Log.Domain.WKF, "onSurfaceDestroyed");
        // Cleared first so a mode switch during teardown does not pass a stale available state to
        // a new controller.
        realSurfaceAvailable = false;
        SurfaceProcessController surfaceProcessController = surfaceBusinessController;
        if (surfaceProcessController != null) {
            // The controller receives the old holder, which is cleared only after this call;
            // swapping the order would hand it null.
            surfaceProcessController.onSurfaceDestroyed(previewSurfaceHolder, captureRequestBuilder, captureRequestBuilder2, handler, handler2);
        } else {
            Log.warn("m", "surfaceBusinessController is null");
        }
        previewSurfaceHolder = null;
        log.end();
    }

    @Override
    public void preChangeSurface(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, boolean isDeviceClosing) {
        SurfaceProcessController surfaceProcessController = surfaceBusinessController;
        if (surfaceProcessController == null) {
            return;
        }
        // Forwards the current previewSize and holder; does nothing when no controller is set.
        surfaceProcessController.preChangeSurface(captureRequestBuilder, captureRequestBuilder2, previewSize, previewSurfaceHolder, isDeviceClosing);
    }

    @Override
    public boolean prepareSurface(Handler handler, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, boolean isDeviceClosing) {
        Log log = Log.begin("m", null, "prepareSurface ");
        // Returns false, with no work posted, when the strategy needs no prepare or when there is
        // no handler; true only means the task was queued.
        if (!initPreviewStrategy.needPrepareSurface() || handler == null) {
            log.end();
            return false;
        }
        handler.post(new DeferredTask(this, captureRequestBuilder, captureRequestBuilder2, isDeviceClosing));
        return true;
    }

    @Override
    public void refreshNormalPreviewSurface() {
        // Needs a controller, which onModeActive sets; no null check is made here.
        surfaceBusinessController.refreshNormalPreviewSurface();
    }

    @Override
    public void releaseSurfaceList() {
        // Delegates to the life-cycle manager, which decides which surface objects are unused.
        surfaceLifeCycleManager.releaseUselessSurfaceObject();
    }

    @Override
    public void removeImageReaders(List<ImageReader> list, Handler handler) {
        surfaceListManager.removeImageReaderSurface(list, handler);
    }

    @Override
    public void removePreviewImageReader(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2) {
        // Resets the preview reader on both builders; the small preview and thumbnail have their
        // own reset paths below.
        surfaceLifeCycleManager.resetImageReaderForPreview(captureRequestBuilder, captureRequestBuilder2);
    }

    @Override
    public void removeSmallPreviewImageReader(CaptureRequestBuilder captureRequestBuilder) {
        surfaceLifeCycleManager.resetImageReaderForSmallPreview(captureRequestBuilder);
    }

    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> list, Handler handler) {
        surfaceListManager.removeSurfaceList(list, handler);
    }

    @Override
    public void removeThumbnailSurface(CaptureRequestBuilder captureRequestBuilder, Handler handler) {
        if (handler == null) {
            return;
        }

        // The builder is captured in the posted task, so the removal applies to the builder given
        // now, not one set later.
        handler.post(new ResultDispatchRunnable(2, this, captureRequestBuilder));
    }

    @Override
    public void removeVideoSurface(Handler handler) {
        surfaceListManager.removeVideoSurface(handler);
    }

    @Override
    public void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback, Handler handler, Handler handler2) {
        SurfaceProcessController surfaceProcessController = surfaceBusinessController;
        if (surfaceProcessController == null) {
            return;
        }
        // The controller gets both handlers; with no controller the callback is dropped and not
        // kept for a later controller.
        surfaceProcessController.setAfterSurfaceCallback(afterCreateSurfaceCallback, handler, handler2);
    }

    @Override
    public void setCaptureSize(Size size, int format, CaptureRequestBuilder captureRequestBuilder, Handler handler) {
        Log.debug("m", "setCaptureSize " + size);
        if (handler == null) {
            return;
        }
        // The lambda captures size, format and builder at call time, so doSetCaptureSize compares
        // them with the fields as they stand when the handler runs it.
        handler.post(() -> doSetCaptureSize(SurfaceManagerImpl.this, size, captureRequestBuilder, format));
    }

    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback, Handler handler, Handler handler2) {
        SurfaceProcessController surfaceProcessController = surfaceBusinessController;
        if (surfaceProcessController == null) {
            return;
        }
        // Another callback gives the preview other surfaces: the next preview size rebuilds them.
        if (surfaceProcessController.getCreateSurfaceCallback() != createSurfaceCallback) {
            recreateSurface = true;
        }
        surfaceProcessController.setCreateSurfaceCallback(createSurfaceCallback, handler, handler2);
    }

    @Override
    public void setCustomizedImageReader(boolean customized, Handler handler) {
        if (handler == null) {
            return;
        }
        handler.post(new DispatchRunnable(this, customized, 1));
    }

    @Override
    public void setPreviewSize(Size size, RequestBuilderPair requestBuilderPair, Handler handler, Handler handler2, boolean isDeviceClosing) {
        Log.debug("m", "setPreviewSize");
        if (handler == null) {
            return;
        }
        // The first handler runs the change; handler2 is passed through to the controller's
        // onPreviewSizeChanged.
        handler.post(() -> SurfaceManagerImpl.doSetPreviewSize(SurfaceManagerImpl.this, size, requestBuilderPair, isDeviceClosing, handler2));
    }

    @Override
    public void setRealCaptureSize(int[] realCaptureSize, Handler handler) {
        Log.info("m", "setRealCaptureSize " + Arrays.toString(realCaptureSize));
        if (handler == null) {
            return;
        }
        // The array reference is posted as given; applyRealCaptureSize compares its contents with
        // the stored one when the task runs.
        handler.post(new RealCaptureSizeTask(2, this, realCaptureSize));
    }

    @Override
    public void setRecreateSurface(boolean recreate) {
        // Read and cleared by the next doSetPreviewSize; onModeActive and setCreateSurfaceCallback
        // can also set it.
        recreateSurface = recreate;
    }

    @Override
    public void setThumbnailImageReader(ImageReader imageReader, Handler handler) {
        if (handler == null) {
            return;
        }

        handler.post(new androidx.core.content.res.ArgTaskById(6, this, imageReader));
    }

    @Override
    public void setVideoSize(Size size, Handler handler) {
        Log.info("m", "setVideoSize " + size);
        if (handler == null) {
            return;
        }
        // The size is stored only when the task runs; until then acquirePreviewReaderInternal and
        // doSetPreviewSize still see the old videoSize.
        handler.post(new ViewDispatchRunnable(4, this, size));
    }
}
