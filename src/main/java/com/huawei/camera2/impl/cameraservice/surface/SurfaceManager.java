/*
 * Acts as the camera service's surface coordinator. It holds the current preview, capture and
 * video sizes and the preview surface holder, and hands most surface events to one
 * SurfaceProcessController. onModeActive picks that controller (normal, service-host, dual
 * service-host or quick-start) and rebuilds it only when its kind changes. Surface list
 * bookkeeping goes to a SurfaceListManagerImpl, and creating or releasing surfaces and image
 * readers goes to a SurfaceLifeCycleManager. Many setters post their work to a handler the caller
 * supplies and do nothing when that handler is null, so a field changes only later, on that
 * handler's thread. onModeActive must run before prepareSurface, because only onModeActive assigns
 * the strategy that prepareSurface reads without a null check.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import common.util.text.helper.LogHelper;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.servicehost.GlobalSessionCamera;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.impl.cameraservice.CaptureModeSwitchActionInterface;
import com.huawei.camera2.impl.cameraservice.NormalModeSwitching;
import com.huawei.camera2.impl.cameraservice.NormalSwitchToServiceHostMode;
import com.huawei.camera2.impl.cameraservice.ServiceHostModeSwitching;
import com.huawei.camera2.impl.cameraservice.ServiceHostSwitchToNormalMode;
import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import app.preview.surface.RequestBuilderPair;
import app.preview.surface.SessionParameters;
import app.preview.surface.SurfaceListManagerImpl;

import java.util.Arrays;
import java.util.List;

public class SurfaceManager
        implements SurfaceManagerInterface, SurfaceBusinessCallback {
    private static final String TAG = LogHelper.buildTag(SurfaceManager.class, LogHelper.newBuilder("CSI_"));

    /**
     * Preview, capture and video sizes, each null until its setter's posted task runs. Every
     * SurfaceSizeHolder and otherSurfaceSizes array is built from these three fields.
     */
    private Size previewSize;
    private Size captureSize;
    private Size videoSize;

    /**
     * One instance, created in the constructor, that gives controllers live read access to
     * previewSize and captureSize.
     */
    private OnSurfaceAvaliableCallback onSurfaceAvaliableCallback;

    /**
     * Controller for the current mode. It stays null until onModeActive runs, and every method
     * that delegates to it (except refreshNormalPreviewSurface) returns early or falls back while
     * it is null.
     */
    private SurfaceProcessController surfaceBusinessController;

    private SurfaceLifeCycleManager surfaceLifeCycleManager;

    /**
     * Chosen in onModeActive. prepareSurface asks it whether preparation is needed.
     */
    private InitPreviewSurfaceStrategy initPreviewSurfaceStrategy;

    /**
     * Holder passed to the last onSurfaceAvailable that had non-null builders. onSurfaceDestroyed
     * clears it, and isSurfaceLessAvailable treats null as "no real preview surface".
     */
    private Object previewSurfaceHolder;

    /**
     * Last array accepted by setRealCaptureSize, kept by reference and compared by content.
     */
    private int[] realCaptureSizes;

    /**
     * Set true by onSurfaceAvailable and false by onSurfaceDestroyed. A newly chosen service-host
     * controller is seeded with it.
     */
    private boolean isRealSurfaceAvailable = false;

    private SurfaceExchanger exchangeProcessor;

    private SurfaceCallback surfaceCallback;

    private SurfaceFactory surfaceSizeHelper;

    private CameraDependencyInterface cameraDependency;

    private Size previewImageReaderSize;

    /**
     * When true, the preview image reader follows videoSize instead of previewSize.
     */
    private boolean isCustomizedImageReader = false;

    /**
     * One-shot flag. The next setPreviewSize task consumes and clears it, removing the preview
     * surface and reapplying the size even if it is unchanged.
     */
    private boolean isNeedRecreateSurface = false;

    /**
     * Application context, used to build controllers. currentContext keeps the context the caller
     * passed and is used only for the dual-device check.
     */
    private Context context;

    private Context currentContext;

    /**
     * Capture format applied last. It is 0 until onCameraOpened sets JPEG or setCaptureSize stores
     * a format, so the first setCaptureSize call never counts as "no change".
     */
    private int captureImageFormat = 0;

    private SurfaceListManagerImpl surfaceListManager = new SurfaceListManagerImpl();

    public SurfaceManager(@NonNull Context context, @NonNull SurfaceCallback surfaceCallback,
                          @NonNull SurfaceExchanger exchangeProcessor,
                          @NonNull CameraDependencyInterface cameraDependency) {
        // The lifecycle manager must exist before cleanUpSurfaceList, which delegates to it.
        // Swapping these two lines would throw a NullPointerException. It gets its dependency from
        // surfaceCallback, while the field below keeps the cameraDependency argument.
        surfaceLifeCycleManager = new SurfaceLifeCycleManager(this, surfaceCallback.getCameraDependency());
        cleanUpSurfaceList();

        this.cameraDependency = cameraDependency;
        surfaceSizeHelper = new SurfaceFactory(surfaceCallback, this.cameraDependency);
        this.exchangeProcessor = exchangeProcessor;
        this.surfaceCallback = surfaceCallback;
        this.currentContext = context;
        this.context = context.getApplicationContext();
        onSurfaceAvaliableCallback = new OnSurfaceAvaliableCallback();
    }

    /**
     * Inner (non-static) class, so its getters read this manager's fields when they are called and
     * do not copy the sizes at construction.
     */
    public class OnSurfaceAvaliableCallback {

        public Size getPreviewSize() {
            return previewSize;
        }

        public Size getCaptureSize() {
            return captureSize;
        }
    }

    @Override
    public void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isClosing) {
        if (surfaceBusinessController == null) {
            return;
        }
        // Hands the current previewSize and holder to the controller together with the caller's
        // builders. Without a controller, nothing happens.
        surfaceBusinessController.preChangeSurface(previewBuilder, captureBuilder, previewSize, previewSurfaceHolder, isClosing);
    }

    @Override
    public void setRealCaptureSize(int[] realCaptureSize, Handler cameraAsyncHandler) {
        // Only the log line runs at once. The comparison and store run on cameraAsyncHandler.
        Log.info(TAG, "setRealCaptureSize " + Arrays.toString(realCaptureSize));
        if (cameraAsyncHandler == null) {
            return;
        }
        cameraAsyncHandler.post(() -> {
            // Compares contents, so an equal array passed again does not force a surface list
            // change. A new non-equal array, null included, is stored and marks the list as
            // changed until onSessionCreated clears the mark.
            if (!Arrays.equals(realCaptureSizes, realCaptureSize)) {
                Log.debug(TAG, "do setRealCaptureSize " + Arrays.toString(realCaptureSize));
                realCaptureSizes = realCaptureSize;
                getSurfaceListManager().forceSurfaceListChanged(true);
            }
        });
    }

    @Override
    public void onModeActive(String cameraId, boolean isDualDevice, boolean isStartModeQuickly) {
        Log.info(TAG, "onModeActive : " + cameraId + ", isQuick : " + isStartModeQuickly);
        // A quick start always uses a fresh quick-start controller with service-host switching and
        // clears the recreate flag. It does not look at the previous controller's kind.
        if (isStartModeQuickly) {
            setRecreateSurface(false);
            initPreviewSurfaceStrategy = new ServiceHostModeSwitchStrategy();
            ServiceHostQuickStartProcessController serviceHostQuickStartProcessController =
                    new ServiceHostQuickStartProcessController(context, surfaceCallback, surfaceSizeHelper, this, exchangeProcessor);
            surfaceBusinessController = serviceHostQuickStartProcessController;
            // ServiceHostModeSwitching for quick case to service host
            serviceHostQuickStartProcessController.setCaptureModeSwitchAction(new ServiceHostModeSwitching());
        } else {
            // May return the existing controller when its kind already matches (see
            // createSurfaceBusinessController), so switching between two normal modes keeps the
            // same instance.
            SurfaceProcessController tempController  = createSurfaceBusinessController(cameraId, exchangeProcessor, isDualDevice);
            boolean tempIsServiceHostMode = tempController instanceof ServiceHostSurfaceProcessController;
            boolean originIsServiceHostMode = surfaceBusinessController instanceof ServiceHostSurfaceProcessController;
            // The preview surface is rebuilt whenever either side of the switch is service-host.
            // Example: normal to service-host gives temp=true, origin=false, so the recreate flag
            // is set, ServiceHostModeSwitchStrategy is chosen and NormalSwitchToServiceHostMode is
            // installed.
            if (tempIsServiceHostMode || originIsServiceHostMode) {
                setRecreateSurface(true);
            }

            // The old controller's kind must be read before the field is replaced on the next
            // line, or originIsServiceHostMode would describe the new controller.
            initPreviewSurfaceStrategy = getInitPreviewSurfaceStrategy(tempIsServiceHostMode || originIsServiceHostMode);
            surfaceBusinessController = tempController;

            if (tempIsServiceHostMode) {
                // A service-host controller may be new and not yet know whether a real surface
                // exists, so it is told the current availability.
                surfaceBusinessController.setRealSurfaceAvailable(isRealSurfaceAvailable);
            }
            surfaceBusinessController.setCaptureModeSwitchAction(createCaptureModeSwitchAction(tempIsServiceHostMode, originIsServiceHostMode));
        }
    }

    /**
     * Maps the (new, old) service-host flags to an action: (true,true) service-host switching,
     * (false,true) service-host to normal, (true,false) normal to service-host, (false,false)
     * normal switching.
     */
    private CaptureModeSwitchActionInterface createCaptureModeSwitchAction(boolean tempIsServiceHostMode, boolean originIsServiceHostMode) {
        return (tempIsServiceHostMode && originIsServiceHostMode) ? new ServiceHostModeSwitching() :
                (originIsServiceHostMode) && !tempIsServiceHostMode ? new ServiceHostSwitchToNormalMode() :
                        !originIsServiceHostMode && (tempIsServiceHostMode) ? new NormalSwitchToServiceHostMode() : new NormalModeSwitching();
    }

    @Override
    public void onCameraOpened(CaptureRequestBuilder captureRequestBuilder) {
        // A capture surface is created only if setCaptureSize already stored a size. The format is
        // reset to JPEG here whatever format was set before.
        if (captureSize != null) {
            captureImageFormat = ImageFormat.JPEG;
            getSurfaceLifeCycleManager().createCaptureSurface(captureImageFormat, captureRequestBuilder, captureSize);
        }
    }

    @Override
    public boolean applySurfacesChange(@NonNull HwCallback.HwCaptureSessionStateCallback stateCallback,
                                       @NonNull SessionParameters surfaceChangeParameter,
                                       @NonNull RequestBuilderPair builders) {

        if (surfaceBusinessController == null) {
            Log.warn(TAG, "#camerasession# ", "applySurfacesChange cancel, surfaceBusinessController is null.");
            return false;
        }
        // Takes a snapshot of the three sizes into a new SurfaceSizeHolder. Size changes made
        // later do not reach this session change.
        return surfaceBusinessController.applySurfacesChange(surfaceChangeParameter.getSurfaces(), stateCallback, builders,
                new SurfaceSizeHolder(surfaceChangeParameter.getSessionMode(), surfaceChangeParameter.getSessionConfig(), previewSize, captureSize, videoSize),
                surfaceChangeParameter.getExtraParams());
    }


    @Override
    public void onPreviewSurfaceSizeReady(Size previewSize,
                                          CaptureRequestBuilder previewBuilder, CaptureRequestBuilder recBuilder,
                                          Handler handler, boolean isClosed) {
        if (isClosed) {
            Log.error(TAG, "camera device will be closed, just return");
            return;
        }
        // Drops a report for a size that is no longer current. A null previewSize is not dropped
        // and goes on to the controller with this.previewSize.
        if (previewSize != null && !previewSize.equals(this.previewSize)) {
            Log.error(TAG, "previewSize has changed, just return");
            return;
        }
        if (surfaceBusinessController == null) {
            return;
        }
        surfaceBusinessController.onPreviewSurfaceSizeReady(
                new SurfaceProcessController.PreviewSurfaceParams(previewSurfaceHolder, null, previewBuilder, recBuilder, isClosed),
                this.previewSize, handler);
    }

    @Override
    public void onSurfaceAvailable(Object surfaceHolder, Handler initHandler, Handler syncHandler, RequestBuilderPair builders, boolean isClosed) {
        Log.begin(TAG, "onSurfaceAvailable");
        // Set before the builders check, so availability is recorded even when the holder is not
        // stored.
        isRealSurfaceAvailable = true;
        if (builders == null) {
            return;
        }

        previewSurfaceHolder = surfaceHolder;
        // Ordered preview, capture, video. Any of them may still be null.
        Size[] otherSurfaceSizes = {previewSize, captureSize, videoSize};

        if (surfaceBusinessController != null) {
            surfaceBusinessController.onSurfaceAvailable(
                    new SurfaceProcessController.PreviewSurfaceParams(surfaceHolder, initHandler, builders.getFirstBuilder(),
                            builders.getSecondBuilder(), isClosed), syncHandler, previewSize, otherSurfaceSizes,
                    onSurfaceAvaliableCallback);
        }
        Log.end(TAG, "onSurfaceAvailable");
    }

    @Override
    public void onSessionCreated() {
        // Clears the forced-change mark that setRealCaptureSize sets, once a session has been
        // built.
        getSurfaceListManager().forceSurfaceListChanged(false);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.begin(TAG, "onSurfaceChanged");
        surfaceSizeHelper.onSurfaceChanged(width, height);
        Log.end(TAG, "onSurfaceChanged");
    }

    @Override
    public void onSurfaceDestroyed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder recBuilder,
                                   Handler initHandler, Handler syncHandler) {
        Log.begin(TAG, "onSurfaceDestroyed");
        // Cleared first so the controller and later calls see no real surface. The holder is
        // passed to the controller before it is nulled below.
        isRealSurfaceAvailable = false;
        if (surfaceBusinessController != null) {
            surfaceBusinessController.onSurfaceDestroyed(previewSurfaceHolder, previewBuilder, recBuilder, initHandler,
                    syncHandler);
        } else {
            Log.warn(TAG, "surfaceBusinessController is null");
        }

        previewSurfaceHolder = null;
        Log.end(TAG, "onSurfaceDestroyed");
    }

    @Override
    public void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCallback, Handler manageSurfaceHandler, Handler cameraOpsHandler) {
        if (surfaceBusinessController == null) {
            return;
        }

        surfaceBusinessController.setAfterSurfaceCallback(afterCallback, manageSurfaceHandler, cameraOpsHandler);
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> surfaceWraps, Handler handler) {
        surfaceListManager.addSurfaceList(surfaceWraps, handler);
    }

    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> surfaceWraps, Handler handler) {
        surfaceListManager.removeSurfaceList(surfaceWraps, handler);
    }

    @Override
    public void removeVideoSurface(Handler handler) {
        surfaceListManager.removeVideoSurface(handler);
    }

    @Override
    public void removeImageReaders(List<ImageReader> readers, Handler cameraOpeHandler) {
        surfaceListManager.removeImageReaderSurface(readers, cameraOpeHandler);
    }

    @Override
    public void addClosedImageReader(ImageReader imageReader, boolean isClosed) {
        surfaceListManager.addClosedImageReader(imageReader, isClosed);
    }

    @Override
    public boolean isSurfaceLessAvailable(List<SurfaceWrap> surfaceList) {
        if(surfaceBusinessController == null) {
            return false;
        }
        boolean isSurfaceLessSupported = surfaceBusinessController.isSurfaceLessSupported();
        Log.info(TAG, "isSurfaceLessAvailable isSurfaceLessSupported :" + isSurfaceLessSupported);
        if (!isSurfaceLessSupported) {
            Log.info(TAG, "isSurfaceLessAvailable surfaceless resolution is only suit for O version!");
            return false;
        }
        if (previewSurfaceHolder == null) {
            Log.info(TAG, "isSurfaceLessAvailable previewSurfaceHolder is null, surfaceless resolution is avaliable");
            return true;
        }
        SurfaceWrap previewSurface = getSurfaceListManager().getPreviewSurface();
        if (CheckValidUtil.isEmpty(previewSurface)) {
            Log.info(TAG, "isSurfaceLessAvailable previewSurface is null, surfaceless resolution is avaliable");
            return true;
        }
        // When surfaceList is null, the size check is skipped, so a mismatched surface still leads
        // to the else branch and false.
        if (surfaceList != null && !CheckValidUtil.checkIfPreviewSurfaceSizeMatchWithPreviewSize(previewSurface.getInnerSurface(), this.previewSize)) {
            Log.info(TAG, "isSurfaceLessAvailable,previewSurface is not match with current previewSize, remove it from surfaceList");
            surfaceList.remove(previewSurface);
            return true;
        } else {
            if (surfaceList != null && !surfaceList.contains(previewSurface)) {
                surfaceList.add(previewSurface);
                Log.info(TAG, "isSurfaceLessAvailable add previewSurface to surfaceList,surfaceless resolution is not avaliable");
                return false;
            } else {
                Log.info(TAG, "isSurfaceLessAvailable surfaceless resolution is not avaliable");
                return false;
            }
        }
    }

    @Override
    public void setPreviewSize(Size previewSize, RequestBuilderPair builders, Handler initHandler, Handler syncHandler, boolean isClosed) {
        Log.debug(TAG, "setPreviewSize");
        if (initHandler == null) {
            return;
        }
        // All work runs on initHandler, so previewSize changes only after the posted task runs and
        // not when this method returns.
        initHandler.post(() -> {
            Log.begin(TAG, "doSetPreviewSize preivewSize is " + previewSize);
            if (surfaceBusinessController != null) {
                // Holds the controller's init lock while deciding whether to skip, so the decision
                // does not interleave with preview-surface init that uses the same lock. With no
                // controller, the size is always applied.
                synchronized (surfaceBusinessController.getInitPreviewSurfaceLock()) {
                    if (isNeedRecreateSurface) {
                        // Recreate path: tear down the preview surface and forget the original
                        // one, then fall through to apply the size even if it equals the current
                        // one.
                        isNeedRecreateSurface = false;
                        if (builders != null) {
                            getSurfaceLifeCycleManager().removePreviewSurface(builders.getFirstBuilder(), builders.getSecondBuilder(), previewSurfaceHolder, true);
                        }
                        getSurfaceLifeCycleManager().setOriginPreviewSurface(null);
                    } else {
                        boolean isSizeNoChange = previewSize != null && previewSize.equals(this.previewSize);
                        // With a customized reader, an equal preview size still counts as a change
                        // if the reader was built for another size. Example: preview stays
                        // 1920x1080 but videoSize is 3840x2160 while previewImageReaderSize is
                        // 1920x1080, so the reader is rebuilt at 3840x2160.
                        if (isSizeNoChange && isCustomizedImageReader) {
                            Log.debug(TAG, "Video size: " + videoSize + " previewImageReaderSize" + previewImageReaderSize);
                            isSizeNoChange = videoSize != null && videoSize.equals(previewImageReaderSize);
                        }
                        if (isSizeNoChange) {
                            // If the size is unchanged but no preview surface exists yet, the
                            // controller is told the surface is unavailable.
                            if (getSurfaceListManager().getPreviewSurface() == null) {
                                surfaceBusinessController.notifyPreviewSurfaceUnAvailable();
                            }
                            Log.end(TAG, "doSetPreviewSize no change");
                            return;
                        }
                    }
                }
            }

            // The size is stored and listeners are notified even when builders is null. The image
            // reader and controller are only updated when builders is given.
            this.previewSize = previewSize;
            surfaceCallback.onPreviewSizeChanged();

            if (builders != null) {
                previewImageReaderSize = isCustomizedImageReader ? videoSize : this.previewSize;
                getSurfaceLifeCycleManager().updateImageReaderForPreview(previewImageReaderSize, builders.getFirstBuilder(), builders.getSecondBuilder());
                if (surfaceBusinessController != null) {
                    surfaceBusinessController.onPreviewSizeChanged(
                            new SurfaceProcessController.PreviewSurfaceParams(previewSurfaceHolder, null,
                                    builders.getFirstBuilder(), builders.getSecondBuilder(), isClosed),
                            this.previewSize, syncHandler);
                }
            }
            Log.end(TAG, "doSetPreviewSize previewSize is " + previewSize);
        });
    }

    @Override
    public boolean prepareSurface(Handler sessionCloseHandler, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder recBuilder, boolean isClosed) {
        Log.begin(TAG, "prepareSurface ");
        // Returns false without scheduling anything when the strategy declines or there is no
        // handler. True means only that the work was posted. Preview surface init runs before
        // capture surface init, and capture always uses JPEG here.
        if (!initPreviewSurfaceStrategy.needPrepareSurface() || sessionCloseHandler == null) {
            Log.end(TAG, "prepareSurface");
            return false;
        }

        sessionCloseHandler.post(() -> {
            Log.begin(TAG, "do prepareSurface");
            if (surfaceBusinessController == null) {
                return;
            }
            surfaceBusinessController.initPreviewSurfaceForSizeChanged(previewSurfaceHolder, previewSize,
                    previewBuilder, recBuilder, isClosed);
            surfaceBusinessController.initCaptureSurface(captureSize, ImageFormat.JPEG, recBuilder);
            Log.end(TAG, "do prepareSurface");
        });
        return true;
    }

    @Override
    public void cleanUpSurfaceList() {
        surfaceLifeCycleManager.cleanUpSurfaceList();
    }

    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback surfaceCallback, Handler createPreviewSurfaceHandler, Handler createRecSurfaceHandler) {
        if (surfaceBusinessController == null) {
            return;
        }

        surfaceBusinessController.setCreateSurfaceCallback(surfaceCallback, createPreviewSurfaceHandler,
                createRecSurfaceHandler);
    }

    @Override
    public void acquirePreviewImageReader(CameraService.ImageReaderCallback callback, Handler syncHandler) {
        Log.debug(TAG, "acquirePreviewImageReader " + callback);

        if (syncHandler == null) {
            return;
        }

        syncHandler.post(() -> {
            // The reader size is chosen when the task runs, so it reflects any size or
            // customization change posted earlier to the same handler.
            previewImageReaderSize = isCustomizedImageReader ? videoSize : previewSize;
            getSurfaceLifeCycleManager().acquirePreviewImageReader(previewImageReaderSize, callback);
        });
    }

    @Override
    public void acquireSmallPreviewImageReader(Size imageReaderSize, RequestBuilderPair builders, Handler cameraAsyncHandler) {
        Log.debug(TAG, "acquireSmallPreviewImageReader " + imageReaderSize);

        if (cameraAsyncHandler == null) {
            return;
        }

        // builders is read inside the task, not checked here, and must be non-null by the time it
        // runs.
        cameraAsyncHandler.post(() -> getSurfaceLifeCycleManager().acquireSmallPreviewImageReader(imageReaderSize, builders.getFirstBuilder()));
    }

    @Override
    public void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback callback, Handler syncHandler) {
        Log.debug(TAG, "addSmallPreviewImageReaderCallback " + callback);

        if (syncHandler == null) {
            return;
        }

        syncHandler.post(() -> getSurfaceLifeCycleManager().addSmallPreviewImageReaderCallback(callback));
    }

    @Override
    public ImageReader getPreviewImageReader() {
        return surfaceLifeCycleManager.getPreviewImageReader();
    }

    @Override
    public void removePreviewImageReader(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder recBuilder) {
        surfaceLifeCycleManager.resetImageReaderForPreview(previewBuilder, recBuilder);
    }

    @Override
    public void removeSmallPreviewImageReader(CaptureRequestBuilder recBuilder) {
        surfaceLifeCycleManager.resetImageReaderForSmallPreview(recBuilder);
    }

    @Override
    public ImageReader getSmallPreviewImageReader() {
        return surfaceLifeCycleManager.getSmallPreviewImageReader();
    }

    @Override
    public void setVideoSize(Size videoSize, Handler cameraAsyncHandler) {
        Log.info(TAG, "setVideoSize " + videoSize);

        if (cameraAsyncHandler == null) {
            return;
        }

        cameraAsyncHandler.post(() -> {
            Log.info(TAG, "do setVideoSize " + videoSize);
            // Only stored. No surface is rebuilt here, though the next setPreviewSize task or
            // preview reader request with a customized reader will use this value.
            this.videoSize = videoSize;
        });
    }

    @Override
    public void setThumbnailImageReader(ImageReader imageReader, Handler syncHandler) {
        if (syncHandler == null) {
            return;
        }

        syncHandler.post(() -> surfaceLifeCycleManager.setThumbnailImageReader(imageReader));
    }

    @Override
    public void setCustomizedImageReader(boolean isCustomized, Handler cameraAsyncHandler) {
        if (cameraAsyncHandler == null) {
            return;
        }

        // Read by the later setPreviewSize and acquirePreviewImageReader tasks that choose the
        // preview reader size.
        cameraAsyncHandler.post(() -> isCustomizedImageReader = isCustomized);
    }

    @Override
    public ImageReader getThumbnailImageReader() {
        return surfaceLifeCycleManager.getThumbnailImageReader();
    }

    @Override
    public void removeThumbnailSurface(CaptureRequestBuilder recBuilder, Handler captureSessionHandler) {
        if (captureSessionHandler == null) {
            return;
        }

        captureSessionHandler.post(() -> surfaceLifeCycleManager.removeThumbnailSurface(recBuilder));
    }

    @Override
    public void setCaptureSize(Size captureSize, int format, CaptureRequestBuilder recBuilder, Handler handler) {
        Log.debug(TAG, "setCaptureSize " + captureSize);

        if (handler == null) {
            return;
        }

        handler.post(() -> {
            Log.begin(TAG, "do setCaptureSize");
            // A null size, or any service-host controller, removes the capture surface and stores
            // the size (possibly null) without asking the controller. Service-host mode therefore
            // never builds a capture surface here.
            if (captureSize == null || surfaceBusinessController instanceof ServiceHostSurfaceProcessController) {
                getSurfaceLifeCycleManager().removeCaptureSurface(recBuilder);
                this.captureSize = captureSize;
                Log.end(TAG, "do setCaptureSize remove capture surface");
            } else {
                // Skipped only when both size and format match and a capture reader exists.
                // Example: same 4000x3000 JPEG but the reader was released, so the controller
                // rebuilds it.
                boolean isSizeNoChange = captureSize.equals(this.captureSize) && captureImageFormat == format;
                if (isSizeNoChange && getSurfaceLifeCycleManager().getCaptureImageReader() != null) {
                    Log.end(TAG, "do setCaptureSize no change");
                    return;
                }
                this.captureSize = captureSize;
                captureImageFormat = format;
                if (surfaceBusinessController != null) {
                    surfaceBusinessController.onCaptureSizeChanged(this.captureSize, captureImageFormat, recBuilder);
                }
                Log.end(TAG, "do setCaptureSize");
            }
        });
    }

    @Override
    public void onCameraClosed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder recBuilder) {
        // Tears down all surfaces with the current holder. The holder field itself is kept.
        getSurfaceLifeCycleManager().cleanUpAllSurface(previewBuilder, recBuilder, previewSurfaceHolder, false);
    }

    @Override
    public void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder recBuilder) {
        // Reads the field once into a local so that the null check and the call use the same
        // controller even if onModeActive replaces it in between.
        SurfaceProcessController tempController = surfaceBusinessController;
        if (tempController == null) {
            return;
        }
        tempController.applyTargets(previewBuilder, recBuilder);
    }

    @Override
    public void refreshNormalPreviewSurface() {
        // Called without a null check, so it needs onModeActive to have run first.
        surfaceBusinessController.refreshNormalPreviewSurface();
    }

    @Override
    public boolean needWaitPreviewSurfaceAvailable() {
        if (surfaceBusinessController == null) {
            return false;
        }
        return surfaceBusinessController.needWaitPreviewSurfaceAvailable();
    }

    @Override
    public List<SurfaceWrap> getSurfaceWraps() {
        // Returns whatever the list manager gives back. This method makes no copy.
        List<SurfaceWrap> surfaceList = surfaceListManager.getSurfaceList();
        Log.debug(TAG, "getSurfaceWraps, " + CheckValidUtil.getSurfacesInfo(surfaceList));
        return surfaceList;
    }

    @Override
    public Size getPreviewSize() {
        return previewSize;
    }

    @Override
    public SurfaceWrap getPreviewCallbackSurface() {
        return surfaceListManager.getPreviewCallbackSurface();
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        return surfaceListManager.getPreviewSurface();
    }

    @Override
    public SurfaceWrap getDepthSurface() {
        return surfaceListManager.getDepthSurface();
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
    public SurfaceLifeCycleManager getSurfaceLifeCycleManager() {
        return surfaceLifeCycleManager;
    }

    @Override
    public SurfaceWrap getOriginPreviewSurface() {
        return surfaceLifeCycleManager.getOriginPreviewSurface();
    }

    @Override
    public ImageReader getCaptureImageReader() {
        return surfaceLifeCycleManager.getCaptureImageReader();
    }

    @Override
    public SurfaceListManagerImpl getSurfaceListManager() {
        return surfaceListManager;
    }

    @Override
    public void releaseSurfaceList() {
        surfaceLifeCycleManager.releaseUselessSurfaceObject();
    }

    @Override
    public void setRecreateSurface(boolean isRecreate) {
        isNeedRecreateSurface = isRecreate;
    }

    /**
     * Service-host strategy whenever either side of a mode switch is service-host.
     */
    private InitPreviewSurfaceStrategy getInitPreviewSurfaceStrategy(boolean isServiceHostMode) {
        return isServiceHostMode ? new ServiceHostModeSwitchStrategy() : new NormalModeSwitchStrategy();
    }

    /**
     * Picks the controller kind from service-host support and the dual-device check. It reuses the
     * current controller when its kind already fits, so its state carries over, and builds a new
     * one otherwise.
     */
    private SurfaceProcessController createSurfaceBusinessController(String cameraId,
                                                                    SurfaceExchanger exchangeProcessor,
                                                                    boolean isDualDevice) {
        SurfaceProcessController surfaceBusinessController;
        if (GlobalSessionCamera.isServiceHostModeSupported(cameraId, isDualDevice)) {
            if (cameraDependency.isDualDeviceMode(cameraId, isDualDevice, currentContext)) {
                // Dual service-host mode reuses only an existing dual controller.
                surfaceBusinessController = this.surfaceBusinessController instanceof DualServiceHostSurfaceProcessController
                        ? this.surfaceBusinessController
                        : new DualServiceHostSurfaceProcessController(context, surfaceCallback, surfaceSizeHelper, this, exchangeProcessor);
            } else {
                // Single service-host mode reuses the current controller only if it is
                // service-host and neither dual nor quick-start, so those two kinds are replaced
                // by a plain service-host controller.
                surfaceBusinessController = (this.surfaceBusinessController instanceof ServiceHostSurfaceProcessController)
                    && !(this.surfaceBusinessController instanceof DualServiceHostSurfaceProcessController)
                    && !(this.surfaceBusinessController instanceof ServiceHostQuickStartProcessController)
                        ? this.surfaceBusinessController
                        : new ServiceHostSurfaceProcessController(context, surfaceCallback, surfaceSizeHelper, this, exchangeProcessor);
            }
        } else {
            // Without service-host support, a normal controller is kept or created, and any
            // service-host kind is dropped.
            surfaceBusinessController = this.surfaceBusinessController instanceof NormalSurfaceProcessController
                    ? this.surfaceBusinessController
                    : new NormalSurfaceProcessController(context, surfaceCallback, surfaceSizeHelper, this, exchangeProcessor);
        }
        return surfaceBusinessController;
    }
}
