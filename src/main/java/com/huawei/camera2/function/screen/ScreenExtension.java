/*
 * Ties the camera lifecycle and event-bus events to a ScreenController that handles power saving,
 * black screen, LCD compensation light and the secure-camera state. init must run first: it
 * creates the controller, publishes it as a platform service, adds the black-screen state callback
 * and builds the capture request. attach then applies that request to the mode, pushes the current
 * orientation, registers for bus events and binds an executor that forwards black-screen commands
 * to the controller; detach undoes these steps. When power saving is turned off at construction,
 * attach and detach skip all of this and only toggle the paused flag.
 */
package com.huawei.camera2.function.screen;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenExecutor;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.event.UserInteractionEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Screen control function.
 *
 * Handles power saving, black screen, LCD compensation light and secure camera
 *      through ScreenController.
 */
public class ScreenExtension extends FunctionBase {
    private static final String TAG = "ScreenService";
    /**
     * Built once by prepareScreenOnRequest during init and applied on each attach, so attach
     * relies on init having run first.
     */
    private Mode.Request screenOnRequest;
    private PlatformService platformService;
    private ScreenController screenController;
    /**
     * Set in detach and cleared at the end of attach; while it is true, user interaction events
     * are dropped instead of being passed to the controller.
     */
    private boolean isCameraPaused = false;
    /**
     * Bound to BlackScreenService in attach and unbound in detach, so black-screen commands reach
     * the controller only while this function is attached with power saving on.
     */
    private BlackScreenExecutor executor = new ScreenControllerExecutor();
    /**
     * Taken in init from the object the platform returns for BlackScreenService, but only if that
     * object implements the state callback; destroy removes it from the controller and clears it.
     */
    private BlackScreenService.BlackScreenStateCallback defaultCallback = null;
    /**
     * Defaults to true; only the three-argument constructor can turn it off, which makes attach
     * and detach skip the controller, bus and executor steps.
     */
    private boolean isSavingPower = true;
    /**
     * Updated on every camera open and handed to the controller on the next attach.
     */
    private boolean isBackCamera = true;

    public ScreenExtension(Context context, FunctionConfiguration curConfig) {
        super(context, curConfig);
    }

    public ScreenExtension(Context context, FunctionConfiguration curConfig, boolean needSavingPower) {
        super(context, curConfig);
        isSavingPower = needSavingPower;
    }

    /**
     * Forwards black-screen commands to the controller, and each method returns without doing
     * anything while the controller is still null, which is the case before init.
     */
    class ScreenControllerExecutor implements BlackScreenExecutor {

        @Override
        public void disableBlackScreen() {
            if (screenController == null) {
                return;
            }
            screenController.disableBlackScreen();
        }

        @Override
        public void enableBlackScreen() {
            if (screenController == null) {
                return;
            }
            screenController.enableBlackScreen();
        }

        @Override
        public void exitBlackScreen() {
            if (screenController == null) {
                return;
            }
            Log.debug(TAG, "exitBlackScreen:");
            screenController.exitBlackScreen();
        }
    }

