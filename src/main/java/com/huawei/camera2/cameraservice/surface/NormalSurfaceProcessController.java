/*
 * Handles surfaces for the normal capture mode, using state shared through the base class: the
 * preview-available flag, the surface list and life-cycle managers, the surface callback and the
 * exchanger. Preview size and availability events are posted to the given handler and end in
 * initPreviewSurfaceForSizeChanged or updatePreviewSurface, while capture size changes run on the
 * caller's thread. An optional customized create-surface callback replaces the origin preview
 * surface in exchangeCustomizedSurface and stops onSurfaceDestroyed from removing the preview.
 * Surfaces whose name contains service_host_ are never applied as request targets, and no capture
 * session is created here.
 */
package com.huawei.camera2.cameraservice.surface;

import android.content.Context;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.processor.ISurfaceExchanger;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.util.Collections;
import java.util.List;

/**
 * Surface Process Controller for normal capture mode
 */
public class NormalSurfaceProcessController extends AbstractSurfaceProcessController {
    private static final String TAG = "CSI_" + NormalSurfaceProcessController.class.getSimpleName();

    /**
     * Set through setCreateSurfaceCallback; null means the origin preview surface is used as it
     * is. When non-null, exchangeCustomizedSurface swaps the preview surface and
     * onSurfaceDestroyed returns without removing anything.
     */
    private CameraService.CreateSurfaceCallback mCreateSurfaceCallback;


    /**
     * Constructor
     *
     * @param context               Android context
     * @param surfaceCardCallback   callback which surface card needs
     * @param surfaceSizeHelper     surface size helper which surface card needs
     * @param surfaceFlowCallBack   callback which surface card needs
     * @param surfaceExchanger      surface exchange processor
     */
    public NormalSurfaceProcessController(Context context, SurfaceCallback surfaceCardCallback,
                                          SurfaceSizeHelper surfaceSizeHelper,
                                          ISurfaceBusinessCallback surfaceFlowCallBack,
                                          ISurfaceExchanger surfaceExchanger) {
        super(context, surfaceCardCallback, surfaceSizeHelper, surfaceFlowCallBack, surfaceExchanger);
        Log.i(TAG, "NormalSurfaceProcessController");
    }

