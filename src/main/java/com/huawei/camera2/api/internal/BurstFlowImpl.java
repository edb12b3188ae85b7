/*
 * Runs a camera burst: a repeating capture request keeps delivering JPEG images until a stop
 * condition ends it, then completion is reported with the shot count. capture() starts the burst
 * by setting JPEG quality, adding output targets and running pre-capture handlers, which end in
 * onPreCaptureHandlersFinished and doStartBurst, where the image listener and the repeating
 * request with captureCallback are installed. Each image goes through handlePostCapture to
 * handleValidCapture, which counts it in receivedValidImageCount and passes it to post-capture
 * handlers. A second capture(), low memory, the burst limit, a full save queue or shutter release
 * all lead to doStopBurst, whose runnable stops repeating and retries until the UI count matches
 * the received images, then posts doCaptureProcessCompleted. isBursting, the counters and the
 * handler are shared by the camera callbacks, the UI listener and the posted tasks.
 */
package com.huawei.camera2.api.internal;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode.CaptureFlow.CaptureCountStatisticsCallback;
import com.huawei.camera2.api.plugin.core.Mode.CaptureFlow.CaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.Mode.CaptureFlow.PostCaptureHandler;
import com.huawei.camera2.api.plugin.core.Mode.UserEventType;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Log.Domain;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2.utils.Util;

import mivovia.material.HwCameraAdapterWrap;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Burst capture flow built on CaptureFlowImpl; between active() and deactive() it is registered on
 * the event bus and with the media save queue.
 */
public class BurstFlowImpl extends CaptureFlowImpl {
    private static final String TAG = BurstFlowImpl.class.getSimpleName();
    /**
     * stopBurstRunnable stops repeating and matches counts only once the UI count has reached this
     * minimum of two shots.
     */
    private static final int MIN_BURST_COUNT = 2;
    private static final int TOAST_SHOW_WAIT_TIME = 300;
    /**
     * When the 50th valid image of a burst is counted, the probe-completed statistics callbacks
     * fire; the counter is reset per burst, so this happens at most once per burst.
     */
    private static final int BURST_CAPTURE_PROBE_COUNT = 50;
    protected int orientation = 0;
    /**
     * Kept as a byte because it is applied as CaptureRequest.JPEG_QUALITY; replaced by the
     * characteristics value only when that value is within 1 to 100.
     */
    private byte burstQuality = DEFAULT_BURST_QUALITY;
    private static final int BURST_QUALITY_MAX_VALUE = 100;
    private static final int DEFAULT_BURST_QUALITY = 70;
    /**
     * Reset in doStartBurst and incremented after each handled image; compared against
     * burstAvailableNum, maxBurstCountSupported and the UI count from the listener.
     */
    private int receivedValidImageCount = 0;
    private BurstCountListener listener;
    /**
     * Stays 100 until active() replaces it with the smaller of the adapter's available number and
     * the characteristics maximum.
     */
    private int burstAvailableNum = 100;
    private boolean isBursting = false;

    private TipsPlatformService tipService;
    private ModeSwitchService modeSwitchService;
    private Bus bus;
    private static final int DELAY_MILLIS = 100;
    /**
     * Delayed stop retries, completion and tips are posted here, so removeCallbacks in
     * doStartBurst and deactive can cancel pending stop retries.
     */
    private Handler handler = (Util.isAlgoArch1()) ? new Handler(Looper.getMainLooper()) :
            new Handler(HandlerThreadUtil.getModeSwitchLooper());
    private UiController uiController;
    /**
     * Set by stopBurst and cleared by doStartBurst; while set, arriving images are handed on with
     * a -2 id and are not counted.
     */
    private boolean isRepeatingStopped = false;
    /**
     * doStartBurst sets this false on the arch1 path so the first completed frame reports preview
     * start once.
     */
    private boolean isFirstFrameArrived = true;
    /**
     * Caps the burstCount reported on completion and the number of images treated as valid.
     */
    private int maxBurstCountSupported;
    /**
     * Set when a burst is started from a zero UI count; judgeIsNeedToStop clears it after its one
     * early stop.
     */
    private boolean isStartBurst = false;
    private static final long STOP_BURST_DELAY_TIME = 30;

    /**
     * interface to update capture number and read capture number.
     */
    public interface BurstCountListener {
        /**
         * update burst count.
         */
        void updateBurstNum();

        /**
         * read burst count.
         */
        void readBurstNum();

        /**
         * get burst count.
         *
         * @return burst num.
         */
        int getBurstCount();

