/*
 * Drives the camera shutter through a state machine. Button events, capture-flow callbacks and
 * focus results are each forwarded to the current ShutterState while holding one static lock, and
 * states change only through switchState. initialize wires the controller to a mode's shutter
 * button and capture flow. Outside the burst and split-screen case, it also builds a fresh
 * ShutterStateContext from the services given through the setters and enters an idle or confirm
 * state. The focus callback records whether focusing has finished, which isFocused reports.
 */
package shutter;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MotionDetectService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.service.FocusStateCallbackImpl;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CaptureConditionChecker;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

import mivovia.material.HwCameraAdapterWrap;

import app.mode3.ModePluginWrap;
import app.shutter.state.ClickDownConfirmState;
import app.shutter.state.ClickDownState;
import app.shutter.state.EarlyCapturedState;
import app.shutter.state.IdleReturnState;
import app.shutter.state.ShutterIdleState;
import app.shutter.state.ShutterState;
import app.shutter.state.ShutterStateContext;
import app.ui.VendorKeys;

import java.util.Optional;

public final class ShutterController implements ShutterButton.OnStateChangedListener, ShutterStateControllerInterface<ShutterState> {
    private static final String TAG = ShutterController.class.getSimpleName();
    /**
     * Static, so every controller instance serializes on the same monitor; because Java monitors
     * are reentrant, a state handler already running under it may call switchState without
     * deadlock.
     */
    private static final Object lock = new Object();
    /**
     * Shared by all instances and added to a mode's capture flow only for single-capture modes
     * whose capability check in initialize passes.
     */
    private static final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 0x1f;
        }

        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            // Sends extended command 2 and then resolves the promise at once, so the capture flow
            // does not wait on this handler.
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(2);
            promise.done();
        }
    };
    /**
     * Built by initialize outside the burst and split-screen case and null until then, which is
     * why onActivityPaused checks it.
     */
    private ShutterStateContext modeState;
    private Mode currentMode;
    private UiServiceInterface uiService;
    private FocusService focusService;
    private MenuConfigurationService menuService;
    private MotionDetectService motionDetectService;
    private TipsPlatformService tipsService;
    /**
     * Set only when the mode's UserActionService also implements ActionCallback;
     * onSessionAvailable uses it only when present.
     */
    private UserActionService.ActionCallback actionCallback;
    /**
     * Registered on the mode's capture flow by initialize; each callback logs the state's class
     * name and forwards the event to the current state under the shared lock, so it cannot
     * interleave with a state switch.
     */
    Mode.CaptureFlow.CaptureProcessCallback captureCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            synchronized (lock) {
                Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessCanceled");
                currentState.onCaptureProcessCanceled();
            }
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            synchronized (lock) {
                Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessCompleted");
                currentState.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            synchronized (lock) {
                Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessFailed");
                currentState.onCaptureProcessFailed(captureFailure);
            }
        }

        @Override
        public void onCaptureProcessFinished() {
            synchronized (lock) {
                Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessFinished");
                currentState.onCaptureProcessFinished();
            }
        }

        @Override
        public void onCaptureProcessPrepare() {
            synchronized (lock) {
                Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessPrepare");
                currentState.onCaptureProcessPrepare();
            }
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            synchronized (lock) {
                Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessPrepareFailed");
                currentState.onCaptureProcessPrepareFailed();
            }
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            synchronized (lock) {
                Log.debug(TAG, currentState.getClass().getSimpleName() + " onCaptureProcessStarted");
                currentState.onCaptureProcessStarted(userEventType);
            }
        }
    };
    /**
     * Starts as a bare ShutterState so the delegating methods and the first switchState have an
     * object to call before initialize selects a real state.
     */
    private ShutterState currentState = new ShutterState(null, null);
    /**
     * Bound to the main looper, so focus results are applied on the main thread whatever thread
     * reports them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FocusService.FocusStateCallback focusCallback = new FocusStateCallbackImpl() {
        @Override
        public boolean onFocused(final boolean success, final boolean cafCapture) {
            // The state reset and the focused flag are posted rather than applied inline, so they
            // take effect later on the main thread under the lock.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        Log.debug(TAG, currentState.getClass().getSimpleName() + " onFocused");
                        currentState.onReset();
                        focused = true;
                    }
                }
            });
            return false;
        }

        @Override
        public void onStart(Point point, boolean auto) {
            super.onStart(point, auto);
            // A new focus run clears the flag, so isFocused stays false until the posted onFocused
            // work has run.
            focused = false;
        }
    };
    private boolean focused = false;

    /**
     * The services passed through the setters should be set first: their current references go
     * into the new ShutterStateContext, and later setter calls do not reach that context.
     */
    public void initialize(@NonNull ShutterEnvironment shutterEnvironment) {
        currentMode = shutterEnvironment.getModeContext().getModePlugin().getMode();
        UserActionService userActionService = shutterEnvironment.getFunctionEnvironment().getPlatformService()
                .getService(UserActionService.class);
        // Registers this controller as the button's listener, so button events reach the state
        // machine from here on.
        shutterEnvironment.getShutterButton().setOnStateChangedListener(this, userActionService);
        currentMode.getCaptureFlow().addCaptureProcessCallback(captureCallback);
        ModeType modeType = shutterEnvironment.getModeContext().getModeConfiguration2().getModeType();
        if (modeType == ModeType.SINGLE_CAPTURE) {
            // Reads a vendor capability byte; the pre-capture handler is added only when the key
            // is present and equal to 1, and a missing key leaves the flow unchanged.
            Byte admire = shutterEnvironment.getCameraCharacteristics().get(VendorKeys.CameraCapabilityKeys.fastBinderSupported);
            if (admire != null && admire == 1) {
                currentMode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
            }
        }
        String modeName = shutterEnvironment.getModeContext().getModeConfiguration2().getName();
        // True for the burst mode by name, or when record-switch-face state is on and the mode
        // passes ModeUtil's split-screen check; then the existing state and context are kept and
        // only the mode is updated.
        boolean needTransShutterState = "com.huawei.camera2.mode.burst.BurstMode".equals(modeName)
                || (AppUtil.isRecordSwitchFaceState() && ModeUtil.isIxdeZoModeWithSplitScreen(modeName));
        if (needTransShutterState) {
            // If no context was ever built, nothing is updated here and the controller keeps its
            // current state.
            if (modeState != null) {
                modeState.setMode(shutterEnvironment.getModeContext());
            }
            Log.debug(TAG, "init in burst mode, only update currentMode parameter");
        } else {
            // A state in the middle of a press or an early capture is cancelled first, letting it
            // run its own cancel handling before a new context replaces the old one.
            if (currentState instanceof EarlyCapturedState || currentState instanceof ClickDownState) {
                onCancelled();
                Log.debug(TAG, "currentState is " + currentState.getClass().getSimpleName() + ", call cancel to transfer the idle state safely");
            }
            modeState = new ShutterStateContext(shutterEnvironment.getShutterButton(), shutterEnvironment.getModeContext(),
                    shutterEnvironment.getCameraCharacteristics(), focusService, tipsService);
            modeState.setPluginManager(shutterEnvironment.getPluginManager());
            modeState.setStartPreview(shutterEnvironment.getStartPreview());
            modeState.setMotionDetectService(motionDetectService);
            modeState.setMenuConfiguration(menuService);
            modeState.setFunctionEnvironment(shutterEnvironment.getFunctionEnvironment());
            Log.info(TAG, "force shutter early capture state switch in " + currentState);
            // The state current after the cancel step decides: an IdleReturnState continues as
            // ClickDownConfirmState on the new context, and every other state restarts as
            // ShutterIdleState.
            switchState(currentState instanceof IdleReturnState ? new ClickDownConfirmState(modeState, this) : new ShutterIdleState(modeState, this, false));
        }
        // The local shadows the field; if the service is not an ActionCallback, the field keeps
        // whatever an earlier initialize stored.
        Object actionCallback = shutterEnvironment.getModeContext().getPlatformService().getService(UserActionService.class);
        if (actionCallback instanceof UserActionService.ActionCallback) {
            this.actionCallback = (UserActionService.ActionCallback) actionCallback;
        }
    }

    public void onActivityPaused() {
        synchronized (lock) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onActivityPaused");
            // Without a context from initialize no idle state can be built, so the current state
            // is left as it is.
            if (modeState != null) {
                switchState(new ShutterIdleState(modeState, this, false));
            }
        }
    }

    public void onOrientationChanged(int orientation) {
        synchronized (lock) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onOrientationChanged " + orientation);
            currentState.setOrientation(orientation);
        }
    }

    public void onSessionAvailable(boolean available) {
        synchronized (lock) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onSessionAvailable " + available);
            if (actionCallback != null) {
                Log.debug(TAG, "send message to show gif guide");
                // Every availability report, true or false, sends a long-click action with false
                // to the callback before the state hears of it.
                actionCallback.onAction(UserActionService.UserAction.ACTION_LONGCLICK_ON_SHUTTERBUTTON, false);
            }
            // Session availability reaches the state as a focus-lock change.
            currentState.onFocusLockChanged(available);
        }
    }

    @Override
    public boolean isBurstDisabled(Context context) {
        // Without a UI service, burst counts as enabled.
        if (uiService != null) {
            ConflictParamInterface countDown = uiService.getConflictParams(FeatureId.BURST, null);
            // When burst conflicts with another feature, its disabled tip, if any, is shown
            // through the state context's tips service, and true is returned even without a tip.
            if (countDown.isDisabled()) {
                String tip = countDown.getDisabledTip(context);
                if (tip != null) {
                    modeState.getTipsService().showToast(tip, "default", 3000);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFocused() {
        // Cameras with AE but no AF report focused at once instead of waiting for the focus
        // callback.
        if (focusService != null && focusService.isCameraAeWithoutAf()) {
            Log.debug(TAG, "camera not support AF, no need to wait for focus to complete");
            return true;
        }
        return focused;
    }

    @Override
    public boolean isInCaptureProcessing() {
        // Only a CaptureFlowImpl can report processing; any other flow, or no mode before
        // initialize, yields false.
        if ((currentMode != null && currentMode.getCaptureFlow() instanceof CaptureFlowImpl)) {
            return ((CaptureFlowImpl) currentMode.getCaptureFlow()).isInCaptureProcessing();
        }
        return false;
    }

    @Override
    public boolean isNeedPreAeTrigger() {
        // Relies on setFocusService having been called.
        return focusService.isNeedPreAeTrigger();
    }

    public void setFocusService(FocusService focusService) {
        this.focusService = focusService;
        // Registering here is what keeps the focused flag current through the focus callback.
        this.focusService.addStateCallback(focusCallback);
    }

    public void setMenuService(MenuConfigurationService menuService) {
        this.menuService = menuService;
    }

    public void setMotionDetectService(MotionDetectService motionDetectService) {
        this.motionDetectService = motionDetectService;
    }

    public void setTipsService(TipsPlatformService tipsService) {
        this.tipsService = tipsService;
    }

    public void setUiService(UiServiceInterface uiService) {
        this.uiService = uiService;
    }

    private void playCaptureEffect() {
        // Any step may yield null (no context, no mode wrapper, no plugin), and then no effect
        // plays.
        ModePlugin modePlugin = Optional.ofNullable(modeState)
                .map(ShutterStateContext::getMode)
                .map(ModePluginWrap::getModePlugin)
                .orElse(null);
        // Only photo modes play the click effect; other plugins are skipped.
        if (modePlugin instanceof AbstractPhotoMode) {
            Log.debug(TAG, "play capture effect of photo mode.");
            ((AbstractPhotoMode) modePlugin).playCaptureEffectWhenClick();
        }
    }

    @Override
    public void onCancelled() {
        synchronized (lock) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onCancelled");
            currentState.onCancelled();
        }
    }

    @Override
    public void onClick(String uri) {
        synchronized (lock) {
            // Log.begin and log.end bracket the whole click handling, including the effect and the
            // state's own work.
            Log log = Log.begin(TAG, currentState.getClass().getSimpleName() + " onClick " + uri);
            // The trigger uri is recorded before the effect plays, so it is already set when the
            // state handles the click.
            CaptureConditionChecker.setTrigger(uri);
            playCaptureEffect();
            currentState.onClick(uri);
            log.end();
        }
    }

    @Override
    public void onInterrupted() {
        synchronized (lock) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onInterrupted");
            currentState.onInterrupted();
        }
    }

    @Override
    public boolean onLongClick(String uri, View view) {
        synchronized (lock) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onLongClick " + uri);
            return currentState.onLongClick(uri, view);
        }
    }

    @Override
    public void onTouchDown(String uri) {
        synchronized (lock) {
            Log.debug(TAG, currentState.getClass().getSimpleName() + " onTouchDown " + uri);
            // Extended command 0 goes out before the state handles the touch and command 1 after
            // it, both under the lock.
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(0);
            currentState.onTouchDown(uri);
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(1);
        }
    }

    @Override
    public void switchState(@NonNull ShutterState state) {
        synchronized (lock) {
            // The old state's onExit runs before the new one is stored and entered, and the lock
            // keeps other callbacks from seeing the switch half done.
            if (this.currentState != null) {
                Log.debug(TAG, "switchState " + currentState.getClass().getSimpleName()
                        + " => " + state.getClass().getSimpleName());
                this.currentState.onExit();
            }
            this.currentState = state;
            state.onEnter();
        }
    }

    /**
     * Holds the dependencies initialize reads: button, mode wrapper, plugin manager, preview
     * starter, camera characteristics and function environment; each getter returns what its
     * setter stored, or null if it was never set.
     */
    public static final class ShutterEnvironment {

        private ShutterButton shutterButton;

        private ModePluginWrap modeContext;

        private PluginManagerInterface pluginManager;

        private StartPreviewInterface startPreview;

        private SilentCameraCharacteristics cameraCharacteristics;

        private FunctionEnvironmentInterface functionEnvironment;

        public SilentCameraCharacteristics getCameraCharacteristics() {
            return cameraCharacteristics;
        }

        public ModePluginWrap getModeContext() {
            return modeContext;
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

        public StartPreviewInterface getStartPreview() {
            return startPreview;
        }

        public void setCameraCharacteristics(SilentCameraCharacteristics cameraCharacteristics) {
            this.cameraCharacteristics = cameraCharacteristics;
        }

        public void setModeContext(ModePluginWrap modeContext) {
            this.modeContext = modeContext;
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

        public void setStartPreview(StartPreviewInterface startPreview) {
            this.startPreview = startPreview;
        }
    }
}
