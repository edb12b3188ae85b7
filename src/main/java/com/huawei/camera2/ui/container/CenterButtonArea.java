/*
 * Keeps the shutter button in step with the current camera mode and its capture process. When the
 * plugin manager reports a new mode, onCurrentModeChanged moves the preview-state callback and the
 * pre-capture handler to that mode, and updateShutterButton rebuilds the ShutterController
 * environment and adds the shared capture-process callback to the mode's capture flow. The UI
 * part, in applyCurrentModeChanged, runs on the UI thread and swaps the drawable and accessibility
 * text. Capture callbacks post to a main-looper handler that animates start, end, failure or
 * cancel and keeps rsfController's record state and layout in step. setItem must run before a mode
 * change, because pluginManager only reaches the ShutterController when that change rebuilds its
 * environment.
 */
package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MdmPolicyService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MotionDetectService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.element.drawable.layer.CompositeDrawable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MdmUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;

import mivovia.material.MivoViaMaterialController;

import app.mode3.ModePluginWrap;

import shutter.ShutterController;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class is used to do the shutter button render and its action.
 */
public class CenterButtonArea implements PluginManagerInterface.CurrentModeChangedListener {
    private final static String TAG = CenterButtonArea.class.getSimpleName();

    /**
     * Delay in milliseconds, passed to postDelayed, before enableShutterButtonRunnable rebinds
     * shutterController after a capture starts in the MivoVia material mode.
     */
    private static final int FIFTEEN_HUNDRED = 1500;
    /**
     * Receives the button's press events once bindShutterListener or a capture callback binds it.
     * Its services and environment are refreshed on every mode change by initShutterController. It
     * is never reassigned.
     */
    private ShutterController shutterController = new ShutterController();
    private final Context context;
    private final FocusService focusService;
    private final CameraController cameraController;
    /**
     * All animation work is posted through this main-looper handler, so it runs on the UI thread
     * and onPause can drop whatever is still pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private MdmPolicyService mdmPolicyService;
    private PluginManagerInterface pluginManager;
    private RecordSwitchFaceController rsfController;
    private ModePluginWrap currentMode;
    private ShutterButton shutterButton;
    private ResolutionService mResolutionService;
    private TipsPlatformService tipService;
    private MotionDetectService motionDetectService;
    private FunctionEnvironmentInterface functionEnvironment;
    /**
     * Both drawables are created once in the constructor. shutterButtonReplaceForMiamiPhoto picks
     * between them from the current resolution.
     */
    private ModeConfiguration.ShutterButtonAnimatable livePhotoShutterDrawable;
    private ModeConfiguration.ShutterButtonAnimatable photoShutterDrawable;
    private MenuConfigurationService menuConfigurationService;
    private UserActionService userActionService;

