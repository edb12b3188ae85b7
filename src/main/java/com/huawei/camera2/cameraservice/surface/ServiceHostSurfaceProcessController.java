/*
 * Handles surfaces for the service host capture mode, where the preview surface is built before a
 * change and session creation waits for it. exchangeSurfaceList gathers the origin preview
 * surfaces, their sizes and the first video surface, drops earlier exchanged surfaces from the
 * list and both builders, then appends the exchanger's new surfaces. Availability and destruction
 * events run on the background handler, and onSurfaceAvailable can go on to create the capture
 * session, while size events run on the caller's thread. The inherited mPreviewSurfaceAvailable
 * flag drives both needWaitPreviewSurfaceAvailable and whether the preview is initialised again.
 */
package com.huawei.camera2.cameraservice.surface;

import android.content.Context;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.processor.ISurfaceExchanger;
import com.huawei.camera2.utils.AssertUtil;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Surface Process Controller for servicehost capture mode
 */
public class ServiceHostSurfaceProcessController extends AbstractSurfaceProcessController {
    private static final String TAG = "CSI_" + ServiceHostSurfaceProcessController.class.getSimpleName();

    /**
     * Constructor
     *
     * @param context               Android context
     * @param surfaceCardCallback   callback which surface card needs
     * @param surfaceSizeHelper     surface size helper which surface card needs
     * @param surfaceFlowCallBack   callback which surface card needs
     * @param surfaceExchanger      surface exchange processor
     */
    public ServiceHostSurfaceProcessController(Context context, SurfaceCallback surfaceCardCallback,
                                               SurfaceSizeHelper surfaceSizeHelper,
                                               ISurfaceBusinessCallback surfaceFlowCallBack,
                                               ISurfaceExchanger surfaceExchanger) {
        super(context, surfaceCardCallback, surfaceSizeHelper, surfaceFlowCallBack, surfaceExchanger);
        Log.i(TAG, "ServiceHostSurfaceProcessController");
    }


    /**
     * Runs synchronously on the caller's thread rather than being posted to workHandler as in
     * normal mode.
     */
    @Override
    public void onPreviewSizeChanged(final Object previewSurfaceHolder, final Size previewSize,
                                     final CaptureRequestBuilder previewBuilder,
                                     final CaptureRequestBuilder captureBuilder, Handler workHandler, boolean isWaitingCloseCameraDone) {
        initPreviewSurfaceForSizeChanged(previewSurfaceHolder, previewSize, previewBuilder, captureBuilder, isWaitingCloseCameraDone);
    }

    /**
     * Same null guard as normal mode, but updatePreviewSurface runs at once on the calling thread.
     */
    @Override
    public void onPreviewSurfaceSizeReady(Object previewSurfaceHolder, Size previewSize,
                                          CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler workHandler, boolean isWaitingCloseCameraDone) {
        if (previewSurfaceHolder != null && previewSize != null)
            updatePreviewSurface(previewSurfaceHolder, previewSize, previewBuilder, captureBuilder, isWaitingCloseCameraDone);
    }

    /**
     * Only asks the life-cycle manager to remove the capture surface for this builder; the new
     * size and format build no replacement.
     */
    @Override
    public void onCaptureSizeChanged(Size captureSize, int imageFormat, CaptureRequestBuilder captureRequestBuilder) {
        getSurfaceLifeCycleManager().removeCaptureSurface(captureRequestBuilder);
    }

    /**
     * Work is posted to backgroundHandler, not the session handler. For example, with
     * needCreateSession false and the flag already true, the runnable only logs.
     */
    @Override
    public void onSurfaceAvailable(final Object previewSurfaceHolder, Handler backgroundHandler,
                                   Handler sessionHandler, final CaptureRequestBuilder previewRequestBuilder,
                                   final CaptureRequestBuilder captureRequestBuilder, final boolean isWaitingCloseCameraDone,
                                   final boolean needCreateSession, final Size previewSize, final Size captureSize,
                                   final Size videoSize) {
        // Without a background handler neither the preview nor the session is set up.
        if (backgroundHandler == null) {
            Log.e(TAG, "onSurfaceAvailable backgroundHandler == null  , return");
            Log.end(TAG, "onSurfaceAvailable");
            return;
        }

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onSurfaceAvailable, mPreviewSurfaceAvailable:"
                        + mPreviewSurfaceAvailable + " previewSize:" + String.valueOf(previewSize));
                if (!mPreviewSurfaceAvailable) {
                    initPreviewSurfaceForSizeChanged(previewSurfaceHolder,
                            previewSize, previewRequestBuilder,
                            captureRequestBuilder, isWaitingCloseCameraDone);
                }