    /**
     * Defers the preview re-initialisation to the handler's thread, so the caller returns at once.
     * The handler is dereferenced without a check, so it must be non-null.
     */
    @Override
    public void onPreviewSizeChanged(final Object previewSurfaceHolder,
                                     final Size previewSize, final CaptureRequestBuilder previewBuilder,
                                     final CaptureRequestBuilder captureBuilder, Handler handler, final boolean isWaitingCloseCameraDone) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                initPreviewSurfaceForSizeChanged(previewSurfaceHolder, previewSize, previewBuilder, captureBuilder,
                        isWaitingCloseCameraDone);
            }

        });
    }

    @Override
    public void onPreviewSurfaceSizeReady(final Object previewSurfaceHolder, final Size previewSize,
                                          final CaptureRequestBuilder previewBuilder,
                                          final CaptureRequestBuilder captureBuilder, Handler workHandler, final boolean isWaitingCloseCameraDone) {

        // A null holder or a null size makes the posted runnable a no-op instead of calling
        // updatePreviewSurface.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (previewSurfaceHolder != null && previewSize != null) {
                    updatePreviewSurface(previewSurfaceHolder, previewSize, previewBuilder, captureBuilder, isWaitingCloseCameraDone);
                }
            }
        });

    }

    /**
     * Rebuilds the capture surface synchronously on the caller's thread with the new size and
     * format.
     */
    @Override
    public void onCaptureSizeChanged(final Size captureSize, final int imageFormat,
                                     final CaptureRequestBuilder captureBuilder) {
        initCaptureSurface(captureSize, imageFormat, captureBuilder);
    }

    /**
     * The preview is initialised only while the inherited mPreviewSurfaceAvailable flag is false,
     * so a repeated availability event does not rebuild an existing preview. createSession,
     * captureSize and videoSize are not read.
     */
    @Override
    public void onSurfaceAvailable(final Object previewSurfaceHolder,
                                   final Handler backgroundHandler, final Handler sessionHandler,
                                   final CaptureRequestBuilder previewRequestBuilder,
                                   final CaptureRequestBuilder captureRequestBuilder, final boolean isWaitingCloseCameraDone,
                                   final boolean createSession, final Size previewSize, final Size captureSize,
                                   final Size videoSize) {
        // Without a handler the event is dropped after logging, and nothing is initialised.
        if (sessionHandler == null) {
            Log.e(TAG, "onSurfaceAvailable workHandler == null  , return");
            Log.end(TAG, "onSurfaceAvailable");
            return;
        }

        sessionHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onSurfaceAvailable, mPreviewSurfaceAvailable:"
                        + mPreviewSurfaceAvailable + " previewSize" + String.valueOf(previewSize));
                if (!mPreviewSurfaceAvailable) {
                    initPreviewSurfaceForSizeChanged(previewSurfaceHolder,
                            previewSize, previewRequestBuilder, captureRequestBuilder, isWaitingCloseCameraDone);
                }

                //should not create session in there
            }
        });
    }

    /**
     * Removal runs on workHandler and clears mPreviewSurfaceAvailable afterwards, so a later
     * onSurfaceAvailable initialises the preview again.
     */
    @Override
    public void onSurfaceDestroyed(final Object previewSurfaceHolder, final CaptureRequestBuilder previewBuilder,
                                   final CaptureRequestBuilder captureBuilder, final Handler handler, Handler workHandler) {
        // With a customized callback the preview surface stays registered and the flag keeps its
        // value.
        if (mCreateSurfaceCallback != null) {
            Log.e(TAG, "onSurfaceDestroyed, mCreateSurfaceCallback is not null");
            return;
        }

        if (workHandler == null) {
            Log.e(TAG, "onSurfaceDestroyed handler == null, return");
            Log.end(TAG, "onSurfaceDestroyed");
            return;
        }

        workHandler.post(new Runnable() {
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
     * Every surface in the shared list goes through the life-cycle manager except those whose name
     * contains service_host_. For example, a list holding normal_preview and service_host_preview
     * applies targets only for normal_preview.
     */
    @Override
    public void applyTargets(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        List<SurfaceWrap> surfaces = getSurfaceListManager().getSurfaceList();
        for (SurfaceWrap surfaceInfo : surfaces) {
            if (surfaceInfo.mName.contains("service_host_")) {
                Log.w(TAG, "normal uses servicehost surface");
                continue;
            }
            getSurfaceLifeCycleManager().applyTargetForSurface(surfaceInfo, previewBuilder, captureBuilder);
        }
    }

    /**
     * Normal mode never makes session creation wait for the preview surface.
     */
    @Override
    public boolean needWaitPreviewSurfaceAvailable() {
        return false;
    }

    @Override
    public CameraService.CreateSurfaceCallback getCreateSurfaceCallback() {
        return mCreateSurfaceCallback;
    }

    /**
     * With no capture mode switch action set, the answer is always true. Otherwise the action
     * decides, receiving the current callback and either null or a copy of the preview surface
     * rebuilt as com.huawei.camera2.surface.SurfaceWrap from its surface, name, type, dual mode
     * and id.
     */
    @Override
    public boolean needCreatePreviewSurface(SurfaceWrap previewSurface, Size previewSize) {
        if (mCaptureModeSwitchAction == null) {
            return true;
        }
        return mCaptureModeSwitchAction.needCreatePreviewSurface(getCreateSurfaceCallback(), previewSurface == null ? null
                : new com.huawei.camera2.surface.SurfaceWrap(previewSurface.mSurface, previewSurface.mName,
                previewSurface.mSurfaceType, previewSurface.mDualMode, previewSurface.mId), previewSize);
    }

    /**
     * Nothing is prepared ahead of a surface change in this mode.
     */
    @Override
    public void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                                 Size previewSize, Object holder, boolean isWaitingCloseCameraDone) {
        Log.i(TAG, "preChangeSurface");
    }

    /**
     * With a callback, the origin preview surface is removed and the callback's replacement is
     * added under the name normal_preview. If the callback returns null, the exception is reported
     * and the list is left with no preview surface. Without a callback, the origin surface is
     * added back either silently or normally, as the surface callback chooses.
     */
    @Override
    public void exchangeCustomizedSurface(Size previewSize) {

        SurfaceWrap previewSurface = getSurfaceLifeCycleManager().getOriginPreviewSurface();
        // With no origin preview surface there is nothing to exchange or add.
        if (previewSurface == null) {
            Log.e(TAG, "previewSurface is invalid");
            return;
        }

        if (getCreateSurfaceCallback() != null) {
            Log.i(TAG, "exchangeCustomizedSurface,remove origin preview surface:"
                    + previewSurface.mSurface);
            // The origin surface is removed before the replacement is requested, so the list never
            // holds both at once.
            getSurfaceListManager().removeSurface(previewSurface);

            Surface surface = getCreateSurfaceCallback().onCreatePreviewSurface(previewSurface.mSurface,
                    previewSize, null);
            if (surface == null) {
                Log.d(TAG, "onCustSurfaceExchangeException");
                mSurfaceCallback.onCustSurfaceExchangeException();
            } else {
                Log.d(TAG, "add exchanged preview surface: " + surface);
                getSurfaceListManager().addSurface(new SurfaceWrap(surface, "normal_preview", 1));
            }

        } else {
            if (mSurfaceCallback.shouldAddPreviewSurfaceSilently()) {
                Log.d(TAG, "add origin preview surface silently, " + StringUtil.getSurfacesInfo(
                        Collections.singletonList(previewSurface)));
                getSurfaceListManager().addSurfaceSilently(previewSurface);
            } else {
                Log.d(TAG, "add origin preview surface, " + StringUtil.getSurfacesInfo(
                        Collections.singletonList(previewSurface)));
                getSurfaceListManager().addSurface(previewSurface);
            }
        }
    }

    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback) {
        this.mCreateSurfaceCallback = callback;
    }

    /**
     * Always returns true. A missing origin preview surface only triggers
     * needCreateSessionLater(false), whereas the service host controller reports true and returns
     * false.
     */
    @Override
    public boolean needCreateCaptureSession() {
        // For normal capture mode, there is no need to wait preview
        // surface here.
        if (getSurfaceLifeCycleManager().getOriginPreviewSurface() == null) {
            Log.d(TAG, "originPreviewSurface is null");
            mSurfaceCallback.needCreateSessionLater(false);
        }
        return true;
    }

    /**
     * The base class processes the lists first. The exchanger, when set, then gets the origin
     * preview surfaces with the preview and capture sizes, and the list it returns is not added to
     * surfaces.
     */
    @Override
    public void exchangeSurfaceList(List<SurfaceWrap> originPreviewSurfaces,
                                    List<SurfaceWrap> surfaces, List<Size> previewSizeList, List<Size> captureSizeList,
                                    List<Size> videoSizeList, Context androidContext,
                                    CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        super.exchangeSurfaceList(originPreviewSurfaces, surfaces, previewSizeList, captureSizeList,
                videoSizeList, androidContext, previewBuilder, captureBuilder);
        if (mExchangeProcessor != null) {
            mExchangeProcessor.exchangeSurface(originPreviewSurfaces,
                    previewSizeList, captureSizeList, androidContext);
        }
    }
}
