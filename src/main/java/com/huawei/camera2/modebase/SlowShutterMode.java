/*
 * Base behaviour for long-exposure photo modes, built around a try-AE handshake with the camera.
 * When a capture is requested, the pre-capture handler turns try-AE on in the preview request and
 * parks the capture promise. The preview result callback then reads the exposure time, applies
 * relayout and rotation settings and completes the promise; capture-process callbacks show the
 * full-screen capturing UI, and the end of exposure stops preview and sends the still capture. A
 * one-permit semaphore guards the parked promise shared by these callbacks and deactive, and
 * sequence ids hold back a new capture until the try-AE-off request sent by resetParams has come
 * back.
 */
package com.huawei.camera2.modebase;

import app.callback.ViewActionRunnable;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.CallById;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.LogAppender;
import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera.controller.hm.ModeActionRunnable;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.internal.SlowShutterModeImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.CallbackAdapter;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

public abstract class SlowShutterMode extends AbstractPhotoMode implements OnUiTypeChangedCallback {
    protected static final String TAG = SlowShutterMode.class.getSimpleName();

    protected ActivityLifeCycleService activityLifeCycleService;
    private float focusDistance;
    protected ImageView longExposureShutter;
    protected RelativeLayout shuttingViewLayout;

    protected MenuConfigurationService menuConfigurationService;
    protected BlackScreenService blackScreenService;
    /**
     * Sequence id of the last single preview capture that resetParams sent to turn try-AE off.
     */
    protected int tyeAeOffSequenceId;
    /**
     * Sequence id of the newest preview result; the pre-capture handler cancels while it is below
     * tyeAeOffSequenceId.
     */
    protected int tyeAeOffReturnSequenceId;
    /**
     * Set from the preview result while try-AE is pending; active resets it and simpleExposureTime
     * to 0.
     */
    protected int exposureTime;
    protected int simpleExposureTime;

    /**
     * Pre-capture promise parked until try-AE takes effect; it is read and written only while
     * holding semaphore.
     */
    protected Promise promise;
    protected SmartAssistantService.SmartAssistantCallback smartAssistantCallback = null;
    /**
     * Shutter animation element through which exposure start, loading, completion, reset and stop
     * are driven.
     */
    protected ModeConfiguration.ShutterButtonAnimatable slowShutterCaptureDrawableElement;
    protected FrameLayout frameLayoutShutter;
    protected UserActionService.ActionCallback userActionCallback;
    /**
     * Set when exposure ends and the still capture is sent; the preview callback clears it once it
     * posts completion.
     */
    protected boolean isShowSavingPage = false;
    protected TipsPlatformService tipService;
    /**
     * True between onTryAeOn and onTryAeEffected, marking a try-AE request whose result is still
     * awaited.
     */
    protected boolean isSettingTryAe;
    private CountDownService countDownService;
    /**
     * Tracks registration of countDownCallback so that repeated add or remove requests are no-ops.
     */
    private boolean isAddCountDownService;
    /**
     * Holds one permit, so it works as a lock around promise between the pre-capture handler, the
     * preview result callback and deactive.
     */
    protected Semaphore semaphore = new Semaphore(1);
    /**
     * True from the moment semaphoreProcess completes the promise until a capture callback reports
     * start, completion, failure or abort; deactive aborts captures while it is set.
     */
    protected boolean isOnCapture = false;
    protected boolean isGotFirstPreviewFrame;
    /**
     * Set by deactive and cleared by active; posted tasks and exposure-end paths check it and stop
     * early.
     */
    protected boolean isDeactived;
    /**
     * Lets the back key stop a running exposure; the full-screen view consumes back presses even
     * when this is false.
     */
    protected boolean isBackPressWork = true;
    HwCaptureCallback captureCallback;
    protected FullScreenView provider;
    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback;
    private final CountDownService.CountDownCallback countDownCallback;
    /**
     * Remembers whether showCapturingTips made the bottom tip view visible, so hideCapturingTips
     * hides only a view it showed.
     */
    private boolean isHideTipBottomViewOnCaptureEnd;
    private HwCaptureCallback previewCallback;
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler;
    private CameraCaptureProcessCallback captureProcessCallback;
    private Runnable captureProcessStartedRunnable;
    ModeConfiguration.ShutterButtonExposure.ShutterButtonExposureCallback slowShutterExposureCallback;

