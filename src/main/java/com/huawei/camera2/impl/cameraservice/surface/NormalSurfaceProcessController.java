/*
 * Preview-surface controller for the normal path (not the service-host path). It picks which
 * surfaces go into capture requests, replaces the origin preview surface with one made by a client
 * CreateSurfaceCallback, and hands size and lifecycle events to work handlers. Both callbacks live
 * in fields inherited from PreviewSurfaceController; the static update helpers replace a callback
 * only when the reference differs, and then mark the callbacks changed. Event methods capture
 * their arguments into runnables and post them, so surface-list changes run on the handler's
 * thread. Surfaces named with "service_host_" are kept out of requests here, just as the
 * service-host controller skips "normal_preview".
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import focusui.DispatchRunnable;

import com.huawei.camera2.surface.SurfaceWrap;

import com.huawei.camera.controller.WatermarkDispatchRunnable;
import com.huawei.camera.controller.hm.UiEventActionRunnable;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.UiActionRunnable;
import com.huawei.camera2.impl.cameraservice.CaptureModeSwitchActionInterface;
import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.Iterator;
import java.util.List;

public final class NormalSurfaceProcessController extends PreviewSurfaceController {
    NormalSurfaceProcessController(Context context, SurfaceCallback surfaceCallback, SurfaceFactory surfaceFactory, SurfaceBusinessCallback surfaceBusinessCallback, SurfaceExchanger surfaceExchanger) {
        super(context, surfaceCallback, surfaceFactory, surfaceBusinessCallback, surfaceExchanger);
    }

    /**
     * Comparison is by reference: passing the same callback again, or null when the field is
     * already null, leaves the changed flag untouched.
     */
    public static void updateCreateSurfaceCallback(NormalSurfaceProcessController controller, CameraService.CreateSurfaceCallback createSurfaceCallback) {
        if (controller.createSurfaceCallback != createSurfaceCallback) {
            controller.createSurfaceCallback = createSurfaceCallback;
            controller.setCallbackChanged(true);
        }
    }

    /**
     * Null params are ignored. Otherwise the preview surface is rebuilt for the new size, using
     * the lock, both request builders and the silent flag carried in params.
     */
    public static void applyPreviewSizeChange(NormalSurfaceProcessController controller, SurfaceProcessController.PreviewSurfaceParams previewSurfaceParams, Size size) {
        if (previewSurfaceParams != null) {
            controller.initPreviewSurfaceForSizeChanged(previewSurfaceParams.surfaceLock, size, previewSurfaceParams.previewRequest, previewSurfaceParams.captureRequest, previewSurfaceParams.silent);
        }
    }

    public static void updateAfterCreateSurfaceCallback(NormalSurfaceProcessController controller, CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback) {
        if (controller.afterCreateSurfaceCallback != afterCreateSurfaceCallback) {
            controller.afterCreateSurfaceCallback = afterCreateSurfaceCallback;
            controller.setCallbackChanged(true);
        }
    }

    /**
     * Params, its lock and size must all be non-null. The wide surface is added only when the
     * origin preview surface holds an inner Surface; otherwise a warning is logged.
     */
    public static void applyPreviewSurfaceSizeReady(NormalSurfaceProcessController controller, SurfaceProcessController.PreviewSurfaceParams previewSurfaceParams, Size size) {
        if (previewSurfaceParams != null && previewSurfaceParams.surfaceLock != null && size != null) {
            if (controller.getLifeCycleManager().getOriginPreviewSurface().getInnerSurface() == null) {
                Log.warn("a", "preview surface is null, no need to update preview surface");
            } else {
                controller.addWideSurfaceAndNotify(size);
            }
        }
    }

    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void applyTargets(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2) {
        List surfaceList;
        Log log = Log.begin("e", Log.Domain.WKF, "applyTargets");
        // Only the fetch is done under initPreviewSurfaceLock; the returned list is walked after
        // the lock is released.
        synchronized (this.initPreviewSurfaceLock) {
            surfaceList = getSurfaceListManager().getSurfaceList();
        }
        Log.info("e", "applyTargets list: " + surfaceList);
        Iterator it = surfaceList.iterator();
        while (it.hasNext()) {
            SurfaceWrap surfaceWrap = (SurfaceWrap) it.next();
            // Example: a wrap named "service_host_preview" is skipped with a warning, while
            // "normal_preview" is passed to applyTargetForSurface together with both builders.
            if (surfaceWrap.getSurfaceName().contains("service_host_")) {
                Log.warn("e", "normal uses servicehost surface");
            } else {
                getLifeCycleManager().applyTargetForSurface(surfaceWrap, captureRequestBuilder, captureRequestBuilder2);
            }
        }
        log.end();
    }

    /**
     * Rebuilds the preview entries in the surface list for the given size, and always removes the
     * wide surface first. With no CreateSurfaceCallback, the origin preview surface itself is
     * re-added, silently if the surface callback asks for that. With a callback, an optional
     * AfterCreateSurfaceCallback surface is added and the origin is removed. The callback's
     * Surface is then wrapped as "normal_preview" and added; if the callback returns null,
     * onCustSurfaceExchangeException is raised instead.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void exchangeCustomizedSurface(Size size) {
        SurfaceWrap originPreviewSurface = getLifeCycleManager().getOriginPreviewSurface();
        getSurfaceListManager().removeSurface(getSurfaceListManager().getWideSurface());
        // An origin wrap with no inner Surface stops here, after the wide surface is already gone,
        // and nothing is re-added.
        if (originPreviewSurface.getInnerSurface() == null) {
            Log.error("e", "previewSurface is invalid");
            return;
        }
        CameraService.CreateSurfaceCallback createSurfaceCallback = this.createSurfaceCallback;
        CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback = this.afterCreateSurfaceCallback;
        if (createSurfaceCallback == null) {
            if (this.surfaceCallback.shouldAddPreviewSurfaceSilently()) {
                getSurfaceListManager().addSurfaceSilently(originPreviewSurface);
                return;
            } else {
                getSurfaceListManager().addSurface(originPreviewSurface);
                return;
            }
        }
        // The after-callback result is added alongside the created surface below, not in its
        // place; a null result adds nothing.
        if (afterCreateSurfaceCallback != null) {
            SurfaceWrap onAfterCreateSurfaceCallback = afterCreateSurfaceCallback.onAfterCreateSurfaceCallback(originPreviewSurface.getInnerSurface(), size, null);
            if (onAfterCreateSurfaceCallback != null) {
                Log.debug("e", "add exchanged preview surface2: " + onAfterCreateSurfaceCallback.getInnerSurface() + ", id=" + onAfterCreateSurfaceCallback.getId());
                getSurfaceListManager().addSurface(onAfterCreateSurfaceCallback);
            }
        }
        Log.info("e", "exchangeCustomizedSurface,remove origin preview surface:" + originPreviewSurface.getInnerSurface());
        // The origin is removed before the create callback runs, so a null return leaves neither
        // the origin nor a created preview surface in the list.
        getSurfaceListManager().removeSurface(originPreviewSurface);
        Surface onCreatePreviewSurface = createSurfaceCallback.onCreatePreviewSurface(originPreviewSurface.getInnerSurface(), size, null);
        if (onCreatePreviewSurface == null) {
            Log.debug("e", "onCustSurfaceExchangeException");
            this.surfaceCallback.onCustSurfaceExchangeException();
        } else {
            Log.debug("e", "add exchanged preview surface: " + onCreatePreviewSurface);
            // Scaling mode is set on the origin's inner Surface, not on the newly created one.
            setSurfaceScalingMode(originPreviewSurface.getInnerSurface());
            getSurfaceListManager().addSurface(new SurfaceWrap(onCreatePreviewSurface, "normal_preview", 1, 0, 0));
        }
    }

    /**
     * Runs the base-class exchange first. Then, when both an exchanger and params exist, it passes
     * the surfaces, preview sizes and capture sizes from params to the exchanger; the exchanger's
     * return value is not used here.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void exchangeSurfaceList(SurfaceProcessController.SurfaceExchangeParams surfaceExchangeParams, Context context, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2) {
        super.exchangeSurfaceList(surfaceExchangeParams, context, captureRequestBuilder, captureRequestBuilder2);
        SurfaceExchanger surfaceExchanger = this.surfaceExchanger;
        if (surfaceExchanger == null || surfaceExchangeParams == null) {
            return;
        }
        surfaceExchanger.exchangeSurface(surfaceExchangeParams.surfaces, surfaceExchangeParams.previewSizes, surfaceExchangeParams.captureSizes, context);
    }

    /**
     * Without a mode-switch action a preview surface is always created; otherwise the action
     * decides, given the current CreateSurfaceCallback.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final boolean needCreatePreviewSurface(SurfaceWrap surfaceWrap, Size size) {
        CaptureModeSwitchActionInterface captureModeSwitchActionInterface = this.captureModeSwitchAction;
        if (captureModeSwitchActionInterface == null) {
            return true;
        }
        return captureModeSwitchActionInterface.needCreatePreviewSurface(this.createSurfaceCallback, surfaceWrap, size);
    }

    /**
     * The normal path never waits for preview surface availability.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final boolean needWaitPreviewSurfaceAvailable() {
        return false;
    }

    /**
     * A capture size change rebuilds the capture surface with the new size and format, whereas the
     * service-host controller only removes it.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onCaptureSizeChanged(Size size, int imageFormat, CaptureRequestBuilder captureRequestBuilder) {
        initCaptureSurface(size, imageFormat, captureRequestBuilder);
    }

    /**
     * The work only runs later on the handler's thread, so the size change is not applied when
     * this method returns.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onPreviewSizeChanged(SurfaceProcessController.PreviewSurfaceParams previewSurfaceParams, Size size, @NonNull Handler handler) {
        handler.post(new DispatchRunnable(1, this, previewSurfaceParams, size));
    }

    /**
     * A null handler drops the event without logging.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onPreviewSurfaceSizeReady(SurfaceProcessController.PreviewSurfaceParams previewSurfaceParams, Size size, Handler handler) {
        if (handler == null) {
            return;
        }
        handler.post(new WatermarkDispatchRunnable(2, this, previewSurfaceParams, size));
    }

    /**
     * Posts a SurfaceAvailableTask carrying the lock, both request builders and the silent flag to
     * the handler argument. The sizes array and the surface token are not used on this path, and a
     * null params or handler drops the event.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onSurfaceAvailable(SurfaceProcessController.PreviewSurfaceParams previewSurfaceParams, Handler handler, Size size, Size[] sizes, SurfaceManagerImpl.SurfaceToken surfaceAvailableCallback) {
        if (previewSurfaceParams == null) {
            return;
        }
        Object surfaceLock = previewSurfaceParams.surfaceLock;
        CaptureRequestBuilder captureRequestBuilder = previewSurfaceParams.previewRequest;
        CaptureRequestBuilder captureRequestBuilder2 = previewSurfaceParams.captureRequest;
        boolean silent = previewSurfaceParams.silent;
        if (handler == null) {
            Log.error("e", "onSurfaceAvailable workHandler == null, return");
        } else {
            handler.post(new SurfaceAvailableTask(this, size, surfaceLock, captureRequestBuilder, captureRequestBuilder2, silent));
        }
    }

    /**
     * The destroy event is ignored while a client CreateSurfaceCallback is set. Otherwise a
     * SurfaceActionTask is posted on the second handler; the first handler is unused.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onSurfaceDestroyed(Object surfaceLock, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Handler handler, Handler handler2) {
        if (this.createSurfaceCallback != null) {
            Log.error("e", "onSurfaceDestroyed, createSurfaceCallback is not null");
            return;
        }
        if (handler2 == null) {
            Log.error("e", "onSurfaceDestroyed handler == null, return");
        } else {
            handler2.post(new SurfaceActionTask(this, captureRequestBuilder, captureRequestBuilder2, surfaceLock, 0));
        }
    }

    /**
     * Only logs: this path does nothing before a surface change, whereas the service-host path
     * rebuilds the preview surface here.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void preChangeSurface(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Size size, Object surfaceLock, boolean silent) {
        Log.info("e", "preChangeSurface");
    }

    /**
     * Replaces the current "normal_preview" entry with a fresh Surface from the
     * CreateSurfaceCallback, which is called with no origin surface and no size. The old entry is
     * removed before the callback is checked, so a missing callback or a null result leaves the
     * list without a normal preview surface.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void refreshNormalPreviewSurface() {
        Log log = Log.begin("e", null, "refreshNormalPreviewSurface");
        getSurfaceListManager().removeSurface(getSurfaceListManager().getNormalPreviewSurface());
        CameraService.CreateSurfaceCallback createSurfaceCallback = this.createSurfaceCallback;
        if (createSurfaceCallback == null) {
            Log.error("e", "surface callback is null");
            return;
        }
        Surface onCreatePreviewSurface = createSurfaceCallback.onCreatePreviewSurface(null, null, null);
        if (onCreatePreviewSurface == null) {
            Log.error("e", "error onCreatePreviewSurface is null");
            return;
        }
        SurfaceWrap surfaceWrap = new SurfaceWrap(onCreatePreviewSurface, "normal_preview", 1, 0, 0);
        getSurfaceListManager().addSurface(surfaceWrap);
        log.end();
    }

    /**
     * The runnable built from this controller and the callback runs inline when the second handler
     * is null, and is posted there otherwise; the first handler is unused. The service-host
     * controller posts to the first handler instead.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback, Handler handler, Handler handler2) {
        UiActionRunnable uiActionRunnable = new UiActionRunnable(3, this, afterCreateSurfaceCallback);
        if (handler2 == null) {
            uiActionRunnable.run();
        } else {
            handler2.post(uiActionRunnable);
        }
    }

    /**
     * Same dispatch rule as setAfterSurfaceCallback: runs inline without the second handler, and
     * is posted to it otherwise.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback, Handler handler, Handler handler2) {
        UiEventActionRunnable uiEventActionRunnable = new UiEventActionRunnable(7, this, createSurfaceCallback);
        if (handler2 == null) {
            uiEventActionRunnable.run();
        } else {
            handler2.post(uiEventActionRunnable);
        }
    }
}
