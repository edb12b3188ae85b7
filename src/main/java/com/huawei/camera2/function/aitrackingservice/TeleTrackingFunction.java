/*
 * Camera function for subject tracking on the telephoto camera at high zoom. It is offered only
 * for the rear camera in an Activity on the main entry, when tele tracking is enabled and
 * supported. attach builds the tip controller, the presenter and a TeleTrackView overlay, and
 * subscribes to the tele-track, picture-in-picture, user-action and tripod-stabilizer services,
 * the event bus and preview capture results; detach removes each of these. Each capture result
 * decides whether the preview runs on a tele camera. The presenter receives results only at zoom
 * 15 or more, on tele and without tripod stabilization. zoomRatio, tripodStabilized and
 * trackingActive are shared across these callbacks, and stopTracking resets tracking when zoom
 * falls below 15 or the tripod stabilizes.
 */
package com.huawei.camera2.function.aitrackingservice;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.CommandById;

import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.PipService;
import com.huawei.camera2.api.platform.service.TeleTrackService;
import com.huawei.camera2.api.platform.service.TripodStabilizerService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import mivovia.material.HwCameraAdapterWrap;

import org.greenrobot.eventbus.Subscribe;

import unnamed.TeleTrackView;

public final class TeleTrackingFunction extends FunctionBase {
    private Bus bus;
    private UiServiceInterface uiService;
    private UiController uiController;
    private TeleTrackView overlayView;
    private MelteZoPresenter presenter;
    private UserActionService userActionService;
    private MelteZoTipController trackingHints;
    private PipService pipService;
    private TripodStabilizerService tripodService;
    private TeleTrackService teleTrackService;
    /**
     * Set only when the TeleTrackService object also implements this callback; stopTracking and
     * detach report status 0 through it.
     */
    private TeleTrackService.TrackStatusChangedCallback trackStatusCallback;
    private OpticalZoomSwitchService zoomService;
    /**
     * Guards showOverlay from adding the view twice; hideOverlay clears it.
     */
    private boolean overlayShown;
    /**
     * Latest tele decision from processCaptureResult, recomputed on every capture result.
     */
    private boolean isTeleCamera = false;
    /**
     * UI zoom value from onZoomRatioChanged; it stays 0 until the first event, so no results reach
     * the presenter before then.
     */
    private float zoomRatio;
    /**
     * Set when a qualifying result first reaches the presenter; stopTracking acts only while it is
     * true.
     */
    private boolean trackingActive = false;
    /**
     * True while the tripod stabilizer reports state 2 or 3; while true, results are not forwarded
     * to the presenter.
     */
    private boolean tripodStabilized = false;

    public static void showOverlay(TeleTrackingFunction teleTrackingFunction) {
        if (teleTrackingFunction.overlayShown) {
            return;
        }
        // overlayShown is set only when the view was actually added, so a call made without a UI
        // service or view can still succeed later.
        if (teleTrackingFunction.uiService != null && teleTrackingFunction.overlayView != null) {
            teleTrackingFunction.uiService.addViewIn(teleTrackingFunction.overlayView, Location.PREVIEW_AREA);
            teleTrackingFunction.overlayView.setVisibility(View.VISIBLE);
            teleTrackingFunction.overlayView.startTracking();
            teleTrackingFunction.overlayShown = true;
        }
    }

