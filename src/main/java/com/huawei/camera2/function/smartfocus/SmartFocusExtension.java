/*
 * Runs a tap-driven tracking focus mode on the camera preview. A tap reported by the focus service
 * is mapped from UI to driver coordinates and kept in startPoint. Messages on the main-looper
 * handler then turn the mode on, reset it or stop it, writing the start point and mode flag into
 * the preview and capture request parameters. While the mode is on, each completed preview result
 * is mapped back to UI coordinates and drives the focus indicator, a one-shot failure dialog or
 * the re-enabling of touch focus. Tap and frame handling share flags under one lock, and tap
 * handling relies on init having created startPoint and the coordinate mapper.
 */
package com.huawei.camera2.function.smartfocus;

import app.belmetra.CameraLogHelper;

import app.callback.ViewCleanupRunnable;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import focusui.DispatchRunnable;
import focusui.FocusZoomIndicator;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import java.io.Serializable;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fields such as focusing and touchDown are read and written both inside and outside the lock,
 * which is what this FindBugs suppression covers.
 */
@SuppressFBWarnings({"IS2_INCONSISTENT_SYNC"})
public final class SmartFocusExtension extends FunctionBase {
    // Shared by every instance and registered on the capture flow in attach; apart from the
    // started and completed debug logs it does nothing.
    static HwCaptureCallback captureCallback = new HwCaptureCallback() {
        public final void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                           long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            Log.debug("a", "onCaptureStarted");
        }

        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                             @NonNull TotalCaptureResult result) {
            Log.debug("a", "onCaptureCompleted");
        }

        public final void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
        }

        public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                          @NonNull CaptureFailure failure) {
        }
    };
    // Obtained in preAttach and package-visible so TouchFocusEnabler can turn touch focus back on.
    FocusService focusService;
    // Guards the tap fields (focusLocked, previewPoint, startPoint) and the whole capture-result
    // pass, so a tap and a frame result on different threads do not interleave.
    private final Object lock = new Object();
    private ActivityLifeCycleService lifeCycleService;
    private TipsPlatformService tipsPlatformService;
    // Cleared by onPause after the entry toast is shown, and set again on each pause, so the toast
    // appears once per resume.
    private boolean firstTime = true;
    private Point startPoint;
    private boolean touchDown = false;
    // True only between startFocusing and stopFocusing; the preview callback added in attach
    // forwards results only while it is set.
    boolean focusing = false;
    // Limits the failure dialog to one per run; startFocusing, resetFocusing and the dialog's stop
    // path clear it.
    private boolean failureShown = false;
    boolean focusLocked = false;
    // focusCandidate, statusSeen and skipAutoRefocus together decide in processCaptureResult when
    // an automatic refocus is reported.
    private boolean focusCandidate = false;
    private boolean statusSeen = false;
    private boolean repeatFocusing = false;
    private boolean skipAutoRefocus = false;
    // Holds the third element of the last result array; it starts at 1, the value that re-enables
    // touch focus.
    private int algoStatus = 1;
    // Bound to the main looper, so start, reset and stop run on the UI thread whichever thread
    // sends the message.
    Handler handler = new FocusMessageHandler(Looper.getMainLooper());
    private Point previewPoint;
    private MenuConfigurationService.MenuConfigurationListener configurationListener;
    private boolean dynamicFpsSupported = false;
    long focusStartTime = 0;
    // Starts false, so neither the entry toast nor the tap handling in onFocused happens until
    // videoConfigListener has reported at least one change.
    private boolean noSpecialVideoMode = false;
    // Kept up to date by onZoomRatioChanged; smart focus tap handling only acts at exactly 1x.
    private boolean zoomRatioIsOne = true;
    private boolean is60Fps = false;
    private boolean isUhdVideo = false;
    private boolean isVideoStabilization = false;
    private Coordinate coordinate;
    private Point resultPoint;
    private View introduceView;
    SmartFocusTip smartFocusTip;
    FocusZoomIndicator focusIndicator;
    private AlertDialog dialog;
    // Recomputes the three video flags from the menu keys registered in attach, then derives
    // noSpecialVideoMode from them.
    private MenuConfigurationService.MenuConfigurationListener videoConfigListener = new MenuConfigurationService.MenuConfigurationListener() {
        public final void onConfigurationChanged(int position, @NonNull String key, @NonNull String value) {
            if ("video_resolution_extension".equals(key)) {
                // When dynamic fps is supported, fps comes from video_fps_extension instead;
                // otherwise a value such as 1920x1080_60 sets is60Fps through its suffix.
                if (!dynamicFpsSupported) {
                    is60Fps = value.endsWith("_60");
                }
                // Only an exact match on this string counts as UHD.
                isUhdVideo = "3840x2160".equals(value);
            } else if ("video_stabilization".equals(key)) {
                isVideoStabilization = "on".equals(value);
            } else if ("video_fps_extension".equals(key)) {
                is60Fps = "60".equals(value);
            } else {
                ZoomTypeAdapter.logDebugConcat("Other change:", key, "a");
            }

            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("is60Fps: ").append(is60Fps).append(" isUhdVideo: ")
                    .append(isUhdVideo).append(" isVideoStabilization: "), isVideoStabilization, "a");
            // Any one of 60 fps, UHD or stabilization disables smart focus tap handling.
            if (is60Fps || isUhdVideo || isVideoStabilization) {
                noSpecialVideoMode = false;
                // Hides the indicator only when it exists and no smart focus run is active.
                if (!(focusing || focusIndicator == null)) {
                    focusIndicator.hideImmediately();
                }
            } else {
                noSpecialVideoMode = true;
            }
        }

        public final void onStoredConfigurationChanged(int position, @NonNull String key, @NonNull String value) {
        }
    };
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        public final void onPause() {
            // Re-arms the entry toast for the next qualifying tap after the activity returns.
            firstTime = true;
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onPause isFirstTime: "), firstTime, "a");
        }
    };
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        public final void onEnterMeteringSeparate(boolean lock) {
        }

        // Forwarded to the static helper, which records the tap and maps it to driver coordinates.
        public final void onStart(Point point, boolean firstClick) {
            handleFocusStart(SmartFocusExtension.this, point, firstClick);
        }

        // On a tap-down with AE unlocked, no special video mode and 1x zoom, focus is always
        // unlocked. During a run this queues the reset message (2) and marks focusLocked;
        // otherwise it shows the unlock marker at the tap point. It returns false in every case.
        public final boolean onFocused(boolean focusSucceeded, boolean lockedAE) {
            synchronized (lock) {
                if (touchDown && !lockedAE && noSpecialVideoMode && zoomRatioIsOne) {
                    if (focusing) {
                        focusService.unlockFocus(0);
                        handler.sendEmptyMessage(2);
                        focusLocked = true;
                    } else {
                        focusService.unlockFocus(0);
                        focusIndicator.showUnlockAt(previewPoint);
                    }
                }
            }
            return false;
        }

        public final void onCancelled() {
        }

        public final void onFocusModeChanged(FocusService.FocusMode focusMode) {
        }

        public final void onUnLocked() {
        }

        public final void onManualFocusDistanceChanged(float distance) {
        }
    };

    // The base class receives null as its first argument and only the function configuration.
    public SmartFocusExtension(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    // Shows the focusing marker at the last mapped result point; it does nothing if the point or
    // the indicator is missing.
    public static void updateStartIndicator(SmartFocusExtension smartFocusExtension) {
        if (!(smartFocusExtension.resultPoint == null || smartFocusExtension.focusIndicator == null)) {
            smartFocusExtension.focusIndicator.showFocusAt(smartFocusExtension.resultPoint);
        }
    }

    // Shows the focused marker at the last mapped result point, with the same null guards as
    // updateStartIndicator.
    public static void updateResultIndicator(SmartFocusExtension smartFocusExtension) {
        if (!(smartFocusExtension.resultPoint == null || smartFocusExtension.focusIndicator == null)) {
            smartFocusExtension.focusIndicator.showFocusedAt(smartFocusExtension.resultPoint);
        }
    }

    // Builds a new dialog only when none exists or the previous one is no longer showing, so
    // repeated failures do not stack dialogs. negativeRunnable is passed twice in the runnable
    // wrap. Tapping outside is disabled, so only the dialog's own actions close it.
    public static void showDialog(SmartFocusExtension smartFocusExtension, Runnable positiveRunnable,
                                  Runnable negativeRunnable) {
        if (smartFocusExtension.dialog == null || !smartFocusExtension.dialog.isShowing()) {
            smartFocusExtension.dialog = DialogUtil.initDialog(smartFocusExtension.context,
                    new DialogUtil.ResWrap(0, 0, 0, 0, R.string.show_smart_focus_failed_again),
                    new DialogUtil.DialogRunnableWrap(positiveRunnable, negativeRunnable, negativeRunnable, null, null));
            Log.debug("a", "show dialog in smart focus");
            smartFocusExtension.dialog.setCanceledOnTouchOutside(false);
            smartFocusExtension.uiService.getDialogWrapper().bind(smartFocusExtension.dialog, null);
        }
    }

    public static void hideIndicator(SmartFocusExtension smartFocusExtension) {
        if (smartFocusExtension.focusIndicator != null) {
            smartFocusExtension.focusIndicator.hideImmediately();
        }
    }

    static void handleFocusStart(SmartFocusExtension smartFocusExtension, Point point, boolean firstClick) {
        // Recorded for every tap, but only a first click updates the points below and hides the
        // indicator.
        smartFocusExtension.touchDown = firstClick;
        if (smartFocusExtension.focusIndicator != null) {
            if (firstClick) {
                synchronized (smartFocusExtension.lock) {
                    smartFocusExtension.focusLocked = false;
                    smartFocusExtension.previewPoint = point;
                    // A zero-size rectangle is mapped so that its left/top corner becomes the
                    // driver-space point. For a tap at (540, 960), the rectangle is (540, 960,
                    // 540, 960) and its mapped left/top are stored.
                    Rect uiRect = new Rect(point.x, point.y, point.x, point.y);
                    Rect driverRect = smartFocusExtension.coordinate.uiToDriver(uiRect);
                    // startPoint is mutated in place, so it must already exist; init creates it.
                    smartFocusExtension.startPoint.x = driverRect.left;
                    smartFocusExtension.startPoint.y = driverRect.top;
                    Log.debug("a", "previewPoint xPint is : " + smartFocusExtension.previewPoint.x + " previewPoint yPoint is " + smartFocusExtension.previewPoint.y);
                    Log.debug("a", "startPoint after calculator xPoint is : " + smartFocusExtension.startPoint.x + " calculator yPoint is " + smartFocusExtension.startPoint.y);
                    // The toast (3000 ms) is shown only on the first qualifying tap since the last
                    // pause, and only outside special video modes at 1x zoom.
                    if (smartFocusExtension.noSpecialVideoMode && smartFocusExtension.zoomRatioIsOne && smartFocusExtension.firstTime) {
                        Log.debug("a", "the first time enter SmartFocus, show toast.");
                        smartFocusExtension.tipsPlatformService.showToast(smartFocusExtension.context.getString(
                                R.string.go_to_smart_focus_function), "smart_focus_toast", 3000);
                        smartFocusExtension.firstTime = false;
                    }
                    // Clears any marker left from a previous run as soon as a new tap lands.
                    smartFocusExtension.focusIndicator.hideImmediately();
                }
            }
        }
    }

    static void startFocusing(SmartFocusExtension smartFocusExtension) {
        Log log = Log.begin("a", "startFocusing");
        // focusing is set before setSmartFocusConflicts reads it, so the conflicts are applied for
        // the on state.
        smartFocusExtension.focusing = true;
        smartFocusExtension.failureShown = false;
        // The mode byte is written and pushed before the location, so the location request follows
        // a request that already has the mode on.
        smartFocusExtension.applyMetadata(CaptureMetadataKeys.smartFocusMode, (byte) 1);
        smartFocusExtension.setSmartFocusConflicts(smartFocusExtension.focusing);
        // startPoint is null only before init has run.
        if (smartFocusExtension.startPoint != null) {
            smartFocusExtension.applyMetadata(CaptureMetadataKeys.smartFocusLocation,
                    new int[]{smartFocusExtension.startPoint.x, smartFocusExtension.startPoint.y});
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("startFocusing startPoint xPoint is ")
                    .append(smartFocusExtension.startPoint.x).append(" startPoint yPoint is "),
                    smartFocusExtension.startPoint.y, "a");
        }
        // Ordinary tap-to-focus is suspended while the run is active; stopFocusing or the failure
        // dialog path turns it back on.
        smartFocusExtension.focusService.setTouchFocusable(false);
        if (smartFocusExtension.smartFocusTip != null) {
            Log.debug("a", "showSmartFocusTip ");
            // The tip view must change on the main thread, so from any other thread the change is
            // posted through the handler.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                smartFocusExtension.handler.post(new SmartFocusShowRunnable(smartFocusExtension));
            } else {
                smartFocusExtension.smartFocusTip.setVisibility(View.VISIBLE);
            }
        }
        ReporterWrap.reportSmartFocusEnterCount();
        smartFocusExtension.focusStartTime = SystemClock.elapsedRealtime();
        log.end();
    }

    // Re-sends the current start point without touching the mode byte. repeatFocusing makes
    // stopFocusing skip the no-reset report. Clearing statusSeen and focusCandidate while setting
    // skipAutoRefocus restarts the refocus detection in processCaptureResult.
    static void resetFocusing(SmartFocusExtension smartFocusExtension) {
        Log log = Log.begin("a", "resetFocusing");
        smartFocusExtension.failureShown = false;
        if (smartFocusExtension.startPoint != null) {
            smartFocusExtension.applyMetadata(CaptureMetadataKeys.smartFocusLocation,
                    new int[]{smartFocusExtension.startPoint.x, smartFocusExtension.startPoint.y});
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("RepeatFocusing startPoint xPoint is ")
                    .append(smartFocusExtension.startPoint.x).append(" startPoint yPoint is "),
                    smartFocusExtension.startPoint.y, "a");
        }
        smartFocusExtension.focusService.setTouchFocusable(false);
        smartFocusExtension.repeatFocusing = true;
        smartFocusExtension.statusSeen = false;
        smartFocusExtension.focusCandidate = false;
        smartFocusExtension.skipAutoRefocus = true;
        log.end();
    }

    // Writes the value to both the preview and capture flows so still captures carry the same
    // setting, then issues a preview capture to push it. It is a no-op while no mode is attached.
    private void applyMetadata(CaptureRequest.Key key, Serializable value) {
        if (this.mode == null) {
            return;
        }
        Log.debug("a", "applyMetadata start key = " + key + ", value = " + value);
        this.mode.getPreviewFlow().setParameter(key, value);
        this.mode.getCaptureFlow().setParameter(key, value);
        this.mode.getPreviewFlow().capture(null);
        Log.debug("a", "applyMetadata end key = " + key + ", value = " + value);
    }

    private void hideSmartFocusTip() {
        if (this.smartFocusTip != null) {
            Log.debug("a", "hideSmartFocusTip ");
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                // Posted because the tip view may only be changed on the main looper thread.
                this.handler.post(new Runnable() {
                    public final void run() {
                        smartFocusTip.setVisibility(View.GONE);
                    }
                });
            } else {
                this.smartFocusTip.setVisibility(View.GONE);
            }
        }
    }

    public final void attach(@NonNull Mode mode) {
        // Cleared before super.attach so the listener registration below is not skipped.
        this.isDetach = false;
        super.attach(mode);
        Log.debug("a", "SmartFocusExtension attach");
        hideSmartFocusTip();
        if (this.focusService != null) {
            this.focusService.addStateCallback(this.focusStateCallback);
        }
        // Read from the back camera's characteristics and decides how videoConfigListener derives
        // is60Fps.
        this.dynamicFpsSupported = CameraUtil.isVideoDynamicFpsSupported(CameraUtil.getBackCameraCharacteristics());
        if (!(this.menuConfigurationService == null || this.isDetach)) {
            this.menuConfigurationService.addMenuConfigurationListener(this.videoConfigListener,
                    new String[]{"video_resolution_extension", "video_stabilization", "video_fps_extension"});
        }
        mode.getCaptureFlow().addCaptureCallback(captureCallback);
        // Each attach adds a new anonymous preview callback that forwards results only while
        // focusing is true.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            public final void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                                 @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                if (focusing) {
                    SmartFocusExtension.handleCaptureResult(SmartFocusExtension.this, result);
                }
            }
        });
        // focusIndicator is created in prepareFunctionUi, so that must run before attach.
        this.uiService.addViewIn(this.focusIndicator, Location.PREVIEW_AREA);
        mode.getCaptureFlow().addCaptureProcessCallback(new SmartFocusCaptureCallback(this));
    }

    public final void destroy() {
        super.destroy();
        // Balances the register call made in init.
        if (this.bus != null) {
            this.bus.unregister(this);
        }
    }

    public final void detach() {
        this.isDetach = true;
        super.detach();
        // Clears the mode and location parameters and restores touch focus while the mode is still
        // attached.
        stopFocusing();
        // Drops queued start, reset or stop messages so none of them runs against a detached mode.
        this.handler.removeCallbacksAndMessages(null);
        if (this.focusService != null) {
            this.focusService.removeStateCallback(this.focusStateCallback);
        }
        if (this.menuConfigurationService != null) {
            this.menuConfigurationService.removeMenuConfigurationListener(this.videoConfigListener,
                    new String[]{"video_resolution_extension", "video_stabilization", "video_fps_extension"});
        }
        this.uiService.removeViewIn(this.focusIndicator, Location.PREVIEW_AREA);
    }

    public final Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(this.tipConfiguration);
        return configuration;
    }

    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Both the custom configuration switch and the HAL capability must agree; a missing HAL
        // key counts as unsupported.
        boolean customSupported = CustomConfigurationUtilHelper.isSmartFocusEnabled();
        CameraLogHelper.logDebugWithFlag("isCustomConfigurationSupported SmartFocus = ", customSupported, "a");
        Byte halValue = characteristics.get(CameraCapabilityKeys.smartFocusSupported);
        // Only the byte value 1 enables the feature; null or any other value disables it.
        boolean halSupported = halValue != null && halValue.byteValue() == 1;
        CameraLogHelper.logDebugWithFlag("isHalSupported SmartFocus = ", halSupported, "a");
        return customSupported && halSupported;
    }

    public final void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        Log.debug("a", "SmartFocusExtension init");
        // Mapper used in both directions: taps to driver space in handleFocusStart, and results
        // back to UI space in handleCaptureResult.
        this.coordinate = environment.get(Coordinate.class);
        this.startPoint = new Point();
        // Registration delivers the sticky events below at once, so the indicator state matches
        // the latest zoom and key events.
        this.bus.register(this);
    }

    // A focus key event hides any smart focus marker immediately.
    @Subscribe(sticky = true)
    public void onFocusEvent(@NonNull CameraKeyEvent.FocusEvent event) {
        if (this.focusIndicator != null) {
            this.focusIndicator.hideImmediately();
        }
    }

    // A shutter key event hides any smart focus marker immediately.
    @Subscribe(sticky = true)
    public void onShutterEvent(@NonNull CameraKeyEvent.ShutterEvent event) {
        if (this.focusIndicator != null) {
            this.focusIndicator.hideImmediately();
        }
    }

    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        if (this.focusIndicator != null) {
            this.focusIndicator.hideImmediately();
        }
        boolean ratioIsOne = true;
        // This is an exact float comparison: a ratio of 1.5f, or even 1.0001f, clears
        // zoomRatioIsOne.
        if (event.getRatio() != 1.0f) {
            ratioIsOne = false;
        }
        this.zoomRatioIsOne = ratioIsOne;
    }

    public final void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        if (this.platformService != null) {
            this.lifeCycleService = this.platformService.getService(ActivityLifeCycleService.class);
            this.tipsPlatformService = this.platformService.getService(TipsPlatformService.class);
            this.focusService = this.platformService.getService(FocusService.class);
            MenuConfigurationService service = this.platformService.getService(MenuConfigurationService.class);
            // The menu service is kept only if it also implements the listener interface;
            // setSmartFocusConflicts uses it to report the stored on or off state.
            if (service instanceof MenuConfigurationService.MenuConfigurationListener) {
                this.configurationListener = (MenuConfigurationService.MenuConfigurationListener) service;
            }
        }
        if (this.lifeCycleService != null) {
            // Registers the pause callback that re-arms the entry toast.
            this.lifeCycleService.addCallback(this.lifeCycleCallback);
        } else {
            Log.error("a", "get activityLifeCycleService fail");
        }
    }

    private void processCaptureResult(Point focusPoint) {
        Log log = Log.begin("a", "processCaptureResult.");
        // Nothing is done outside a run, or when the latest status is 4.
        if (this.focusing && this.algoStatus != 4) {
            // First stage: a frame with an invalid point and status 0 marks a refocus candidate.
            // Second stage: a later frame with a valid point, after statusSeen was set and with
            // skipAutoRefocus cleared, reports an automatic refocus and clears the candidate.
            if (!this.focusCandidate) {
                boolean validPoint;
                // A point is valid only if both coordinates are positive. For example, (0, 120) is
                // invalid.
                if (focusPoint.x <= 0 || focusPoint.y <= 0) {
                    validPoint = false;
                } else {
                    validPoint = true;
                }
                if (!validPoint && this.algoStatus == 0) {
                    this.focusCandidate = true;
                }
            } else if (focusPoint.x <= 0 || focusPoint.y <= 0 || !this.statusSeen || this.skipAutoRefocus) {
                Log.debug("a", "processResult: Ignore this case.");
            } else {
                ReporterWrap.reportAutoReFocus();
                this.focusCandidate = false;
            }
            // Status 0 or 3 with a valid point keeps tracking. The first such frame of a run sets
            // statusSeen and re-enables auto-refocus reporting.
            if ((this.algoStatus == 0 || this.algoStatus == 3) && focusPoint.x > 0 && focusPoint.y > 0) {
                if (!this.statusSeen) {
                    this.statusSeen = true;
                    this.skipAutoRefocus = false;
                }
                this.focusService.setTouchFocusable(false);
                if (this.coordinate != null) {
                    // resultPoint is what updateStartIndicator and updateResultIndicator draw
                    // from; status 3 and status 0 post different UI-thread runnables.
                    this.resultPoint = focusPoint;
                    if (this.algoStatus == 3) {
                        ((Activity) this.context).runOnUiThread(new RunnableRouter(this, 8));
                    } else {
                        ((Activity) this.context).runOnUiThread(new BackgroundTask(this, 4));
                    }
                }
            } else {
                // Any other frame clears resultPoint and hides the marker on the UI thread. Status
                // 2 opens the failure dialog once per run, status 1 restores touch focus, and any
                // remaining case is only logged.
                this.resultPoint = null;
                if (this.focusIndicator != null) {
                    ((Activity) this.context).runOnUiThread(new ViewCleanupRunnable(this, 6));
                }
                if (this.algoStatus == 2 && !this.failureShown) {
                    showSmartFocusFailedDialog();
                    this.failureShown = true;
                } else if (this.algoStatus == 1) {
                    this.focusService.setTouchFocusable(true);
                } else {
                    Log.debug("a", "processResultWithStatusAlgo: Ignore this case.");
                }
            }
            log.end();
        }
    }

    private void showSmartFocusFailedDialog() {
        Log.debug("a", "can not find object, showSmartFocusFailedDialog!");
        // The dialog needs an Activity to run on; any other context only logs an error.
        if (this.context instanceof Activity) {
            ((Activity) this.context).runOnUiThread(new DispatchRunnable(0, this, new Runnable() {
                public final void run() {
                    // The first action restores ordinary touch focus and leaves the run active.
                    ActivityUtil.runOnUiThread((Activity) context, new TouchFocusEnabler(SmartFocusExtension.this));
                }
            }, new Runnable() {
                public final void run() {
                    // The second action stops the run through the handler and clears failureShown
                    // so a later failure can show the dialog again.
                    handler.sendEmptyMessage(3);
                    failureShown = false;
                }
            }));
            return;
        }
        Log.error("a", "showSmartFocusFailedDialog: Error");
    }

    // Safe to call whether or not a run is active, as detach does. The toast and the no-reset
    // report happen only when a run was active. The location is zeroed before the mode byte goes
    // to 0, every run flag is reset, the conflicts are lifted, and focus is unlocked with touch
    // focus enabled again.
    private void stopFocusing() {
        Log log = Log.begin("a", "stopFocusing");
        if (this.focusIndicator != null) {
            this.focusIndicator.hideImmediately();
        }
        if (this.focusing) {
            this.tipsPlatformService.showToast(this.context.getString(R.string.stop_smart_focus),
                    "smart_focus_toast", 3000);
            if (!this.repeatFocusing) {
                // A run that was never reset through resetFocusing counts toward the no-reset
                // statistic.
                ReporterWrap.reportDonotResetFocusCount();
            }
        }
        applyMetadata(CaptureMetadataKeys.smartFocusLocation, new int[]{0, 0});
        applyMetadata(CaptureMetadataKeys.smartFocusMode, (byte) 0);
        this.focusing = false;
        this.statusSeen = false;
        this.focusCandidate = false;
        this.repeatFocusing = false;
        this.skipAutoRefocus = false;
        setSmartFocusConflicts(this.focusing);
        hideSmartFocusTip();
        if (this.focusService != null) {
            this.focusService.unlockFocus(0);
            this.focusService.setTouchFocusable(true);
        }
        this.resultPoint = null;
        log.end();
    }

    // When on, the volume key is restored to its default and disabled, stabilization is disabled
    // and "on" is stored. When off, both conflicts are cleared by passing null and "off" is
    // stored. SMART_FOCUS is the source in every call.
    private void setSmartFocusConflicts(boolean isOn) {
        FeatureId featureVolumeKey = FeatureId.VOLUME_KEY;
        ConflictParam conflictParam = null;
        if (isOn) {
            conflictParam = new ConflictParam().restoreDefault().disable();
        }
        this.uiService.setConflictParam(featureVolumeKey, conflictParam, FeatureId.SMART_FOCUS);
        if (isOn) {
            if (this.configurationListener != null) {
                this.configurationListener.onStoredConfigurationChanged(1, "smart_focus_extension", "on");
            }
            this.uiService.setConflictParam(FeatureId.VIDEO_STABILIZER,
                    new ConflictParam().disable(), FeatureId.SMART_FOCUS);
            return;
        }
        if (this.configurationListener != null) {
            this.configurationListener.onStoredConfigurationChanged(1, "smart_focus_extension", "off");
        }
        this.uiService.setConflictParam(FeatureId.VIDEO_STABILIZER, null, FeatureId.SMART_FOCUS);
    }

    static void handleCaptureResult(SmartFocusExtension smartFocusExtension, CaptureResult captureResult) {
        synchronized (smartFocusExtension.lock) {
            try {
                // Layout: x, y and the algorithm status, in driver coordinates.
                int[] receivedLocation = captureResult.get(CaptureResultKeys.smartFocusResult);
                if (receivedLocation == null || receivedLocation.length != 3) {
                    Log.warn("a", "receivedLocation is null");
                    return;
                }
                if (smartFocusExtension.coordinate != null) {
                    // The driver point becomes a zero-size rectangle, is mapped to UI space and
                    // its centre is taken. For example, [400, 300, 0] maps the rectangle (400,
                    // 300, 400, 300) and sets algoStatus to 0.
                    Rect driverRect = new Rect(receivedLocation[0], receivedLocation[1], receivedLocation[0],
                            receivedLocation[1]);
                    Rect uiRect = smartFocusExtension.coordinate.driverToUi(driverRect);
                    Point point = new Point(uiRect.centerX(), uiRect.centerY());
                    // algoStatus changes only when a coordinate mapper exists, and it is set
                    // before processCaptureResult reads it.
                    smartFocusExtension.algoStatus = receivedLocation[2];
                    Log.debug("a", String.format(Locale.ENGLISH,
                            "calculate point xPoint = (%d), yPoint = (%d), statusFromAlgo = (%d)", new Object[]{
                                    Integer.valueOf(point.x), Integer.valueOf(point.y),
                                    Integer.valueOf(smartFocusExtension.algoStatus)}));
                    smartFocusExtension.processCaptureResult(point);
                }
            } catch (IllegalArgumentException e) {
                Log.debug("a", "IllegalArgumentException");
            }
        }
    }

    protected final void prepareFunctionUi() {
        super.prepareFunctionUi();
        // A fresh indicator is created on each call, while introduceView and tipConfiguration are
        // built only once.
        this.focusIndicator = new FocusZoomIndicator(this.context);
        View view = LayoutInflater.from(this.context).inflate(R.layout.ui_widget_smart_focus, null, false);
        // The tip is used only when the inflated root is a SmartFocusTip; otherwise smartFocusTip
        // stays null and every tip call is skipped.
        if (view instanceof SmartFocusTip) {
            this.smartFocusTip = (SmartFocusTip) view;
        }
        if (this.introduceView == null) {
            this.introduceView = DevkitUiUtil.getCommonIntroduceView(this.context,
                    new int[]{R.mipmap.feature_introduce_smartfocus},
                    new String[]{this.context.getString(R.string.introduce_smart_focus)},
                    DevkitUiUtil.ModeIntroduceType.SINGLE, this.bus);
        }
        if (this.tipConfiguration == null) {
            this.tipConfiguration = getBaseTipConfigurationBuilder().tipHint(this.introduceView, true);
        }
        this.focusIndicator.setOnTouchListener(new SmartFocusTouchListener(this));
        if (this.smartFocusTip != null) {
            this.smartFocusTip.setOperationCallBack(new SmartFocusTipCallback(this));
        }
    }

    // Message codes: 1 starts a run, 2 re-sends the start point, 3 stops the run; other codes are
    // ignored.
    private final class FocusMessageHandler extends Handler {
        FocusMessageHandler(Looper looper) {
            super(looper);
        }

        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Log.debug("a", "receive message MSG_PROCESS_MODE_ON");
                    SmartFocusExtension.startFocusing(SmartFocusExtension.this);
                    return;
                case 2:
                    Log.debug("a", "receive message MSG_PROCESS_RESET");
                    SmartFocusExtension.resetFocusing(SmartFocusExtension.this);
                    return;
                case 3:
                    Log.debug("a", "receive message MSG_PROCESS_MODE_OFF");
                    SmartFocusExtension.this.stopFocusing();
                    return;
                default:
                    return;
            }
        }
    }
}
