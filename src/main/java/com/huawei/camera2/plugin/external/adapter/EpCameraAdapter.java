/*
 * Connects an external mode's requested camera features and activation results to the host camera
 * pipeline. active registers on the bus and writes parameters for each requested feature to the
 * capture and preview flows. If any feature was recognised it triggers one preview capture. It
 * then installs a preview-surface exchange callback, a preview image handler and extra
 * image-reader surfaces on the camera service. The surface callback cycles the on-screen
 * SurfaceView through a posted hide and show before handing its holder to the exchanger, and the
 * waitCreatePreviewSurfaceDone gate makes deactive wait while a surface creation is running before
 * the callback is cleared.
 */
package com.huawei.camera2.plugin.external.adapter;

import outline.LogHelper;

import android.hardware.camera2.CameraDevice;
import android.os.ConditionVariable;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.constant.EpActiveResult;
import com.huawei.camera.pluginsdk.constant.EpImage;
import com.huawei.camera.pluginsdk.constant.EpModeAttrs;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the capture camera control and settings.
 */
public class EpCameraAdapter {
    private static final String TAG = EpCameraAdapter.class.getSimpleName();
    /**
     * Milliseconds that waitBlurPreview pauses before the SurfaceView is disconnected; the gate is
     * closed just before the wait, so the full time elapses unless another thread opens it.
     */
    private static final int BLUR_PREVIEW_TIMEOUT = 200;
    /**
     * Upper bound, in ms, that deactive waits for a running onCreatePreviewSurface to reopen its
     * gate.
     */
    private static final int WAIT_CREATE_PREVIEW_SURFACE_TIMEOUT = 2000;
    /**
     * Upper bound, in ms, that the surface-creating thread waits for the posted hide and show of
     * the SurfaceView to run.
     */
    private static final int DISCONNECT_SURFACE_VIEW_TIMEOUT = 2000;

    private ConditionVariable waitBlurPreview = new ConditionVariable();
    /**
     * Starts open so deactive does not wait when no surface creation is running;
     * onCreatePreviewSurface closes it on entry and opens it again before either of its returns.
     */
    private ConditionVariable waitCreatePreviewSurfaceDone = new ConditionVariable(true);
    /**
     * Wrappers for the image-reader surfaces handed over in active, kept so deactive can remove
     * the same wrappers from the camera service.
     */
    private List<SurfaceWrap> mImageReaderSurfaceList = new ArrayList<SurfaceWrap>();

    private Data attrs;
    private FunctionEnvironment functionEnv;
    private Bus bus;

    /**
     * Constructor of the camera adapter.
     * @param attrs Parameters for invoking the static mode
     * @param env Reference of the function environment
     */
    public EpCameraAdapter(@NonNull Data attrs, @NonNull FunctionEnvironment env) {
        this.attrs = attrs;
        this.functionEnv = env;

        // The bus comes from the camera environment tied to the context; active registers on this
        // instance and deactive unregisters from it.
        bus = ActivityUtil.getCameraEnvironment(functionEnv.getContext()).get(Bus.class);
    }

    /**
     * Activate the camera adapter.
     * @param results Result data after activation
     */
    public void active(@NonNull Data results) {
        bus.register(this);

        // A missing feature list skips parameter setup entirely; the loop keeps going after a
        // feature returns true, so every recognised feature is applied.
        Collection<EpModeAttrs.CameraFeature> cameraFeatures = attrs.get(EpModeAttrs.REQUEST_CAMERA_FEATURES);
        if (cameraFeatures != null) {
            boolean needCapture = false;
            for (EpModeAttrs.CameraFeature cameraFeature : cameraFeatures) {
                if (openFeature(cameraFeature)) {
                    needCapture = true;
                }
            }
            // The capture is sent once, with no callback, and only when at least one feature wrote
            // parameters.
            if (needCapture) {
                functionEnv.getMode().getPreviewFlow().capture(null);
            }
        }

        // Each setter accepts null: a null exchanger clears the create-surface callback, and a
        // null image callback or an empty surface list is skipped.
        setPreviewSurfaceExchanger(results.get(EpActiveResult.PREVIEW_SURFACE_EXCHANGER));
        setPreviewImageCallback(results.get(EpActiveResult.PREVIEW_IMAGE_CALLBACK));
        addImageReaderSurface(results.get(EpActiveResult.IMAGE_READER_SURFACE));
    }

