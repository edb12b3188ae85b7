/*
 * Turns RAW capture on or off for the current mode and writes each captured RAW frame, paired with
 * its capture result, to a DNG file. set("on") sets the save-raw and raw-stream parameters and
 * registers a raw data handler; once the session is configured it adds the capture,
 * capture-process and pre-capture callbacks, and set with any other value undoes all of this. The
 * pre-capture handler inserts a user-action barrier, which is removed when saving finishes, when
 * the capture fails or is canceled, or when a 5-second timer fires. The image and the result
 * arrive separately and meet on one shared handler thread, where doSaveImage proceeds only once
 * both fields are set. A condition variable lets detach wait until pending result handling has
 * posted its work.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import app.ui.CaptureMetadataKeys;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.TotalCaptureResult;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureImage;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.resolution.photo.DevicePhotoResolutionSupports;
import com.huawei.camera2.storageservice.RealStorageService;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.SizeUtil;

import app.shortcut.ViewAnimUtil;

import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

/**
 * Applies the RAW capture setting and saves captured RAW frames as DNG files.
 */
public class RawApplier {

    /**
     * Extra bottom space added on top of the pro menu height: 54 dp converted to pixels.
     */
    private static final int ZOOM_INIT_STATE_HEIGHT = AppUtil.dpToPixel(54);

    private static final String TAG = RawApplier.class.getSimpleName();
    /**
     * How long to wait for the matching image after the result arrives: 5 seconds. After that the
     * save is abandoned and a toast is shown.
     */
    private static final long CAPTURE_WAIT_TIMEOUT_MS = 5 * 1000;
    /**
     * Static, so all instances share one thread. Every write to rawImage and rawResult happens on
     * this thread, which keeps image, result, timeout and cleanup work in order.
     */
    private static HandlerThread saveRawThread = null;
    private static Handler saveRawHandler = null;
    private static final int SAVING_TIP_TEXT_SIZE = AppUtil.dpToPixel(16);
    private FunctionEnvironmentInterface env;
    private RawFunction rawFunction;
    private int orientation;
    private boolean isDetached;
    private boolean isSavingRaw;
    /**
     * Set by the raw data handler and rawResult by onCaptureCompleted. Both are cleared once the
     * pair is handed to storage, so a pair is saved at most once.
     */
    private CaptureImage rawImage = null;
    private TotalCaptureResult rawResult = null;
    /**
     * Set when the timeout fires while a result is still waiting. The next image to arrive is then
     * discarded rather than paired with a later capture's result.
     */
    private boolean isRawImageTimedOut;
    private UserActionBarrier barrierAllEvent = new UserActionBarrier(UserActionBarrier.Type.ALL);
    /**
     * Starts open. onCaptureCompleted closes it, and it is reopened after the posted result work
     * has run or a save has been handed off, so block() in detach returns only when no such work
     * is pending.
     */
    private final ConditionVariable waitSavingRawImageDone = new ConditionVariable(true);
    /**
     * Keeps repeated set("on") calls from registering this object on the bus more than once.
     */
    private boolean isBusRegistered = false;
    /**
     * Wall-clock milliseconds at the last capture start. It becomes part of the DNG file name.
     */
    private long captureStartTimeStamp;

    /**
     * Creates the save thread lazily on first use. The method is synchronized, so concurrent first
     * calls still create only one thread. Nothing in this class quits the thread, so later calls
     * reuse it.
     */
    private static synchronized Handler getSaveRawHandler() {
        if (null == saveRawThread) {
            saveRawThread = new HandlerThread("SaveRawThread");
            saveRawThread.start();
            saveRawHandler = new Handler(saveRawThread.getLooper());
        }
        return saveRawHandler;
    }

    public RawApplier(RawFunction function) {
        rawFunction = function;
    }

    /**
     * Resets the per-session flags, so a timeout or save state left over from an earlier session
     * does not carry over.
     */
    public void attach() {
        isDetached = false;
        isSavingRaw = false;
        isRawImageTimedOut = false;
    }

