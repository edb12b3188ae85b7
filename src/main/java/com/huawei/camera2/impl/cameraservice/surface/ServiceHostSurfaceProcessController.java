/*
 * Preview-surface controller for the service-host path, and the base of the background variant. It
 * keeps "normal_preview" surfaces out of capture requests. It replaces the origin preview surface
 * with a "service_host_preview" surface made by the client callback and records that as the new
 * origin. Surface exchange goes through the SurfaceExchanger, with overridable filter hooks.
 * Availability and destroy events are posted to background handlers; SurfaceDestroyedTask clears
 * the two flags that needWaitPreviewSurfaceAvailable reads. Callback setters post to the first
 * handler, where the normal controller uses the second.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import app.ixdezo.ActionRunnable;

import com.huawei.camera.controller.ViewDispatchRunnable2;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.CaptureModeSwitchActionInterface;
import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import surfaceinfo.FeatureSupport;

import app.preview.surface.OldSurfaceRemovePredicate;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceHostSurfaceProcessController extends PreviewSurfaceController {
    ServiceHostSurfaceProcessController(Context context, SurfaceCallback surfaceCallback, SurfaceFactory surfaceFactory, SurfaceBusinessCallback surfaceBusinessCallback, SurfaceExchanger surfaceExchanger) {
        super(context, surfaceCallback, surfaceFactory, surfaceBusinessCallback, surfaceExchanger);
        Log.info("j", "ServiceHostSurfaceProcessController");
    }

    /**
     * The field is replaced only for a different reference, and then the callbacks are marked
     * changed; the same object, or null over null, does nothing.
     */
    public static void updateCreateSurfaceCallback(ServiceHostSurfaceProcessController controller, CameraService.CreateSurfaceCallback createSurfaceCallback) {
        if (controller.createSurfaceCallback != createSurfaceCallback) {
            controller.createSurfaceCallback = createSurfaceCallback;
            controller.setCallbackChanged(true);
        }
    }

    /**
     * Same identity rule as updateCreateSurfaceCallback, applied to the after-create callback.
     */
    public static void updateAfterCreateSurfaceCallback(ServiceHostSurfaceProcessController controller, CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback) {
        if (controller.afterCreateSurfaceCallback != afterCreateSurfaceCallback) {
            controller.afterCreateSurfaceCallback = afterCreateSurfaceCallback;
            controller.setCallbackChanged(true);
        }
    }

    /**
     * Unlike the normal controller, the surface list is read here without taking
     * initPreviewSurfaceLock.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void applyTargets(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2) {
        Log log = Log.begin("j", Log.Domain.WKF, "applyTargets");
        Iterator it = getSurfaceListManager().getSurfaceList().iterator();
        while (it.hasNext()) {
            SurfaceWrap surfaceWrap = (SurfaceWrap) it.next();
            // Any surface whose name contains "normal_preview" is skipped. Every other surface,
            // including "service_host_preview", goes to applyTargetForSurface with both builders.
            if (surfaceWrap.getSurfaceName().contains("normal_preview")) {
                Log.warn("j", "applyTargets servicehost no need normal preview surface");
            } else {
                getLifeCycleManager().applyTargetForSurface(surfaceWrap, captureRequestBuilder, captureRequestBuilder2);
            }
        }
        log.end();
    }

    /**
     * Falls back to the parent implementation when there is no create callback or no origin
     * surface. Otherwise the origin is removed and the callback builds a Surface from the origin's
     * inner Surface and the size. The result is wrapped as "service_host_preview", added, and set
     * as the origin preview surface. A null result raises onCustSurfaceExchangeException and
     * leaves the origin removed and not replaced.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void exchangeCustomizedSurface(Size size) {
        Log.info("j", "SH exchangeCustomizedSurface");
        SurfaceWrap originPreviewSurface = getLifeCycleManager().getOriginPreviewSurface();
        Log.info("j", "SH exchangeCustomizedSurface previewSurface=" + originPreviewSurface);
        CameraService.CreateSurfaceCallback createSurfaceCallback = this.createSurfaceCallback;
        if (createSurfaceCallback == null || originPreviewSurface == null) {
            super.exchangeCustomizedSurface(size);
            return;
        }
        Log.info("j", "SH exchangeCustomizedSurface,remove origin preview surface:" + originPreviewSurface);
        getSurfaceListManager().removeSurface(originPreviewSurface);
        Surface onCreatePreviewSurface = createSurfaceCallback.onCreatePreviewSurface(originPreviewSurface.getInnerSurface(), size, null);
        if (onCreatePreviewSurface == null) {
            Log.debug("j", "SH onCustSurfaceExchangeException");
            this.surfaceCallback.onCustSurfaceExchangeException();
            return;
        }
        Log.debug("j", "SH add exchanged cust surface: " + onCreatePreviewSurface);
        setSurfaceScalingMode(originPreviewSurface.getInnerSurface());
        SurfaceWrap surfaceWrap = new SurfaceWrap(onCreatePreviewSurface, "service_host_preview", 1);
        Log.info("j", "SH exchangeCustomizedSurface newSufaceWrap=" + surfaceWrap);
        getSurfaceListManager().addSurface(surfaceWrap);
        getLifeCycleManager().setOriginPreviewSurface(surfaceWrap);
    }

    /**
     * Builds one surface list and one size list for the exchanger. The surfaces are the filtered
     * request surfaces plus the first type-4 snapshot entry. The sizes are the filterCaptureSizes
     * result plus the thumbnail sizes when that entry exists. Afterwards, snapshot entries matched
     * by the predicate are dropped and the exchanger's result is appended, so the snapshot list
     * passed in is changed in place.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void exchangeSurfaceList(SurfaceProcessController.SurfaceExchangeParams surfaceExchangeParams, Context context, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2) {
        if (surfaceExchangeParams == null) {
            return;
        }
        List<SurfaceWrap> surfaceList = surfaceExchangeParams.surfaces;
        List<SurfaceWrap> surfaceSnapshot = surfaceExchangeParams.surfaceSnapshot;
        List<Size> previewSizes = surfaceExchangeParams.previewSizes;
        List<Size> captureSizes = surfaceExchangeParams.captureSizes;
        List<Size> thumbnailSizes = surfaceExchangeParams.thumbnailSizes;
        ArrayList surfacesToExchange = new ArrayList(10);
        // Characteristics are looked up by the first surface's id converted to a string, for
        // example id 0 gives "0". The surfaces list must therefore be non-null and non-empty.
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(String.valueOf(surfaceList.get(0).getId()));
        List filterSurfaceList = filterSurfaceList(surfaceList);
        List filterCaptureSizes = filterCaptureSizes(characteristics, previewSizes);
        List filterPreviewSizes = filterPreviewSizes(characteristics, captureSizes);
        ArrayList sizesToExchange = new ArrayList(10);
        // Null results from the filter hooks are skipped, so an override can return null to add
        // nothing.
        if (filterSurfaceList != null) {
            surfacesToExchange.addAll(filterSurfaceList);
        }
        if (filterCaptureSizes != null) {
            sizesToExchange.addAll(filterCaptureSizes);
        }
        // Only the first surface of type 4 is exchanged, together with the thumbnail sizes
        if (surfaceSnapshot != null) {
            Iterator<SurfaceWrap> it = surfaceSnapshot.iterator();
            while (true) {
                if (it.hasNext()) {
                    SurfaceWrap next = it.next();
                    if (next.getSurfaceType() == 4) {
                        surfacesToExchange.add(next);
                        sizesToExchange.addAll(thumbnailSizes);
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // Removal happens after the type-4 entry has been copied into surfacesToExchange, so that
        // entry is still exchanged even if the predicate removes it from the snapshot.
        surfaceSnapshot.removeIf(new OldSurfaceRemovePredicate(captureRequestBuilder, captureRequestBuilder2));
        List<SurfaceWrap> exchangeSurface = this.surfaceExchanger.exchangeSurface(surfacesToExchange, sizesToExchange, filterPreviewSizes, context);
        // A null result leaves the snapshot with its old entries already removed and nothing
        // appended.
        if (exchangeSurface != null) {
            surfaceSnapshot.addAll(exchangeSurface);
        } else {
            Log.error("j", "exchangeSurface got null surfaces");
        }
    }

    /**
     * Each of the three filter hooks returns its input unchanged here; subclasses may narrow the
     * lists, and exchangeSurfaceList accepts a null return.
     */
    protected List filterCaptureSizes(SilentCameraCharacteristics silentCameraCharacteristics, List list) {
        return list;
    }

    protected List filterPreviewSizes(SilentCameraCharacteristics silentCameraCharacteristics, List list) {
        return list;
    }

    protected List<SurfaceWrap> filterSurfaceList(List<SurfaceWrap> list) {
        return list;
    }

    /**
     * Always reports that surface-less operation is not supported.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final boolean isSurfaceLessSupported() {
        return false;
    }

    /**
     * Same decision as the normal controller: create a preview surface when no mode-switch action
     * is set, and otherwise ask the action, passing the current create callback.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final boolean needCreatePreviewSurface(SurfaceWrap surfaceWrap, Size size) {
        Log.info("j", "SH needCreatePreviewSurface");
        CaptureModeSwitchActionInterface captureModeSwitchActionInterface = this.captureModeSwitchAction;
        if (captureModeSwitchActionInterface == null) {
            return true;
        }
        return captureModeSwitchActionInterface.needCreatePreviewSurface(this.createSurfaceCallback, surfaceWrap, size);
    }

    /**
     * Example: with FeatureSupport.getFlag() true, realSurfaceAvailable true and
     * previewSurfaceAvailable false, the method returns true (wait); both flags must be true to
     * stop waiting. With the flag false, only previewSurfaceAvailable counts. The background
     * subclass overrides this to never wait.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public boolean needWaitPreviewSurfaceAvailable() {
        return FeatureSupport.getFlag() ? !this.realSurfaceAvailable || !this.previewSurfaceAvailable : !this.previewSurfaceAvailable;
    }

    /**
     * Only removes the capture surface through the lifecycle manager. No new capture surface is
     * made, and the size and format are ignored.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onCaptureSizeChanged(Size size, int imageFormat, CaptureRequestBuilder captureRequestBuilder) {
        getLifeCycleManager().removeCaptureSurface(captureRequestBuilder);
    }

    /**
     * Runs synchronously on the caller's thread and ignores the handler. Params must be non-null,
     * since its fields are read directly.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onPreviewSizeChanged(SurfaceProcessController.PreviewSurfaceParams previewSurfaceParams, Size size, Handler handler) {
        initPreviewSurfaceForSizeChanged(previewSurfaceParams.surfaceLock, size, previewSurfaceParams.previewRequest, previewSurfaceParams.captureRequest, previewSurfaceParams.silent);
    }

    /**
     * Same checks as the normal path, but run directly instead of posted. A null params, lock or
     * size returns early, and the wide surface is added only when the origin preview surface has
     * an inner Surface.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onPreviewSurfaceSizeReady(SurfaceProcessController.PreviewSurfaceParams previewSurfaceParams, Size size, Handler handler) {
        if (previewSurfaceParams == null) {
            return;
        }
        if (previewSurfaceParams.surfaceLock == null || size == null) {
            return;
        }
        if (getLifeCycleManager().getOriginPreviewSurface().getInnerSurface() == null) {
            Log.warn("a", "preview surface is null, no need to update preview surface");
        } else {
            addWideSurfaceAndNotify(size);
        }
    }

    /**
     * Posts a ServiceHostSurfaceAvailableTask on the handler from params, ignoring the handler
     * argument. Unlike the normal path, it also forwards the sizes array and the surface token.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public void onSurfaceAvailable(SurfaceProcessController.PreviewSurfaceParams previewSurfaceParams, Handler handler, Size size, Size[] sizes, SurfaceManagerImpl.SurfaceToken surfaceAvailableCallback) {
        if (previewSurfaceParams == null) {
            return;
        }
        Object surfaceLock = previewSurfaceParams.surfaceLock;
        Handler handler2 = previewSurfaceParams.handler;
        CaptureRequestBuilder captureRequestBuilder = previewSurfaceParams.previewRequest;
        CaptureRequestBuilder captureRequestBuilder2 = previewSurfaceParams.captureRequest;
        boolean silent = previewSurfaceParams.silent;
        if (handler2 == null) {
            Log.error("j", "onSurfaceAvailable backgroundHandler == null, return");
        } else {
            Log.info("j", "onSurfaceAvailable");
            handler2.post(new ServiceHostSurfaceAvailableTask(this, size, surfaceLock, captureRequestBuilder, captureRequestBuilder2, silent, sizes, surfaceAvailableCallback));
        }
    }

    /**
     * Ignored while a create callback is set. Otherwise a SurfaceDestroyedTask is posted on the
     * first handler; a null first handler drops the event with an error log.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onSurfaceDestroyed(Object surfaceLock, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Handler handler, Handler handler2) {
        if (this.createSurfaceCallback != null) {
            Log.error("j", "onSurfaceDestroyed, createSurfaceCallback is not null");
        } else if (handler == null) {
            Log.error("j", "onSurfaceDestroyed backgroundHandler == null, return");
        } else {
            handler.post(new SurfaceDestroyedTask(this, captureRequestBuilder, captureRequestBuilder2, surfaceLock));
        }
    }

    /**
     * Rebuilds the preview surface for the new size right away, with the same call that
     * onPreviewSizeChanged makes.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void preChangeSurface(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Size size, Object surfaceLock, boolean silent) {
        Log.info("j", "preChangeSurface");
        initPreviewSurfaceForSizeChanged(surfaceLock, size, captureRequestBuilder, captureRequestBuilder2, silent);
    }

    /**
     * The runnable runs inline when the first handler is null, and is posted to it otherwise; the
     * second handler is unused.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback, Handler handler, Handler handler2) {
        ActionRunnable actionRunnable = new ActionRunnable(1, this, afterCreateSurfaceCallback);
        if (handler == null) {
            actionRunnable.run();
        } else {
            handler.post(actionRunnable);
        }
    }

    /**
     * Same dispatch rule as setAfterSurfaceCallback, applied to the create callback.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback, Handler handler, Handler handler2) {
        ViewDispatchRunnable2 viewDispatchRunnable = new ViewDispatchRunnable2(4, this, createSurfaceCallback);
        if (handler == null) {
            viewDispatchRunnable.run();
        } else {
            handler.post(viewDispatchRunnable);
        }
    }
}
