/*
 * Routes shutter-button input, capture-flow progress and focus results to whichever ShutterState
 * object is current, so each state decides how to react. init ties the controller to a mode. It
 * registers this controller as the button listener and adds the capture callback to the mode's
 * capture flow. It then either keeps the current state (burst and the split-screen case) or builds
 * a fresh ShutterStateParameter and switches to ShutterIdleState. createShutterStateParameter
 * copies the focus, tips, motion and menu service fields at the moment it runs, so the
 * set*Services methods need to run before init for those services to reach the states. Dispatches
 * to currentState and state switches through switchState hold one static lock, so callbacks from
 * different threads reach the states one at a time.
 */
package com.huawei.camera2.controller.shutter;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MotionDetectService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.service.FocusStateCallbackImpl;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.controller.shutter.state.ShutterEarlyCapturePrepareState;
import com.huawei.camera2.controller.shutter.state.ShutterEarlyCapturedState;
import com.huawei.camera2.controller.shutter.state.ShutterIdleState;
import com.huawei.camera2.controller.shutter.state.ShutterState;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;
import com.huawei.camera2.controller.shutter.state.ShutterStateParameter;
import com.huawei.camera2.controller.startpreview.StartPreviewInterface;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

public class ShutterController implements ShutterButton.OnStateChangedListener, ShutterStateControllerInterface<ShutterState> {
    /**
     * Static, so this lock is shared by every ShutterController instance; it guards reads of
     * currentState and every switch.
     */
    private static final Object SACCESSCURRENTSTATELOCK = new Object();

    private static final String TAG = ShutterController.class.getSimpleName();
    private FocusService focusService;
    /**
     * Placeholder built with null parameter and controller, so events that arrive before the first
     * init still have a non-null target.
     */
    private ShutterState currentState = new ShutterState(null, null);
    /**
     * Rebuilt on each non-burst init and handed to every state created from it; null until that
     * first init, which isInCaptureProcessing and onActivityPaused check for.
     */
    private ShutterStateParameter shutterParameter;
    private MotionDetectService motionDetectService;
    private MenuConfigurationService menuConfigurationService;
    private TipsPlatformService tipService;
    /**
     * Bound to the main looper, so focus results reach the states on the main thread whatever
     * thread reports them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned in init only when the mode's UserActionService also implements ActionCallback;
     * while it is null, the GIF-guide messages below are skipped.
     */
    private UserActionService.ActionCallback userActionCallback;
    private UiServiceInterface uiServiceInterface;
    /**
     * Added to the mode's capture flow in init; each callback takes the static lock and forwards
     * the event unchanged to the state that is current at that moment, so a switchState during a
     * capture sends later events to the new state.
     */
    Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback =
            new CameraCaptureProcessCallback() {

                @Override
                public void onCaptureProcessCanceled()
                {
                    synchronized (SACCESSCURRENTSTATELOCK) {
                        Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessCanceled");
                        currentState.onCaptureProcessCanceled();
                    }
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result)
                {
                    synchronized (SACCESSCURRENTSTATELOCK) {
                        Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessCompleted");
                        currentState.onCaptureProcessCompleted(captureParameter, result);
                    }
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure failure)
                {
                    synchronized (SACCESSCURRENTSTATELOCK) {
                        Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessFailed");
                        currentState.onCaptureProcessFailed(failure);
                    }
                }

                @Override
                public void onCaptureProcessFinished()
                {
                    synchronized (SACCESSCURRENTSTATELOCK) {
                        Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessFinished");
                        currentState.onCaptureProcessFinished();
                    }
                }

                @Override
                public void onCaptureProcessPrepare()
                {
                    synchronized (SACCESSCURRENTSTATELOCK) {
                        Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessPrepare");
                        currentState.onCaptureProcessPrepare();
                    }
                }

                @Override
                public void onCaptureProcessPrepareFailed()
                {
                    synchronized (SACCESSCURRENTSTATELOCK) {
                        Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessPrepareFailed");
                        currentState.onCaptureProcessPrepareFailed();
                    }
                }

                @Override
                public void onCaptureProcessStarted(Mode.UserEventType userEventType)
                {
                    synchronized (SACCESSCURRENTSTATELOCK) {
                        Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessStarted");
                        currentState.onCaptureProcessStarted(userEventType);
                    }
                }
            };