    /**
     * Turns RAW off, cancels the timeout timer and discards queued save-thread work. It then posts
     * a cleanup that clears any held image and result, and also removes the raw data handler and
     * the barrier if a result was still held.
     */
    public void detach() {
        isDetached = true;
        set(env, "off", false, true);
        // Waits while onCaptureCompleted has closed the condition and its posted work has not yet
        // reopened it.
        waitSavingRawImageDone.block();
        getSaveRawHandler().removeCallbacksAndMessages(null);
        waitSavingRawImageDone.block();
        if (null != getRawTimer) {
            getRawTimer.cancel();
            getRawTimer = null;
        }
        // Cleanup is posted to the save thread so it runs after any work already executing there.
        getSaveRawHandler().post(() -> {
            if (rawResult != null) {
                isSavingRaw = false;
                env.getMode().getCaptureFlow().removeRawDataProcessHandler(rawPostProcessHandler);
                env.getPlatformService().getService(UserActionService.class).removeBarrier(barrierAllEvent);
            }
            rawImage = null;
            rawResult = null;
        });

    }

    /**
     * Sticky, so the latest orientation is delivered as soon as the bus registration happens in
     * set("on"). A value of -1 keeps the previous rotation. The stored value is the EXIF rotation
     * later given to DngCreator.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChangedEvent) {
        if (orientationChangedEvent.getOrientationChanged() == -1) {
            Log.warn(TAG, "onOrientationChanged, event is null or unknown");
            return;
        }
        orientation = ExifUtil.getExifInterfaceRotation(orientationChangedEvent.getOrientationChanged(),
                env.getCharacteristics());
    }

    /**
     * Any value other than "on" is treated as off. Both branches return true. It stores env for
     * the callbacks to use. The back-press listener is added or removed only when
     * CustomConfigurationUtil.isDmSupported() is false.
     */
    boolean set(@NonNull FunctionEnvironmentInterface env, @NonNull String newValue, boolean isNeedCreateSession,
            boolean isFromAttach) {
        Log.debug(TAG, "isNeedCreateSession=" + isNeedCreateSession + "; isFromAttach=" + isFromAttach + "; value="
                + newValue);
        this.env = env;

        boolean needAddBackPressListener = !CustomConfigurationUtil.isDmSupported();
        boolean isSet;
        if ("on".equals(newValue)) {
            // Mode 1 enables raw saving on both flows; the off branch writes 0.
            setMtkSaveRawMode(1);
            setParameterSpecialRawSize(true);
            addRawProcess(this.env, isNeedCreateSession);
            if (!isBusRegistered) {
                isBusRegistered = true;
                this.env.getBus().register(this);
            }
            if (needAddBackPressListener) {
                this.env.getUiService().addOnBackPressListener(isSavingOnBackPressed);
            }
            isSet = true;
        } else {
            setMtkSaveRawMode(0);
            setParameterSpecialRawSize(false);

            // The off branch restores buffer capture mode 1; addRawProcess sets 0 while RAW is on.
            this.env.getMode().getCaptureFlow().setParameter(Key.BUFFER_CAPTURE_MODE, (byte) 1);

            this.env.getMode().getCaptureFlow().removeCaptureCallback(captureCallback);
            this.env.getMode().getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
            this.env.getMode().getCaptureFlow().removePreCaptureHandler(mPreCaptureHandler);
            // Returns early while a save is in progress, so the raw handler stays registered until
            // onImageSaved.
            removeRawDataProcess(isNeedCreateSession);
            if (isBusRegistered) {
                isBusRegistered = false;
                this.env.getBus().unregister(this);
            }
            isSet = true;
            if (needAddBackPressListener) {
                this.env.getUiService().removeOnBackPressListener(isSavingOnBackPressed);
            }
        }
        return isSet;
    }