    public SlowShutterMode(Context context) {
        super(context);
        // Capture-flow listener that clears isOnCapture on every outcome, including start, so the
        // flag covers only the window between releasing the promise and the capture starting.
        captureCallback = new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                Log.debug(TAG, "onCaptureCompleted");
                isOnCapture = false;
            }

            @Override
            public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                        @NonNull CaptureFailure failure) {
                isOnCapture = false;
                SlowShutterMode.this.onSlowShutterCaptureFailed();
            }

            @Override
            public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
                super.onCaptureSequenceAborted(session, sequenceId);
                isOnCapture = false;
            }

            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                         long timestamp, long frameNumber) {
                super.onCaptureStarted(session, request, timestamp, frameNumber);
                Log.debug(TAG, "onCaptureStarted");
                isOnCapture = false;
                SlowShutterMode.this.onSlowShutterCaptureStarted();
            }
        };

        // Full-screen view shown during exposure: preview and capture stay enabled, flash is left
        // alone, it hides on pause and all main UI except the shutter button is hidden.
        provider = new FullScreenView() {
            @Override
            public View getView() {
                return shuttingViewLayout;
            }

            @Override
            public boolean hasPreview() {
                return true;
            }

            @Override
            public boolean isEnableCapture() {
                return true;
            }

            @Override
            public boolean isNeedDisableFlash() {
                return false;
            }

            @Override
            public boolean isHideOnPause() {
                return true;
            }

            @Override
            public boolean canAcceptEvent() {
                return true;
            }

            @Override
            public List<MainUiAears> needHideAreas() {
                List<MainUiAears> areas = new ArrayList<>();
                areas.add(MainUiAears.MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON);
                return areas;
            }

            @Override
            public boolean onBackPressed() {
                Log.debug(TAG, "Back button is pressed");
                // Returning true always consumes the key; the exposure is stopped only when back
                // presses are allowed and a shutter element exists, with the setCaptureStoppable
                // hook called before stop.
                if (isBackPressWork && slowShutterCaptureDrawableElement != null) {
                    setCaptureStoppable();
                    slowShutterCaptureDrawableElement.stop();
                }
                return true;
            }

            @Override
            public void onVisibilityChanged(int visibility) {
            }
        };

        blackScreenStateCallback = new BlackScreenService.BlackScreenStateCallback() {
            @Override
            public void onEnter() {
                onEnterBlackScreen();
            }

            @Override
            public void onExit() {
            }
        };

        // Resume hides tip texts; pause and destroy go to subclass hooks.
        lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
            @Override
            public void onResume() {
                hideTipAndBottomText();
            }

            @Override
            public void onPause() {
                onCameraPause();
            }

            @Override
            public void onDestroy() {
                onCameraDestroy();
            }
        };

        countDownCallback = new CountDownService.CountDownCallback() {
            @Override
            public void onCountDownStart(int seconds) {
            }

            @Override
            public void onCountDownStop(int seconds, boolean isCanceled) {
                // Whether the count-down ended or was cancelled, the treasure-box slider is shown
                // again.
                showSlider();
            }
        };

        isHideTipBottomViewOnCaptureEnd = false;
        // Preview-flow listener that drives the try-AE handshake from each preview result.
        previewCallback = new SlowShutterMode$6(this);

        preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                Log.error(TAG, "tyeAeOffReturnSequenceId=" + tyeAeOffReturnSequenceId + "," + "tyeAeOffSequenceId=" + tyeAeOffSequenceId);
                // Example: if resetParams sent its try-AE-off capture as id 42 and the newest
                // preview result is id 41, the capture is cancelled; once id 42 or later arrives
                // it may go on. Both ids are 0 after active, so the first capture passes.
                if (tyeAeOffReturnSequenceId < tyeAeOffSequenceId) {
                    Log.error(TAG, "return for tryae off has not return");
                    promise.cancel();
                    return;
                }
                // The black screen is disabled for the exposure; resetParams and a cancelled
                // capture process enable it again.
                if (blackScreenService != null) {
                    blackScreenService.disableBlackScreen();
                }
                // Try-AE is requested before the promise is parked; the promise is not finished
                // here but later, by semaphoreProcess or by deactive.
                onTryAeOn();
                try {
                    semaphore.acquire();
                    SlowShutterMode.this.promise = promise;
                    semaphore.release();
                } catch (InterruptedException e) {
                    Log.error(TAG, "semaphore InterruptedException:" + e.getMessage());
                }
            }

            @Override
            public int getRank() {
                return 85;
            }
        };

        slowShutterExposureCallback = new CallbackAdapter(this, 5);

        // Kept as a field so that deactive can remove it from the main handler if it is still
        // queued.
        captureProcessStartedRunnable = new SlowShutterMode$8(this);

        captureProcessCallback = new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessStarted(Mode.UserEventType eventType) {
                // After deactive the started callback does nothing, so no tips, user action or
                // full-screen UI follow.
                if (isDeactived) {
                    return;
                }
                onSceneViewShow(false);

                showCapturingTips();
                if (userActionCallback != null) {
                    userActionCallback.onAction(UserActionService.UserAction.ACTION_SLOW_SHUTTER_MODE_CAPTURE,
                        true);
                }

                HandlerThreadUtil.runOnMainThread(captureProcessStartedRunnable);
            }

            @Override
            public void onCaptureProcessPrepare() {
                onSlowShutterCapturePrepare();
            }

            @Override
            public void onCaptureProcessPrepareFailed() {
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
                onCaptureCompletedOrFailed();
                addReporterParameter(parameter);
            }

            @Override
            public void onCaptureProcessFailed(com.huawei.camera2.api.plugin.core.CaptureFailure failure) {
                onCaptureCompletedOrFailed();
            }

            @Override
            public void onCaptureProcessCanceled() {
                if (blackScreenService != null) {
                    blackScreenService.enableBlackScreen();
                }
                onSlowShutterCaptureFailed();
            }

            @Override
            public void onCapturePostProcessCompleted() {
            }

            @Override
            public void onCapturePostProcessCanceled() {
            }
        };
    }

    /**
     * Tablets never register; init also fetches countDownService only on non-tablet products, and
     * the flag blocks a second add.
     */
    private void addCountDownCallback() {
        if (AppUtil.isTabletProduct() || isAddCountDownService) {
            return;
        }
        if (countDownService != null) {
            countDownService.addCallback(countDownCallback);
            isAddCountDownService = true;
        }
    }

    private void removeCountDownCallback() {
        if (AppUtil.isTabletProduct() || !isAddCountDownService) {
            return;
        }
        if (countDownService != null) {
            countDownService.removeCallback(countDownCallback);
            isAddCountDownService = false;
        }
    }

    /**
     * In the night modes the plural form is chosen by exposureTime and filled in with it using
     * English number formatting; other modes get the fixed capturing string. Example: exposureTime
     * 4 selects the quantity form for 4 and inserts 4.
     */
    protected String getCaptureStopDescription(int exposureTime) {
        return isNightMode()
                ? String.format(Locale.ENGLISH, context.getResources().getQuantityString(R.plurals.btn_acc_super_night_capturing_use_fmt, exposureTime), exposureTime)
                : context.getResources().getString(R.string.acc_super_night_capturing);
    }

    /**
     * Null when the result has no value for the vendor exposure key; the preview callback then
     * skips its try-AE branch.
     */
    protected Integer getExposureTime(@NonNull TotalCaptureResult result) {
        return result.get(CaptureResultKeys.exposureTime);
    }

    /**
     * 0 means no separate value, and the preview callback falls back to the full exposure time.
     */
    protected int getSimpleExposureTime(TotalCaptureResult result) {
        return 0;
    }

    /**
     * Must run before active: it creates mode, whose flows active registers on, and looks up the
     * platform services. Services that do not implement the callback interfaces leave
     * smartAssistantCallback and userActionCallback null.
     */
    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController pluginManagerController) {
        super.init(environment, pluginManagerController);
        mode = new SlowShutterModeImpl(context, cameraService, startPreviewInterface, environment);
        if (platformService != null) {
            blackScreenService = platformService.getService(BlackScreenService.class);
            menuConfigurationService = platformService.getService(MenuConfigurationService.class);
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            tipService = platformService.getService(TipsPlatformService.class);

            SmartAssistantService smartAssistantService = platformService.getService(SmartAssistantService.class);
            if (smartAssistantService instanceof SmartAssistantService.SmartAssistantCallback) {
                smartAssistantCallback = (SmartAssistantService.SmartAssistantCallback) smartAssistantService;
            }
            UserActionService userActionService = platformService.getService(UserActionService.class);
            if (userActionService instanceof UserActionService.ActionCallback) {
                userActionCallback = (UserActionService.ActionCallback) userActionService;
            }
            if (!AppUtil.isTabletProduct()) {
                countDownService = platformService.getService(CountDownService.class);
            }
        }
    }

    /**
     * Resets the try-AE sequence ids and exposure values to 0 before registering, so the first
     * pre-capture check (0 < 0) passes and no values from an earlier activation remain.
     */
    @Override
    public void active() {
        super.active();
        isGotFirstPreviewFrame = false;
        tyeAeOffSequenceId = 0;
        tyeAeOffReturnSequenceId = 0;
        exposureTime = 0;
        simpleExposureTime = 0;
        isDeactived = false;
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(lifeCycleCallback);
        }
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenStateCallback);
        }
        mode.getCaptureFlow().addCaptureCallback(captureCallback);
        mode.getPreviewFlow().addCaptureCallback(previewCallback);
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        uiService.addUiTypeCallback(this);
        addCountDownCallback();
    }

    /**
     * Stops pending work first: it removes the queued start runnable, aborts a running capture and
     * posts UI restore tasks. isDeactived is set before the parked promise is cancelled under the
     * semaphore, so tasks that still run see the mode as gone.
     */
    @Override
    public void deactive() {
        HandlerThreadUtil.removeCallbacksOnMainHandler(captureProcessStartedRunnable);
        if (isOnCapture) {
            mode.getCaptureFlow().abortCaptures();
            isOnCapture = false;
        }
        // Restores the indicator bar for modes that TreasureBoxUtil reports as needing it.
        if (mode != null && uiService != null && TreasureBoxUtil.isNeedShowIndicatorForMode(mode.getModeName())) {
            uiService.showContainer(Location.INDICATOR_BAR, TAG);
        }
        if (slowShutterCaptureDrawableElement != null) {
            HandlerThreadUtil.runOnMainThread(new UiDispatchTask(this, 11));
        }
        if (uiController != null && uiController != EmptyUIController.getInstance()) {
            HandlerThreadUtil.runOnMainThread(new CallById(this, 12));
        }

        hideTipAndBottomText();
        isDeactived = true;
        try {
            resetExposureModeValue();
            resetParams();
            // resetParams has already sent the try-AE-off capture and stored its sequence id when
            // the parked promise is cancelled here.
            semaphore.acquire();
            if (promise != null) {
                promise.cancel();
                promise = null;
            }
            semaphore.release();
        } catch (InterruptedException e) {
            Log.error(TAG, e.getMessage());
        }

        if (blackScreenService != null) {
            blackScreenService.removeCallback(blackScreenStateCallback);
        }
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(lifeCycleCallback);
        }
        // Fold-display products hide the full-screen view directly at this point.
        if (ProductTypeUtil.isFoldDispProduct() && uiController != null && uiController != EmptyUIController.getInstance()) {
            uiController.hideFullScreenView();
        }

        isShowSavingPage = false;
        uiService.removeUiTypeCallback(this);
        removeCountDownCallback();
        super.deactive();
    }

    /**
     * Posts to the main thread; capture start passes false and capture end passes true.
     */
    private void onSceneViewShow(boolean isShow) {
        HandlerThreadUtil.runOnMainThread(new ModeActionRunnable(this, isShow, 2));
    }

    protected void onSlowShutterCaptureStarted() {
    }

    protected void onSlowShutterCapturePrepare() {
    }

    protected void onCameraPause() {
    }

    protected void onCameraDestroy() {
    }

    protected void onEnterBlackScreen() {
    }

    protected String getTopCapturingTipText() {
        return context.getString(R.string.slow_shutter_use_tips);
    }

    /**
     * Shows the top tip text at once, then on the main thread makes the bottom tip view visible if
     * it was hidden and records whether it did so.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void showCapturingTips() {
        tipService.showTipText(getTopCapturingTipText());

        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View tipBottomView = uiController.getTipBottomView();
                if (tipBottomView != null && tipBottomView.getVisibility() != View.VISIBLE) {
                    isHideTipBottomViewOnCaptureEnd = true;
                    tipBottomView.setVisibility(View.VISIBLE);
                } else {
                    isHideTipBottomViewOnCaptureEnd = false;
                }
            }
        });
    }

    /**
     * Tip texts are hidden at once; the bottom view is hidden only when showCapturingTips turned
     * it on.
     */
    protected void hideCapturingTips() {
        hideTipAndBottomText();

        if (isHideTipBottomViewOnCaptureEnd) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    View tipBottomView = uiController.getTipBottomView();
                    if (tipBottomView != null) {
                        tipBottomView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    protected void hideTipAndBottomText() {
        if (tipService != null) {
            tipService.hideTipText();
            tipService.hideBottomTextTip();
        } else {
            Log.debug(TAG, "tip service is null, hide fail !");
        }
    }

    /**
     * Shows the treasure-box slider if it is not already shown; a missing layout or panel holder
     * is logged and skipped.
     */
    private void showSlider() {
        TreasureBoxLayout boxLayout = TreasureBoxUtil.getTreasureBoxLayout(context);
        if (boxLayout == null) {
            Log.warn(TAG, "showSlider boxLayout is null");
            return;
        }
        TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder = boxLayout.getSlidePanelHolder();
        if (treasureBoxSlidePanelHolder != null) {
            if (!treasureBoxSlidePanelHolder.isSliderShown()) {
                treasureBoxSlidePanelHolder.showSliderBar();
            }
        } else {
            Log.warn(TAG, "showSlider treasureBoxSlidePanelHolder is null");
        }
    }

    protected void addReporterParameter(CaptureParameter parameter) {}

    protected void onExposureBegin() {
    }

    /**
     * Called by the preview callback once try-AE has taken effect. Completes the parked promise at
     * most once, clears it and marks the mode as capturing; with no promise parked it changes
     * nothing.
     */
    final void semaphoreProcess() {
        try {
            semaphore.acquire();
            if (promise != null) {
                promise.done();
                promise = null;
                isOnCapture = true;
            }
            semaphore.release();
        } catch (InterruptedException e) {
            Log.error(TAG, "on capture completed exception." + e.getMessage());
        }
    }

    /**
     * Sets the vendor try-AE key to 1 in the preview request and sends one preview capture
     * carrying it; isSettingTryAe then lets the preview callback pick up the next exposure result.
     */
    protected void onTryAeOn() {
        Log.info(TAG, "onTryAeOn,set tryAE on in preview request");
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.lightPaintingTryAe, (byte) 0b00000001);
        mode.getPreviewFlow().capture(null);
        isSettingTryAe = true;
    }

    protected void onTimerStart() {
        if (uiController != null && uiController.getRecorderTimer() != null) {
            uiController.getRecorderTimer().start();
        }
    }

    /**
     * Blocks the repeating preview from restarting, stops it, then sends the still capture;
     * showCountDown is not used here.
     */
    protected void stopPreviewAndCapture(boolean showCountDown) {
        mode.getPreviewFlow().blockSetRepeatingRequest(true);
        cameraService.stopRepeating();
        mode.getCaptureFlow().doCapture();
    }

    /**
     * The same stop as stopPreviewAndCapture without sending a capture; the lightning path uses
     * it.
     */
    protected void stopPreview() {
        mode.getPreviewFlow().blockSetRepeatingRequest(true);
        cameraService.stopRepeating();
    }

    /**
     * Goes on only if the mode is active and isOnCapture is still set from semaphoreProcess;
     * otherwise it only closes the full-screen view. On success it posts the loading animation and
     * sets isShowSavingPage, so the preview callback can later post completion.
     */
    protected void onExposureEnd(boolean showCountDown) {
        if (isDeactived || !isOnCapture) {
            LogAppender.appendAndLog(new StringBuilder("onExposureEnd isDeactived=").append(isDeactived)
                    .append(", isOnCapture="), isOnCapture, TAG);
            uiController.hideFullScreenView();
            return;
        }

        stopPreviewAndCapture(showCountDown);

        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    slowShutterCaptureDrawableElement.startLoading();
                }
            }
        });
        isShowSavingPage = true;
    }

    /**
     * Keeps the full-screen view while lightning is active; the recorder timer is stopped only for
     * a real UI controller, while loading is completed in every case.
     */
    final void doCompleted() {
        if (uiController != null && uiController != EmptyUIController.getInstance()) {
            if (!isLightning()) {
                uiController.hideFullScreenView();
            }
            uiController.getRecorderTimer().stop();
        }
        slowShutterCaptureDrawableElement.completeLoading();
    }

    /**
     * True only for the two named night modes; the preview callback and getCaptureStopDescription
     * use it to pick the accessibility text.
     */
    final boolean isNightMode() {
        return getMode() != null
                && ("com.huawei.camera2.mode.supercamera.SuperCameraMode".equals(getMode().getModeName())
                || "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(getMode().getModeName()));
    }

    /**
     * Clears the vendor light-painting mode key to 0 on both flows; deactive calls it before
     * resetParams.
     */
    protected void resetExposureModeValue() {
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.lightPaintingMode, (byte) 0);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.lightPaintingMode, (byte) 0);
    }

    /**
     * Undoes a capture's settings: re-enables the black screen, lets repeating preview run again,
     * turns try-AE off and, unless lightning, turns relayout off. The single preview capture
     * carrying these settings returns the sequence id stored in tyeAeOffSequenceId, which the
     * pre-capture handler compares with incoming results.
     */
    protected void resetParams() {
        if (blackScreenService != null) {
            blackScreenService.enableBlackScreen();
        }
        mode.getPreviewFlow().blockSetRepeatingRequest(false);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.lightPaintingTryAe, (byte) 0);
        if (!isLightning()) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.lightPaintingRelayoutMode,
                    (byte) 0);
        }
        Log.debug(TAG, "test super night reset tryAe");
        tyeAeOffSequenceId = mode.getPreviewFlow().capture(null);
    }

    // Entry points used by the main-thread tasks and callbacks created with this mode.
    public static void invokeNotifySceneConflict(SlowShutterMode mode, boolean isShow) {
        mode.notifySceneConflict(isShow);
    }

    public static void invokeStopRecorderTimer(SlowShutterMode mode) {
        mode.stopRecorderTimer();
    }

    public static void invokeHandleExposureEnd(SlowShutterMode mode, boolean showCountDown) {
        mode.handleExposureEnd(showCountDown);
    }

    public static void invokeResetCaptureDrawable(SlowShutterMode mode) {
        mode.resetCaptureDrawable();
    }

    public static void invokeAlignShutterBottom(SlowShutterMode mode) {
        mode.alignShutterBottom();
    }

    private void resetCaptureDrawable() {
        slowShutterCaptureDrawableElement.reset();
    }

    private void stopRecorderTimer() {
        uiController.getRecorderTimer().stop();
    }

    /**
     * Stops the timer only for a real controller, then ends exposure; in screen-reader mode the
     * long-exposure shutter is disabled and described as correcting until
     * onCaptureCompletedOrFailed enables it again.
     */
    private void handleExposureEnd(boolean showCountDown) {
        Log.debug(TAG, "onExposureEnd");
        if (uiController != null && uiController != EmptyUIController.getInstance()) {
            stopRecorderTimer();
        }
        onExposureEnd(showCountDown);
        if (AppUtil.isInScreenReadMode()) {
            longExposureShutter.setEnabled(false);
            longExposureShutter.setContentDescription(context.getResources().getString(R.string.tips_exposure_correcting));
        }
    }

    /**
     * Only the smart night mode forwards the inverted flag: showing the scene view reports no
     * conflict, and hiding it reports one.
     */
    private void notifySceneConflict(boolean isShow) {
        if (smartAssistantCallback != null
                && "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode".equals(attributes.getName())) {
            smartAssistantCallback.onScenePositionConflict(!isShow);
        }
    }

    private void alignShutterBottom() {
        DevkitUiUtil.alignBottomToShutterButton(frameLayoutShutter, true);
    }

    /**
     * Shared end of a capture, run on completion, failure and the lightning path. It resets
     * parameters and tips, shows the scene view again, reports the capture as ended and re-enables
     * the shutter in screen-reader mode.
     */
    protected void onCaptureCompletedOrFailed() {
        resetParams();
        hideCapturingTips();
        onSceneViewShow(true);
        if (userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_SLOW_SHUTTER_MODE_CAPTURE,
                false);
        }

        if (AppUtil.isInScreenReadMode()) {
            longExposureShutter.setEnabled(true);
        }
    }

    public void setFocusDistance(float focusDistance) {
        this.focusDistance = focusDistance;
    }

    public float getFocusDistance() {
        return focusDistance;
    }

    protected void onFocusDistanceGet(Float focusDistance) {
    }

    /**
     * Second step of the handshake: unless lightning, it turns relayout on in both flows. It then
     * sets rotation from the device orientation and camera characteristics and sends one preview
     * capture; clearing isSettingTryAe stops the preview callback from repeating this step.
     */
    protected void onTryAeEffected() {
        Log.info(TAG, "onTryAeEffected,set relayout mode in preview request "
                + "and capture request");
        if (!isLightning()) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.lightPaintingRelayoutMode,
                    (byte) 0b00000001);
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.lightPaintingRelayoutMode,
                    (byte) 0b00000001);
        }
        int jpegOrientation = CameraUtil.getJpegRotation(orientation, cameraService.getCameraCharacteristics());
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwRotationValue, jpegOrientation);
        Log.debug(TAG, "huawei rotation jpegOrientation=" + jpegOrientation);

        mode.getPreviewFlow().capture(null);
        isSettingTryAe = false;
    }

    /**
     * Moves accessibility focus to the long-exposure shutter; skipped when the view does not
     * exist.
     */
    final void setLongExposureShutterFocuse() {
        if (longExposureShutter != null) {
            AccessibilityUtil.obtainFocusActively(longExposureShutter);
        }
    }

    protected void onFirstPreviewFrame() {
        isGotFirstPreviewFrame = true;
    }

    protected boolean isSelectorColor() {
        return false;
    }

    protected void setCaptureStoppable() {
    }

    protected void onSlowShutterCaptureFailed() {
    }

    /**
     * Base modes are never lightning; doCompleted, resetParams and onTryAeEffected branch on this
     * value.
     */
    public boolean isLightning() {
        return false;
    }

    public void checkLightning(@NonNull TotalCaptureResult result) {
        Log.pass();
    }

    protected void onShowLightningImageList() {
        Log.debug(TAG, "onShowLightningImageList");
    }

    /**
     * Lightning variant of exposure end: it stops preview without a new capture, finishes the
     * loading UI on the main thread, tells the capture flow it is complete and runs the shared
     * cleanup. isShowSavingPage is cleared so that no saving-page completion is posted.
     */
    protected void exposureEndForLightning() {
        if (isDeactived) {
            LogAppender.appendAndLog(new StringBuilder("onExposureEnd isDeactived="), isDeactived, TAG);
            uiController.hideFullScreenView();
            return;
        }

        stopPreview();
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    slowShutterCaptureDrawableElement.startLoading();
                    uiController.hideFullScreenView();
                    uiController.getRecorderTimer().stop();
                    slowShutterCaptureDrawableElement.completeLoading();
                }
            }
        });
        mode.getCaptureFlow().notifyComplete();
        onCaptureCompletedOrFailed();
        isShowSavingPage = false;
    }

    @Override
    public void onUiType(UiType uiType, boolean changed) {
        dealCountDownCallback(uiType, changed);

        if (changed && frameLayoutShutter != null) {
            HandlerThreadUtil.runOnMainThread(true, new ViewActionRunnable(this, 7));
        }
    }

    /**
     * Acts only on a real change on non-tablet products and ignores BAL_FOLD. PHONE and
     * ALT_MULTI_WINDOW register the callback and every other type removes it; the flag turns
     * repeats into no-ops, so PHONE after PHONE adds nothing.
     */
    private void dealCountDownCallback(UiType uiType, boolean changed) {
        if (AppUtil.isTabletProduct() || uiType == UiType.BAL_FOLD || !changed) {
            return;
        }
        if (countDownService != null) {
            if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) {
                if (isAddCountDownService) {
                    return;
                }
                countDownService.addCallback(countDownCallback);
                isAddCountDownService = true;
            } else {
                if (!isAddCountDownService) {
                    return;
                }
                countDownService.removeCallback(countDownCallback);
                isAddCountDownService = false;
            }
        }
    }
}
