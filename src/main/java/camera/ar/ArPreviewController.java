/*
 * Ties an AR mode into the camera preview pipeline. activate registers on the bus and switches on
 * vendor post-processing keys for the requested features. It also installs a surface-creation
 * callback that lets the plugin swap in its own preview surface, attaches an image callback
 * handler, and adds image reader surfaces to the camera service. deactivate undoes these steps in
 * turn. surfaceGate is shared by the callback and deactivate: the callback closes it during an
 * exchange, and deactivate waits on it before clearing the callback.
 */
package camera.ar;

import android.os.ConditionVariable;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import app.mode2.ModeEnvironment;
import app.ui.VendorKeys;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.constant.EpActiveResult;
import com.huawei.camera.pluginsdk.constant.EpModeAttrs;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.huawei.camera2.surface.SurfaceWrap;
import task.RealCaptureSizeTask;

public final class ArPreviewController {
    /**
     * Written as the vendor key value that switches a processing mode on.
     */
    private static final byte ENABLE = 1;

    private Data modeData;
    ModeEnvironment modeContext;

    private Bus bus;
    /**
     * Closed and then waited on for at most 200 ms before each preview surface exchange, in
     * waitForBlurPreview.
     */
    private ConditionVariable blurPreviewGate = new ConditionVariable();
    /**
     * Starts open, so deactivate does not wait when no exchange has ever run.
     * onCreatePreviewSurface closes it and reopens it on both of its return paths.
     */
    private ConditionVariable surfaceGate = new ConditionVariable(true);

    /**
     * Holds the wrappers added to the camera service in activate, so that deactivate removes the
     * same set.
     */
    private ArrayList imageReaderSurfaces = new ArrayList();

    public ArPreviewController(@NonNull Data data, @NonNull ModeEnvironment modeContext) {
        this.modeData = data;
        this.modeContext = modeContext;
        bus = ActivityUtil.getCameraEnvironment(modeContext.getContext()).get(Bus.class);
    }

    public final void activate(@NonNull Data data) {
        bus.register(this);
        // Latches to true once any feature sets a vendor key. Only one preview capture(null) is
        // then issued after the loop, however many features set keys.
        boolean hasPostCaptureRegistered = false;
        Collection iterable = modeData.get(EpModeAttrs.REQUEST_CAMERA_FEATURES);

        if (iterable != null) {
            for (Object obj : iterable) {
                EpModeAttrs.CameraFeature feature = (EpModeAttrs.CameraFeature) obj;
                boolean isCaptureKeyRegistered = false;
                Mode.CaptureFlow captureFlow = modeContext.getMode().getCaptureFlow();
                Mode.CaptureFlow previewFlow = modeContext.getMode().getPreviewFlow();

                // NICE_FOOD sets both keys by falling through, IMAGE_POST_PROCESS sets only the
                // post-process key, and other features set nothing. For example, [NICE_FOOD,
                // other] turns on both keys on both flows and leads to one capture.
                switch (feature) {
                    case NICE_FOOD:
                        isCaptureKeyRegistered = true;
                        captureFlow.setParameter(VendorKeys.niceFoodMode, ENABLE);
                        previewFlow.setParameter(VendorKeys.niceFoodMode, ENABLE);
                        // falls through: nice food also enables image post processing
                    case IMAGE_POST_PROCESS:
                        isCaptureKeyRegistered = true;
                        captureFlow.setParameter(VendorKeys.imagePostProcessMode, ENABLE);
                        previewFlow.setParameter(VendorKeys.imagePostProcessMode, ENABLE);
                        break;
                    default:
                        break;
                }

                if (isCaptureKeyRegistered && !hasPostCaptureRegistered) {
                    hasPostCaptureRegistered = true;
                }
            }
            if (hasPostCaptureRegistered) {
                modeContext.getMode().getPreviewFlow().capture(null);
            }
        }

        // A missing exchanger arrives as null, which clears any callback left over from earlier.
        setSurfaceExchanger(data.get(EpActiveResult.PREVIEW_SURFACE_EXCHANGER));
        EpActiveResult.ImageCallback imageCallback = data.get(EpActiveResult.PREVIEW_IMAGE_CALLBACK);

        if (imageCallback != null) {
            // Every preview capture result then passes through this handler to the plugin's image
            // callback.
            modeContext.getMode().getPreviewFlow().addPostCaptureHandler(new ImageCallbackHandler(this, imageCallback));
        }

        List<Surface> surfaceList = data.get(EpActiveResult.IMAGE_READER_SURFACE);

        // An absent or empty list leaves the earlier wrappers untouched. A non-empty list replaces
        // them completely.
        if (surfaceList != null && surfaceList.size() != 0) {
            imageReaderSurfaces.clear();
            for (Surface surface : surfaceList) {
                SurfaceWrap surfaceWrap = new SurfaceWrap(surface, "ar_vga_preview", 1);
                imageReaderSurfaces.add(surfaceWrap);
            }
            if (imageReaderSurfaces.size() != 0) {
                Log.debug("e", "addImageReaderSurface mImageReaderSurfaceList size = " + imageReaderSurfaces.size());
                ActivityUtil.getCameraEnvironment(modeContext.getContext()).get(CameraService.class).addSurfaceWraps(imageReaderSurfaces);
            }
        }
    }