    /**
     * Writes the same value to the preview and capture flows, so both carry a matching setting.
     */
    private void setMtkSaveRawMode(int mode) {
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.cameraSaveRawMode, mode);
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.cameraSaveRawMode, mode);
    }

    /**
     * Acts only on devices for which CameraUtilHelper.isSpecialRawSize reports true. It writes 1
     * when opening and 0 when closing.
     */
    private void setParameterSpecialRawSize(boolean isOpenRawSize) {
        if (CameraUtilHelper.isSpecialRawSize(env.getCharacteristics())) {
            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwInconsistentRawStream,
                    (byte) (isOpenRawSize ? 1 : 0));
            env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.hwInconsistentRawStream, (byte) (isOpenRawSize ? 1 : 0));
        }
    }

    /**
     * The three capture callbacks are added only once the session reports it is configured. On a
     * configuration failure the raw handler is removed, unless a save is in progress.
     */
    private void addRawProcess(FunctionEnvironmentInterface env, boolean isNeedCreateSession) {
        env.getMode().getCaptureFlow().setParameter(Key.BUFFER_CAPTURE_MODE, (byte) 0);
        env.getMode().getCaptureFlow().addRawDataProcessHandler(isNeedCreateSession, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                env.getMode().getCaptureFlow().addCaptureCallback(captureCallback);
                env.getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
                env.getMode().getCaptureFlow().addPreCaptureHandler(mPreCaptureHandler);
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                if (!isSavingRaw) {
                    env.getMode().getCaptureFlow().removeRawDataProcessHandler(rawPostProcessHandler);
                }
            }

        }, rawPostProcessHandler);

    }

    /**
     * Hands each image to the save thread. There it is either dropped as late or stored and paired
     * with the waiting result.
     */
    private Mode.CaptureFlow.RawDataPostProcessHandler rawPostProcessHandler = new Mode.CaptureFlow.RawDataPostProcessHandler() {
        @Override
        public void handle(final CaptureImage image) {
            Log.debug(TAG, "image got");
            getSaveRawHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Example: a result arrives, and 5 s later the timeout sets this flag. An
                    // image arriving at 6 s is dropped and the flag cleared, so the following
                    // capture pairs normally.
                    if (isRawImageTimedOut) {
                        // This image belongs to a capture whose result was already given up on.
                        isRawImageTimedOut = false;
                        Log.debug(TAG, "late rawImage dropped");
                        return;
                    }
                    rawImage = image;
                    // If the result is already stored, this saves immediately. Otherwise the save
                    // waits until onCaptureCompleted calls doSaveImage.
                    doSaveImage(getRawTimer);
                }
            });
        }
    };

    /**
     * Only the failure and cancel callbacks act here; each of them removes the barrier.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {

        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {

        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            Mode.CaptureFlow captureFlow = env.getMode().getCaptureFlow();
            // The barrier stays in place when preparation fails while the capture flow is still
            // processing a capture.
            if (captureFlow instanceof CaptureFlowImpl && ((CaptureFlowImpl) captureFlow).isInCaptureProcessing()) {
                Log.debug(TAG, "isInCaptureProcessing do not removeBarrier");
            } else {
                env.getPlatformService().getService(UserActionService.class).removeBarrier(barrierAllEvent);
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            env.getPlatformService().getService(UserActionService.class).removeBarrier(barrierAllEvent);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {

        }

        @Override
        public void onCaptureProcessCanceled() {
            env.getPlatformService().getService(UserActionService.class).removeBarrier(barrierAllEvent);
        }

        @Override
        public void onCapturePostProcessCompleted() {

        }

        @Override
        public void onCapturePostProcessCanceled() {

        }
    };

    /**
     * Inserts the barrier before each capture and calls promise.done() at once, so the capture is
     * never held back here.
     */
    private Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 100;
        }

        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            env.getPlatformService().getService(UserActionService.class).insertBarrier(barrierAllEvent);
            promise.done();
        }
    };

    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull final TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            Log.debug(TAG, "onCaptureCompleted " + captureStartTimeStamp);
            // Marks saving and closes the condition before posting, so a concurrent detach waits
            // for the posted work.
            isSavingRaw = true;
            waitSavingRawImageDone.close();
            getSaveRawHandler().post(new Runnable() {
                @Override
                public void run() {
                    rawResult = result;
                    // A new timer is made for each result. doSaveImage is tried first in case the
                    // image came first; onImageSaved cancels this timer.
                    getRawTimer = new Timer();
                    doSaveImage(getRawTimer);
                    // The timeout posts back to the save thread, so its field changes are ordered
                    // with the image handling.
                    getRawTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getSaveRawHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.debug(TAG, "get rawImage timeOut");
                                    TipsPlatformService tipsPlatformService = env.getPlatformService()
                                            .getService(TipsPlatformService.class);
                                    if (tipsPlatformService != null) {
                                        tipsPlatformService.hideBottomTextTip();
                                        tipsPlatformService.showToast(
                                                env.getContext().getString(2131887605),
                                                3000);
                                    }
                                    // A non-null rawResult here means no image arrived, because
                                    // doSaveImage clears the result once it hands off a save.
                                    if (rawResult != null) {
                                        // The image has not come; drop it if it comes late.
                                        isRawImageTimedOut = true;
                                    }
                                    rawResult = null;
                                    isSavingRaw = false;
                                    env.getPlatformService().getService(UserActionService.class)
                                            .removeBarrier(barrierAllEvent);
                                }
                            });

                        }
                    }, CAPTURE_WAIT_TIMEOUT_MS);
                    // Reopened after the result has been stored and the timer scheduled.
                    waitSavingRawImageDone.open();
                }
            });

        }

        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            captureStartTimeStamp = System.currentTimeMillis();
            Log.debug(TAG, "onCaptureStarted " + captureStartTimeStamp);
        }
    };

    /**
     * Gives the UI service the current saving flag on each back press.
     */
    private ActivityCallbackInterface.OnBackPressedListener isSavingOnBackPressed = () -> {
        Log.info(TAG, "onBackPressed isSavingRaw = " + isSavingRaw);
        return isSavingRaw;
    };

    /**
     * Timeout for the current result. It is replaced on each result and cancelled on save or
     * detach.
     */
    private Timer getRawTimer;

    /**
     * Called from both the image path and the result path, and does nothing until both are
     * present, so whichever arrives second triggers the save. It shows the saving tip, builds a
     * DngCreator from the characteristics, the result and the current orientation, and passes it
     * with the image to StorageUtil.saveRawImage. The output is the internal storage path plus a
     * name built from the capture start time with the "dng" extension.
     */
    private void doSaveImage(Timer timer) {
        if (rawImage == null || rawResult == null) {
            Log.debug(TAG, "doSaveImage not ready!");
            return;
        }
        Log.debug(TAG, "doSaveImage()");

        TipsPlatformService tipsPlatformService = env.getPlatformService().getService(TipsPlatformService.class);
        if (tipsPlatformService != null) {
            tipsPlatformService.showBottomTextTip(env.getContext().getString(2131887606), SAVING_TIP_TEXT_SIZE, getTipTextMarginBottom(env.getContext(), env.getModeName()));
        }

        DngCreator dngCreator = new DngCreator(env.getCharacteristics().getCharacteristics(), rawResult);
        dngCreator.setOrientation(orientation);

        StorageExecutor storageService = (StorageService) env.getPlatformService().getService(StorageService.class);
        // Without a storage service the creator is closed and the image and result stay held.
        if (storageService == null) {
            dngCreator.close();
            Log.debug(TAG, "storageService is null");
            return;
        }
        final String outputDir = storageService.getCameraInternalStoragePath();
        String name = StorageUtil.getRawImageTitle(captureStartTimeStamp, "dng");
        // Runs when storage finishes. It cancels the timeout, removes the raw handler if detach
        // happened meanwhile, clears the saving flag and the barrier, and hides the tip.
        RealStorageService.ImageSavedCallback imageSavedCallback = new RealStorageService.ImageSavedCallback() {
            @Override
            public void onImageSaved() {
                Log.debug(TAG, "raw saved");
                if (null != timer) {
                    timer.cancel();
                }
                if (isDetached) {
                    env.getMode().getCaptureFlow().removeRawDataProcessHandler(rawPostProcessHandler);
                }
                isSavingRaw = false;
                env.getPlatformService().getService(UserActionService.class).removeBarrier(barrierAllEvent);
                TipsPlatformService tipsPlatformService = env.getPlatformService().getService(TipsPlatformService.class);
                if (tipsPlatformService != null) {
                    tipsPlatformService.hideBottomTextTip();
                }
            }
        };
        StorageUtil.saveRawImage(rawImage, dngCreator, outputDir, name, imageSavedCallback);
        // Reopens the condition and clears both fields, so a later call cannot save the same pair
        // again.
        waitSavingRawImageDone.open();
        rawImage = null;
        rawResult = null;

    }

    /**
     * Bottom margin of the saving tip, so that it stays above the pro menu in the pro photo modes.
     */
    private static int getTipTextMarginBottom(Context context, String currentModeKey) {
        // Stays 0 for any mode other than the two mode keys checked next.
        int marginBottom = 0;
        if ("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(currentModeKey) || "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(currentModeKey)) {
            int id = ResourceUtil.getId(context, "pro_menu_layout");
            // The view lookup needs a positive resource id and an Activity context. Example: a
            // visible menu 300 px high gives the pixel value of 54 dp plus 300.
            if (id > 0 && context instanceof Activity) {
                View proMenuLayout = ((Activity) context).findViewById(id);
                if ((null != proMenuLayout) && proMenuLayout.isShown()) {
                    marginBottom = ZOOM_INIT_STATE_HEIGHT + proMenuLayout.getHeight();
                }
                // When ViewAnimUtil.isBaliFolded() is true, half the main view height is added on
                // top of any menu margin.
                if (ViewAnimUtil.isBaliFolded()) {
                    marginBottom += ViewAnimUtil.getHalfMainViewHeight(context);
                }
            }
        }
        return marginBottom;
    }

    /**
     * Checks whether the super resolution size and the largest raw size have the preview's aspect ratio.
     *
     * @param superResolutionSize super resolution
     * @param largestRawSize      largest raw
     * @return true if both ratios match the preview, or if a size is unknown
     */
    private boolean isSameRatioWithPreview(Size superResolutionSize, Size largestRawSize) {
        double superRatioDiffFromPreview;
        double rawRatioDiffFromPreview;
        boolean isSameRatioWithPreview = false;
        // Missing sizes or a missing preview count as a match, which returns true.
        if (null == superResolutionSize || null == largestRawSize) {
            Log.error(TAG, "superResolutionSize or largestRawSize is empty.");
            return true;
        }
        PreviewFlowImpl previewFlow = null;
        if (env.getMode().getPreviewFlow() instanceof PreviewFlowImpl) {
            previewFlow = (PreviewFlowImpl) env.getMode().getPreviewFlow();
        }
        if (null == previewFlow || null == previewFlow.getPreviewSize()) {
            Log.error(TAG, "previewFlow or previewSize is empty.");
            return true;
        }
        Size previewSize = previewFlow.getPreviewSize();
        // Ratios match when they differ by less than 0.01. Example: 1.3333 against 1.3330 matches,
        // while 1.3333 against 1.7778 does not.
        superRatioDiffFromPreview = Math.abs(SizeUtil.convertSizeToRatio(previewSize) - SizeUtil.convertSizeToRatio(superResolutionSize));
        rawRatioDiffFromPreview = Math.abs(SizeUtil.convertSizeToRatio(previewSize) - SizeUtil.convertSizeToRatio(largestRawSize));
        Log.debug(TAG, "getPreviewSize = " + previewSize.toString());
        if (superRatioDiffFromPreview < 1e-2f && rawRatioDiffFromPreview < 1e-2f) {
            isSameRatioWithPreview = true;
        }
        return isSameRatioWithPreview;
    }

    /**
     * Returns early while saving. Otherwise it removes the raw handler if one is present, then
     * decides whether the preview must restart to drop the raw stream.
     */
    private void removeRawDataProcess(boolean isNeedCreateSession) {
        if (isSavingRaw) {
            Log.debug(TAG, "removeRawDataProcess isSavingRaw=" + isSavingRaw);
            return;
        }
        boolean hasRawData = env.getMode().getCaptureFlow().hasRawDataProcessHandler();
        if (hasRawData) {
            env.getMode().getCaptureFlow().removeRawDataProcessHandler(rawPostProcessHandler);
        }
        Log.debug(TAG, "hasRawData=" + hasRawData);

        // A restart is considered only when a new session is requested and a raw handler was
        // present.
        if (isNeedCreateSession && hasRawData) {
            Optional<Size> superResolutionOptionalSize = DevicePhotoResolutionSupports.findCommonBackSize();
            Size superResolutionSize = superResolutionOptionalSize.orElse(null);
            SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
            Size largestRawSize = CameraUtilHelper.getLargestRawSize(cameraCharacteristics);

            Log.debug(TAG, "superResolutionSize:" + (null == superResolutionSize ? "null" : superResolutionSize.toString()) + "; largestRawSize:" +
                    (null == largestRawSize ? "null" : largestRawSize.toString()));

            // In "normal", the restart is skipped only when both sizes are equal and match the
            // preview ratio, and either the product check is false or the current resolution
            // equals the largest raw size. In "super", the preview restarts only when the two
            // sizes are equal, which includes both being null. Any other type never restarts.
            switch (CameraResolutionUtil.getRawAndResolutionType()) {
                case "normal":
                    if (isSameRatioWithPreview(superResolutionSize, largestRawSize) && Objects.equals(superResolutionSize, largestRawSize)) {
                        if (!(CustomConfigurationUtil.is985Product() || CustomConfigurationUtil.is990Product() || CustomConfigurationUtil.is9000Product()) || Objects.equals(rawFunction.getCurrentResolution(), largestRawSize)) {
                            break;
                        }
                    }
                    env.getMode().getPreviewFlow().restart();
                    break;
                case "super":
                    if (!Objects.equals(superResolutionSize, largestRawSize)) {
                        break;
                    }
                    env.getMode().getPreviewFlow().restart();
                    break;
                default:
                    break;
            }
        }
    }
}
