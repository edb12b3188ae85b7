/*
 * Adds AI tracking to a camera mode and links it to an optional gimbal. attach builds a presenter
 * and its view, registers the presenter on the event bus, places the view in the preview area,
 * adds it as a touch listener, and subscribes to gimbal connection events and preview capture
 * results. detach undoes these steps. Gimbal callbacks show tips, report a status code, write a
 * device-state byte into the preview and capture flows, and give the gimbal command object to the
 * presenter or take it away. The isActive flag is set in attach and cleared first in detach, and
 * it gates which callbacks touch the UI.
 */
package com.huawei.camera2.function.aitrackingservice;

import shared.function.env.util.FunctionEnvUtil;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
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
import com.huawei.camera2.function.aitrackingservice.view.MelteZoView;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2ex.CaptureRequestEx;

public class MelteZoModeFunction extends FunctionBase {
    /**
     * Delay in milliseconds before the connected handling runs, as passed to Handler.postDelayed.
     */
    private static final int STARTUP_GIMBAL_FOLLOW_DELAY = 300;
    private static final String TAG = "MelteZoModeFunction";
    private Bus bus;
    /**
     * Bound to the main looper, so the delayed connected work runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TipsPlatformService tipService;

    private TrackingTipService trackingTipService;
    private UiController uiController;
    private MelteZoView trackingView;
    private MelteZoPresenter melteZoPresenter;
    private boolean isActive;
    private UiServiceInterface uiService;

    private GimbalCommandInterface gimbalCommand;
    private GimbalSdkService gimbalSdkService;
    private final GimbalSdkService.GimbalConnectionListener gimbalConnectionListener = new GimbalSdkService.GimbalConnectionListener() {
        // Holds the latest pending connected task, so a repeated onConnected cancels the earlier
        // one and only one is ever queued.
        private Runnable connectedRunnable;

        @Override
        public void onConnecting() {
            if (env.getContext() == null) {
                return;
            }
            // While inactive, nothing is shown or reported and the connecting flag stays
            // unchanged.
            if (isActive) {
                if(tipService != null) {
                    tipService.showTipText(env.getContext().getString(R.string.gimbal_connecting));
                }
                // Reported status codes in this listener are 0 connecting, 1 connected, 2
                // disconnected and 3 connect failed.
                ReporterWrap.reportGimbalConnectionStatus(env.getModeName(), 0);
                trackingTipService.setGimbalConnecting(true);
            }
        }

        @Override
        public void onConnected(GimbalCommandInterface gimbalCommandService) {
            if (env.getContext() == null) {
                return;
            }
            if(isActive){
                if (connectedRunnable != null) {
                    handler.removeCallbacks(connectedRunnable);
                }
                // After 300 ms this hides the tip, shows a 3000 ms toast, sets device state 1 and
                // hands the command to the presenter.
                connectedRunnable = () -> {
                    if (tipService != null) {
                        tipService.hideTipText();
                        tipService.showToast(env.getContext().getString(R.string.gimbal_connected),
                                3000);
                    }
                    setGimbalStatus((byte) 1);
                    changeGimbalTrackingModeByConnectionStatus(gimbalCommandService);
                    trackingTipService.setGimbalConnecting(false);
                    ReporterWrap.reportGimbalConnectionStatus(env.getModeName(), 1);
                    handler.removeCallbacks(connectedRunnable);
                };
                handler.postDelayed(connectedRunnable, STARTUP_GIMBAL_FOLLOW_DELAY);
            }
        }

        @Override
        public void onConnectFailed() {
            if (env.getContext() == null) {
                return;
            }
            if (isActive && tipService != null) {
                tipService.showToast(env.getContext().getString(R.string.gimbal_connect_fail),
                        3000);
                tipService.hideTipText();
                ReporterWrap.reportGimbalConnectionStatus(env.getModeName(), 3);
            }

            // Clearing the gimbal command and the connecting flag happens even when inactive,
            // unlike the tips above.
            changeGimbalTrackingModeByConnectionStatus(null);
            trackingTipService.setGimbalConnecting(false);
        }

        @Override
        public void onDisconnected() {
            if (env.getContext() == null) {
                return;
            }
            if (isActive) {
                if (tipService != null) {
                    tipService.showToast(env.getContext().getString(R.string.gimbal_disconnected),
                            3000);
                    tipService.hideTipText();
                }
            }
            // Disconnect resets the device state to 0 and reports status 2 whether or not the
            // function is active.
            setGimbalStatus((byte) 0);
            changeGimbalTrackingModeByConnectionStatus(null);
            trackingTipService.setGimbalConnecting(false);
            ReporterWrap.reportGimbalConnectionStatus(env.getModeName(), 2);
        }
    };

    /**
     * A null argument means there is no gimbal. It stops tracking on the previous command and
     * clears it in the presenter, and does nothing if none was held. A non-null argument replaces
     * the held command.
     */
    private void changeGimbalTrackingModeByConnectionStatus(GimbalCommandInterface gimbalCommandService) {
        if (gimbalCommandService == null) {
            if (gimbalCommand != null) {
                gimbalCommand.stopGimbalTracking();
                gimbalCommand = null;
                melteZoPresenter.setGimbalCommand(null);
            }
        } else {
            gimbalCommand = gimbalCommandService;
            melteZoPresenter.setGimbalCommand(gimbalCommand);
        }
    }