    public static void hideOverlay(TeleTrackingFunction teleTrackingFunction) {
        // There is no overlayShown check here, so this runs whenever both references exist.
        if (teleTrackingFunction.uiService != null && teleTrackingFunction.overlayView != null) {
            teleTrackingFunction.uiService.removeViewIn(teleTrackingFunction.overlayView, Location.PREVIEW_AREA);
            teleTrackingFunction.overlayView.setVisibility(View.GONE);
            teleTrackingFunction.overlayView.stopTracking();
            teleTrackingFunction.overlayView.invalidate();
            teleTrackingFunction.overlayShown = false;
        }
    }

    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Every result is passed on, on the callback's own thread; the filtering happens in
            // processCaptureResult.
            TeleTrackingFunction.processCaptureResult(TeleTrackingFunction.this, result);
        }
    };
    private UserActionService.ActionCallback actionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction userAction, Object o) {
            if (userAction == null || o == null || userAction != UserActionService.UserAction.ACTION_RESTORE_DEFAULT_DIALOG
                    || !(o instanceof UserActionService.DialogAction) || overlayView == null) {
                return;
            }
            // Only confirming the restore-default dialog hides the view; overlayShown and the
            // view's place in the preview area stay unchanged.
            if (o.equals(UserActionService.DialogAction.CONFIRM)) {
                overlayView.setVisibility(View.GONE);
            }
        }
    };
    private TripodStabilizerService.TripodStabilizerStatusChangedCallback tripodCallback = new TripodStabilizerService.TripodStabilizerStatusChangedCallback() {
        /**
         * The callback indicates the Tripod Stabilizer on-off state changes.
         * @param state
         *        state Tripod Stabilizer on-off state.
         */
        @Override
        public void onTripodStabilizerStatusChanged(int state) {
            // Any other state clears the flag, so results reach the presenter again once zoom and
            // camera qualify.
            tripodStabilized = state == 2 || state == 3;
            if (tripodStabilized) {
                stopTracking();
            }
        }
    };
    private TeleTrackService.TrackStatusChangedCallback teleTrackCallback = new TeleTrackService.TrackStatusChangedCallback() {
        @Override
        public void onTrackingStatusChanged(int state) {
            // State 1 posts a dispatch task to the main thread; every other state goes to
            // hideOverlayAsync.
            if (state == 1) {
                HandlerThreadUtil.runOnMainThread(true, new ModuleDispatchTask(TeleTrackingFunction.this, 6));
            } else {
                TeleTrackingFunction.hideOverlayAsync(TeleTrackingFunction.this);
            }
        }
    };

    private PipService.PipStatusChangedCallback pipCallback = new PipService.PipStatusChangedCallback() {
        /**
         * Callback after clicking PIP.
         */
        @Override
        public void onPipClick() {
            TeleTrackingFunction.handlePipClick(TeleTrackingFunction.this);
        }

        /**
         * Callback after closing PIP.
         */
        @Override
        public void onPipClosed() {
            TeleTrackingFunction.hideOverlayAsync(TeleTrackingFunction.this);
            presenter.resetTrackingRegion();
            if (trackingHints != null) {
                trackingHints.hideTip();
                trackingHints.setPipViewClosed(true);
            }
        }

        /**
         * Callback after opening PIP.
         */
        @Override
        public void onPipOpen() {
            if (trackingHints != null) {
                trackingHints.setPipViewClosed(false);
            }
        }
    };

    static void processCaptureResult(TeleTrackingFunction teleTrackingFunction,
                                     TotalCaptureResult totalCaptureResult) {
        // Stays false when the physical id is missing or no tele id is configured.
        boolean isTele = false;
        Byte previewCameraPhysicalId = CameraUtil.getPreviewCameraPhysicalId(totalCaptureResult);
        if (previewCameraPhysicalId == null) {
            Log.error("d", "processPhysicalId id is null");
        } else {
            String firstTeleId = HwCameraAdapterWrap.getCameraAbility().getFirstTeleId();
            String secondTeleId = HwCameraAdapterWrap.getCameraAbility().getSecondTeleId();
            // Example: with ids "2" and "4" and preview id 2, flag1 is true, so isTele becomes
            // true, and then the second-tele rule below replaces it with flag2, which is false.
            // With only "2" configured, preview id 2 gives true.
            if (!StringUtil.isEmptyString(firstTeleId) ||
                    !StringUtil.isEmptyString(secondTeleId)) {
                boolean flag1 = !StringUtil.isEmptyString(firstTeleId) &&
                        previewCameraPhysicalId.equals(Byte.valueOf(firstTeleId));
                boolean flag2 = !StringUtil.isEmptyString(secondTeleId) &&
                        previewCameraPhysicalId.equals(Byte.valueOf(secondTeleId));
                if (flag1 || flag2) {
                    isTele = true;
                }
                // With a second tele camera configured, only that one counts
                if (!StringUtil.isEmptyString(secondTeleId)) {
                    isTele = flag2;
                }
            }
            else {
                Log.error("d", "tele id is wrong");
            }
        }
        teleTrackingFunction.isTeleCamera = isTele;

        // Float.compare >= 0 lets exactly 15.0 qualify; for example, 20.0 on a tele camera without
        // stabilization forwards the result, while 14.9 does not.
        if (Float.compare(teleTrackingFunction.zoomRatio, 15.0F) >= 0 && teleTrackingFunction.isTeleCamera &&
                !teleTrackingFunction.tripodStabilized) {
            teleTrackingFunction.presenter.onCaptureResult(totalCaptureResult);
            // trackingActive is set only here and cleared only by stopTracking.
            if (!teleTrackingFunction.trackingActive) {
                teleTrackingFunction.trackingActive = true;
            }
        }
    }

    static void handlePipClick(TeleTrackingFunction teleTrackingFunction) {
        // The overlay's first rect supplies the point: its right and bottom edges, which must both
        // be positive.
        Rect rect = teleTrackingFunction.overlayView.getFirstRect();
        // With presenter last type 2, a PiP click selects the subject at (right, bottom).
        if (rect != null && rect.right > 0 && rect.bottom > 0 &&
                teleTrackingFunction.presenter.getLastType() == 2) {
            teleTrackingFunction.presenter.selectSubject(rect.right, rect.bottom);
        }
        // Read again after selectSubject, so any type change it makes is seen here; last type 1
        // clears the tracking region instead.
        if (teleTrackingFunction.presenter.getLastType() == 1) {
            teleTrackingFunction.presenter.resetTrackingRegion();
        }
    }

    static void hideOverlayAsync(TeleTrackingFunction teleTrackingFunction) {
        // Posts the command to the main thread, so callbacks on other threads can call this.
        HandlerThreadUtil.runOnMainThread(true, new CommandById(teleTrackingFunction, 9));
    }

    private void stopTracking() {
        // Repeated calls, for example from zoom events below 15 and from tripod callbacks, do
        // nothing until tracking is active again.
        if (!this.trackingActive) {
            return;
        }
        this.trackingActive = false;
        this.presenter.resetLastType();
        if (this.trackingHints != null) {
            this.trackingHints.hideTip();
        }
        if (this.trackStatusCallback != null) {
            // Reports status 0 to the tele-track service before the main-thread command is posted.
            this.trackStatusCallback.onTrackingStatusChanged(0);
        }
        HandlerThreadUtil.runOnMainThread(true, new CommandById(this, 9));
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface fei) {
        super.attach(fei);
        this.uiController =
                ActivityUtil.getCameraEnvironment(this.env.getContext()).get(UiController.class);
        this.uiService = this.env.getUiService();
        // Reset so that a stale stabilizer state from an earlier session cannot block results.
        this.tripodStabilized = false;
        this.trackingHints =
                new MelteZoTipController(this.env.getPlatformService().getService(TipsPlatformService.class));
        this.trackingHints.initTipTexts();
        // The presenter gets a null gimbal command; its mode comes from setTrackType(TELE_TRACK)
        // below.
        this.presenter =
                new MelteZoPresenter(this.env.getContext(), this.env.getMode(), null, this.trackingHints);
        this.zoomService = this.env.getPlatformService().getService(
                OpticalZoomSwitchService.class);
        // The overlay needs the presenter made above, and the tip controller then uses the overlay
        // as its announcer.
        this.overlayView = new TeleTrackView(this.env.getContext(), this.presenter);
        this.presenter.setOverlayController(this.overlayView);
        this.trackingHints.setAnnouncer(this.overlayView);
        this.teleTrackService = this.env.getPlatformService().getService(TeleTrackService.class);
        if (this.teleTrackService instanceof TeleTrackService.TrackStatusChangedCallback) {
            this.trackStatusCallback = (TeleTrackService.TrackStatusChangedCallback) this.teleTrackService;
            this.presenter.setTrackStatusCallback(this.trackStatusCallback);
        }
        this.teleTrackService.addTeleTrackStatusChangedCallback(this.teleTrackCallback);
        this.presenter.setTrackType(MelteZoPresenter.TrackType.TELE_TRACK);
        this.pipService = this.env.getPlatformService().getService(
                PipService.class);
        if (this.pipService != null) {
            this.pipService.addPipStatusChangedCallback(this.pipCallback);
        }
        if (this.uiController != null) {
            this.uiController.addPreviewTouchListener(this.overlayView);
        }
        this.userActionService = this.env.getPlatformService().getService(UserActionService.class);
        if (this.userActionService != null) {
            this.userActionService.addActionCallback(this.actionCallback);
        }
        this.tripodService =
                this.env.getPlatformService().getService(TripodStabilizerService.class);
        if (this.tripodService != null) {
            this.tripodService.addTripodStabilizerStatusChangedCallback(this.tripodCallback);
        }
        this.bus = this.env.getBus();
        this.bus.register(this.presenter);
        // Sticky subscription: registering delivers the latest ZoomRatioChanged event at once, so
        // zoomRatio is set before capture results arrive.
        this.bus.register(this);
        this.env.getMode().getPreviewFlow().addCaptureCallback(this.captureCallback);
    }

    @Override
    public void detach(boolean releaseFlag) {
        // Detach clears the stabilizer flag and reports status 0 unconditionally, without going
        // through stopTracking.
        this.tripodStabilized = false;
        if (this.uiController != null) {
            this.uiController.removePreviewTouchListener(this.overlayView);
        }
        // Posted to the main thread, so it may run after the rest of the teardown below.
        HandlerThreadUtil.runOnMainThread(true, new CommandById(this, 9));
        if (this.pipService != null) {
            this.pipService.removePipStatusChangedCallback(this.pipCallback);
        }
        if (this.trackingHints != null) {
            this.trackingHints.hideTip();
        }
        if (this.trackStatusCallback != null) {
            this.trackStatusCallback.onTrackingStatusChanged(0);
        }
        if (this.userActionService != null) {
            this.userActionService.removeActionCallback(this.actionCallback);
        }
        if (this.tripodService != null) {
            this.tripodService.removeTripodStabilizerStatusChangedCallback(this.tripodCallback);
        }
        if (this.teleTrackService != null) {
            this.teleTrackService.removeTeleTrackStatusChangedCallback(this.teleTrackCallback);
        }
        this.bus.unregister(this);
        this.bus.unregister(this.presenter);
        this.env.getMode().getPreviewFlow().removeCaptureCallback(this.captureCallback);
        super.detach(releaseFlag);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.TELE_TRACKING_FUNCTION;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface fei) {
        // Requires an Activity context, then the rear camera, the main entry, tele tracking
        // enabled for these characteristics, and tele tracking support.
        if (!(fei.getContext() instanceof Activity)) {
            return false;
        }
        return !fei.isFrontCamera() && fei.isEntryMain()
                && CustUtil.isTeleTrackingEnable(fei.getCharacteristics())
                && CustUtil.isTeleTrackingSupport();
    }

    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged zoomRatioChanged) {
        if (this.zoomService == null) {
            Log.warn("d", "opticalZoomSwitchService is null");
            return;
        }
        // Converts the event ratio to the UI value; for example, a UI value of 10 stops tracking,
        // while 20 keeps it and lets processCaptureResult forward results.
        this.zoomRatio = this.zoomService.getUiValue(zoomRatioChanged.getRatio());

        if (Float.compare(this.zoomRatio, 15.0F) < 0) {
            stopTracking();
        } else {
            Log.pass();
        }
    }
}