    /**
     * Deactivate the camera adapter.
     */
    public void deactive() {
        // Waits up to 2000 ms for a running onCreatePreviewSurface to finish, so the exchanger is
        // not cleared while that method is still using it.
        waitCreatePreviewSurfaceDone.block(WAIT_CREATE_PREVIEW_SURFACE_TIMEOUT);
        setPreviewSurfaceExchanger(null);
        bus.unregister(this);
        // Returns early when active added no surfaces.
        removeImageReaderSurface();
    }

    /**
     * Release the resources of the camera module.
     */
    public void release() {
        // Drops the references to the activation data, environment and bus by swapping in new
        // empty instances instead of null.
        attrs = new Data();
        functionEnv = new FunctionEnvironment();
        bus = new Bus();
    }

    private void addImageReaderSurface(List<Surface> surfacesToAdd) {
        // Null or empty input leaves any previous list untouched; otherwise the list is rebuilt
        // from scratch.
        if (surfacesToAdd == null || surfacesToAdd.size() == 0) {
            return;
        }
        mImageReaderSurfaceList.clear();
        for (Surface surface : surfacesToAdd) {
            // Every surface gets the same wrapper name and the preview request template.
            SurfaceWrap surfaceWrap = new SurfaceWrap(surface, "ar_vga_preview",
                    CameraDevice.TEMPLATE_PREVIEW);
            mImageReaderSurfaceList.add(surfaceWrap);
        }
        if (mImageReaderSurfaceList.size() == 0) {
            return;
        }
        LogHelper.appendListSize(mImageReaderSurfaceList,
                LogHelper.startBuilder("addImageReaderSurface mImageReaderSurfaceList size = "), TAG);
        // The wrappers go to the camera service as one batch once the list is complete.
        ActivityUtil.getCameraEnvironment(functionEnv.getContext()).get(CameraService.class)
                .addSurfaceWraps(mImageReaderSurfaceList);
    }

    private void removeImageReaderSurface() {
        if (mImageReaderSurfaceList.size() == 0) {
            return;
        }
        CameraService cameraService = ActivityUtil.getCameraEnvironment(functionEnv.getContext()).get(CameraService.class);
        Log.debug(TAG, "removeImageReaderSurface CameraService.abortCaptures()");
        cameraService.abortCaptures();//must before remove surface
        LogHelper.appendListSize(mImageReaderSurfaceList,
                LogHelper.startBuilder("removeImageReaderSurface mImageReaderSurfaceList size = "), TAG);
        // The list is not cleared here; addImageReaderSurface clears it before it fills it again.
        cameraService.removeSurfaceWraps(mImageReaderSurfaceList);
    }

    /**
     * Open a camera feature on the capture and preview flows.
     * @param feature Requested camera feature
     * @return True if the feature was opened, otherwise false
     */
    private boolean openFeature(EpModeAttrs.CameraFeature feature) {
        Mode.CaptureFlow captureFlow = functionEnv.getMode().getCaptureFlow();
        Mode.CaptureFlow previewFlow = functionEnv.getMode().getPreviewFlow();
        // The first feature enables nice food together with post processing, the second one post processing only.
        switch (feature.ordinal()) {
            case 0:
                // Each parameter is written to both flows so that preview and still capture use
                // the same setting.
                captureFlow.setParameter(CaptureRequestEx.HUAWEI_NICE_FOOD_MODE, (byte) 1);
                previewFlow.setParameter(CaptureRequestEx.HUAWEI_NICE_FOOD_MODE, (byte) 1);
                captureFlow.setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 1);
                previewFlow.setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 1);
                return true;

