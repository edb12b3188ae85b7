/*
 * Camera function that tracks a subject, optionally with a connected gimbal. attach builds the tip
 * controller, the presenter and one of two overlay views chosen by CustUtil.isVlogToolSupported.
 * It registers the presenter on the bus and the overlay as a preview touch listener, then
 * registers the gimbal connection handler and a preview capture callback; detach undoes these. The
 * gimbal command is shared by GimbalConnectionHandler and the presenter through updateGimbal. The
 * package-visible fields are read directly by GimbalConnectionHandler and OverlayShowRunnable.
 */
package com.huawei.camera2.function.aitrackingservice;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.lottie.StepById;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;

import unnamed.MelteZoView;
import unnamed.PortraitTrackView;
import unnamed.TrackViewBase;

import app.ui.CaptureMetadataKeys;

public final class MelteZoFunction extends FunctionBase {
    UiServiceInterface uiService;
    private UiController uiController;
    TipsPlatformService tipsService;
    TrackViewBase overlayView;
    private MelteZoPresenter presenter;
    MelteZoTipController trackingHints;
    private Bus bus;
    private GimbalSdkService gimbalSdkService;
    private GimbalCommandInterface gimbalCommand;
    /**
     * Main-looper handler on which GimbalConnectionHandler posts its delayed connect steps, so
     * they run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between attach and detach; the gimbal callbacks and finishConnect check it before
     * touching the UI.
     */
    boolean attached;
    private final GimbalSdkService.GimbalConnectionListener connectionListener =
            new GimbalConnectionHandler(this);

    private HwCaptureCallback captureCallback = new CaptureCallbackHandler(this);

    static final class CaptureCallbackHandler extends HwCaptureCallback {
        final MelteZoFunction function;

        CaptureCallbackHandler(MelteZoFunction function) {
            this.function = function;
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Results go to the presenter only in the smart-follow mode, matched by mode class
            // name; other modes still get the overlay check below.
            if ("com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(function.env.getModeName())) {
                function.presenter.onCaptureResult(result);
            }

            // A GONE overlay, as left by hideOverlay, is shown again on the main thread by
            // OverlayShowRunnable after a completed capture.
            if (function.overlayView.getVisibility() == View.GONE) {
                HandlerThreadUtil.runOnMainThread(true, new OverlayShowRunnable(this));
            }
        }
    }

    /**
     * Writes the same byte to both the preview and capture flows, so both carry matching
     * connection state; finishConnect passes 1, while onDisconnected and detach pass 0.
     */
    final void setTrackingFlag(byte state) {
        env.getMode().getPreviewFlow()
                .setParameter(CaptureMetadataKeys.omDeviceConnectionState, Byte.valueOf(state));
        env.getMode().getCaptureFlow()
                .setParameter(CaptureMetadataKeys.omDeviceConnectionState, Byte.valueOf(state));
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        super.attach(functionEnvironmentInterface);
        uiService = env.getUiService();
        tipsService = env.getPlatformService().getService(TipsPlatformService.class);
        trackingHints = new MelteZoTipController(tipsService);
        trackingHints.initTipTexts();
        // The presenter gets whatever gimbal command is stored at this point; later connections
        // replace it through updateGimbal.
        presenter = new MelteZoPresenter(env.getContext(), env.getMode(), gimbalCommand, trackingHints);
        bus = env.getBus();
        bus.register(presenter);
        gimbalSdkService = env.getPlatformService().getService(GimbalSdkService.class);
        uiController = ActivityUtil.getCameraEnvironment(env.getContext()).get(UiController.class);
        TrackViewBase trackViewBase;
        MelteZoPresenter.TrackType trackType;
        if (CustUtil.isVlogToolSupported()) {
            trackViewBase = new PortraitTrackView(env.getContext(), presenter);
            trackType = MelteZoPresenter.TrackType.POTRAIT_TRACK;
        }
        else {
            trackViewBase =  new MelteZoView(env.getContext(), presenter);
            trackType = MelteZoPresenter.TrackType.AI_TRACKING;
        }
        overlayView = trackViewBase;
        presenter.setOverlayController(overlayView);
        presenter.setTrackType(trackType);
        if (uiController != null) {
            uiController.addPreviewTouchListener(overlayView);
        }
        // Set before the gimbal service is registered, so a connection callback that arrives right
        // away is not dropped as detached.
        attached = true;
        if (gimbalSdkService != null) {
            gimbalSdkService.registerGimbalService(connectionListener);
        }
        // Added last, so capture results reach the callback only after the presenter and overlay
        // are in place.
        env.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
    }

    @Override
    public void detach(boolean releaseFlag) {
        // Cleared first, so gimbal callbacks and any pending connect step skip UI work while
        // teardown runs.
        attached = false;
        if (uiController != null) {
            uiController.removePreviewTouchListener(overlayView);
        }
        HandlerThreadUtil.runOnMainThreadAtHead(new StepById(this, 6));
        trackingHints.postPendingTask();
        bus.unregister(presenter);
        env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        setTrackingFlag((byte) 0);
        if (gimbalSdkService != null) {
            gimbalSdkService.unregisterGimbalService();
        }
        super.detach(releaseFlag);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.AI_TRACKING_FUNCTION;
    }

    /**
     * A non-null command replaces the stored one. Null stops tracking on the stored command and
     * clears it from both the function and the presenter, and does nothing when no command is
     * stored.
     */
    static void updateGimbal(MelteZoFunction melteZoFunction, GimbalCommandInterface gimbalCommand) {
        if (gimbalCommand != null) {
            melteZoFunction.gimbalCommand = gimbalCommand;
            melteZoFunction.presenter.setGimbalCommand(gimbalCommand);
        }
        else if (melteZoFunction.gimbalCommand != null) {
            melteZoFunction.gimbalCommand.stopGimbalTracking();
            melteZoFunction.gimbalCommand = null;
            melteZoFunction.presenter.setGimbalCommand(null);
        }
    }

    /**
     * Undoes OverlayShowRunnable: hides the overlay, removes it from the preview area when a UI
     * service exists, and stops its tracking; the next completed capture shows it again.
     */
    public static void hideOverlay(MelteZoFunction melteZoFunction) {
        melteZoFunction.overlayView.setVisibility(View.GONE);
        if (melteZoFunction.uiService != null) {
            melteZoFunction.uiService.removeViewIn(melteZoFunction.overlayView, Location.PREVIEW_AREA);
        }
        melteZoFunction.overlayView.stopTracking();
    }
}
