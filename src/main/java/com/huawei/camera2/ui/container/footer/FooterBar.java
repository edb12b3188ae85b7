/*
 * Hosts the preview's bottom controls: a normal bar that owns the camera-switch controller, a
 * recording bar, a paused bar and a center button area built in code. initStartupLayout must run
 * first, because it creates the normal bar and center area, registers the user action callback and
 * subscribes to the bus. initOtherLayout later wires the recording and paused bars and sets
 * hasInitOtherLayout, which gates the per-mode wiring in onCurrentModeChanged. Capture flow
 * callbacks, a pre-capture handler and video lifecycle calls all switch bar visibility through
 * changeControlBarVisibility. Shutter key events with state 3 are routed to whichever visible bar
 * can switch camera.
 */
package com.huawei.camera2.ui.container.footer;

import debug.DebugLogger;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.mode3.ModePluginWrap;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraSwitchControllerInterface;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.ui.container.CenterButtonArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.constant.ConstantValue;

import org.greenrobot.eventbus.Subscribe;

/**
 * Footer bar for bottom of preview.
 */
public class FooterBar extends RelativeLayout implements PluginManagerInterface.CurrentModeChangedListener {
    private static final String TAG = "FooterBar";
    /**
     * Minimum gap in milliseconds between accepted ACTION_UP events in the AiMagicSkyMode mode;
     * onInterceptTouchEvent enforces it.
     */
    private static final long ENABLE_TIMEOUT = 1000;
    /**
     * Bound to the main looper, so changeControlBarVisibility touches views on the main thread
     * whatever thread calls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private NormalControlBar normalControlBar;
    private RecordingControlBar recordingControlBar;
    private PausedControlBar pausedControlBar;
    private CenterButtonArea centerButtonArea;
    /**
     * Set only by initOtherLayout. Until then recordingControlBar and pausedControlBar are null,
     * and onCurrentModeChanged skips them.
     */
    private boolean hasInitOtherLayout = false;
    /**
     * Pre-capture handler used only for super slow motion in auto trigger. Before capture it shows
     * the recording bar and hides the normal bar. Rank 35 sets its place among the flow's other
     * pre-capture handlers.
     */
    private final Mode.CaptureFlow.PreCaptureHandler recordCheckStatusPreCaptureHandle =
            new Mode.CaptureFlow.PreCaptureHandler() {
                @Override
                public int getRank() {
                    return 35;
                }

                @Override
                public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                    changeControlBarVisibility(View.VISIBLE, View.GONE);
                    // Resolves the promise at once. The visibility change is only posted, so it
                    // may be applied after capture has already continued.
                    promise.done();
                }
            };
    /**
     * Registered on video modes in onCurrentModeChanged. Prepare shows the recording bar over a
     * hidden normal bar, and completion, cancel or failure put the normal bar back.
     */
    private final CameraCaptureProcessCallback captureStateCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            changeControlBarVisibility(View.VISIBLE, View.GONE);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            // While the record switch face state holds, completion leaves the recording bar
            // showing. Cancel and failure restore the normal bar without this check.
            if (!AppUtil.isRecordSwitchFaceState()) {
                changeControlBarVisibility(View.GONE, View.VISIBLE);
            }
        }

        @Override
        public void onCaptureProcessCanceled() {
            Log.info(TAG, "FootBar onCaptureProcessCanceled");
            changeControlBarVisibility(View.GONE, View.VISIBLE);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            changeControlBarVisibility(View.GONE, View.VISIBLE);
        }
    };
    /**
     * One callback serves three user actions. Showing the more menu hides the footer with
     * INVISIBLE, which keeps its layout space. The delete and save actions require Boolean data
     * but ignore its value.
     */
    private UserActionService.ActionCallback disableWhenMoreMenuShow = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction userAction, Object data) {
            if (userAction == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && data instanceof Boolean) {
                FooterBar.this.setVisibility((Boolean) data ? View.INVISIBLE : View.VISIBLE);
            }
            if (userAction == UserActionService.UserAction.ACTION_DELETE_LAST_FRAG && data instanceof Boolean) {
                FooterBar.this.onVideoAdjust();
            }
            if (userAction == UserActionService.UserAction.ACTION_SAVE_RECORD_INFO && data instanceof Boolean) {
                FooterBar.this.saveRecordInfo();
            }
        }
    };
    private UserActionService userActionService;
    private ModePluginWrap currentMode;
    private MenuConfigurationService currentMenuConfigurationService;

    /**
     * Listens to the "super_slow_motion_trigger" menu. "trigger_auto" adds the pre-capture handler
     * and "trigger_manual" removes it. Other values, or a null currentMode, change nothing.
     */
    private MenuConfigurationService.MenuConfigurationListener triggerModeListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int cameraId, @NonNull String menuKey, @NonNull String triggerStatus) {
            Log.info(TAG, "trigger mode change. value = " + triggerStatus);
            if ("trigger_auto".equals(triggerStatus) && currentMode != null) {
                CaptureFlowUtil.getCaptureFlow2(currentMode).addPreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
            if ("trigger_manual".equals(triggerStatus) && currentMode != null) {
                CaptureFlowUtil.getCaptureFlow2(currentMode).removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }

        }

        @Override
        public void onStoredConfigurationChanged(int cameraId, @NonNull String menuKey, @NonNull String triggerStatus) {
        }
    };
    /**
     * elapsedRealtime of the last accepted ACTION_UP in the AiMagicSkyMode mode; it is 0 until the
     * first one.
     */
    private long enableTime = 0;
    private Context context;

    public FooterBar(Context context) {
        super(context);
        this.context = context;
    }

    public FooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FooterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public FooterBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * True only when the user action service exists and holds either barrier. Before
     * initStartupLayout the service is null, so the result is false and switching is allowed.
     */
    private boolean disableSwitchCamera() {
        return null != userActionService && (
                userActionService.hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER)
                        || userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_CAMERA));
    }

    /**
     * Fetches the controller and initializes its layout with the stored context. A missing
     * controller is logged and returned as null, and that null is passed on to
     * recordingControlBar.init.
     */
    private RecordSwitchFaceController initRecordSwitchFaceController(PlatformService platformService) {
        RecordSwitchFaceController recordSwitchFaceController = platformService.getService(RecordSwitchFaceController.class);
        if (recordSwitchFaceController != null) {
            recordSwitchFaceController.initLayout(context);
        } else {
            Log.error(TAG, "facingController is null");
        }
        return recordSwitchFaceController;
    }

    /**
     * In a distributed mode using a remote camera, it switches the distributed camera. Otherwise
     * it notifies the switch callback and, except on fold display products, switches camera with
     * argument 0. On fold display products only the callback runs. It returns early when there is
     * no controller, that is, before initStartupLayout.
     */
    private void normalControlBarSwitch() {
        // currentMode must be non-null here; onSwitchFacingKeyEvent checks it before calling.
        String curModeName = currentMode.getModePlugin().getMode().getModeName();
        if (DistributedUtil.isDistributedMode(curModeName) && DistributedUtil.isUsingRemoteCamera()) {
            DistributedUtil.switchDistributedCamera();
        } else {
            if (getCameraSwitchController() == null) {
                return;
            }
            if (getCameraSwitchController().getSwitchCameraCallback() != null) {
                getCameraSwitchController().getSwitchCameraCallback().onCameraSwitch();
            }
            if (!ProductTypeUtil.isFoldDispProduct()) {
                CameraSwitchControllerInterface cameraSwitchController = getCameraSwitchController();
                if (cameraSwitchController != null) {
                    cameraSwitchController.switchCamera(0);
                }
            }
        }
    }

    /**
     * change control bar visibility
     *
     * @param visibility      the flag  of visibility
     * @param centerVisiblity the flag  of centerview visibility
     */
    public void changeControlBarVisibility(final int visibility, final int centerVisiblity) {
        // Posting means callers return before the views change. Posted changes apply in call
        // order.
        handler.post(() -> {
            // In save-resume state the condition drops only calls that hide the bars while showing
            // the normal bar. For example, (GONE, VISIBLE) from onResume or onVideoStopped is
            // skipped, while (VISIBLE, GONE) still runs.
            if (("true".equals(PreferencesUtil.readInSaveResumeState())) && !(visibility == View.VISIBLE
                    || centerVisiblity != View.VISIBLE)) {
                Log.debug(TAG, "changeControlBarVisibility need return");
                return;
            }
            // Modes in the DynamicStoryModeGroup group leave all bars untouched.
            if ("DynamicStoryModeGroup".equals(currentMode.getModeGroupName())) {
                return;
            }
            // Showing affects only one bar: picture_control_bar for the AiMagicSkyMode mode,
            // otherwise the recording bar. Hiding affects both. The normal bar always takes the
            // center visibility.
            if (visibility == View.VISIBLE) {
                // aimagic
                if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equalsIgnoreCase(currentMode.getModePlugin().getMode().getModeName())) {
                    findViewById(R.id.picture_control_bar).setVisibility(visibility);
                } else {
                    findViewById(R.id.recording_control_bar).setVisibility(visibility);
                }
            } else {
                findViewById(R.id.picture_control_bar).setVisibility(visibility);
                findViewById(R.id.recording_control_bar).setVisibility(visibility);
            }
            findViewById(R.id.normal_control_bar).setVisibility(centerVisiblity);
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * do shutter animation
     */
    public void doShutterAnimation() {
        // centerButtonArea is null until initStartupLayout, so this call does nothing before then.
        if (null == centerButtonArea) {
            return;
        }
        centerButtonArea.doShutterAnimation();
    }

    /**
     * get switch camera controller
     *
     * @return CameraSwitchController
     */
    public CameraSwitchControllerInterface getCameraSwitchController() {
        // The controller lives in the normal bar, so this returns null before initStartupLayout.
        if (normalControlBar != null) {
            return normalControlBar.getCameraSwitchController();
        }
        return null;
    }

    /**
     * init other mode or recode layout
     *
     * @param pluginManager manager
     * @param bus           Bus
     * @param cameraService controller
     * @param platformService platform
     */
    public void initOtherLayout(@NonNull PluginManagerInterface pluginManager, @NonNull Bus bus,
                                @NonNull CameraController cameraService, @NonNull PlatformService platformService) {
        // Looks up both bars by id, so the layout must already be inflated. The recording bar
        // receives this FooterBar and the face controller, which may be null.
        RecordSwitchFaceController recordSwitchFaceController = initRecordSwitchFaceController(platformService);
        recordingControlBar = findViewById(R.id.recording_control_bar);
        recordingControlBar.init(platformService, cameraService, bus, this, recordSwitchFaceController);
        pausedControlBar = findViewById(R.id.picture_control_bar);
        pausedControlBar.init(pluginManager, platformService, cameraService, bus, this);
        // After this point, onCurrentModeChanged wires video modes into the recording or paused
        // bar.
        hasInitOtherLayout = true;
    }

    /**
     * init base on start up
     *
     * @param pluginManager    mode manager
     * @param bus              Bus
     * @param cameraService    controller
     * @param platformService  platform
     * @param functionEnvironmentInterface function environment information
     */
    public void initStartupLayout(@NonNull PluginManagerInterface pluginManager,
                                  @NonNull Bus bus, @NonNull CameraController cameraService, @NonNull PlatformService platformService,
                                  @NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // The face controller is only fetched here. Its initLayout runs later, in
        // initRecordSwitchFaceController from initOtherLayout.
        RecordSwitchFaceController recordSwitchFaceController =
                platformService.getService(RecordSwitchFaceController.class);
        centerButtonArea =
                new CenterButtonArea(context, bus, cameraService, platformService, functionEnvironmentInterface);
        centerButtonArea.setItem(pluginManager, recordSwitchFaceController);
        normalControlBar = findViewById(R.id.normal_control_bar);
        normalControlBar.init(pluginManager, platformService, cameraService);
        userActionService = platformService.getService(UserActionService.class);
        userActionService.addActionCallback(disableWhenMoreMenuShow);
        currentMenuConfigurationService = platformService.getService(MenuConfigurationService.class);
        // Registration enables onSwitchFacingKeyEvent. Because that subscriber is sticky, the last
        // shutter event posted before registration is delivered on registering.
        bus.register(this);
    }

    /**
     * get isPreRecord
     *
     * @return isPre
     */
    public boolean isPreRecord() {
        // Returns false whenever initOtherLayout has not yet run.
        if (null != recordingControlBar) {
            return recordingControlBar.isPreRecord();
        }
        Log.error(TAG, "recordingControlBar is null.");
        return false;
    }

    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap newModePluginWrap) {
        // Requires initStartupLayout to have run, because normalControlBar and
        // currentMenuConfigurationService are used without null checks.
        Log beginOnChange = Log.begin(TAG, "FootBar onCurrentModeChanged");
        currentMode = newModePluginWrap;
        normalControlBar.onCurrentModeChanged(newModePluginWrap);
        Mode mode = newModePluginWrap.getModePlugin().getMode();
        // For video modes, once the other layouts exist, this adds the capture callback and
        // forwards the mode to the paused bar for the AiMagicSkyMode mode, otherwise to the
        // recording bar.
        if (hasInitOtherLayout) {
            if (newModePluginWrap.isVideoMode()) {
                mode.getCaptureFlow().addCaptureProcessCallback(captureStateCallback);
                // aimagic
                if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equalsIgnoreCase(newModePluginWrap.getModePlugin().getMode().getModeName())) {
                    pausedControlBar.onCurrentModeChanged(newModePluginWrap);
                } else {
                    recordingControlBar.onCurrentModeChanged(newModePluginWrap);
                }
            }
        }

        // In super slow motion it listens to the trigger menu and adds the handler at once if the
        // flow is a VideoFlow in auto trigger mode. Any other mode removes the handler from its
        // own flow.
        if (DebugLogger.isMode(newModePluginWrap,
                "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")) {
            currentMenuConfigurationService.addMenuConfigurationListener(triggerModeListener,
                    new String[]{"super_slow_motion_trigger"});
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            if (captureFlow instanceof VideoFlow && ((VideoFlow) captureFlow).isAutoTriggerMode()) {
                captureFlow.addPreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
        } else {
            mode.getCaptureFlow().removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
        }
        beginOnChange.end();
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        // The name is empty before any mode is set, so the AiMagicSkyMode check cannot match.
        String modeName = (currentMode != null) ? currentMode.getModePlugin().getMode().getModeName() : "";
        if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(modeName) && ev.getAction() == MotionEvent.ACTION_UP) {
            // An ACTION_UP within 1000 ms of the last accepted one is consumed. For example, with
            // ups at 5000 and 5600, the second is intercepted and enableTime stays 5000. An up at
            // 6100 is accepted and enableTime becomes 6100.
            if (SystemClock.elapsedRealtime() - enableTime < ENABLE_TIMEOUT) {
                Log.debug(TAG, "onInterceptTouchEvent return");
                return true;
            } else {
                enableTime = SystemClock.elapsedRealtime();
            }
        }

        // A fully transparent footer intercepts every event, so its children get no taps.
        if (MathUtil.floatEqual(getAlpha(), 0)) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * on pause
     */
    public void onPause() {
        if (null != centerButtonArea) {
            centerButtonArea.onPause();
        }
        if (null != normalControlBar) {
            normalControlBar.onPause();
        }
    }

    /**
     * on resume
     */
    public void onResume() {
        if (normalControlBar != null) {
            normalControlBar.onResume();
        }

        // Resets a visible recording bar on resume, except on car products. In save-resume state
        // the filter in changeControlBarVisibility drops this call.
        if (recordingControlBar != null && recordingControlBar.getVisibility() == View.VISIBLE
                && !(ProductTypeUtil.isCarProduct())) {
            Log.debug(TAG, "reset recording control bar gone!");
            changeControlBarVisibility(View.GONE, View.VISIBLE);
        }
    }

    /**
     * on facing key event
     *
     * @param shutterEvent shutter event
     */
    @Subscribe(sticky = true)
    public void onSwitchFacingKeyEvent(@NonNull CameraKeyEvent.ShutterEvent shutterEvent) {
        // Only shutter events with state 3 are handled, and only once a mode with a plugin is set.
        if (currentMode == null || currentMode.getModePlugin() == null
                || shutterEvent.getState() != 3) {
            return;
        }
        if (disableSwitchCamera()) {
            Log.debug(TAG, "barrier disable switch camera when key event");
            return;
        }
        // In UnderWaterMode the normal bar counts as available even when it is hidden or its
        // button is unavailable.
        boolean enableUnderwaterSwitchCameraBarrier =
                DebugLogger.isMode(currentMode, "com.huawei.camera2.mode.underwater.UnderWaterMode");
        // && binds tighter than ||, so the test reads: bar non-null and ((visible and button
        // available) or underwater).
        boolean isNormalAvailable = normalControlBar != null
                && (normalControlBar.getVisibility() == View.VISIBLE
                && normalControlBar.isSwitchCameraButtonAvailable()
                || enableUnderwaterSwitchCameraBarrier);
        boolean isPausedAvailable = null != pausedControlBar
                && pausedControlBar.getVisibility() == View.VISIBLE && pausedControlBar.isSwitchCameraButtonAvailable();
        boolean isRecordingAvailable = null != recordingControlBar
                && recordingControlBar.getVisibility() == View.VISIBLE
                && recordingControlBar.isSwitchCameraButtonAvailable();

        // Priority runs normal, then paused, then recording; only the first available bar
        // switches.
        if (isNormalAvailable) {
            normalControlBarSwitch();
        } else if (isPausedAvailable) {
            pausedControlBar.switchCameraClicked();
        } else if (isRecordingAvailable) {
            boolean isVlogTemplate = "trigger_vlog_template".equals(shutterEvent.getTrigger());
            recordingControlBar.switchCameraClicked(isVlogTemplate);
        } else {
            Log.error(TAG, "invalid situation");
        }

        // Reports an underwater switch on Activity contexts. The persisted camera id, which
        // defaults to CAMERA_BACK_NAME, gives 1 for back and 0 otherwise. Key code 725 is reported
        // as "waterproof" and any other code as "external".
        if (normalControlBar != null && enableUnderwaterSwitchCameraBarrier && context instanceof Activity) {
            int cameraBackType = ActivityUtil.getCameraEntryType((Activity) context);
            boolean isSwitchToBackCamera = ConstantValue.CAMERA_BACK_NAME.equals(
                    PreferencesUtil.readPersistCameraId(cameraBackType, ConstantValue.CAMERA_BACK_NAME));
            boolean isClickedByPhysicalButton = shutterEvent.getKeyCode() == 725;
            ReporterWrap.reportUnderWaterSwitchCamera(currentMode.getModePlugin().getMode().getModeName(),
                    isClickedByPhysicalButton ? "waterproof" : "external",
                    isSwitchToBackCamera ? 1 : 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.info(TAG, "onTouchEvent");
        return super.onTouchEvent(event);
    }

    /**
     * on video adjust
     */
    public void onVideoAdjust() {
        // Acts only in the AiMagicSkyMode mode. It needs both currentMode and centerButtonArea to
        // be set.
        if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equalsIgnoreCase(currentMode.getModePlugin().getMode().getModeName())) {
            centerButtonArea.onVideoAdjust();
        }
    }

    /**
     * on video paused
     */
    public void onVideoPaused() {
        if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equalsIgnoreCase(currentMode.getModePlugin().getMode().getModeName())) {
            centerButtonArea.onVideoPaused();
        }

    }

    /**
     * on video resumed
     */
    public void onVideoResumed() {
        if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equalsIgnoreCase(currentMode.getModePlugin().getMode().getModeName())) {
            centerButtonArea.onVideoResumed();
        }
    }

    /**
     * on video stopped
     */
    public void onVideoStopped() {
        // In save-resume state it returns without touching the bars or the center area.
        if (("true".equals(PreferencesUtil.readInSaveResumeState()))) {
            Log.debug(TAG, "in save resume state");
            return;
        }
        Log.debug(TAG, "onVideoStopped");
        changeControlBarVisibility(View.GONE, View.VISIBLE);
        centerButtonArea.onVideoStopped();
    }

    /**
     * refresh shutter button
     *
     * @param modePluginWrap mode
     */
    public void refreshShutterButton(ModePluginWrap modePluginWrap) {
        // Updates only the center area; currentMode and the bars keep their state.
        centerButtonArea.onCurrentModeChanged(modePluginWrap);
    }

    /**
     * resume to record state
     */
    public void resumeRecordState() {
        // In the AiMagicSkyMode mode the visibility call shows the paused bar and hides the normal
        // bar.
        if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equalsIgnoreCase(currentMode.getModePlugin().getMode().getModeName())) {
            changeControlBarVisibility(View.VISIBLE, View.GONE);
            centerButtonArea.resumeRecordState();
        }
    }

    /**
     * save record information
     */
    public void saveRecordInfo() {
        if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equalsIgnoreCase(currentMode.getModePlugin().getMode().getModeName())) {
            centerButtonArea.onSaveRecordInfo();
        }

    }

    /**
     * set uiService
     *
     * @param uiService is UiServiceInterface
     */
    public void setUiService(UiServiceInterface uiService) {
        // Ignored before initStartupLayout creates the center area.
        if (null != centerButtonArea) {
            centerButtonArea.setUiService(uiService);
        }
    }
}