        /**
         * stop animation.
         */
        void stopAnimation();
    }

    /**
     * Polls every 30 ms. Example: UI count 5 and 5 images received gives completion at once; UI
     * count 1 leaves repeating running and reposts itself, and after 15 retries, about 450 ms,
     * completion is posted anyway. waitTimes is kept across runs and reset only when completion is
     * chosen.
     */
    private Runnable stopBurstRunnable = new Runnable() {

        private static final int MAX_WAIT_TIMES = 15;
        private int waitTimes = 0;

        @Override
        public void run() {

            // The UI count from the listener, not receivedValidImageCount, decides whether
            // repeating is stopped here.
            int animatorCount = listener.getBurstCount();
            Log.debug(TAG, "stopBurstRunnable animation count = " + animatorCount);
            if (animatorCount >= MIN_BURST_COUNT) {
                stopBurst();
                Log.debug(TAG, "stopBurstRunnable, stopAnimation");
                listener.stopAnimation();
            }

            Log.debug(TAG, "stopBurstRunnable, mWaitTimes: " + waitTimes);
            // Completion waits until every shot counted by the UI has produced a handled image.
            if (animatorCount >= MIN_BURST_COUNT && animatorCount == receivedValidImageCount) {
                waitTimes = 0;
                doCaptureProcessCompleted(true);
            } else if (waitTimes < MAX_WAIT_TIMES) {
                waitTimes++;
                handler.postDelayed(stopBurstRunnable, STOP_BURST_DELAY_TIME);
            } else {
                waitTimes = 0;
                doCaptureProcessCompleted(true);
            }
        }
    };

    /**
     * Given to setRepeatingRequest in doStartBurst; apart from the burst logic it forwards each
     * event to every registered captureCallbacks entry.
     */
    private final HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureStarted(
                @NonNull CameraCaptureSession session, @NonNull final CaptureRequest request,
                final long frameNumber, final long timestamp) {
            super.onCaptureStarted(session, request, frameNumber, timestamp);
            Log.info(TAG, Domain.WKF, "on Capture Started.");
            // Checked first so a shutter release before the first counted shot stops the burst
            // before the limit and memory checks.
            judgeIsNeedToStop();
            // Example: burstAvailableNum 40 and 40 images received stops without a tip. Otherwise
            // the method returns while memory is free or no burst runs; low memory during a burst
            // shows a tip and stops. Both stop branches fall through to doStopBurst.
            if (receivedValidImageCount >= burstAvailableNum && isBursting) {
                //CHECKSTYLE:OFF
                Log.info(TAG, Domain.WKF,
                        "Burst shot stopped because UI BurstCount more than burstAvailableNum=" + burstAvailableNum);
                //CHECKSTYLE:ON
            } else if (AppUtil.hasFreeMemoryForBurst() || !isBursting) {
                Log.pass();
                return;
            } else {
                Log.info(TAG, Domain.WKF, "Burst shot stopped because free memory is low.");
                showTipOnBurstStop();
            }
            doStopBurst();
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult totalCaptureResult) {
            super.onCaptureCompleted(session, request, totalCaptureResult);
            // Kept so doCaptureProcessCompleted can pass the latest result to the process
            // callbacks.
            BurstFlowImpl.this.totalCaptureResult = totalCaptureResult;
            Log.info(TAG, Domain.WKF, "on Capture Completed.");
            for (CaptureCallback captureCallback : captureCallbacks) {
                captureCallback.onCaptureCompleted(session, request, totalCaptureResult);
            }
            // Only on the arch1 path is the flag false, so preview finish is reported on the first
            // completed frame and then not again.
            if (!isFirstFrameArrived) {
                startPreviewInterface.onStartPreviewFinish(false);
                isFirstFrameArrived = true;
            }
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            for (CaptureCallback captureCallback : captureCallbacks) {
                captureCallback.onCaptureFailed(session, request, failure);
            }
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
            for (CaptureCallback captureCallback : captureCallbacks) {
                captureCallback.onCaptureSequenceAborted(session, sequenceId);
            }
        }