    /**
     * Ties the controller to the mode in param. The shutter button gets this controller as its
     * listener along with the environment's UserActionService. The capture callback and, where
     * supported, the pre-capture handler are then added to that mode's capture flow.
     */
    public void init(@NonNull InitParam param) {
        UserActionService userActionService =
                param.functionEnvironment.getPlatformService().getService(UserActionService.class);
        param.getShutterButton().setOnStateChangedListener(this, userActionService);

        param.getCurrentMode().getModePlugin().getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        // Only single-capture modes whose characteristics report the fast-notify key as exactly 1
        // get the pre-capture handler; a null or any other value leaves it unregistered.
        if (param.getCurrentMode().getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
            Byte isSupportNotifyStart = param.getCurrentFeature().get(CameraCharacteristicsEx.HUAWEI_FAST_NOTIFY_SUPPORTED);
            if (isSupportNotifyStart != null && (isSupportNotifyStart == 1)) {
                param.getCurrentMode().getModePlugin().getMode().getCaptureFlow().addPreCaptureHandler(notifyStartCapture);
            }
        }
        String currentModeName = param.getCurrentMode().getModeConfiguration().getName();
        // Burst mode and split-screen twins video keep the current state and only refresh the mode
        boolean isBurstMode = "com.huawei.camera2.mode.burst.BurstMode".equals(currentModeName)
                || (AppUtil.isRecordSwitchFaceState() && ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName));
        // The existing parameter object is kept and only its mode is changed, so states already
        // holding it see the new mode; if no non-burst init has run yet, the parameter stays null.
        if (isBurstMode) {
            if (shutterParameter != null) {
                shutterParameter.setCurrentMode(param.getCurrentMode());
            }
            Log.debug(TAG, "init in burst mode, only update currentMode parameter");
        } else {
            // Only these two early-capture states get onCancelled before being replaced; any other
            // state just receives onExit from switchState.
            if (currentState instanceof ShutterEarlyCapturedState || (currentState instanceof ShutterEarlyCapturePrepareState)) {
                onCancelled();
                Log.debug(TAG, "currentState is " + currentState.getClass().getSimpleName() + ", call cancel to transfer the idle state safely");
            }
            // A fresh parameter picks up the new button, mode and characteristics plus the current
            // service fields.
            shutterParameter = createShutterStateParameter(param);
            switchState(new ShutterIdleState(shutterParameter, this, false));
            Log.debug(TAG, "init in non-burst mode, reset to ShutterIdleState");
        }