    /**
     * use for control capture callback.
     */
    private void prepareScreenOnRequest() {
        screenOnRequest = new Mode.Request() {
            @Override
            public void apply(@NonNull Mode mode) {
                // Each apply adds a new callback to the mode's capture flow, linking the capture
                // lifecycle to the controller and to the global capturing flag.
                mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
                    @Override
                    public void onCaptureProcessPrepare() {
                        // Prepare starts the controller's capture handling and raises the flag;
                        // the started callback only raises the flag again.
                        screenController.onCaptureStart();
                        AppUtil.setIsCapturing(true);
                    }

                    @Override
                    public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
                        AppUtil.setIsCapturing(true);
                    }

                    @Override
                    public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
                        // Completion, failure and cancellation all end the controller's capture
                        // handling and clear the flag, so any of these three outcomes resets it.
                        screenController.onCaptureFinished();
                        AppUtil.setIsCapturing(false);
                    }

                    @Override
                    public void onCaptureProcessFailed(CaptureFailure failure) {
                        screenController.onCaptureFinished();
                        AppUtil.setIsCapturing(false);
                    }

                    @Override
                    public void onCaptureProcessCanceled() {
                        screenController.onCaptureFinished();
                        AppUtil.setIsCapturing(false);
                    }

                    @Override
                    public void onCapturePostProcessCompleted() {

                    }

                    @Override
                    public void onCapturePostProcessCanceled() {

                    }
                });
            }
        };
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Without power saving, only the paused flag is cleared: the request is not applied, the
        // controller is not told about the mode, and no bus events are received.
        if (!isSavingPower) {
            isCameraPaused = false;
            return;
        }
        screenOnRequest.apply(mode);
        screenController.onAttach(isBackCamera, mode.getModeName());
        //When ScreenExtension attach, the orientation maybe changed.
        onOrientationChanged(RotationUtil.getStickerOrientationEvent(this.bus));
        // Subscribing here means the orientation, LCD light, user interaction and disconnect
        // handlers run only while the function is attached with power saving on.
        bus.register(this);
        platformService.bindExecutor(BlackScreenService.class, executor);
        // Cleared only after registration, so a sticky user interaction event that bus.register
        // delivers while the flag is still set from detach gets dropped.
        isCameraPaused = false;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The callback added in init is removed before the controller itself is destroyed.
        screenController.removeCallback(defaultCallback);
        defaultCallback = null;
        this.screenController.onDestroy();
    }

    @Override
    public void detach() {
        // Set first in both branches, so interaction events are ignored from this point on.
        isCameraPaused = true;
        if (!isSavingPower) {
            super.detach();
            return;
        }
        // Teardown runs in reverse of attach: unbind the executor, detach the controller, then
        // stop receiving bus events.
        platformService.unbindExecutor(BlackScreenService.class);
        screenController.onDetach();
        bus.unregister(this);
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnv) {
        super.init(cameraEnv);
        platformService = cameraEnv.get(PlatformService.class);
        // A new controller is created on each init and bound as a platform service so other parts
        // can look it up.
        screenController = new ScreenController(context, cameraService, uiService, platformService);
        platformService.bindService(ScreenController.class, screenController);
        Object callback = platformService.getService(BlackScreenService.class);
        if (callback instanceof BlackScreenService.BlackScreenStateCallback) {
            defaultCallback = (BlackScreenService.BlackScreenStateCallback) callback;
        }
        screenController.addCallback(defaultCallback);
        // The secure-camera flag comes from the launch extras and defaults to false when the key
        // is absent; with no extras at all, setSecureCamera is not called.
        if (extraInfoCarrierBundle != null) {
            boolean isSecureCamera = extraInfoCarrierBundle.getBoolean("is-secure-camera", false);
            screenController.setSecureCamera(isSecureCamera);
        }
        // Must run after the controller is created, because the request's callbacks call into it.
        prepareScreenOnRequest();
        Log.debug(TAG, "init: ");
    }

    @Override
    public boolean onBackPressed() {
        // The controller decides whether the back press is consumed.
        return screenController.onBackPressed();
    }

    @Subscribe(sticky = false)
    public void onCameraDisConnected(@NonNull CameraEvent.CameraDisConnected event) {
        Log.debug(TAG, "onCameraDisConnected: " + event.isCameraDisConnected());
        // Enter power saving mode on the UI thread once the camera is disconnected.
        if (event.isCameraDisConnected()) {
            AppUtil.runOnUiThread(() -> screenController.enterPowerSavingMode(true));
        }
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristic) {
        // A camera type equal to 2 sets isBackCamera to true and any other type sets it to false;
        // the value is used at the next attach.
        if (CameraUtil.getCurrentCameraType(characteristic) == 2) {
            isBackCamera = true;
        } else {
            isBackCamera = false;
        }
    }

    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // An orientation value of -1 is ignored, and so is every change when the configuration
        // does not support rotation.
        if (event.getOrientationChanged() == -1) {
            return;
        }

        if (!CustomConfigurationUtil.isSupportRotation()) {
            return;
        }

        if (screenController != null) {
            // The second argument is true for normally posted events and false for events produced
            // by a register call.
            screenController.setOrientation(event.getOrientationChanged(), !event.isProducedByRegisterCall());
        }
    }

    @Subscribe(sticky = true)
    public void onScreenLcdLightChanged(@NonNull GlobalChangeEvent.ScreenLcdLightChanged event) {
        // Sticky, so the latest LCD light state is replayed when attach registers. Turning the
        // light on passes the AE background value, light mode and animation time; turning it off
        // passes only the mode and the time.
        if (event.isScreenLight()) {
            screenController.setLcdCompensateLightOn(
                    event.getAeBackgroud(), event.getLcdLightMode(), event.getAnimationTime());
        } else {
            screenController.setLcdCompensateLightOff(event.getLcdLightMode(), event.getAnimationTime());
        }
        Log.debug(TAG, "LCD Receive :" + event);
    }

    @Subscribe(sticky = true)
    public void onUserInteraction(@NonNull UserInteractionEvent.OnUserInteraction event) {
        // Events are dropped while paused, which lasts from detach until the end of the next
        // attach.
        if (isCameraPaused) {
            Log.warn(TAG, "user interaction intercepted!");
            return;
        }
        screenController.onUserInteraction();
    }
}