    public final void deactivate() {
        // Waits at most 2000 ms for an in-progress surface exchange to reopen the gate. If that
        // times out, teardown goes ahead anyway.
        surfaceGate.block(2000L);
        setSurfaceExchanger(null);
        bus.unregister(this);

        // Outstanding captures are aborted before the reader surfaces are removed from the
        // service.
        if (imageReaderSurfaces.size() != 0) {
            CameraService cameraService = ActivityUtil.getCameraEnvironment(modeContext.getContext()).get(CameraService.class);
            Log.debug("e", "removeImageReaderSurface CameraService.abortCaptures()");
            cameraService.abortCaptures();

            Log.debug("e", "removeImageReaderSurface mImageReaderSurfaceList size = " + imageReaderSurfaces.size());
            cameraService.removeSurfaceWraps(imageReaderSurfaces);
        }
    }

    /**
     * Passing null removes the camera service's surface-creation callback. Any other value
     * installs a callback that asks this exchanger for a replacement preview surface.
     */
    private void setSurfaceExchanger(EpActiveResult.SurfaceExchanger surfaceExchanger) {
        CameraService cameraService = ActivityUtil.getCameraEnvironment(modeContext.getContext()).get(CameraService.class);

        if (surfaceExchanger == null) {
            cameraService.setCreateSurfaceCallback(null);
        } else {
            cameraService.setCreateSurfaceCallback(new CameraService.CreateSurfaceCallback() {
                @Override
                public final Surface onCreatePreviewSurface(Surface surface, Size size, Map<Integer, Surface> targetSurfaces) {
                    Surface surfaceExchanged = null;
                    Log.info("e", "onCreatePreviewSurface started");
                    surfaceGate.close();
                    SurfaceView surfaceView = ActivityUtil.getCameraEnvironment(modeContext.getContext()).get(SurfaceView.class);

                    waitForBlurPreview(ArPreviewController.this, surfaceView);
                    // This early return also reopens the gate, so a waiting deactivate is not held
                    // for its full timeout.
                    if (!surfaceView.getHolder().getSurface().isValid()) {
                        surfaceGate.open();
                        return surface;
                    }
                    Runnable delegate = new SurfaceUpdateRunnable(ArPreviewController.this);
                    surfaceExchanged = surfaceExchanger.exchangeSurface(surfaceView.getHolder(), size, delegate);
                    surfaceGate.open();
                    Log.info("e", "onCreatePreviewSurface, surfaceExchanged = " + surfaceExchanged);

                    if (surfaceExchanged == null) {
                        delegate.run();
                    }
                    return surfaceExchanged != null ? surfaceExchanged : surface;
                }
            });
        }
    }

    /**
     * Replaces the data, environment and bus with fresh instances. The gates and
     * imageReaderSurfaces keep their current state.
     */
    public final void reinitialize() {
        modeData = new Data();
        modeContext = new ModeEnvironment();
        bus = new Bus();
    }

    /**
     * Blocks the caller in two stages. It waits up to 200 ms on blurPreviewGate, then posts a
     * RealCaptureSizeTask to the view's thread and waits up to 2000 ms on a fresh variable handed
     * to that task. If this runs on the view's own thread, the posted task cannot run until the
     * second wait has timed out.
     */
    static void waitForBlurPreview(ArPreviewController arPreviewController, SurfaceView surfaceView) {
        ConditionVariable conditionVariable = new ConditionVariable(false);
        Log log = Log.begin("e", "waitBlurPreview");
        arPreviewController.blurPreviewGate.close();
        arPreviewController.blurPreviewGate.block(200L);
        log.end();
        surfaceView.post(new RealCaptureSizeTask(3, surfaceView, conditionVariable));
        Log log2 = Log.begin("e", "waitSurfaceViewDisconnect");
        conditionVariable.block(2000L);
        log2.end();
    }
}
