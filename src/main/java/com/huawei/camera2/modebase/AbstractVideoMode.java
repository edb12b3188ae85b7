/*
 * Drives a camera video-recording mode. init gathers platform services and builds a
 * VideoFlowPro-backed mode, and active wires that mode's capture flow up as the recorder. Capture,
 * back-key, phone-call and device-policy events then start, stop or edit recording, depending on
 * the record state held by VideoModeRecordStateService. Capture-process callbacks move that state
 * through PRE_PROCESS, RECORDING and IDLE. They also run the start and end steps that show or hide
 * the recorder timer, set preview metadata tags, adjust focus behaviour and take or release audio
 * focus. While a recording runs, the ringer is silenced on a dedicated handler and restored
 * afterwards, and subclasses adjust behaviour through the protected hooks.
 */
package com.huawei.camera2.modebase;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.EmptyFlow;
import com.huawei.camera2.api.internal.VideoFlowPro;
import com.huawei.camera2.api.internal.VideoModeImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MdmPolicyService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.RecordStateService.RecordState;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.UserActionService.ActionCallback;
import com.huawei.camera2.api.platform.service.UserActionService.UserAction;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.PhoneStateController;
import com.huawei.camera2.platform.recordstateservice.VideoModeRecordStateService;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.Util;

import com.huawei.camera2.api.platform.UiController;
import surfaceinfo.FeatureSupport;
import surfaceinfo.FeatureSwitch;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import mute.MuteFunction;
import com.huawei.camera2.api.platform.service.RecordStateService;
import app.shortcut.CaptureTimingTracker;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressFBWarnings({"UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR"})
public abstract class AbstractVideoMode extends CaptureMode implements RecordStateCallback,
        PhoneStateController.OnPhoneStateChangedListener {
    // bit-or of supported Camera IDs. ID: 1-rear. 2-front. 3-all.
    private static final int    SUPPORTED_CAMERA_ID     =  3;
    private static final String TAG                     = "AbstractVideoMode";
    // Delay before muteRunnable runs; because unmuting removes a pending muteRunnable, a recording
    // that ends within 100 ms never changes the ringer mode.
    private static final long   MUTE_DELAY_MS           = 100;
    // Timeout in milliseconds passed to the calling and audio-holding tips.
    private static final int    TIP_TIMEOUT_5S          = 5000;
    protected MenuConfigurationService menuConfigurationService;
    protected StorageService storageService;
    protected Mode mode;
    // Mode class names for which active turns on the video debug metadata switch, provided
    // Util.isVideoDebugInfoEnable() is also true; matched exactly against attributes.getName().
    private static ArrayList<String> debugSupportedMode = new ArrayList<>(10);
    static {
        debugSupportedMode.add("com.huawei.camera2.mode.video.VideoMode");
        debugSupportedMode.add("com.huawei.camera2.mode.provideo.ProVideoMode");
        debugSupportedMode.add("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode");
        debugSupportedMode.add("com.huawei.camera2.mode.nortarel.NortaRelMode");
        debugSupportedMode.add("com.huawei.camera2.mode.smartfollow.SmartFollowMode");
        debugSupportedMode.add("com.huawei.camera2.mode.story.StoryMode");
        debugSupportedMode.add("com.huawei.camera2.mode.syrovik.SyroVikMode");
        debugSupportedMode.add("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
        debugSupportedMode.add("com.huawei.camera2.mode.dalledex.DalleDexVideoMode");
        debugSupportedMode.add("com.huawei.camera2.mode.round.RoundVideoMode");
        debugSupportedMode.add("com.huawei.camera2.mode.supermacro.SuperMacroVideoMode");
    }
    // Set only when active finds a real (non-EmptyFlow) capture flow and cleared in deactive;
    // processRecordingEnd skips its UI restoration while this is false.
    protected boolean isActive = false;

    private MdmPolicyService mdmPolicyService;
    private ResolutionService resolutionService;
    // The capture flow cast to Recorder in active, or lazily in capture; every stop path calls
    // recorder.stop() on it.
    private Recorder recorder;
    // Optional edit-capable view of the same capture flow; the edit runnables do nothing while it
    // is null.
    private RecorderExt recorderExt = null;
    // Ringer mode captured by setSystemMute when muting and written back on unmute if the ringer
    // has changed since.
    private int ringerModeSaved;
    // Elapsed time text read from the timer in hideVideoTime; used for the accessibility
    // announcement and the storage-full report after a stop.
    private String recordTime;
    private boolean isNeedShowTime = true;
    private FocusService focusService;
    private PhoneStateController phoneStateController;
    // All mute, unmute and stop-sound work runs on this background-looper handler, so it is
    // ordered with respect to other work posted here.
    private Handler muteHandler = new Handler(HandlerThreadUtil.getLooper());
    // Last mute state applied by setSystemMute; repeated requests for the same state return early,
    // so the saved ringer mode is not overwritten by the silent mode that was set by this class.
    private boolean isCurrentMuted = false;
    private RecordStateService recordStateService;
    // Mirrors the "motion_detection_extension" menu value through conflictListener; when on,
    // disableUnlockInRecording returns false.
    private boolean isMotionDetectSetting = false;
    // States in which back-press and MDM policy changes treat a recording as stoppable;
    // PRE_PROCESS is included so a recording still being prepared can also be stopped.
    private List<RecordState> recordStatesCanStop = Arrays.asList(RecordState.RECORDING, RecordState.PAUSE, RecordState.PRE_PROCESS);
    protected TipsPlatformService tipService;
    // Capture-process events from the capture flow; these are what actually move the record state,
    // while capture() only requests start or stop.
    private final CameraCaptureProcessCallback captureStateCallback = new CameraCaptureProcessCallback() {
        /**
         * indicate the capture process complete
         * @param param CaptureParameter of the process
         * @param result TotalCaptureResult of the process
         */
        @Override
        public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
            Log.debug(TAG, "recording process end");
            // Completion and failure share the same end-of-recording cleanup so the UI, focus,
            // mute and audio focus are restored either way.
            processRecordingEnd();
        }

        /**
         * indicate the capture process fail
         * @param result CaptureFailure of the process
         */
        @Override
        public void onCaptureProcessFailed(CaptureFailure result) {
            Log.debug(TAG, "recording process failed");
            processRecordingEnd();
            // A null failure still gets cleanup but no tip.
            if (result == null) {
                return;
            }
            boolean isDefaultMute = "off".equals(uiService.getFeatureValue(FeatureId.MUTE, null));
            // On car products this branch returns early only when the mute feature is not "off";
            // in all other cases the check below shows the same tip, so any failure with reason 2
            // shows the audio-holding tip exactly once.
            if (ProductTypeUtil.isCarProduct() && !isDefaultMute && result.getReason() == 2) {
                tipService.showAudioHoldingTip(context, tipConfiguration, TIP_TIMEOUT_5S);
                return;
            }
            if (result.getReason() == 2) {
                tipService.showAudioHoldingTip(context, tipConfiguration, TIP_TIMEOUT_5S);
            }
        }

        /**
         * indicate the capture process cancel
         */
        @Override
        public void onCaptureProcessCanceled() {
            Log.debug(TAG, "onCaptureProcessCanceled");
            // Cancel only resets the state to IDLE; none of processRecordingEnd's timer, focus or
            // mute restoration runs here.
            AbstractVideoMode.this.setRecordState(RecordState.IDLE);
        }

        /**
         * indicate the capture process started
         * @param eventType indicate the capture event type
         */
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            Log.debug(TAG, "recording process start");
            processCaptureStarted();
        }

        /**
         * indicate the capture process prepare
         */
        @Override
        public void onCaptureProcessPrepare() {
            Log.debug(TAG, "onCaptureProcessPrepare");
            // PRE_PROCESS is set before the start sound so back-press and MDM policy can already
            // stop the recording while it is being prepared.
            AbstractVideoMode.this.setRecordState(RecordState.PRE_PROCESS);
            // The start sound is skipped when the capture flow reports abnormal capture or the UI
            // says capture is unavailable.
            if (!isCaptureAbnormal()) {
                SoundClips.playSoundDefault(1, context);
            }
            // The audio record scene is set during prepare so it takes effect before audio capture
            // starts.
            setModeAudioParam();
        }
    };
    // Reacts to user actions only in modes whose needDoneInMivoViaMode returns true; in the base
    // class both branches are inert.
    private ActionCallback operationCallback = new ActionCallback() {
        @Override
        public void onAction(UserAction action, Object param) {

            if (action == UserAction.ACTION_DELETE_LAST_FRAG && param instanceof Boolean) {
                if (needDoneInMivoViaMode()) {
                    // Timer adjustment touches views, so it is moved to the main thread.
                    HandlerThreadUtil.runOnMainThread(()-> uiController.getRecorderTimer().adjust());
                }
            }

            if (action == UserAction.ACTION_SAVE_RECORD_INFO && param instanceof Boolean) {
                if (needDoneInMivoViaMode()) {
                    uiController.getRecorderTimer().saveRecordInfo();
                }
            }
        }
    };
    // Posted on the capture callback handler so recorder.stop() runs on the capture thread;
    // removing itself afterwards also drops any extra copies queued by repeated stop requests.
    private Runnable stopRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            recorder.stop();
            BaseFlow.getCaptureCallbackHandler().removeCallbacks(stopRecordingRunnable);
        }
    };
    // Wrapped in runnables so edit entry runs on the capture callback handler like stop does.
    private Runnable editRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            enterEditRecording();
        }
    };
    private Runnable editWithoutPauseRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            enterEditWithoutPauseRecording();
        }
    };
    private Runnable muteRunnable = new Runnable() {
        @Override
        public void run() {
            muteSystemOnStart();
        }
    };

    // Posted to the main thread because the timer views are updated from there.
    private Runnable showTimeOnProcessStart = new Runnable() {
        @Override
        public void run() {
            showVideoTime();
        }
    };
    private Runnable showVideoTimeEnd = new Runnable() {
        @Override
        public void run() {
            hideVideoTime();
        }
    };
    private UserActionService.ActionCallback userActionCallback;
    // Listens only to the key registered in init; stored-configuration changes are ignored.
    private MenuConfigurationService.MenuConfigurationListener conflictListener
            = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onStoredConfigurationChanged(int operation, String key, String value) {
        }

        @Override
        public void onConfigurationChanged(int operation, String key, String value) {
            if ("motion_detection_extension".equals(key)) {
                isMotionDetectSetting = "on".equals(value);
            }
        }
    };

    // Set from camera characteristics in onCameraOpened; controls whether hwVideoStatus is written
    // to the preview at recording start and end.
    private boolean isVideoStatusTagSupported;

    public AbstractVideoMode(Context context) {
        super(context);
    }

    // Falls back to IDLE when no state service was obtained in init, so callers treat the mode as
    // not recording.
    private RecordState getRecordState() {//lint !e578
        if (recordStateService != null) {
            return recordStateService.getState();
        } else {
            Log.error(TAG, "stateService is null");
            return RecordState.IDLE;
        }
    }

    /**
     * Checks whether the current camera type is within the supported camera ids.
     * @param characteristics characteristics of the current camera
     * @return true if the mode is available for the current camera
     */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // The camera's type must be fully contained in the supported mask. Example: a front camera
        // type 2 with mask 3 gives 2 & 3 = 2, so the mode is available; with a mask of 1 it gives
        // 0, so it is not.
        int cameraType = CameraUtil.getCurrentCameraType(characteristics);
        return (cameraType & getSupportedCameraId()) == cameraType;
    }

    @Override
    @SuppressFBWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
    public void init(@NonNull CameraEnvironment enviroment, @NonNull PluginManagerController pluginManager) {
        // The parent init must run first because it provides platformService, context and the
        // other fields that initVideoFlow reads.
        super.init(enviroment, pluginManager);
        if (platformService != null) {
            // The mode is built before any capture flow is touched; active and deactive rely on
            // this.mode being set here.
            initVideoFlow();
            this.tipConfiguration = initTipConfiguration();
            this.focusService = platformService.getService(FocusService.class);
            this.tipService = platformService.getService(TipsPlatformService.class);
            this.mdmPolicyService = platformService.getService(MdmPolicyService.class);
            this.resolutionService = platformService.getService(ResolutionService.class);
            menuConfigurationService = platformService.getService(MenuConfigurationService.class);
            Object operationService = platformService.getService(UserActionService.class);
            // The UserActionService instance is kept as an ActionCallback only if it implements
            // that interface; onBackPressed checks for null before using it.
            if (operationService instanceof ActionCallback) {
                userActionCallback = (ActionCallback) operationService;
            }
            if (menuConfigurationService != null) {
                // The listener is registered for motion_detection_extension only, which keeps
                // isMotionDetectSetting current.
                menuConfigurationService.addMenuConfigurationListener(conflictListener, new String[]{"motion_detection_extension"});
            }
            storageService = platformService.getService(StorageService.class);
            this.recordStateService = platformService.getService(VideoModeRecordStateService.class);
        }
        this.attributes.setShutterButtonDrawable(enviroment.get(UiServiceInterface.class).createAnimateDrawable(
                DrawableModeType.MODE_VIDEO));
        // Created once per init and released in destroy; active and deactive only start and stop
        // its listening.
        phoneStateController = new PhoneStateController(context);
    }

    protected void initVideoFlow() {
        // Wires the new video flow with the same context, camera service, preview starter, bus and
        // device service as the base mode, then wraps it in a VideoModeImpl.
        VideoFlowPro videoFlow = new VideoFlowPro();
        videoFlow.setContext(context);
        videoFlow.setCameraService(cameraService);
        videoFlow.setStartPreviewInterface(this.startPreviewInterface);
        videoFlow.setBus(bus);
        videoFlow.setCameraDeviceService(platformService.getService(CameraDeviceService.class));
        videoFlow.setPlatformService(platformService);
        // Whether the video mode can also take pictures comes from the overridable
        // getSupportTakePicture hook.
        this.mode = new VideoModeImpl(videoFlow, getSupportTakePicture());
    }

    /**
     * Whether the video mode supports taking pictures.
     * Default value is true.
     * @return the value of support take picture
     */
    protected boolean getSupportTakePicture() {
        return true;
    }

    /**
     * Or-Combined supported camera type. Must be subset of {1, 2}.<br>
     * 1 - rear.<br>
     * 2 - front.<br>
     * 3 - all (DEFAULT)<br>
     * @return supported camera id set
     */
    protected int getSupportedCameraId() {
        return SUPPORTED_CAMERA_ID;
    }

    @Override
    public void active() {
        // Bus registration and mode activation come first so the capture flow exists before
        // callbacks are attached to it below.
        bus.register(this);
        cameraService.onModeActive(attributes.getName());
        mode.active();
        Log.debug(TAG, "debugSupportedMode = " + debugSupportedMode + ", mode.getModeName = " + attributes.getName());
        boolean isVideoDebugInfoEnable = Util.isVideoDebugInfoEnable();
        boolean isModeSupport = debugSupportedMode.contains(attributes.getName());
        Log.debug(TAG, "isVideoDebugInfoEnable = " + isVideoDebugInfoEnable + ", sModeSupport = " + isModeSupport);

        // On matching configurations the vlog mode group gets a vlog flag in preview metadata;
        // deactive writes 0 back under the same condition.
        if (CustomConfigurationUtil.isGoaOrFoa()
                && "com.huawei.camera2.mode.vlog.VlogMode".equals(attributes.getStaticModeGroupName())) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.vlogFlag, 1);
        }
        if (isVideoDebugInfoEnable && isModeSupport) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.videoDebugSwitch, (byte)1);
            // A capture with a null parameter pushes the changed debug switch to the preview
            // request.
            mode.getPreviewFlow().capture(null);
        }
        // The capture-process callback is added before the recorder is resolved, so prepare and
        // start events from the flow reach this class.
        mode.getCaptureFlow().addCaptureProcessCallback(captureStateCallback);
        // An EmptyFlow means this mode cannot record: the state goes to IDLE and isActive stays
        // false.
        if (mode.getCaptureFlow() instanceof EmptyFlow) {
            setRecordState(RecordState.IDLE);
        } else {
            // register record state callback
            if (mode.getCaptureFlow() instanceof Recorder) {
                ((Recorder) mode.getCaptureFlow()).addRecordStateCallback(this);
            }
            // This branch stores the capture flow as the recorder directly, so any non-EmptyFlow
            // capture flow reaching it is expected to be a Recorder.
            recorder = (Recorder) mode.getCaptureFlow();
            if (mode.getCaptureFlow() instanceof RecorderExt) {
                recorderExt = (RecorderExt) mode.getCaptureFlow();
            }
            // During a front/rear camera switch while recording, the current state is kept instead
            // of being reset to IDLE.
            if (!AppUtil.isRecordSwitchFaceState()) {
                setRecordState(RecordState.IDLE);
            }
            isActive = true;
        }

        mdmPolicyService.addMdmPolicyCallback(mdmPolicyCallback);

        platformService.getService(UserActionService.class).addActionCallback(operationCallback);
        initViews();
        // Tags the mode with the configured mode name before the phone listener and audio-focus
        // steps.
        setModeNameFlag(mode, getConfiguration().getModeConfiguration().getName());
        if (phoneStateController != null) {
            phoneStateController.startListening();
            phoneStateController.addListener(this);
        }
        // With this configuration, audio focus is held for as long as the video mode is active;
        // otherwise processCaptureStarted requests it per recording.
        if (CustomConfigurationUtilHelper.isStopAudioWhenSwitch2Video()) {
            AppUtil.requestAudioFocus();
        }
        setFeatureModeTag();
        setCameraType();
    }

    private final MdmPolicyService.MdmPolicyCallback mdmPolicyCallback = new MdmPolicyService.MdmPolicyCallback() {
        @Override
        public void onVideoPolicyChanged(boolean isVideoDisabled) {
            // Stops only when policy disables video and a recording is in RECORDING, PAUSE or
            // PRE_PROCESS.
            if (isVideoDisabled && recordStatesCanStop.contains(getRecordState())) {
                Log.debug(TAG, "video disabled by mdm policy, stop recording");
                recorder.stop();
            }
        }
    };

    @Override
    public boolean capture(@NonNull CaptureParameter param) {
        // A mode delegator, when present, takes over capture completely.
        if (modeDelegator != null) {
            return modeDelegator.capture(param);
        }
        boolean ret = false;

        // With audio recording and an active call, the start is refused: a calling tip is shown
        // and the shutter animation is reset so it does not appear to be recording.
        if (isRecordingWithAudio() && AppUtil.isCalling()) {
            if (tipService != null) {
                tipService.showCallingTip(context, tipConfiguration, TIP_TIMEOUT_5S);
            }
            if (attributes.getShutterButtonDrawable() != null) {
                attributes.getShutterButtonDrawable().reset();
            }
            return false;
        }
        RecordState recordState = this.getRecordState();
        // IDLE with the paused bar visible means a recording was paused into edit; the shutter
        // then resumes it without pausing, but only in modes where needDoneInMivoViaMode is true.
        if (RecordState.IDLE.equals(recordState) && (getPausedBarVisibility() == View.VISIBLE)) {
            if (needDoneInMivoViaMode()) {
                onEnterEditWithoutPause();
            }
        } else if (RecordState.IDLE.equals(recordState)) {
            Log logReport = Log.begin(TAG, Log.Domain.WKF, "start recording in video mode");
            // If active never set the recorder, it is resolved here from the current capture flow;
            // without a Recorder flow, capture reports false.
            if (recorder == null) {
                if (mode == null || !(mode.getCaptureFlow() instanceof Recorder)) {
                    return ret ;
                }
                recorder = (Recorder) mode.getCaptureFlow();
            }
            // Only this branch can return true; the state changes later, through
            // captureStateCallback, when the flow reports prepare and start.
            ret = recorder.start(param);
            logReport.end();
        } else if ((RecordState.PAUSE.equals(recordState) || RecordState.RECORDING.equals(recordState)) && needRespondCaptureInRecording()) {
            if (needDoneInMivoViaMode()) {
                onEnterEdit();
            } else {
                // The stop is posted, not run inline, so it executes on the capture callback
                // handler.
                BaseFlow.getCaptureCallbackHandler().post(stopRecordingRunnable);
            }
        } else {
            Log.error(TAG, "current state is " + recordState + " don't execute video start/stop method");
        }

        return ret;
    }

    protected boolean needRespondCaptureInRecording() {
        return true;
    }

    protected boolean needDoneInMivoViaMode() {
        return false;
    }

    @Override
    public void deactive() {
        Log.info(TAG, Log.Domain.WKF, "video mode deactive");
        if (phoneStateController != null) {
            phoneStateController.stopListening();
            phoneStateController.removeListener(this);
        }

        // Teardown roughly mirrors active: the phone listener and policy callback are removed
        // before the mode is deactivated and the bus unregistered.
        mdmPolicyService.removeMdmPolicyCallback(mdmPolicyCallback);
        if (CustomConfigurationUtil.isGoaOrFoa()
                && "com.huawei.camera2.mode.vlog.VlogMode".equals(attributes.getStaticModeGroupName())) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.vlogFlag, 0);
        }
        if (Util.isVideoDebugInfoEnable()) {
            Log.debug(TAG, "isVideoDebugInfoEnable true");
            // Clears the debug switch whenever debug info is enabled, whether or not this mode was
            // in the supported list during active.
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.videoDebugSwitch, (byte) 0);
            mode.getPreviewFlow().capture(null);
        }
        if (Util.isStartRecordSmooth(context, storageService)) {
            if (mode != null) {
                // Resets hwStartRecordSmooth to 0 in the preview when start-record smoothing
                // applies.
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwStartRecordSmooth, 0);
            }
        }
        if (mode != null) {
            mode.deactive();
        }
        bus.unregister(this);
        isActive = false;
        // isActive is cleared before the parent deactive, so a recording-end callback arriving
        // afterwards skips the UI restoration.
        super.deactive();
        // Pairs with the request in active under the same configuration.
        if (CustomConfigurationUtilHelper.isStopAudioWhenSwitch2Video()) {
            AppUtil.abandonAudioFocus();
        }
    }

    @Override
    public void destroy() {
        if (phoneStateController != null) {
            // Released and nulled so later active or deactive calls skip the controller through
            // their null checks.
            phoneStateController.release();
            phoneStateController = null;
        }
        super.destroy();
    }

    @Override
    public void onResumed() {
        // The state is set immediately, while the timer view resumes on the main thread; muting
        // goes through the delayed path.
        this.setRecordState(RecordState.RECORDING);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                resumeRecordTimer();
            }
        });
        // Resuming mutes the ringer again, and onPaused unmutes it, so the ringer is silenced only
        // while frames are actually being recorded.
        setSystemMuteAsync(context, true);
        Log.debug(TAG, "recording resume,time resume");
    }

    @Override
    public void onPaused() {
        this.setRecordState(RecordState.PAUSE);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pauseRecordTimer();
            }
        });
        setSystemMuteAsync(context, false);
        Log.debug(TAG, "recording pause,time paused");
    }

    @Override
    public void onCaptureWhenRecording() {
        // please override it in sub-class
    }

    @Override
    public void onStopped() {
        // A stored "true" means the stop sound is not wanted this time; the flag is consumed and
        // set back to "false", and the stop announcement is skipped as well.
        String hasPlaySound = PreferencesUtil.readPlaySoundState();

        if ("true".equals(hasPlaySound)) {
            Log.debug(TAG, "stop and no need to play sound");
            PreferencesUtil.writePlaySoundState("false");
            return;
        }
        // The stop sound is posted to the mute handler, so it plays after any unmute already
        // queued there.
        muteHandler.post(() -> playStopSound());
        if (context == null) {
            Log.debug(TAG, "null context");
            return;
        }
        String content = context.getString(2131886311);
        // Builds the accessibility announcement from a string resource and recordTime, which
        // hideVideoTime stored when the timer stopped.
        content = StringUtil.convertTimeToDuration(context, recordTime, content);
        View shutterButton = uiController.getShutterButton();
        if (shutterButton != null) {
            shutterButton.announceForAccessibility(content);
        }
    }

    @Override
    public void onHandleInfo(int what, int extra) {
        // On car devices, reaching the maximum file size shows a storage-full tip and reports the
        // recorded time, but only once hideVideoTime has stored a time.
        if (FeatureSwitch.isCarDevice() && what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
                && recordTime != null) {
            tipService.show(tipConfiguration, pluginContext.getString(2131888071),
                    3000);
            ReporterWrap.reportStorageFullDuringAction(ConfigurationMap.getReportModeName(mode.getModeName()),
                    "\"" + recordTime + "\"");
        }

        // Reaching the maximum duration may show the length-limit tip twice if both conditions
        // below hold; each is checked on its own.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // The 4K tip is shown only when a nonzero 4K limit is configured, the same limit that
            // showLimitTimeText applies to the timer.
            if (isResolutionVideo4k()
                    && tipService != null
                    && CustomConfigurationUtilHelper.getVideo4kLimitDuration() != 0) {
                tipService.showLengthLimitTip(context, tipConfiguration, 3000);
            }
            if (ModeUtil.isVelsaLia() && tipService != null) {
                Log.debug(TAG, "onHandleInfo: MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                tipService.showLengthLimitTip(context, tipConfiguration, 3000);
            }
        }
    }

    private void handleError(int what, int extra) {
        Log.error(TAG, "MediaRecorder error. what=" + what + ". extra=" + extra);
        // Only the unknown-error code stops the recorder; other error codes are just logged.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            recorder.stop();
        }
    }

    private void handleInfo(int what) {
        // Both the duration and the file-size limit end the recording through the same stop call.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            recorder.stop();
        }
    }

    private void enterEditRecording() {
        if (recorderExt != null) {
            recorderExt.enterEdit();
        }
    }

    private void enterEditWithoutPauseRecording() {
        if (recorderExt != null) {
            recorderExt.enterEditWithoutPause();
        }
    }

    private void onEnterEdit() {
        Log.debug(TAG, "onEnterEdit");
        // Edit entry first pauses the record state, the timer and the mute, then posts the edit to
        // the capture handler.
        this.onPaused();
        BaseFlow.getCaptureCallbackHandler().post(editRecordingRunnable);
    }

    private void onEnterEditWithoutPause() {
        Log.debug(TAG, "onEnterEditWithoutPause");
        // Unlike onEnterEdit, this leaves the state and the timer untouched.
        BaseFlow.getCaptureCallbackHandler().post(editWithoutPauseRecordingRunnable);
    }

    private void muteSystemOnStart() {
        setSystemMute(context, true);
    }

    private void processCaptureStarted() {
        String modeName = attributes.getName();
        // Reports the start delay first, so that the measurement is taken before the UI work
        // below.
        CaptureTimingTracker.reportVideoStartDelay(modeName);
        this.setRecordState(RecordState.RECORDING);
        // When audio focus is not already held for the whole mode (see active), it is taken for
        // this recording and released in processRecordingEnd.
        if (!CustomConfigurationUtilHelper.isStopAudioWhenSwitch2Video()) {
            AppUtil.requestAudioFocus();
        }

        // The front super-slow-motion story mode is excluded from the video status tag even when
        // the camera supports it.
        boolean ret = "com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode".equals(attributes.getName());
        if (isVideoStatusTagSupported && !ret) {
            Log.debug(TAG, "processCaptureStarted set video status true");
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwVideoStatus, (byte) 1);
            mode.getPreviewFlow().capture(null);
        }
        // The result is cached in the field so processRecordingEnd hides the timer only if it was
        // shown here.
        isNeedShowTime = isNeedShowTime(modeName);
        // During a camera switch the timer keeps running, so it is not restarted.
        if (isNeedShowTime && !AppUtil.isRecordSwitchFaceState()) {
            HandlerThreadUtil.runOnMainThread(true, showTimeOnProcessStart);
        }
        if (hasBottomTextTip()) {
            hideBottomTextTip();
        }
        if (focusService != null) {
            if (hideCafIndicatorInRecording()) {
                // Each focus adjustment is undone in processRecordingEnd under the same hook
                // check.
                focusService.showCafIndicator(false);
            }
            if (disableUnlockInRecording()) {
                focusService.enableUnlockAfterTouchFocus(false);
            }
        }
        // Muting is delayed by MUTE_DELAY_MS; the subclass hook runs after all base start steps.
        setSystemMuteAsync(context, true);
        onRecordingStarted();
    }

    private void processRecordingEnd() {
        // The state goes to IDLE first, so capture and back-press see a stopped recording even if
        // the cleanup below is still running.
        setRecordState(RecordState.IDLE);
        // View and preview restoration is skipped once the mode has been deactivated, but focus,
        // mute and audio focus are still restored.
        if (isActive) {
            if (isVideoStatusTagSupported) {
                Log.debug(TAG, "set video status false");
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwVideoStatus, (byte) 0);
                mode.getPreviewFlow().capture(null);
            }
            if (isNeedShowTime) {
                HandlerThreadUtil.runOnMainThread(true, showVideoTimeEnd);
            }
            if (hasBottomTextTip()) {
                showBottomTextTip();
            }
        }
        if (focusService != null) {
            if (hideCafIndicatorInRecording()) {
                focusService.showCafIndicator(true);
            }
            if (disableUnlockInRecording()) {
                focusService.enableUnlockAfterTouchFocus(true);
            }
        }
        // Unmuting cancels any mute still pending from a very short recording before restoring the
        // ringer.
        setSystemMuteAsync(context, false);
        if (!CustomConfigurationUtilHelper.isStopAudioWhenSwitch2Video()) {
            AppUtil.abandonAudioFocus();
        }
        // After recording on Bali products the treasure-box slide panel is shown again if it is
        // hidden.
        showSliderForBali();
        onRecordingFinished();
    }

    private void pauseRecordTimer() {
        if (uiController != null) {
            if (uiController.getRecorderTimer() != null) {
                uiController.getRecorderTimer().pause();
            }
        }
    }

    private void resumeRecordTimer() {
        if (uiController != null) {
            if (uiController.getRecorderTimer() != null) {
                uiController.getRecorderTimer().resume();
            }
        }
    }

    private void showVideoTime() {
        Log log = Log.begin(TAG, "show video time");
        // The duration limit is configured before the timer starts, so it counts against the right
        // maximum.
        showLimitTimeText();
        if (uiController != null) {
            RecorderTimerInterface recorderTimer = uiController.getRecorderTimer();
            if (recorderTimer != null) {
                recorderTimer.setRecordIconView();
                recorderTimer.start();
            }
            // Only the timing log inside the uiController check is ended.
            log.end();
        }
    }

    /**
     * Shows the video time of the given mode (entry point for posted runnables).
     *
     * @param mode the video mode
     */
    static void runShowVideoTime(AbstractVideoMode mode) {
        // Static entry point for callers outside the instance; it delegates to the private
        // instance method.
        mode.showVideoTime();
    }

    /**
     * Hides the video time of the given mode (entry point for posted runnables).
     *
     * @param mode the video mode
     */
    static void hideVideoTime(AbstractVideoMode mode) {
        mode.hideVideoTime();
    }

    private void hideVideoTime() {
        Log.debug(TAG, "show video time end");
        if (uiController != null) {
            RecorderTimerInterface recorderTimer = uiController.getRecorderTimer();
            if (recorderTimer != null) {
                // The elapsed time is read before stop and clear reset the timer; onStopped and
                // onHandleInfo use this saved text.
                recordTime = recorderTimer.getRecordTime();
                recorderTimer.stop();
                recorderTimer.clear();
                // Resets the position type that showLimitTimeText set to 2 when a limit was
                // applied.
                recorderTimer.setPositionType(0);
            }
        }
    }

    private boolean isCaptureAbnormal() {
        // Abnormal capture is reported either by the capture flow or by the UI controller being
        // unable to capture; in either case the start sound is suppressed.
        if (getMode() != null && getMode().getCaptureFlow().isCaptureAbnormal()) {
            return true;
        }
        if (ActivityUtil.getCameraEnvironment(context) != null) {
            UiController captureAvailability =
                    ActivityUtil.getCameraEnvironment(context).get(UiController.class);
            if (captureAvailability != null && !captureAvailability.isCaptureAvailable()) {
                return true;
            }
        }
        return false;
    }

    private boolean isNeedShowTime(String modeName) {
        // Super slow motion never shows the timer; otherwise a mode delegator decides, and the
        // default is to show it.
        if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)) {
            ZoomTypeAdapter.logConcatenated("the current mode is ", modeName, TAG);
            return false;
        }

        if (modeDelegator != null) {
            return modeDelegator.needShowTimer();
        }

        return true;
    }

    private boolean isResolutionVideo4k() {
        if (resolutionService == null) {
            return false;
        }
        String currentResolution = resolutionService.getCurrentResolution();
        Log.debug(TAG, "isResolutionVideo4k: " + currentResolution);
        // Both plain 4K and 4K at 60 fps count as 4K; any other resolution string, or a missing
        // resolution service, does not.
        boolean is4kResolution = "3840x2160".equals(currentResolution);
        boolean is60FpsResolution = "3840x2160_60".equals(currentResolution);
        return is4kResolution || is60FpsResolution;
    }

    private void showLimitTimeText() {
        boolean isResolution4k = isResolutionVideo4k();
        if (uiController != null) {
            if (uiController.getRecorderTimer() != null) {
                RecorderTimerInterface recorderTimer = uiController.getRecorderTimer();
                int maxDuration;
                // Limits are chosen by priority: the configured nonzero 4K limit, then the mode's
                // own nonzero limit, then the product maximum, then the vlog maximum. Example:
                // with 4K resolution, a configured 4K limit of 600 and a mode limit of 300, 600 is
                // used.
                if (isResolution4k && CustomConfigurationUtilHelper.getVideo4kLimitDuration() != 0) {
                    maxDuration = CustomConfigurationUtilHelper.getVideo4kLimitDuration();
                } else if (getRecordingDuringTime() != 0) {
                    maxDuration = getRecordingDuringTime();
                } else if (!CustUtil.isVlogModeSupported() && ModeUtil.isVelsaLia()) {
                    Log.debug(TAG, "showLimitTimeText: " + MediaPlayHelper.getInstance().getMaxRecordingDuration());
                    maxDuration = MediaPlayHelper.getInstance().getMaxRecordingDuration();
                } else if (mode != null && ModeUtil.isModeInVlog(mode.getModeName(), mode.getDynamicModeGroup())) {
                    maxDuration = MediaPlayHelper.getInstance().getMaxRecordingDurationForVlog();
                } else {
                    // With no applicable limit the timer is cleared and left without a maximum,
                    // blinking or position type 2.
                    recorderTimer.clear();
                    return;
                }
                recorderTimer.setMaxDuration(maxDuration);
                recorderTimer.setPositionType(2);
                recorderTimer.setIsBlink(true);
            }
        }
    }

    /**
     * indicate the recording duration limit, 0 means no limit from this mode
     * @return the value of video recording duration
     */
    protected int getRecordingDuringTime() {
        return 0;
    }

    private void setSystemMuteAsync(Context context, boolean isMuted) {
        Log.debug(TAG, "setSystemMuteAsync " + isMuted);
        // Devices without vibrator hardware skip muting and unmuting entirely, so the ringer is
        // never changed there.
        if (!ActivityUtil.hasVibratorHardware(context)) {
            Log.info(TAG, "current device doesn't support vibrate");
            return;
        }
        if (isMuted) {
            // Muting waits MUTE_DELAY_MS; unmuting cancels any pending mute first and then posts
            // the restore, so a quick start and stop leave the ringer alone.
            muteHandler.postDelayed(muteRunnable, MUTE_DELAY_MS);
        } else {
            muteHandler.removeCallbacks(muteRunnable);
            muteHandler.post(() -> unmuteSystemAudio(context));
        }
    }

    private void playStopSound() {
        SoundClips.playSoundDefault(8, context);
    }

    private void setSystemMute(Context context, boolean isMuted) {
        String modeInfo = "setSystemMute " + isMuted;
        // Repeated calls for the same state return here. This stops a second mute from saving the
        // silent mode that this class set as the mode to restore later.
        if (isMuted == this.isCurrentMuted) {
            Log.info(TAG, modeInfo + " ignored, no difference with current.");
            return;
        }
        // The flag is updated before the AudioManager checks, so if the service is unavailable the
        // request is still treated as applied.
        this.isCurrentMuted = isMuted;
        if (!(context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager)) {
            return;
        }
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            Log.warn(TAG, modeInfo + " ignored, AudioManager is null.");
            return;
        }
        Log stateChangeTiming = Log.begin(TAG, modeInfo);
        int ringerModeCurrent = getRingerMode(context);
        // Only the normal ringer is silenced. Example: a saved vibrate mode is left as is, and on
        // unmute current equals saved, so nothing is written.
        if (isMuted) {
            ringerModeSaved = ringerModeCurrent;
            if (ringerModeCurrent == AudioManager.RINGER_MODE_NORMAL) {
                try {
                    // Silent is tried first; if that throws SecurityException, vibrate is tried
                    // instead, and a second failure is only logged.
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (SecurityException e) {//lint !e564
                    Log.debug(TAG, "setRingerMode silent failed. " + e.getMessage());
                    try {
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } catch (SecurityException se) { //lint !e564
                        Log.error(TAG, "setRingerMode vibrate failed. " + se.getMessage());
                    }
                }
            }
            Log.debug(TAG, "mRingModeSaved = " + ringerModeSaved);
        } else if (ringerModeSaved != ringerModeCurrent) {
            try {
                am.setRingerMode(ringerModeSaved);
            } catch (SecurityException e) { //lint !e564
                Log.error(TAG, "setRingerMode failed. " + e.getMessage());
            }
            Log.debug(TAG, "setRingerMode : " + ringerModeSaved);
        }
        stateChangeTiming.end();
    }

    //need to read ringer mode.
    private int getRingerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Defaults to normal, then takes the public ringer mode, and then the hidden
        // getRingerModeInternal value via reflection when that call succeeds.
        int ringerMode = AudioManager.RINGER_MODE_NORMAL;
        if (am != null) {
            ringerMode = am.getRingerMode();
        }
        try {
            Method method = AudioManager.class.getMethod("getRingerModeInternal");
            Object ringerModeObj = method.invoke(am);
            if (ringerModeObj != null) {
                // The reflective result is parsed from its string form; a parse failure is logged
                // and leaves the earlier value in place.
                ringerMode = Integer.parseInt(ringerModeObj.toString());
            }
        } catch (NoSuchMethodException e) {
            Log.debug(TAG, "NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.debug(TAG, "IllegalAccessException:" + e.getMessage());
        } catch (NumberFormatException e) {
            Log.debug(TAG, "NumberFormatException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "IllegalArgumentException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.debug(TAG, "InvocationTargetException:" + e.getMessage());
        }
        return ringerMode;
    }

    private void showSliderForBali() {
        // Does nothing on non-Bali products or without a context.
        if (!ProductTypeUtil.isBaliProduct() || context == null) {
            return;
        }
        TreasureBoxLayout treasureLayout = TreasureBoxUtil.getTreasureBoxLayout(context);
        if (treasureLayout == null) {
            Log.warn(TAG, "showSliderForBali treasureBoxLayout is null");
            return;
        }
        TreasureBoxSlidePanelHolder panelHolder = treasureLayout.getSlidePanelHolder();
        if (panelHolder != null) {
            if (!panelHolder.isPanelShown()) {
                // The panel is shown on the main thread, and only when it is currently hidden.
                HandlerThreadUtil.runOnMainThread(() -> showSlidePanel(panelHolder));
            }
        } else {
            Log.warn(TAG, "showSliderForBali panelHolder is null");
        }
    }

    private static void showSlidePanel(TreasureBoxSlidePanelHolder panelHolder) {
        panelHolder.showPanel();
    }

    private void unmuteSystemAudio(Context context) {
        setSystemMute(context, false);
    }

    protected boolean needRespondBackPressInRecording() {
        return true;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    /**
     * override hasBottomTextTip() and hideBottomTextTip() at the same subclass
     * @return true to hide the bottom text tip while recording and show it again afterwards
     */
    protected boolean hasBottomTextTip() {
        return false;
    }

    /**
     * override hasBottomTextTip() and hideBottomTextTip() at the same subclass
     */
    protected void showBottomTextTip() {
    }

    /**
     * override hasBottomTextTip() and hideBottomTextTip() at the same subclass
     */
    protected void hideBottomTextTip() {
    }

    /**
     * override hideCafIndicatorInRecording() to control whether hide caf indicator in recording
     * @return true to hide caf indicator, false to let current caf indicator state unchanged
     */
    protected boolean hideCafIndicatorInRecording() {
        return true;
    }

    /**
     * override disableUnlockInRecording() to control whether disable unlock in recording
     * @return true to disable unlock, false to let current unlock state unchanged
     */
    protected boolean disableUnlockInRecording() {
        Log.debug(TAG, "disableUnlockInRecording isMotionDetectSetting=" + isMotionDetectSetting);
        // When motion detection is on, unlock after touch focus is left as is during recording.
        return !isMotionDetectSetting;
    }

    /**
     * status of the bottom for pause bottom view
     * @return the status
     */
    protected int getPausedBarVisibility() {
        // The base class never shows a paused bar, so the IDLE-with-paused-bar branches in capture
        // and onBackPressed apply only to subclasses that override this.
        return View.GONE;
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder().tipShowType("tip_show_always").tipToast();
    }

    @Override
    public List<UiElement> getUiElements() {
        List<UiElement> elements = super.getUiElements();
        // Never returns null, so subclasses can append elements without checking.
        elements = elements == null ? new ArrayList<UiElement>(10) : elements;
        return elements;
    }

    @Override
    public void onCallRing() {
    }

    @Override
    public void onCallHook() {
        Log.debug(TAG, "onCallHook");
        // A call picked up while recording or paused shows a calling tip and stops the recording,
        // or enters edit, as the shutter does in capture.
        if (RecordState.PAUSE.equals(getRecordState()) || RecordState.RECORDING.equals(getRecordState())) {
            if (needRespondCaptureInRecording()) {
                if (tipService != null) {
                    tipService.showCallingTip(this.context, this.tipConfiguration, TIP_TIMEOUT_5S);
                }
                if (needDoneInMivoViaMode()) {
                    onEnterEdit();
                } else {
                    BaseFlow.getCaptureCallbackHandler().post(stopRecordingRunnable);
                }
                Log.debug(TAG, "onCallHook stop recording");
            }
        }
    }

    @Override
    public void onHangup() {
    }

    /**
     * process the camera open
     * @param characteristics SilentCameraCharacteristics
     */
    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        // The mode keeps its previous video-status support value if no characteristics are given.
        if (characteristics == null) {
            return;
        }
        Byte videoStatus = characteristics.get(CameraCapabilityKeys.hwRequireVideoStatus);
        // Supported only when the capability byte is present and equals 1; otherwise the value
        // read is false.
        isVideoStatusTagSupported = videoStatus != null && videoStatus == 1;
    }

    protected void onRecordingStarted() {
    }

    protected void onRecordingFinished() {
    }

    protected boolean isRecordingWithAudio() {
        if (ProductTypeUtil.isCarProduct()) {
            // On car products the answer follows MuteFunction.isMuted(); elsewhere audio is always
            // assumed, so the calling guard in capture applies.
            return MuteFunction.isMuted();
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        RecordState state = getRecordState();
        Log.info(TAG, Log.Domain.OPS, "stop recording by pressing back key. recordState=" + state);
        // In a stoppable state, back is always consumed. A subclass that declines to respond
        // swallows it without stopping the recording.
        if (recordStatesCanStop.contains(state)) {
            if (!needRespondBackPressInRecording()) {
                return true;
            }
            if (needDoneInMivoViaMode() && userActionCallback != null) {
                Log.debug(TAG, "send message to stop");
                // In edit-capable modes the stop is also announced to the user action service
                // before the stop is posted.
                userActionCallback.onAction(UserAction.ACTION_STOP_RECORD, Boolean.TRUE);
            }
            BaseFlow.getCaptureCallbackHandler().post(stopRecordingRunnable);
            return true;
        } else if (RecordState.IDLE.equals(state) && (getPausedBarVisibility() == View.VISIBLE)) {
            BaseFlow.getCaptureCallbackHandler().post(stopRecordingRunnable);
            if (isNeedShowTime) {
                uiController.getRecorderTimer().stop();
            }
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private void initViews() {
        Log.debug(TAG, "initViews for timeIndicator");
        // A stored "true" means recording info was saved for a resume, so the timer restores it on
        // the main thread.
        String isRecording = PreferencesUtil.readInSaveResumeState();
        if ("true".equals(isRecording)) {
            Log.debug(TAG, "resume time indicator");
            HandlerThreadUtil.runOnMainThread(() -> resumeRecordInfo());
        }
    }

    private void resumeRecordInfo() {
        uiController.getRecorderTimer().resumeRecordInfo();
    }

    private void setModeAudioParam() {
        // Without record-scene support the audio parameters are not touched.
        if (!FeatureSupport.isRecordSceneSupported()) {
            return;
        }
        String errorLog;
        if (mode == null) {
            errorLog = "Mode is null.";
        } else {
            String modeName = mode.getModeName();
            if (modeName == null) {
                errorLog = "ModeName is null.";
            } else {
                Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
                if (audioService instanceof AudioManager) {
                    AudioManager audioManager = (AudioManager)audioService;
                    String dualVideoDirSupport = audioManager.getParameters("DUAL_VIDEO_DIR_SUPPORT");
                    Log.debug(TAG, "dualVideoDirSupport = " + dualVideoDirSupport + "; modeName = " + modeName);
                    // The dual-direction scene is chosen only for IxdeZo modes when the audio HAL
                    // reports DUAL_VIDEO_DIR_SUPPORT as "true"; every other mode uses the plain
                    // video scene.
                    if (ModeUtil.isIxdeZoMode(modeName) && "true".equals(dualVideoDirSupport)) {
                        audioManager.setParameters("RECORD_SCENE=dual_video_dir");
                    } else {
                        audioManager.setParameters("RECORD_SCENE=video");
                    }
                    return;
                } else {
                    errorLog = "audioService is not instanceof AudioManager.";
                }
            }
        }
        // Reached only when the mode, its name or the audio service is missing; the successful
        // path returns early.
        Log.warn(TAG, errorLog);
    }

    private void setRecordState(RecordState state) {
        if (recordStateService != null) {
            // A missing state service only logs, so the state change is lost and getRecordState
            // keeps returning IDLE.
            recordStateService.setState(state);
        } else {
            Log.error(TAG, "stateService is null");
        }
    }
    private void setCameraType() {
        // When the camera was not started from the main entry, the preview is tagged with the
        // third-party camera flag.
        if (!ActivityUtil.isEntryMain(context)) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.thirdPartyCamera, (byte) 1);
        }
    }

    /**
     * Static form of unmuteSystemAudio, called by the dispatch runnables.
     */
    public static void unmuteSystemAudio(AbstractVideoMode target, Context context) {
        // Static bridge so callers holding only a mode reference can run the instance unmute,
        // which goes through setSystemMute's equal-state check.
        target.unmuteSystemAudio(context);
    }
}