        @Override
        public void onCaptureSequenceCompleted(
                @NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            Log.info(TAG, "on Capture Sequence Completed");
            Log.dmem(TAG, "on Capture Sequence Completed");
            for (CaptureCallback captureCallback : captureCallbacks) {
                captureCallback.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            }
            // The sequence ending completes the burst without a further stop only when images have
            // caught up with the UI count while still bursting; otherwise stopBurstRunnable is
            // left to finish it.
            if (!(receivedValidImageCount >= listener.getBurstCount() && isBursting)) {
                return;
            }

            doCaptureProcessCompleted(false);
        }
    };

    /**
     * Installed on the capture image reader in doStartBurst, running on the capture callback
     * handler.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader
            .OnImageAvailableListener() {

        @Override
        public void onImageAvailable(@NonNull ImageReader reader) {
            Log.info(TAG, "onImageAvailable");
            handlePostCapture(reader);
        }
    };

    /**
     * A false status is ignored. During a burst the burst stops and the tip waits for the mode
     * switch or delay; outside a burst the tip is shown right away.
     */
    private MediaSaveManager.OnQueueFullListener mListener = new MediaSaveManager.OnQueueFullListener() {

        @Override
        public void onnQueueFullStatus(boolean isQueueFull) {
            if (!isQueueFull) {
                return;
            }
            if (isBursting) {
                showTipOnBurstStop();
                doStopBurst();
            } else {
                showTip();
            }
        }
    };

    /**
     * @param context context
     * @param cameraService camera service
     * @param environment camera environment
     * @param burstCountlistener listener
     */
    public BurstFlowImpl(Context context, CameraService cameraService, @NonNull CameraEnvironment environment,
            BurstCountListener burstCountlistener) {
        super(context, cameraService, environment.get(StartPreviewManager.class));
        bus = environment.get(Bus.class);
        uiController = environment.get(UiController.class);
        this.listener = burstCountlistener;
        // Without PlatformService both services stay null, so showTip shows nothing and
        // showTipOnBurstStop uses the delayed-post fallback.
        PlatformService platformService = environment.get(PlatformService.class);
        if (platformService != null) {
            this.tipService = platformService.getService(TipsPlatformService.class);
            this.modeSwitchService = platformService.getService(ModeSwitchService.class);
        }
    }

    /**
     * doStartBurst returns -1 when the service, image reader or builder is missing, else the
     * sequence id; on -1 completion is posted without a stop so callbacks still hear of the end if
     * the flow is active and bursting.
     */
    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder builder) {
        if (doStartBurst(builder) == -1) {
            doCaptureProcessCompleted(false);
            return;
        }
    }

    @Override
    public void restart() {

    }

    /**
     * Recomputes the burst limits on each activation. Example: characteristics allow 100 and the
     * adapter reports 60, so burstAvailableNum becomes 60. With no characteristics the maximum is
     * 0, so the limit is at most 0.
     */
    @Override
    public boolean active() {
        if (!super.active()) {
            return false;
        }
        SilentCameraCharacteristics silentCameraCharacteristics = cameraService.getCameraCharacteristics();
        int maxBurstCount = silentCameraCharacteristics != null
                ? silentCameraCharacteristics.get(CameraCapabilityKeys.burstCountSupported) : 0;
        int availableBustNum = HwCameraAdapterWrap.getCameraAbility().getAvailableBurstNum();
        maxBurstCountSupported = maxBurstCount;
        burstAvailableNum = MathUtil.min(availableBustNum, maxBurstCount);
        // Both registrations are undone in deactive().
        MediaSaveManager.instance().addQueueFullListener(mListener);
        bus.register(this);
        Log.debug(TAG, "BurstFlowImpl active");
        return true;
    }

    /**
     * Acts as a toggle: a call while bursting stops the burst. A new burst starts only when the UI
     * count is 0; every path returns -2.
     */
    @Override
    public int capture(CaptureParameter parameter) {
        Log.info(TAG, "capture, isBursting=" + isBursting);
        if (isBursting) {
            doStopBurst();
        } else {
            if (listener.getBurstCount() == 0) {
                isStartBurst = true;
            } else {
                return -2;
            }
            // Parameters are set before prepareStartBurst so the pre-capture handlers see the
            // burst JPEG quality.
            setParameter(CaptureMetadataKeys.apiVersion, 2);
            setParameter(CaptureRequest.JPEG_QUALITY, burstQuality);
            this.captureParameter = parameter;
            prepareStartBurst();
            // Set only after the pre-capture handlers have been run by prepareStartBurst.
            isBursting = true;
        }
        return -2;
    }

    /**
     * A running burst is stopped and reported as failed with a null argument before listeners,
     * pending stop retries and the bus registration are removed; super.deactive() runs last.
     */
    @Override
    public void deactive() {
        Log mLog = Log.begin(TAG, "BurstFlowImpl deactive");
        if (isBursting) {
            isBursting = false;
            stopBurst();

            Log.info(TAG, Domain.WKF, "onCaptureProcessFailed.");
            for (CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
                captureProcessCallback.onCaptureProcessFailed(null);
            }
        }
        if (null != listener) {
            listener.readBurstNum();
        }
        MediaSaveManager.instance().removeQueueFullListener(mListener);
        handler.removeCallbacks(stopBurstRunnable);
        bus.unregister(this);
        super.deactive();
        mLog.end();
    }

    /**
     * @return the burstAvailableNum
     */
    public int getMaxBurstingCount() {
        // Returns the limit computed in active(), not maxBurstCountSupported.
        return this.burstAvailableNum;
    }

    /**
     * @return the isBursting
     */
    public boolean isBursting() {
        return isBursting;
    }

    /**
     * @return the burst state.
     */
    public boolean getBurstState() {
        return isBursting;
    }

    /**
     * Sticky, so the latest characteristics arrive when active() registers on the bus. Example: 95
     * sets quality 95; 0, negative or above 100 keeps the previous value.
     */
    @Subscribe(sticky = true)
    public void onCameraCharacteristics(@NonNull CameraEvent.CameraCharacteristicsChanged event) {
        Integer burstJpegQuality = event.getCharacteristics().get(CameraCapabilityKeys.burstJpegQuality);
        if (burstJpegQuality == null) {
            Log.warn(TAG, "Burst Jpeg Quality is null.");
            return;
        }
        Log.debug(TAG, "Burst Jpeg Quality = " + burstJpegQuality);
        if (burstJpegQuality > 0 && burstJpegQuality <= BURST_QUALITY_MAX_VALUE) {
            burstQuality = (byte) burstJpegQuality.intValue();
        }
    }

    /**
     * In PC desk mode the last orientation is kept and the event is ignored.
     */
    @Subscribe(sticky = true)
    @Override
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        if (HwPcModeUtil.isInPcDeskCurrent()) {
            return;
        }

        this.orientation = event.getOrientationChanged();
    }

    @Override
    protected void handlePostCapture(@NonNull ImageReader reader) {
        // acquireLatestImage hands over only the newest buffered image, closing older ones.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            Log.error(TAG, "acquireLatestImage,image is null");
            onPostCaptureHandlerCancelled(null);
            return;
        }

        // After a stop, or once the count passes the supported maximum, the image still reaches
        // the post-capture handlers with id -2, then is closed and recycled without being counted.
        if (isRepeatingStopped || receivedValidImageCount > maxBurstCountSupported) {
            CaptureData data = CaptureData.obtain();
            try {
                handlePostCapture(data.setImage(image, -2L));
            } finally {
                closeImage(image);
                data.recycle();
            }
            Log.info(TAG, "On image received, don't handle image");
            return;
        }

        Log mLog = Log.begin(TAG, "handleValidCapture");
        handleValidCapture(image);
        mLog.end();
        Log.debug(TAG, "On image received, receivedValidImageCount=" + receivedValidImageCount);
    }

    @Override
    protected void handlePostCapture(List<PostCaptureHandler> handlers, int index, CaptureData captureData) {
        // Continues the post-capture handler chain at the given index with no burst-specific work.
        handleNextPostCapture(handlers, index, captureData);
    }

    private void closeImage(Image image) {
        if (image != null) {
            image.close();
        } else {
            Log.debug(TAG, "image is null, can't close!");
        }
    }

    /**
     * Posted 100 ms later on the handler. The task returns when the flow is inactive or no burst
     * runs, so only the first of several posted completions reports. Example: UI count 120 with a
     * supported maximum of 100 reports burstCount "100".
     */
    private void doCaptureProcessCompleted(final boolean stopNeeded) {
        Log.info(TAG, Domain.WKF, "doCaptureProcessCompleted");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFlowActive || !isBursting) {
                    return;
                }
                if (isBursting && stopNeeded) {
                    stopBurst();
                }
                isBursting = false;
                int mActualTotalCount = listener.getBurstCount();
                mActualTotalCount = mActualTotalCount > maxBurstCountSupported ? maxBurstCountSupported :
                        mActualTotalCount;
                captureParameter.addParameter("burstCount", String.valueOf(mActualTotalCount));
                for (CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
                    captureProcessCallback.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
                }
                Log.info(TAG, Domain.WKF, "doCaptureProcessCompleted Success");
            }
        }, DELAY_MILLIS);

    }

    /**
     * Synchronized so two starts cannot interleave. Counters and pending stop retries are reset
     * before the reader check; the process-started and probe-started callbacks fire before the
     * builder null check.
     */
    private synchronized int doStartBurst(CaptureRequestBuilder builder) {
        Log.info(TAG, "doStartBurst");
        if (cameraService == null) {
            Log.warn(TAG, "Camera service is null");
            return -1;
        }
        receivedValidImageCount = 0;
        isRepeatingStopped = false;
        handler.removeCallbacks(stopBurstRunnable);

        Log.info(TAG, "Burst available number=" + this.burstAvailableNum);

        ImageReader imageReader = cameraService.getCaptureImageReader();
        if (null == imageReader) {
            Log.warn(TAG, "CaptureImageReader is null, StartBurst Failed.");
            return -1;
        }
        imageReader.setOnImageAvailableListener(imageAvailableListener,
                BaseFlow.getCaptureCallbackHandler());

        for (CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
            captureProcessCallback.onCaptureProcessStarted(UserEventType.DisableAll);
        }
        for (CaptureCountStatisticsCallback statisticsCallback : captureCountStatisticsCallbacks) {
            statisticsCallback.onCaptureCountProbeStarted();
        }

        if (null == builder) {
            Log.warn(TAG, "captureRequest is null");
            return -1;
        }

        // The collaborate surface is added only for fold products in display mode 4 or while a
        // watch connection is active, and only when one exists.
        if ((ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 4)
                || WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
            Surface collaborateSurface = cameraService.getCollaborateSurface();
            Log.info(TAG, "doStartBurst, surface=" + collaborateSurface);
            if (collaborateSurface != null) {
                builder.addTarget(collaborateSurface);
            }
        }
        // On the arch1 path preview finish is deferred to the first completed frame; otherwise it
        // is reported here before repeating starts.
        if (Util.isAlgoArch1()) {
            isFirstFrameArrived = false;
        } else {
            if (null != startPreviewInterface) {
                startPreviewInterface.onStartPreviewFinish(false);
            }
        }
        int sequenceId = cameraService.setRepeatingRequest(builder, captureCallback);
        Log.info(TAG, Domain.SET, "setRepeatingRequest, sequenceId=" + sequenceId);
        return sequenceId;
    }

    /**
     * On the arch1 path the stop runs synchronously on the calling thread; otherwise it is handed
     * to the mode switch thread.
     */
    private void doStopBurst() {
        Log.info(TAG, Domain.WKF, "Burst stopped, thread=" + Thread.currentThread().getName());
        if (Util.isAlgoArch1()) {
            stopBurstRunnable.run();
        } else {
            HandlerThreadUtil.runOnModeSwitchThread(() -> stopBurstRunnable.run());
        }

    }

    private void handleValidCapture(Image image) {
        // The UI count is bumped before the image is processed, so it can lead
        // receivedValidImageCount, which is why stopBurstRunnable waits for them to match.
        listener.updateBurstNum();

        CaptureData data = CaptureData.obtain();

        try {
            data.setImage(image, 0).setData(CameraUtil.getDataFromImage(image), image.getWidth(), image
                    .getHeight());

            int jpegOrientation = 0;
            if (null != request) {
                Integer jpegOrientationCache = request.get(CaptureRequest.JPEG_ORIENTATION);
                if (null != jpegOrientationCache) {
                    jpegOrientation = jpegOrientationCache.intValue();
                    Log.info(TAG, "jpegOrientation in captureRequest is  " + jpegOrientation);
                } else {
                    Log.debug(TAG, "jpeg orientation get null");
                }
            }

            // Example: device rotation 270 with a request JPEG_ORIENTATION of 90 gives 180 when
            // quick thumbnail rotation is supported, else 270.
            int currentCaptureOrientation = CameraUtil
                    .getJpegRotation(orientation, cameraService.getCameraCharacteristics());
            Log.info(TAG, "currentCaptureOrientation is " + currentCaptureOrientation);

            final byte[] frameData = data.getData();
            if (QuickThumbnailUtil.isQuickThumbnailRotateSupported()) {
                currentCaptureOrientation = currentCaptureOrientation - jpegOrientation;
            }
            data.setJpegOrientation(currentCaptureOrientation);
            // The frame number is decoded from the JPEG bytes rather than taken from the capture
            // result.
            data.setFrameNum(FrameNumberUtil.decodeFrameNumber(frameData));

            handlePostCapture(data);
        } finally {
            // The image is closed and the data recycled even when handling throws; in that case
            // the count below is not incremented.
            closeImage(image);
            data.recycle();
        }

        // The pre-increment makes the probe fire exactly when the 50th image is counted.
        if (++receivedValidImageCount == BURST_CAPTURE_PROBE_COUNT) {
            for (CaptureCountStatisticsCallback statisticsCallback : captureCountStatisticsCallbacks) {
                statisticsCallback.onCaptureCountProbeCompleted();
            }
        }
    }

    /**
     * Stops early only when no shot has been counted yet, the shutter button no longer reports
     * bursting, and a burst started by capture() is running; clearing isStartBurst keeps this to
     * one stop.
     */
    private void judgeIsNeedToStop() {
        if (uiController == null || listener == null) {
            return;
        }
        if (listener.getBurstCount() > 0) {
            return;
        }
        ImageView shutterButton = uiController.getShutterButton();
        if (!(shutterButton instanceof ShutterButton)) {
            return;
        }
        if (((ShutterButton) shutterButton).isBursting() || !isBursting || !isStartBurst) {
            return;
        }
        Log.info(TAG, "onCaptureStarted doStopBurst");
        doStopBurst();
        isStartBurst = false;
    }

    /**
     * Order matters: prepare callbacks, a non-null parameter, output targets, then builder and
     * reader stored in the parameter before the pre-capture handlers run and finally reach
     * onPreCaptureHandlersFinished.
     */
    private void prepareStartBurst() {
        for (CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCaptureProcessPrepare();
        }
        if (null == captureParameter) {
            captureParameter = new CaptureParameter();
        }
        prepareTargets();
        captureParameter.setRequestBuilder(request);
        captureParameter.setExtraObject(cameraService.getCaptureImageReader());
        handlePreCapture(preCaptureHandlers, this.captureParameter);
    }

    /**
     * Adds the preview and image reader surfaces to the request; if the service, preview surface
     * or reader is missing, no target is added.
     */
    private void prepareTargets() {
        if (cameraService == null) {
            Log.warn(TAG, "prepareTargets camera service is null");
            return;
        }
        if (SurfaceUtil.isEmpty(cameraService.getPreviewSurface())) {
            Log.error(TAG, "prepareTargets failed, preview surface is null.");
            return;
        }
        if (cameraService.getCaptureImageReader() == null) {
            Log.error(TAG, "prepareTargets failed, capture image reader is null.");
            return;
        }

        request.addTarget(cameraService.getPreviewSurface().getInnerSurface());
        request.addTarget(cameraService.getCaptureImageReader().getSurface());
        Log.debug(TAG, "prepareTargets finished.");
    }

    /**
     * The toast lasts 3000 ms and is shown only when a tips service was found.
     */
    private void showTip() {
        if (null != tipService) {
            Log.info(TAG, "burst stop and show tips!");
            tipService.showToast(AppUtil.getContext().getResources().getString(2131886583),
                    3000);
        }
    }

    /**
     * With a mode switch service the tip waits for the next mode switch to end, and the callback
     * removes itself so it shows once; otherwise it is shown after 300 ms.
     */
    private void showTipOnBurstStop() {
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(new ModeSwitchService.ModeSwitchCallback() {

                @Override
                public void onSwitchModeBegin(@NonNull String oldMode, @Nullable String oldSubMode,
                        @NonNull String newMode, @Nullable String newSubMode) {
                    // do nothing
                }

                @Override
                public void onSwitchModeEnd() {
                    modeSwitchService.removeModeSwitchCallback(this);
                    showTip();
                }
            });
        } else if (Util.isAlgoArch1()) {
            if (handler != null) {
                handler.postDelayed(this::showTip, TOAST_SHOW_WAIT_TIME);
            }
        } else {
            HandlerThreadUtil.runOnMainThread(true, this::showTip,
                    TOAST_SHOW_WAIT_TIME);
        }
    }

    /**
     * isRepeatingStopped is set before stopping so images arriving during the stop and abort are
     * not counted.
     */
    private void stopBurst() {
        Log.info(TAG, "stopBurst");
        isRepeatingStopped = true;
        cameraService.stopRepeating();
        Log beginLog = Log.begin(TAG, "abortCapture");
        cameraService.abortCaptures();
        beginLog.end();
    }

    /**
     * Shows the tip once its wait is over, as the delayed tip task does; called by the dispatch runnables.
     */
    public static void showTipDeferred(BurstFlowImpl burstFlow) {
        // Calls showTip directly on the calling thread with no delay.
        burstFlow.showTip();
    }
}
