package com.huawei.camera.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.function.resolution.uiservice.PhotoResolutionRequest;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;

import java.util.List;

import app.preview.PreviewSurfaceState;

/**
 * Base of the photo quick-start controllers.
 *
 * <p>A quick starter works out the session sizes from the persisted capture size before the mode
 * plugins are loaded, registers itself on the event bus, and when the camera reports that it is
 * open, starts the first preview with a request that the subclass fills in
 * ({@link #configurePreviewRequest}). The start preview manager runs it as a
 * {@link StartPreviewInterface.StartPreviewType#QUICK_START} stream, so the camera service creates
 * the session with the request builder of this starter.</p>
 */
abstract class BaseQuickStarter implements QuickStarterInterface {
    private static final String TAG = "BaseQuickStarter";

    /**
     * Context of the quick start, the camera activity.
     */
    protected final Context context;

    /**
     * Camera service that opens the camera and creates the quick-start session.
     */
    protected final CameraService cameraService;

    /**
     * Characteristics of the camera that was prepared for the quick start.
     */
    protected final SilentCameraCharacteristics cameraCharacteristics;

    /**
     * Real capture stream size as {width, height}, set by calculateParameterForCreateSession.
     */
    protected int[] realCaptureSize;

    /**
     * True when the persisted capture size is a dual camera fusion size.
     */
    protected boolean dualMode;

    /**
     * Size of the picture-in-picture sketch preview, or null when the camera has none.
     */
    protected Size smallPreviewSize;

    private final StartPreviewManager startPreviewManager;
    private Size previewSize;
    private Bus bus;
    private boolean isPreviewRequested;
    private volatile boolean isFirstFrameArrived;

    /**
     * Creates a quick starter.
     *
     * @param activity              the camera activity
     * @param cameraService         the camera service
     * @param startPreviewManager   the manager that runs the start-preview commands
     * @param cameraCharacteristics characteristics of the prepared camera
     */
    BaseQuickStarter(Activity activity, CameraService cameraService, StartPreviewManager startPreviewManager,
            SilentCameraCharacteristics cameraCharacteristics) {
        this.context = activity;
        this.cameraService = cameraService;
        this.startPreviewManager = startPreviewManager;
        this.cameraCharacteristics = cameraCharacteristics;
    }

    /**
     * Returns the object registered on the bus; it receives the CameraOpened event.
     *
     * @return the bus subscriber
     */
    abstract Object getBusListener();

    /**
     * Called once the bus subscriber is registered, to make the camera service ready for the
     * quick-start mode.
     *
     * @param cameraService the camera service
     */
    abstract void onBusRegistered(CameraService cameraService);

    /**
     * Fills the quick-start preview request.
     *
     * @param previewRequestBuilder the preview request, may be null
     */
    abstract void configurePreviewRequest(CaptureRequestBuilder previewRequestBuilder);

    /**
     * Registers this starter on the bus so that it starts the preview when the camera opens.
     *
     * @param bus the event bus of the activity
     */
    @Override
    public void init(Bus bus) {
        Log begin = Log.begin(TAG, "init");
        // getBusListener must return the same object on every call, or this unregister misses the
        // earlier registration and the old subscriber stays on the bus.
        if (this.bus != null) {
            // Registered by an earlier start: take it off before registering again.
            this.bus.unregister(getBusListener());
        }
        this.bus = bus;
        // Clearing both flags lets a new start request the preview and report the first frame
        // again, even when an earlier start already did.
        this.isPreviewRequested = false;
        this.isFirstFrameArrived = false;
        if (bus != null) {
            bus.register(getBusListener());
        }
        // This runs even when the bus is null, so the camera service is still made ready though no
        // CameraOpened will reach this starter.
        onBusRegistered(cameraService);
        begin.end();
    }

    /**
     * Takes this starter off the bus.
     */
    @Override
    public void release() {
        Log.debug(TAG, "release");
        if (bus != null) {
            bus.unregister(getBusListener());
            bus = null;
        }
    }