            case 1:
                captureFlow.setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 1);
                previewFlow.setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 1);
                return true;

            default:
                return false;
        }
    }

    private void setPreviewSurfaceExchanger(final EpActiveResult.SurfaceExchanger exchanger) {
        CameraService cameraService = ActivityUtil.getCameraEnvironment(functionEnv.getContext()).get(CameraService.class);
        // Clearing the callback is how deactive stops surface exchange.
        if (exchanger == null) {
            cameraService.setCreateSurfaceCallback(null);
        } else {
            cameraService.setCreateSurfaceCallback(new PreviewSurfaceCallback() {

                // The update is forwarded only when the preview flow is a PreviewFlowImpl;
                // otherwise it is dropped.
                public void onSurfaceUpdated() {
                    Mode.CaptureFlow previewFlow = functionEnv.getMode().getPreviewFlow();
                    if (previewFlow instanceof PreviewFlowImpl) {
                        Log.info(TAG, "onSurfaceUpdated");
                        ((PreviewFlowImpl) previewFlow).onSurfaceUpdated();
                    }
                }

                @Override
                public Surface onCreatePreviewSurface(Surface originSurface, Size previewSize, Map<Integer, Surface>
                        additionalPreviewSurfaces) {
                    Log.info(TAG, "onCreatePreviewSurface started");
                    // Closing the gate first makes a concurrent deactive wait until this method is
                    // done.
                    waitCreatePreviewSurfaceDone.close();
                    SurfaceView surfaceView = ActivityUtil.getCameraEnvironment(functionEnv.getContext()).get(SurfaceView
                            .class);
                    // Blocks this thread for the 200 ms blur pause, then until the posted hide and
                    // show of the view has run or 2000 ms have passed.
                    disconnectSurfaceView(surfaceView);
                    // If the view has no valid surface after the reshow, the camera keeps its
                    // original surface, and the gate is reopened before returning.
                    if (!surfaceView.getHolder().getSurface().isValid()) {
                        waitCreatePreviewSurfaceDone.open();
                        return originSurface;
                    }
                    // The exchanger receives a Runnable that, when run, reports the surface update
                    // through this callback's onSurfaceUpdated.
                    SurfaceExchangeCallback surfaceCallback = new SurfaceExchangeCallback(this);
                    Surface surfaceExchanged = exchanger.exchangeSurface(surfaceView.getHolder(), previewSize,
                            surfaceCallback);
                    waitCreatePreviewSurfaceDone.open();
                    Log.info(TAG, "onCreatePreviewSurface, surfaceExchanged = " + surfaceExchanged);
                    // With no exchanged surface the update is reported here directly and the
                    // original surface is returned.
                    if (surfaceExchanged == null) {
                        surfaceCallback.callback.onSurfaceUpdated();
                    }

                    return surfaceExchanged != null ? surfaceExchanged : originSurface;
                }
            });
        }
    }

    private void setPreviewImageCallback(final EpActiveResult.ImageCallback imageCallback) {
        // A null callback leaves the preview flow without an extra handler.
        if (imageCallback == null) {
            return;
        }
        functionEnv.getMode().getPreviewFlow()
                .addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
                    @Override
                    public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
                        // Each preview frame's image is passed on together with a display
                        // orientation computed from the camera characteristics and the UI rotation
                        // for 0 degrees.
                        imageCallback.onImage(new Data()
                                .put(EpImage.IMAGE, captureData.getImage())
                                .put(EpImage.ORIENTATION, CameraUtil.getDisplayOrientation(functionEnv.getCharacteristics(), LandscapeUtil.getUiRotateDegreeToPost(0))));
                        // done is called only after onImage returns.
                        promise.done();
                    }

                    @Override
                    public int getRank() {
                        return 0;
                    }
                });
    }

    private void disconnectSurfaceView(SurfaceView surfaceView) {
        // A fresh gate for each call, opened only by the posted runnable.
        ConditionVariable disconnectSurfaceViewDone = new ConditionVariable(false);
        waitBlurPreview();
        // Runs on the view's thread and cycles the view from GONE back to VISIBLE, then signals
        // the waiting thread.
        surfaceView.post(() -> {
            Log traceLog = Log.begin(TAG, "disconnectSurfaceView");
            surfaceView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            traceLog.end();
            disconnectSurfaceViewDone.open();
        });
        Log traceLog = Log.begin(TAG, "waitSurfaceViewDisconnect");
        disconnectSurfaceViewDone.block(DISCONNECT_SURFACE_VIEW_TIMEOUT);
        traceLog.end();
    }

    private void waitBlurPreview() {
        Log traceLog = Log.begin(TAG, "waitBlurPreview");
        // Closing before blocking makes sure an earlier open cannot skip the pause.
        waitBlurPreview.close();
        waitBlurPreview.block(BLUR_PREVIEW_TIMEOUT);
        traceLog.end();
    }

    /**
     * A preview surface callback that can also tell the preview flow that its surface changed.
     */
    private abstract static class PreviewSurfaceCallback extends CameraService.CreateSurfaceCallback {
        /**
         * Implemented by the anonymous callback in setPreviewSurfaceExchanger, so that
         * SurfaceExchangeCallback can reach it through the base type.
         */
        abstract void onSurfaceUpdated();
    }

    /**
     * Runs when the exchanger has the exchanged surface ready: tells the callback that the surface changed.
     */
    private static final class SurfaceExchangeCallback implements Runnable {
        final PreviewSurfaceCallback callback;

        SurfaceExchangeCallback(PreviewSurfaceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onSurfaceUpdated();
        }
    }
}