                // If need not create session, then break
                if (!needCreateSession) {
                    return;
                }
                // create capture session
                doCreateSession(
                        null,
                        false,
                        previewRequestBuilder,
                        captureRequestBuilder,
                        previewSize, captureSize, videoSize);
            }
        });
    }

    /**
     * Removal happens even when a customized callback is set. Clearing the flag makes
     * needWaitPreviewSurfaceAvailable true again.
     */
    @Override
    public void onSurfaceDestroyed(final Object previewSurfaceHolder,
                                   final CaptureRequestBuilder previewBuilder,
                                   final CaptureRequestBuilder captureBuilder, Handler backgroundHandler, Handler workHandler) {
        if (backgroundHandler == null) {
            Log.e(TAG, "onSurfaceDestroyed backgroundHandler == null, return");
            return;
        }
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onSurfaceDestroyed, remove preview surface");
                getSurfaceLifeCycleManager().removePreviewSurface(previewBuilder, captureBuilder,
                        previewSurfaceHolder, true);
                mPreviewSurfaceAvailable = false;
            }
        });
    }

    /**
     * The filter is the reverse of normal mode's: surfaces whose name contains normal_preview are
     * skipped, and everything else becomes a target.
     */
    @Override
    public void applyTargets(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        List<SurfaceWrap> surfaces = getSurfaceListManager().getSurfaceList();
        for (SurfaceWrap surfaceInfo : surfaces) {
            if (surfaceInfo.mName.contains("normal_preview")) {
                Log.w(TAG, "servicehost no need normal preview surface");
                continue;
            }
            getSurfaceLifeCycleManager().applyTargetForSurface(surfaceInfo, previewBuilder, captureBuilder);
        }
    }

    @Override
    public void exchangeSurfaceList(List<SurfaceWrap> originPreviewSurfaces,
                                    List<SurfaceWrap> surfaces, List<Size> previewSizeList, List<Size> captureSizeList,
                                    List<Size> videoSizeList, Context androidContext,
                                    CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {

        List<SurfaceWrap> originSurfaces = new ArrayList<>();
        List<Size> originSize = new ArrayList<>();

        // The first origin preview surface's camera id selects the characteristics, so that list
        // needs at least one entry, because get(0) is unconditional.
        SilentCameraCharacteristics characteristics =
                GlobalCameraManager.get().getCameraCharacteristics(String.valueOf(originPreviewSurfaces.get(0).mId));
        // These hooks return their input unchanged here and are protected, so a subclass can
        // rewrite them per camera.
        List<SurfaceWrap> previewSurface = handlePreviewSurface(originPreviewSurfaces);
        List<Size> previewList = handlePreviewSize(previewSizeList, characteristics);
        List<Size> captureList = handleCaptureSize(captureSizeList, characteristics);

        // Collected before the removal pass, so a video surface still reaches the exchanger even
        // if its name drops it from surfaces.
        handleVideoSurfaceAndSize(surfaces, videoSizeList, previewSurface, previewList, originSurfaces, originSize);

        // remove old servicehost surface exchanged before, it will try to create a new set of surfaces
        removeOldServiceHostSurfaces(surfaces, previewBuilder, captureBuilder);
        // The exchanger gets the preview surfaces plus at most one video surface, the preview
        // sizes plus every video size, and the capture sizes.
        List<SurfaceWrap> exchangedSurfaces = mExchangeProcessor.exchangeSurface(
                originSurfaces, originSize, captureList, androidContext);
        AssertUtil.Assert(exchangedSurfaces != null, "exchangeSurface got null surfaces");
        surfaces.addAll(exchangedSurfaces);

    }

    /**
     * Removes normal preview, normal video and service host surfaces from the list and from the
     * request builders, so that the service host surfaces are refreshed by the exchange.
     */
    private void removeOldServiceHostSurfaces(List<SurfaceWrap> surfaces,
                                              CaptureRequestBuilder previewBuilder,
                                              CaptureRequestBuilder captureBuilder) {
        Iterator<SurfaceWrap> iterator = surfaces.iterator();
        // Removing through the iterator lets entries be dropped from the caller's list while
        // walking it.
        while (iterator.hasNext()) {
            SurfaceWrap surfaceWrap = iterator.next();
            // Null entries, and entries without a surface, stay in the list untouched.
            if (surfaceWrap == null || surfaceWrap.mSurface == null) {
                Log.e(TAG, "old service host surface is null");
                continue;
            }
            // Only normal_preview, normal_video and names starting with service_host_ are dropped;
            // a surface with any other name stays in the list and in the builders.
            if (!"normal_preview".equals(surfaceWrap.mName)
                    && !"normal_video".equals(surfaceWrap.mName)
                    && !surfaceWrap.mName.startsWith("service_host_")) {
                continue;
            }
            Log.d(TAG, "remove old surface before exchange surface, id: "
                    + Integer.toHexString(surfaceWrap.mSurface.hashCode()));

            iterator.remove();
            // Each builder is optional, and a null one is skipped.
            if (previewBuilder != null) {
                previewBuilder.removeTarget(surfaceWrap.mSurface);
            }
            if (captureBuilder != null) {
                captureBuilder.removeTarget(surfaceWrap.mSurface);
            }
        }
    }


    /**
     * Returns the preview sizes unchanged; characteristics are there only for overriding
     * subclasses.
     */
    protected List<Size> handlePreviewSize(List<Size> previewSizeList, SilentCameraCharacteristics characteristics) {
        return previewSizeList;
    }


    protected List<Size> handleCaptureSize(List<Size> captureSizeList, SilentCameraCharacteristics characteristics) {
        return captureSizeList;
    }


    protected List<SurfaceWrap> handlePreviewSurface(List<SurfaceWrap> originPreviewSurfaces) {
        return originPreviewSurfaces;
    }

    /**
     * Fills originSurfaces and originSize in place. For example, a preview at 1920x1080, video
     * sizes [3840x2160] and a type-4 surface give two surfaces and the sizes [1920x1080,
     * 3840x2160]. With no type-4 surface, only the preview entries are added.
     */
    private void handleVideoSurfaceAndSize(List<SurfaceWrap> surfaces, List<Size> videoSizeList,
                                           List<SurfaceWrap> previewSurface, List<Size> previewList,
                                           List<SurfaceWrap> originSurfaces, List<Size> originSize) {
        originSurfaces.addAll(previewSurface);
        originSize.addAll(previewList);
        if (surfaces != null) {
            for (SurfaceWrap surface : surfaces) {
                // only the first video surface (type 4) is added
                if (4 == surface.mSurfaceType) {
                    originSurfaces.add(surface);
                    originSize.addAll(videoSizeList);
                    return;
                }
            }
        }
    }

    /**
     * True until the preview is marked available, and true again after onSurfaceDestroyed clears
     * the flag.
     */
    @Override
    public boolean needWaitPreviewSurfaceAvailable() {
        return !mPreviewSurfaceAvailable;
    }

    /**
     * Always true; no capture mode switch action is consulted, unlike normal mode.
     */
    @Override
    public boolean needCreatePreviewSurface(SurfaceWrap previewSurface, Size previewSize) {
        return true;
    }

    @Override
    public boolean isSurfacelessSupported() {
        return false;
    }

    /**
     * With no origin preview surface yet, this reports needCreateSessionLater(true) and returns
     * false; once that surface exists, it returns true.
     */
    @Override
    public boolean needCreateCaptureSession() {
        // ServiceHost mode should wait for the preview
        // surface to be available.
        if (getSurfaceLifeCycleManager().getOriginPreviewSurface() == null) {
            Log.d(TAG, "originPreviewSurface is null");
            mSurfaceCallback.needCreateSessionLater(true);
            return false;
        }
        return true;
    }

    /**
     * Builds the preview on the caller's thread with the same arguments that onPreviewSizeChanged
     * uses.
     */
    @Override
    public void preChangeSurface(CaptureRequestBuilder previewBuilder,
                                 CaptureRequestBuilder captureBuilder, Size previewSize,
                                 Object holder, boolean isWaitingCloseCameraDone) {
        Log.i(TAG, "preChangeSurface");
        // servicehost mode creates the preview surface in advance
        initPreviewSurfaceForSizeChanged(holder, previewSize, previewBuilder, captureBuilder, isWaitingCloseCameraDone);
    }
}