    private HwCaptureCallback hwMelteZoModeCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);

            // Results are forwarded only when the current mode name equals the smart follow mode
            // class name, so other modes never drive the presenter from here.
            if ("com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(env.getModeName())) {
                melteZoPresenter.onCaptureResult(result);
            }
        }
    };

    /**
     * Writes the same byte to both flows and then applies them, so preview and capture requests
     * carry a matching state: 1 after connect, 0 after disconnect or detach.
     */
    private void setGimbalStatus(byte value) {
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.OM_DEVICE_STATE, value);
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.OM_DEVICE_STATE, value);
        FunctionEnvUtil.applyFlowParameters(env,null);
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environmentInterface) {
        super.attach(environmentInterface);

        uiService = env.getUiService();

        tipService = env.getPlatformService().getService(TipsPlatformService.class);
        trackingTipService = new TrackingTipService(tipService);
        trackingTipService.attach();

        // The presenter receives whatever gimbalCommand currently holds. A later connection
        // supplies it through setGimbalCommand.
        melteZoPresenter = new MelteZoPresenter(env.getContext(), env.getMode(), gimbalCommand, trackingTipService);
        bus = env.getBus();
        bus.register(melteZoPresenter);

        gimbalSdkService = env.getPlatformService().getService(GimbalSdkService.class);

        // The controller may be null, in which case the view gets no preview touches.
        uiController = (UiController) FunctionEnvUtil.getEnvService(env, UiController.class);
        trackingView = new MelteZoView(env.getContext(), melteZoPresenter);
        melteZoPresenter.setTrackingView(trackingView);

        melteZoPresenter.setTrackType(MelteZoPresenter.TrackType.AI_TRACKING);

        if (uiController != null) {
            uiController.addPreviewTouchListener(trackingView);
        }

        // View insertion, show and start are done on the main thread, and are skipped when no UI
        // service exists.
        HandlerThreadUtil.runOnMainThread(true, () -> {
            if (uiService != null) {
                uiService.addViewIn(trackingView, Location.PREVIEW_AREA);
                trackingView.show();
                trackingView.start();
            }
        });

        // Set before registering the listener, so a callback that arrives right away already sees
        // the function as active.
        isActive = true;
        if (gimbalSdkService != null) {
            gimbalSdkService.registerGimbalService(gimbalConnectionListener);
        }
        env.getMode().getPreviewFlow().addCaptureCallback(hwMelteZoModeCaptureCallback);
    }

    @Override
    public void detach(boolean isForce) {
        // Cleared first so that gimbal callbacks arriving during teardown skip tips and reports
        // gated on activity.
        isActive = false;
        if (uiController != null) {
            uiController.removePreviewTouchListener(trackingView);
        }

        // Reverses the attach steps on the main thread: hide, remove from the preview area, then
        // stop.
        HandlerThreadUtil.runOnMainThread(true, () -> {
            trackingView.hide();
            if (uiService != null) {
                uiService.removeViewIn(trackingView, Location.PREVIEW_AREA);
            }
            trackingView.stop();
        });

        trackingTipService.detach();

        bus.unregister(melteZoPresenter);
        env.getMode().getPreviewFlow().removeCaptureCallback(hwMelteZoModeCaptureCallback);

        // The device state is reset to 0 before unregistering, so the flows do not keep a
        // connected state after this function leaves.
        setGimbalStatus((byte) 0);
        if (gimbalSdkService != null) {
            gimbalSdkService.unregisterGimbalService();
        }

        // The base detach runs last, after every step that still uses env.
        super.detach(isForce);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        // Identifies this function as the AI tracking feature.
        return FeatureId.AI_TRACKING_FUNCTION;
    }

}