    /**
     * Works out the preview size, real capture size, dual mode and sketch preview size for the
     * quick-start session from the persisted capture size, and hands the sizes to the camera
     * service.
     *
     * @param captureSize             persisted capture size
     * @param characteristics         characteristics of the prepared camera
     * @param context                 the context
     * @param isWideAspectSupported   whether 3:2 or 16:9 wide sizes are supported
     * @param modeName                persisted mode name
     */
    @Override
    public void calculateParameterForCreateSession(Size captureSize, SilentCameraCharacteristics characteristics,
            Context context, boolean isWideAspectSupported, String modeName) {
        Log begin = Log.begin(TAG, "calculateParameterForCreateSession");
        // On null input the fields keep their earlier values; previewSize may stay null, and then
        // onCameraOpened leaves the preview to the mode.
        if (captureSize == null || characteristics == null) {
            Log.warn(TAG, "calculateParameterForCreateSession, captureSize or characteristics is null");
            begin.end();
            return;
        }
        // The ratio of the persisted capture size picks the preview size, e.g. 4000x3000 gives
        // 1.333 and a 4:3 preview.
        double ratio = ((double) captureSize.getWidth()) / ((double) captureSize.getHeight());
        List<Size> previewSupports = SizeUtil.getDeviceSupportPreviewSize(characteristics, context, modeName);
        SizeUtil.PreviewSizeLimit previewSizeLimit = new SizeUtil.PreviewSizeLimit(context, false, false,
                characteristics);
        previewSize = SizeUtil.getOptimalPreviewSize(previewSupports, ratio, modeName, previewSizeLimit,
                isWideAspectSupported);
        realCaptureSize = new int[]{captureSize.getWidth(), captureSize.getHeight()};
        dualMode = PhotoResolutionRequest.isUsingDualCameraFusionSrAlgo(characteristics, captureSize);
        // The sketch preview size is derived from the chosen preview size, so it is only worked
        // out when one was found.
        smallPreviewSize = (previewSize != null && CameraUtil.isSupportPicInPic(characteristics))
                ? SizeUtil.getPicInPicSize(characteristics, previewSize) : null;
        Log.info(TAG, "quick start captureSize " + captureSize + ", previewSize " + previewSize
                + ", dualMode " + dualMode + ", smallPreviewSize " + smallPreviewSize);
        // The service keeps its previous preview size when none fits; the capture size and real
        // capture size are always set, and the capture size always as JPEG.
        if (previewSize != null) {
            cameraService.setPreviewSize(previewSize);
        }
        cameraService.setCaptureSize(captureSize, ImageFormat.JPEG);
        cameraService.setRealCaptureSize(realCaptureSize);
        begin.end();
    }

    /**
     * Returns the preview size of the quick-start session.
     *
     * @return the preview size, or null before calculateParameterForCreateSession or when none fits
     */
    @Override
    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Starts the quick-start preview once the camera is open. Subclasses subscribe to the event
     * and call this.
     *
     * @param cameraOpened the camera-opened event
     */
    public void onCameraOpened(@NonNull CameraEvent.CameraOpened cameraOpened) {
        Log.info(TAG, "onCameraOpened " + cameraOpened.getCameraName());
        // A second CameraOpened before the session is canceled or fails to configure must not
        // start a second quick-start stream.
        if (isPreviewRequested) {
            Log.debug(TAG, "quick start preview already requested");
            return;
        }
        if (previewSize == null) {
            Log.warn(TAG, "quick start preview size is null, wait for the mode to start preview");
            return;
        }
        Log begin = Log.begin(TAG, "startQuickPreview");
        CaptureRequestBuilder previewRequestBuilder = cameraService.createPreviewRequest(CameraDevice.TEMPLATE_PREVIEW);
        // The subclass is called before the null check, so configurePreviewRequest must accept a
        // null builder.
        configurePreviewRequest(previewRequestBuilder);
        if (previewRequestBuilder == null) {
            Log.warn(TAG, "quick start preview request is null");
            begin.end();
            return;
        }
        // The flag is set only once a request exists; a null request leaves it false so a later
        // CameraOpened can try again.
        isPreviewRequested = true;
        PreviewSurfaceState previewSurfaceState = new PreviewSurfaceState();
        previewSurfaceState.setPreviewStarted(true);
        previewSurfaceState.setCaptureSessionCallback(new QuickStartSessionCallback(previewRequestBuilder));
        previewSurfaceState.clearPending();
        previewSurfaceState.setSessionAborted(false);
        previewSurfaceState.setRestartRequested(false);
        previewSurfaceState.setStartPreviewType(StartPreviewInterface.StartPreviewType.QUICK_START);
        // All state fields are set before the change is applied, since the manager starts the
        // stream from this state.
        startPreviewManager.applySurfacesChange(previewSurfaceState);
        begin.end();
    }

    /**
     * Session callback of the quick-start stream: it gives the camera service the quick-start
     * request and a preview callback that marks the first frame.
     */
    private final class QuickStartSessionCallback extends CameraService.CustCaptureSessionStateCallback {
        private final CaptureRequestBuilder requestBuilder;
        /**
         * One callback instance serves the whole session; only the first completed capture after
         * init reports the first frame, later ones stop at the flag check.
         */
        private final HwCaptureCallback previewCallback = new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                    @NonNull TotalCaptureResult result) {
                if (!isFirstFrameArrived) {
                    isFirstFrameArrived = true;
                    Log.info(TAG, "first frame arrived in quick start");
                    cameraService.setIsFirstFrameArrivedInQuickStart(true);
                }
            }
        };

        QuickStartSessionCallback(CaptureRequestBuilder requestBuilder) {
            this.requestBuilder = requestBuilder;
        }

        @Override
        public CaptureRequestBuilder getRequestBuilder() {
            return requestBuilder;
        }

        @Override
        public HwCaptureCallback getPreviewCallback() {
            return previewCallback;
        }

        @Override
        public void onCanceled() {
            // Clearing the flag lets the preview be requested again; isFirstFrameArrived is left
            // as it is until the next init.
            Log.info(TAG, "quick start session canceled");
            // The preview may be requested again on the next CameraOpened.
            isPreviewRequested = false;
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "quick start session configured");
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.error(TAG, "quick start session configure failed");
            // Like a cancel, a failed configuration allows the next CameraOpened to request the
            // preview again.
            isPreviewRequested = false;
        }
    }
}