        // Queries the mode's own platform service, not the function environment's service that was
        // passed to the shutter button above.
        Object service = param.getCurrentMode().getPlatformService().getService(UserActionService.class);
        if (service instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) service;
        }
    }

    /**
     * Combines the per-mode values from param with the service fields set earlier; the result is
     * the parameter that every state created by init receives.
     */
    private ShutterStateParameter createShutterStateParameter(@NonNull InitParam param) {
        ShutterStateParameter shutterStateParameter = new ShutterStateParameter(
                param.getShutterButton(),
                param.getCurrentMode(),
                param.getCurrentFeature(),
                focusService,
                tipService);
        shutterStateParameter.setPluginManagerInterface(param.getPluginManager());
        shutterStateParameter.setStartPreviewInterface(param.getStartPreviewInterface());
        shutterStateParameter.setMotionDetectService(motionDetectService);
        shutterStateParameter.setMenuConfigurationService(menuConfigurationService);
        shutterStateParameter.setFunctionEnvironment(param.getFunctionEnvironment());
        return shutterStateParameter;
    }

    @Override
    public boolean isBurstDisabled(Context instance) {
        if (uiServiceInterface != null) {
            ConflictParamInterface conflictParam = uiServiceInterface.getConflictParams(
                    FeatureId.BURST, null);
            if (conflictParam.isDisabled()) {
                String disabledTips = conflictParam.getDisabledTip(instance);
                if (disabledTips != null) {
                    shutterParameter.getTipService().showToast(disabledTips, "default", 3 * 1000);
                }
                return true;
            }
        }
        return false;
    }

    private boolean isFocused = false;

    @Override
    public boolean isFocused() {
        if (focusService != null && focusService.isCameraAeWithoutAf()) {
            Log.debug(TAG, "camera not support AF, no need to wait for focus to complete");
            return true;
        }
        return isFocused;
    }

    @Override
    public boolean isInCaptureProcessing() {
        if (shutterParameter == null || shutterParameter.getCurrentMode() == null) {
            return false;
        }
        Mode.CaptureFlow captureFlow = shutterParameter.getCurrentMode().getModePlugin().getMode().getCaptureFlow();
        return captureFlow instanceof CaptureFlowImpl && ((CaptureFlowImpl) captureFlow).isInCaptureProcessing();
    }

    @Override
    public boolean isNeedPreAeTrigger() {
        return focusService.isNeedPreAeTrigger();
    }

    /**
     * On pause, drops straight to a fresh idle state without calling onCancelled; before the first
     * non-burst init there is no parameter, so nothing changes.
     */
    public void onActivityPaused() {
        synchronized (SACCESSCURRENTSTATELOCK) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onActivityPaused");
            if (shutterParameter != null) {
                switchState(new ShutterIdleState(shutterParameter, this, false));
            }
        }
    }

    @Override
    public void onCancelled() {
        synchronized (SACCESSCURRENTSTATELOCK) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onCancelled");
            currentState.onCancelled();
        }
    }

    @Override
    public void onClick(String tag) {
        synchronized (SACCESSCURRENTSTATELOCK) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onClick " + tag);
            if ("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(shutterParameter.getCurrentMode().getModeConfiguration().getName())
                    || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(shutterParameter.getCurrentMode().getModeConfiguration()
                    .getName())
                    || "com.huawei.camera2.mode.animoji.AnimojiGIFMode".equals(shutterParameter
                    .getCurrentMode().getModeConfiguration().getName())) {
                Log.debug(TAG, "CosplayGIFMode should not answer OnClick event");
                if (userActionCallback != null) {
                    Log.debug(TAG, "send message to show gif guide");
                    userActionCallback.onAction(UserActionService.UserAction.ACTION_LONGCLICK_ON_SHUTTERBUTTON_AND_SHOW, currentState);
                }
                return;
            }
            currentState.onClick(tag);
        }
    }

    @Override
    public void onInterrupted() {
        synchronized (SACCESSCURRENTSTATELOCK) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onInterrupted");
            currentState.onInterrupted();
        }
    }

    @Override
    public boolean onLongClick(String tag, View view) {
        synchronized (SACCESSCURRENTSTATELOCK) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onLongClick " + tag);
            if (("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(shutterParameter.getCurrentMode().getModeConfiguration().getName())
                    || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(shutterParameter.getCurrentMode().getModeConfiguration()
                    .getName())
                    || "com.huawei.camera2.mode.animoji.AnimojiGIFMode".equals(shutterParameter
                    .getCurrentMode().getModeConfiguration().getName()))
                    && userActionCallback != null) {
                Log.debug(TAG, "send message to hide gif guide by long click");
                userActionCallback.onAction(UserActionService.UserAction.ACTION_LONGCLICK_ON_SHUTTERBUTTON_AND_HIDE, true);
            }
            return currentState.onLongClick(tag, view);
        }
    }

    public void onOrientationChanged(int orientation) {
        synchronized (SACCESSCURRENTSTATELOCK) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onOrientationChanged " + orientation);
            currentState.onOrientationChanged(orientation);
        }
    }

    /**
     * Every availability change sends the long-click action with false, whatever the mode, before
     * the state is told.
     */
    public void onSessionAvailable(boolean value) {
        synchronized (SACCESSCURRENTSTATELOCK) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onSessionAvailable " + value);
            if (userActionCallback != null) {
                Log.debug(TAG, "send message to show gif guide");
                userActionCallback.onAction(UserActionService.UserAction.ACTION_LONGCLICK_ON_SHUTTERBUTTON, false);
            }
            currentState.onSessionAvailable(value);
        }
    }

    @Override
    public void onTouchDown(String tag) {
        synchronized (SACCESSCURRENTSTATELOCK) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onTouchDown " + tag);
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(0);
            currentState.onTouchDown(tag);
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(1);
        }
    }

    /**
     * Besides storing the service, registers focusStateCallback on it, which is how isFocused and
     * the states learn of focus results.
     */
    public void setFocusServices(FocusService service) {
        this.focusService = service;
        this.focusService.addStateCallback(focusStateCallback);
    }

    public void setMenuConfigurationServices(MenuConfigurationService services) {
        this.menuConfigurationService = services;
    }

    public void setMotionDetectServices(MotionDetectService services) {
        this.motionDetectService = services;
    }

    public void setTipsPlatformServices(TipsPlatformService tipService) {
        this.tipService = tipService;
    }

    public void setUiService(UiServiceInterface uiServiceInterface) {
        this.uiServiceInterface = uiServiceInterface;
    }

    @Override
    public void switchState(@NonNull ShutterState shutterState) {
        synchronized (SACCESSCURRENTSTATELOCK) {
            if (currentState != null) {
                Log.debug(TAG, "switchState " + currentState.getClass().getSimpleName() + " => " + shutterState
                        .getClass().getSimpleName());
                currentState.onExit();
            }
            currentState = shutterState;
            shutterState.onEnter();
        }
    }

    /**
     * onFocused posts its work to the main handler and returns false right away. Example: onStart
     * clears isFocused; a later focus result posts a task that notifies the current state and then
     * sets isFocused to true.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusStateCallbackImpl() {
        @Override
        public boolean onFocused(boolean isSuccessed, boolean isShutterAllowed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (SACCESSCURRENTSTATELOCK) {
                        Log.debug(TAG, currentState.getClass().getSimpleName() + " onFocused");
                        currentState.onFocused();
                        isFocused = true;
                    }
                }
            });
            return false;
        }

        @Override
        public void onStart(Point point, boolean isStarted) {
            super.onStart(point, isStarted);
            // Cleared on the calling thread without the lock, so isFocused reads false until the
            // posted onFocused task runs.
            isFocused = false;
        }
    };

    /**
     * Shared by all instances and added only to single-capture flows that report fast-notify
     * support. It sends extended command 2 and resolves the promise at once, so the capture flow
     * continues without waiting.
     */
    private static Mode.CaptureFlow.PreCaptureHandler notifyStartCapture = new Mode.CaptureFlow.PreCaptureHandler() {

        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promiseNext) {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(2);
            promiseNext.done();
        }

        @Override
        public int getRank() {
            return 31;
        }
    };

    /**
     * Holder that the caller fills before init. init and createShutterStateParameter read every
     * field, and the getters do no checks, so an unset mode or button fails as soon as init
     * dereferences it.
     */
    public static class InitParam {
        private FunctionEnvironmentInterface functionEnvironment;
        private ShutterButton shutterButton;
        private StartPreviewInterface startPreviewInterface;
        private ModePluginWrap currentMode;
        private SilentCameraCharacteristics currentFeature;
        private PluginManagerInterface pluginManager;

        public SilentCameraCharacteristics getCurrentFeature() {
            return currentFeature;
        }

        public ModePluginWrap getCurrentMode() {
            return currentMode;
        }

        public FunctionEnvironmentInterface getFunctionEnvironment() {
            return functionEnvironment;
        }

        public PluginManagerInterface getPluginManager() {
            return pluginManager;
        }

        public ShutterButton getShutterButton() {
            return shutterButton;
        }

        public StartPreviewInterface getStartPreviewInterface() {
            return startPreviewInterface;
        }

        public void setCurrentFeature(SilentCameraCharacteristics currentFeature) {
            this.currentFeature = currentFeature;
        }

        public void setCurrentMode(ModePluginWrap currentMode) {
            this.currentMode = currentMode;
        }

        public void setFunctionEnvironment(FunctionEnvironmentInterface functionEnvironment) {
            this.functionEnvironment = functionEnvironment;
        }

        public void setPluginManager(PluginManagerInterface pluginManager) {
            this.pluginManager = pluginManager;
        }

        public void setShutterButton(ShutterButton shutterButton) {
            this.shutterButton = shutterButton;
        }

        public void setStartPreviewInterface(StartPreviewInterface startPreviewInterface) {
            this.startPreviewInterface = startPreviewInterface;
        }
    }
}