    /**
     * No-op listener bound during a MivoVia material capture. While it is bound, taps and
     * touch-downs do nothing, and a long press returns false so it is not consumed. It holds no
     * state, so one static instance can serve every instance of the class.
     */
    private static ShutterButton.OnStateChangedListener stateChangeListen = new ShutterButton.OnStateChangedListener() {
        @Override
        public void onClick(String eventId) {

        }

        @Override
        public boolean onLongClick(String eventId, View view) {
            return false;
        }

        @Override
        public void onTouchDown(String eventId) {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onInterrupted() {

        }
    };

    /**
     * alloc the instance.
     *
     * @param context         Activity
     * @param cameraController camera controller
     */
    public CenterButtonArea(@NonNull Context context,
                            @NonNull Bus bus,
                            @NonNull CameraController cameraController,
                            @NonNull PlatformService platformService,
                            @NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        this.context = context;
        this.cameraController = cameraController;
        mResolutionService = platformService.getService(ResolutionService.class);
        focusService = platformService.getService(FocusService.class);
        tipService = platformService.getService(TipsPlatformService.class);
        motionDetectService = platformService.getService(MotionDetectService.class);
        menuConfigurationService = platformService.getService(MenuConfigurationService.class);
        // With sticky subscriptions, the latest stored CameraServiceAvailable and
        // OrientationChanged events can arrive during this call. Both handlers only use
        // shutterController, which a field initializer has already built.
        bus.register(this);
        // The button is looked up only for an Activity context. Otherwise it stays null, and
        // doShutterAnimation and updateShutterButton return early.
        if (context instanceof Activity) {
            this.shutterButton = (ShutterButton) ((Activity) context).findViewById(R.id.shutter_button);
        }

        mdmPolicyService = platformService.getService(MdmPolicyService.class);
        // mdmPolicyCallback is declared below the constructor, but field initializers run before
        // the constructor body, so it is already set here.
        mdmPolicyService.addMdmPolicyCallback(mdmPolicyCallback);
        functionEnvironment = functionEnvironmentInterface;
        // This UI service comes from the activity's camera environment and is only used to build
        // the two animated drawables. It is separate from the one passed to setUiService.
        UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        livePhotoShutterDrawable = uiService.createAnimateDrawable(DrawableModeType.MODE_LIVEPHOTO);
        photoShutterDrawable = uiService.createAnimateDrawable(DrawableModeType.MODE_CAPTURE);
        userActionService = functionEnvironmentInterface.getPlatformService().getService(UserActionService.class);
    }

    /**
     * Passes the inverted video policy to the button's MDM enable slot, so a true policy disables
     * the button. updateShutterButtonOnUi recomputes the same slot from the mode name on each mode
     * change.
     */
    private MdmPolicyService.MdmPolicyCallback mdmPolicyCallback = new MdmPolicyService.MdmPolicyCallback() {
        @Override
        public void onVideoPolicyChanged(boolean policy) {
            Log.debug(TAG, "mdm video policy update shutter button enable: " + !policy);
            shutterButton.setEnabled(ShutterButton.EnableUser.MDM, !policy);
        }
    };

    /**
     * Stores the plugin manager for the next initShutterController and gives the button to
     * rsfController. A null rsf is tolerated because every later use checks rsfController for
     * null.
     */
    public void setItem(PluginManagerInterface pluginManager, RecordSwitchFaceController rsf) {
        this.pluginManager = pluginManager;
        this.rsfController = rsf;
        if (rsfController != null) {
            rsfController.setShutterButton(shutterButton);
        }
    }

    /**
     * set ui service.
     *
     * @param uiService UiServiceInterface
     */
    public void setUiService(UiServiceInterface uiService) {
        if (shutterController != null) {
            shutterController.setUiService(uiService);
        }
    }

    /**
     * do shutter animation.
     */
    public void doShutterAnimation() {
        // Returns silently before the first mode change, or when the context was not an Activity.
        if (shutterButton == null || handler == null || currentMode == null) {
            return;
        }

        ModeConfiguration modeConfiguration = currentMode.getModeConfiguration2();
        // Modes that define no shutter drawable get no capture-start animation at all.
        if (modeConfiguration == null || modeConfiguration.getShutterButtonDrawable() == null) {
            return;
        }

        Log.debug(TAG, "doShutterAnimation");
        // Posting runs the animation on the UI thread whatever thread calls this, and lets onPause
        // cancel it if it has not run yet.
        handler.post(() -> doShutterAnimationOnUi(modeConfiguration));
    }

    /**
     * Static form of {@link #doShutterAnimationOnUi(ModeConfiguration)} for the outlined runnables.
     */
    public static void doShutterAnimationOnUi(CenterButtonArea area, ModeConfiguration modeConfiguration) {
        // Calls the instance method directly, without posting, so the caller must already be on
        // the UI thread.
        area.doShutterAnimationOnUi(modeConfiguration);
    }

    /**
     * do shutter animation onUI.
     * @param modeConfiguration ModeConfiguration
     */
    private void doShutterAnimationOnUi(ModeConfiguration modeConfiguration) {
        Log.debug(TAG, "capture start" + CenterButtonArea.this);

        // While capturing, the button drops content-changed accessibility events and passes every
        // other event type through unchanged.
        shutterButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    return;
                }
                super.sendAccessibilityEventUnchecked(host, event);
            }
        });

        // Switches to the capturing description and importance. The completed, failed and canceled
        // callbacks later restore the preview description and IMPORTANT_FOR_ACCESSIBILITY_YES.
        shutterButton.setContentDescription(modeConfiguration.getShutterButtonCapturingDescription());
        int capturingImportantForAccessibility = currentMode.getModeConfiguration2()
                .getShutterButtonCapturingImportantForAccessibility();
        shutterButton.setImportantForAccessibility(capturingImportantForAccessibility);

        shutterButton.animateCaptureStart();
        // Paired with switchToNormalLayout in onCaptureProcessCompleted.
        if (rsfController != null) {
            rsfController.switchToRecordingLayout();
        }

        // In the MivoVia material mode, the no-op listener replaces shutterController, so presses
        // are ignored for 1500 ms after the start. The delayed runnable then rebinds it. A
        // completed, failed or canceled capture instead cancels that runnable and rebinds at once.
        if (MivoViaMaterialController.isMivoViaMaterialMode(currentMode)) {
            shutterButton.setOnStateChangedListener(stateChangeListen, userActionService);
            handler.postDelayed(enableShutterButtonRunnable, FIFTEEN_HUNDRED);
        }
    }

    /**
     * Also runs through enableShutterButtonRunnable after the 1500 ms delay.
     */
    void bindShutterListener() {
        shutterButton.setOnStateChangedListener(shutterController, userActionService);
    }

    /**
     * The services are set on every call. The environment is rebuilt only when cameraController is
     * a CameraService, since the camera characteristics come from it. With any other controller,
     * initialize is skipped and the previous environment stays in place.
     */
    private void initShutterController(ModePluginWrap modePluginWrap) {
        shutterController.setFocusService(focusService);
        shutterController.setTipsService(tipService);
        shutterController.setMotionDetectService(motionDetectService);
        shutterController.setMenuService(menuConfigurationService);
        if (this.cameraController instanceof CameraService) {
            ShutterController.ShutterEnvironment builder = new ShutterController.ShutterEnvironment();
            builder.setShutterButton(shutterButton);
            builder.setPluginManager(pluginManager);
            builder.setCameraCharacteristics(((CameraService) this.cameraController).getCameraCharacteristics());
            builder.setModeContext(modePluginWrap);
            builder.setFunctionEnvironment(functionEnvironment);
            builder.setStartPreview(ActivityUtil.getCameraEnvironment(context).get(StartPreviewManager.class));
            shutterController.initialize(builder);
        }
    }

    /**
     * Runs on the UI thread. updateShutterButton gets the old currentMode before it is reassigned,
     * so it can choose between animateSwitchMode and a plain setDrawable. On the first call the
     * old mode is null.
     */
    private void applyCurrentModeChanged(ModePluginWrap modePluginWrap) {
        Log builder = Log.begin(TAG, "centerButton onCurrentModeChanged");
        updateShutterButton(currentMode, modePluginWrap);
        currentMode = modePluginWrap;
        // A mode without a plugin still becomes currentMode, but the rsfController layout change
        // is skipped.
        if (currentMode.getModePlugin() == null) {
            Log.warn(TAG, "currentMode is null");
            builder.end();
            return;
        }
        if (rsfController != null) {
            rsfController.changeLayout(currentMode.getModePlugin().getMode());
        }
        builder.end();
    }

    /**
     * Reached only through onSaveRecordInfo, which posts it to the main-looper handler.
     */
    private void saveRecordInfo() {
        Log.debug(TAG, "capture save record info");
        shutterButton.animateSaveRecordInfo();
    }

    /**
     * video adjust.
     */
    void videoAdjust() {
        Log.debug(TAG, "capture adjust");
        shutterButton.animateCaptureAdjust();
    }

    /**
     * video stopped.
     */
    public void onVideoStopped() {
        // Not posted, unlike the other video animations, so it must be called on the UI thread.
        Log.debug(TAG, "onVideoStopped");
        shutterButton.animateCaptureEnd();
    }

    /**
     * video paused.
     */
    private void videoPaused() {
        Log.debug(TAG, "capture paused");
        shutterButton.animateCapturePause();
    }

    /**
     * video resumed.
     */
    void videoResumed() {
        Log.debug(TAG, "capture resumed");
        shutterButton.animateCaptureResume();
    }

    /**
     * resume recorded state.
     */
    public void resumeRecordState() {
        // Only modes that define a capturing drawable are restored. The resume animation itself
        // receives the mode's normal shutter drawable.
        ModeConfiguration modeConfiguration = currentMode.getModeConfiguration2();
        if (modeConfiguration.getShutterButtonCapturingDrawable() == null) {
            return;
        }
        handler.post(() -> resumeRecordStateOnUi(modeConfiguration));
    }

    private void resumeRecordStateOnUi(ModeConfiguration modeConfiguration) {
        shutterButton.setContentDescription(modeConfiguration.getShutterButtonCapturingDescription());
        int capturingImportantForAccessibility = currentMode.getModeConfiguration2()
                .getShutterButtonCapturingImportantForAccessibility();
        shutterButton.setImportantForAccessibility(capturingImportantForAccessibility);
        shutterButton.animateCaptureResumeRecord(modeConfiguration.getShutterButtonDrawable());
    }

    /**
     * A single instance is added to each new mode's capture flow by updateShutterButton, so its
     * flag is shared across modes. Record-state changes happen on the calling thread, and button
     * changes are posted to the handler.
     */
    private CameraCaptureProcessCallback callback = new CameraCaptureProcessCallback() {
        // True from onCaptureProcessPrepare until the completed, failed, canceled or finished
        // callback. Only onCaptureProcessPrepareFailed reads it.
        private boolean isInCaptureProcessing = false;

        private void setRecordState(boolean state) {
            this.isInCaptureProcessing = state;
            if (rsfController != null) {
                rsfController.setRecordState(state);
            }
        }

        @Override
        public void onCaptureProcessPrepare() {
            setRecordState(true);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            // When isFrontSuperSlowSupported holds for the environment, the start animation is
            // skipped entirely.
            if (CameraUtil.isFrontSuperSlowSupported(functionEnvironment)) {
                return;
            }
            doShutterAnimation();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter,
                                              TotalCaptureResult totalCaptureResult) {
            setRecordState(false);
            // The configuration is read before posting, so the runnable uses the mode that was
            // current when the callback fired, even if the mode changes before the runnable runs.
            final ModeConfiguration modeConfiguration = currentMode.getModeConfiguration2();
            Log.debug(TAG, "onCaptureProcessCompleted");
            handler.post(() -> {
                // Drops the pending rebind, since the listener is rebound directly below when
                // needed.
                CenterButtonArea.this.handler.removeCallbacks(enableShutterButtonRunnable);
                String inSaveResumeState = PreferencesUtil.readInSaveResumeState();
                Log.debug(TAG, "capture complete in Save-Resume state is " + inSaveResumeState);
                // Only the exact string "false" lets the button reset. For example, "true" or a
                // null read leaves the capturing look and layout in place, and so does an active
                // record-switch-face state.
                if ("false".equals(inSaveResumeState) && !AppUtil.isRecordSwitchFaceState()) {
                    shutterButton.animateCaptureEnd();
                    if (rsfController != null) {
                        rsfController.switchToNormalLayout();
                    }
                    shutterButton.setContentDescription(modeConfiguration.getShutterButtonPreviewDescription());
                    shutterButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    if (MivoViaMaterialController.isMivoViaMaterialMode(currentMode)) {
                        shutterButton.setOnStateChangedListener(shutterController, userActionService);
                    }
                }
            });
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            setRecordState(false);
            final ModeConfiguration modeConfiguration = currentMode.getModeConfiguration2();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.debug(TAG, "capture fail");
                    CenterButtonArea.this.handler.removeCallbacks(enableShutterButtonRunnable);
                    // A null failure, or reason 10, skips the reset animation. The description and
                    // importance are still restored.
                    if (captureFailure != null && captureFailure.getReason() != 10) {
                        shutterButton.animateCaptureReset();
                    }
                    shutterButton.setContentDescription(modeConfiguration.getShutterButtonPreviewDescription());
                    shutterButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    if (MivoViaMaterialController.isMivoViaMaterialMode(currentMode)) {
                        shutterButton.setOnStateChangedListener(shutterController, userActionService);
                    }
                }
            });
        }

        @Override
        public void onCaptureProcessCanceled() {
            setRecordState(false);
            final ModeConfiguration modeConfiguration = currentMode.getModeConfiguration2();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A cancel stops the video counting animation instead of playing the end or
                    // reset animation.
                    handler.removeCallbacks(enableShutterButtonRunnable);
                    shutterButton.animateStopVideoCounting();
                    shutterButton.setContentDescription(modeConfiguration.getShutterButtonPreviewDescription());
                    shutterButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    if (MivoViaMaterialController.isMivoViaMaterialMode(currentMode)) {
                        shutterButton.setOnStateChangedListener(shutterController, userActionService);
                    }
                }
            });
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            // Treated as a cancel only when no capture is in progress. For example, after
            // onCaptureProcessPrepare has set the flag to true, a later prepare failure does
            // nothing.
            if (!isInCaptureProcessing) {
                onCaptureProcessCanceled();
            }
        }

        @Override
        public void onCaptureProcessFinished() {
            // Only clears the record state; it changes nothing on the button.
            setRecordState(false);
        }
    };

    /**
     * Kept as a field because removeCallbacks only cancels a post made with this same instance.
     */
    private Runnable enableShutterButtonRunnable = () -> bindShutterListener();

    /**
     * Runs when a CompositeDrawable starts showing its out circle, and resets the rsfController
     * layout at that moment.
     */
    private void startOutDotCircleShow() {
        if (rsfController != null) {
            rsfController.resetLayout();
        }
    }

    /**
     * Only CompositeDrawable supports this hook. Other drawable types are left unchanged.
     */
    private void setRunnableOfOutDotCircleStartShow(ModeConfiguration.ShutterButtonAnimatable shutterButtonDrawable) {
        if (shutterButtonDrawable instanceof CompositeDrawable) {
            ((CompositeDrawable) shutterButtonDrawable).setOutCircleStartShowRunnable(
                    () -> startOutDotCircleShow());
        }
    }

    /**
     * Called only with a non-null lastMode. Leaving a mode that uses the shutter-pause combined
     * button re-enables drawing before animateSwitchMode. Re-selecting the same mode does nothing.
     */
    private void enableShutterDrawable(ModePluginWrap lastMode, ModePluginWrap modePluginWrap) {
        if (lastMode != modePluginWrap) {
            if (ModeUtil.isModeUseShutterPauseCombinedBtn(lastMode.getModePlugin().getMode())) {
                Log.error(TAG, "enable draw if switched from new ux mode, before update");
                shutterButton.enableDraw();
            }
        }
    }

    /**
     * Scheduled on the main thread by updateShutterButton.
     */
    private void updateShutterButtonOnUi(ModeConfiguration modeConfiguration, ModePluginWrap lastMode, ModePluginWrap modePluginWrap) {
        Log builder = Log.begin(TAG, "updateShutterButton");
        shutterButton.setContentDescription(modeConfiguration.getShutterButtonPreviewDescription());
        shutterButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        ModeConfiguration.ShutterButtonAnimatable shutterButtonDrawable = modeConfiguration.getShutterButtonDrawable();
        setRunnableOfOutDotCircleStartShow(shutterButtonDrawable);
        if (lastMode != null) {
            // True only when leaving burst mode for photo mode. isMode is used as it stands, to
            // compare a wrapper with a mode class name.
            boolean switchFromBurst = AppFlags.DebugLogger.isMode(lastMode, "com.huawei.camera2.mode.burst.BurstMode")
                    && "com.huawei.camera2.mode.photo.PhotoMode".equals(modeConfiguration.getName());
            boolean switchLivePhotoEnhance = CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport()
                    && AppFlags.DebugLogger.isMode(lastMode, "com.huawei.camera2.mode.livephoto.LivePhotoMode")
                    && "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(modeConfiguration.getName());

            // Three switches leave the drawable untouched here: entering burst mode, burst to
            // photo, and live photo to live photo when the support check passes. For example,
            // photo to video reaches the else branch and animates to the video drawable.
            if ("com.huawei.camera2.mode.burst.BurstMode".equals(modeConfiguration.getName())
                    || switchFromBurst || switchLivePhotoEnhance) {
            } else {
                enableShutterDrawable(lastMode, modePluginWrap);
                shutterButton.animateSwitchMode(shutterButtonDrawable);
            }
        } else {
            Log.debug(TAG, "LastMode is null.");
            shutterButton.setDrawable(shutterButtonDrawable);
        }
        // Runs after the drawable has been chosen, so in photo mode it can override that choice.
        shutterButtonReplaceForMiamiPhoto(modePluginWrap);
        // Overrides the MDM enable slot from the new mode's name, whatever value the video policy
        // callback set earlier.
        shutterButton.setEnabled(ShutterButton.EnableUser.MDM, !MdmUtil.isModeDisabled(modePluginWrap.getModeConfiguration2().getName()));
        builder.end();
    }

    private void shutterButtonReplaceForMiamiPhoto(ModePluginWrap mode) {
        // change shutter button drawable by ultra resolution for miami
        if (!CustomConfigurationUtil.isMiamiProduct() || !AppFlags.DebugLogger.isMode(mode, "com.huawei.camera2.mode.photo.PhotoMode")) {
            return;
        }
        boolean isUltraResolution = SizeUtil.isUltraResolution(
                SizeUtil.convertSizeStringToSize(mResolutionService.getCurrentResolution()));
        shutterButton.setDrawable(isUltraResolution ? livePhotoShutterDrawable : photoShutterDrawable);
    }

    private void updateShutterButton(ModePluginWrap lastMode, ModePluginWrap modePluginWrap) {
        ModeConfiguration modeConfiguration = modePluginWrap.getModeConfiguration2();
        if (shutterButton == null) {
            Log.debug(TAG, "the shutter button is null");
            return;
        }
        // When the save-resume state is anything but "false", or a record-switch-face is active,
        // only the UI update is skipped. Controller setup and callback registration below still
        // run.
        String inSaveResumeState = PreferencesUtil.readInSaveResumeState();
        Log.debug(TAG, "in Save-Resume state is " + inSaveResumeState);
        if ("false".equals(inSaveResumeState) && !AppUtil.isRecordSwitchFaceState()) {
            // The UI work is handed to the main thread while the rest of this method continues on
            // the calling thread.
            HandlerThreadUtil.runOnMainThread(() -> updateShutterButtonOnUi(modeConfiguration,
                    lastMode, modePluginWrap));
        }
        initShutterController(modePluginWrap);
        Mode.CaptureFlow captureFlow = CaptureFlowUtil.getCaptureFlow2(modePluginWrap);
        // Adds the shared capture-process callback to the new mode's capture flow, so capture
        // events from that mode drive the animations above.
        captureFlow.addCaptureProcessCallback(callback);
    }

    private MenuConfigurationService.MenuConfigurationListener triggerModeListener =
            new MenuConfigurationService.MenuConfigurationListener() {
                @Override
                public void onConfigurationChanged(int position, @NonNull String icon, @NonNull String rotation) {
                    // The new trigger value arrives in the rotation argument. Values other than
                    // the two checked, or a null currentMode, leave the handlers unchanged.
                    Log.info(TAG, "trigger mode change. value = " + rotation);
                    // 触发模式切换为单摄自动触发时，给Mode注册预处理
                    if ("trigger_auto".equals(rotation) && currentMode != null) {
                        CaptureFlowUtil.getCaptureFlow2(currentMode).addPreCaptureHandler(
                                recordCheckStatusPreCaptureHandle);
                    }
                    // 触发模式切换为手动触发时，给mode注销监听
                    if ("trigger_manual".equals(rotation) && currentMode != null) {
                        CaptureFlowUtil.getCaptureFlow2(currentMode)
                                .removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
                    }
                }

                @Override
                public void onStoredConfigurationChanged(int position, @NonNull String icon, @NonNull String rotation) {
                    // do nothing
                }
            };

    private Mode.CaptureFlow.PreCaptureHandler recordCheckStatusPreCaptureHandle =
            new Mode.CaptureFlow.PreCaptureHandler() {
                @Override
                public int getRank() {
                    // Fixed rank that orders this handler among the capture flow's pre-capture
                    // handlers.
                    return 37;
                }

                @Override
                public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                    // Sets the capturing description and importance before the capture starts,
                    // then switches the button status on the UI thread. This requires context to
                    // be an Activity.
                    String capturingDescription = currentMode.getModeConfiguration2().getShutterButtonCapturingDescription();
                    shutterButton.setContentDescription(capturingDescription);
                    int capturingImportantForAccessibility = currentMode.getModeConfiguration2()
                            .getShutterButtonCapturingImportantForAccessibility();
                    shutterButton.setImportantForAccessibility(capturingImportantForAccessibility);
                    ActivityUtil.runOnUiThread(((Activity) context), () -> shutterButton.switchButtonStatus(true));
                    // The promise is resolved immediately, without waiting for the posted button
                    // switch to run.
                    promise.done();
                }
            };

    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePluginWrap) {
        // The parameter is annotated NonNull, yet a null value is still ignored here.
        if (modePluginWrap == null) {
            return;
        }
        if (currentMode != null) {
            // currentMode still holds the previous mode until applyCurrentModeChanged runs, so the
            // preview callback is removed from that mode and added to the new one.
            currentMode.getModePlugin().getMode().getPreviewFlow().removePreviewStateCallback(previewStateCallback);
        }
        modePluginWrap.getModePlugin().getMode().getPreviewFlow().addPreviewStateCallback(previewStateCallback);

        //初始化超级慢动作触发拍摄的监听
        Mode mode = modePluginWrap.getModePlugin().getMode();
        String modeId = modePluginWrap.getModeConfiguration2().getName();
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (shutterButton != null) {
            shutterButton.onCurrentModeChanged(mode);
        }
        // 给触发模式注册监听
        if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeId)) {
            menuConfigurationService.addMenuConfigurationListener(triggerModeListener,
                    new String[]{"super_slow_motion_trigger"});
            // In auto trigger mode the handler is added now. Otherwise it waits for
            // triggerModeListener to see "trigger_auto".
            if (captureFlow instanceof VideoFlow && ((VideoFlow) captureFlow).isAutoTriggerMode()) {
                captureFlow.addPreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
        } else {
            // For every other mode, the handler is removed from the new mode's capture flow.
            captureFlow.removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
        }
        // 在UI线程中执行切换UI操作
        if (!(context instanceof Activity)) {
            // With a non-Activity context, the listeners above are updated but currentMode and the
            // button drawable are never changed.
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, () -> applyCurrentModeChanged(modePluginWrap));
    }

    @Subscribe(sticky = true)
    public void onSessionAvailable(@NonNull CameraEvent.CameraServiceAvailable cameraServiceAvailable) {
        shutterController.onSessionAvailable(cameraServiceAvailable.isAvailable());
    }

    /**
     * When the first preview after a restart arrives, reapplies the rsfController layout for the
     * current mode. It logs instead when no mode or plugin is set.
     */
    private Mode.CaptureFlow.PreviewStateCallback previewStateCallback = new Mode.CaptureFlow.PreviewStateCallback() {
        @Override
        public void onRestartFirstPreviewArrived() {
            if (currentMode == null || currentMode.getModePlugin() == null) {
                Log.warn(TAG, "currentMode is null");
            } else {
                if (rsfController != null) {
                    rsfController.changeLayout(currentMode.getModePlugin().getMode());
                }
            }
        }
    };

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        int orientation = orientationChanged.getOrientationChanged();
        shutterController.onOrientationChanged(orientation);
    }

    public void onPause() {
        if (handler != null) {
            // A null token removes every posted task and message, including a pending
            // enableShutterButtonRunnable and any queued capture-end updates.
            handler.removeCallbacksAndMessages(null);
        }
        shutterController.onActivityPaused();
    }

    public void onSaveRecordInfo() {
        // These entry points post to the main-looper handler so the video animations run on the UI
        // thread in call order, and onPause can drop them.
        handler.post(() -> saveRecordInfo());
    }

    public void onVideoResumed() {
        handler.post(() -> videoResumed());
    }

    public void onVideoAdjust() {
        handler.post(() -> videoAdjust());
    }

    public void onVideoPaused() {
        handler.post(() -> videoPaused());
    }

    /**
     * Static form of startOutDotCircleShow, called by the dispatch runnables.
     */
    public static void runOutDotCircleStartShow(CenterButtonArea area) {
        // Calls startOutDotCircleShow directly, on the caller's thread.
        area.startOutDotCircleShow();
    }
}
