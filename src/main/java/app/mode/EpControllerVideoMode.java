/*
 * Video recording mode that delegates the actual recording to an external mode controller. init
 * swaps the base mode for the nested VideoRecordMode, whose capture flow is a CustomRecordFlow.
 * active binds the controller and, once per init, registers a pre-capture handler that lets
 * capture start only from the IDLE state. VideoRecordMode's static helpers send start and stop
 * requests that carry callbacks, then block the calling thread on ConditionVariables until those
 * callbacks report progress or 2000 ms pass. A started recording also schedules an automatic stop
 * on the main thread, and destroy releases the mode so that late callbacks do nothing.
 */
package app.mode;

import android.app.Activity;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.constant.EpRecordData;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.internal.EmptyFlow;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.plugin.external.adapter.EpModeController;
import com.huawei.camera2.plugin.external.adapter.mode.flow.CustomRecordFlow;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.RotationUtil;

import java.util.Arrays;
import java.util.List;

import video.storage.VideoSaver;

/**
 * Video mode that records through the external mode controller using VideoRecordMode as its mode.
 */
public final class EpControllerVideoMode extends AbstractVideoMode {
    private final String modeName;
    private final EpModeController adapter;
    /**
     * Set by active after the pre-capture handler is added, so the sequence active, deactive,
     * active registers one handler in total.
     */
    private boolean preCaptureHandlerAdded;

    /**
     * Only stores the arguments; the recording mode itself is built later in init, once the
     * context exists.
     */
    public EpControllerVideoMode(EpModeController adapter, String modeName) {
        super(null);
        this.adapter = adapter;
        this.modeName = modeName;
    }

    @Override
    public final void init(CameraEnvironment environment, PluginManagerController manager) {
        super.init(environment, manager);
        this.attributes.setModeName(this.modeName);
        this.attributes.setSupportedEntryType(48);
        this.attributes.setModeType(ModeType.VIDEO_CAPTURE);
        // The preview description comes from pluginContext, while the capturing description below
        // comes from this.context and is looked up by resource name at run time.
        this.attributes.setShutterButtonPreviewDescription(LocalizeUtil.getLocalizeString(this.pluginContext.getString(2131886318), 10));
        this.attributes.setShutterButtonCapturingDescription(AppUtil.getString(ResourceUtil.getStringId(this.context, "accessibility_stop_recording_video")));
        this.attributes.setSupportedCamera(this.adapter.getCameraMask());
        // Replaces the base mode with a recorder whose capture flow is CustomRecordFlow; must
        // follow super.init so context exists.
        this.mode = new VideoRecordMode(this.context, this.adapter);
        // Reset together with the new mode, so the next active registers a handler on the new
        // capture flow rather than the old one.
        this.preCaptureHandlerAdded = false;
    }

    @Override
    public final void active() {
        super.active();
        // The effect bar is shown on activation and hidden again while recording.
        ActivityUtil.getUiService(this.context).showContainer(Location.EFFECT_BAR, EpControllerVideoMode.class.getSimpleName());
        this.attributes.getShutterButtonDrawable();
        // Runs on every activation, even when the handler below is already in place; only the
        // handler registration is skipped.
        this.adapter.activateMode(this.mode, this.modeName);
        if (this.preCaptureHandlerAdded) {
            return;
        }
        this.preCaptureHandlerAdded = true;
        this.mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public final int getRank() {
                return 0;
            }

            // Capture proceeds only when the mode is a VideoRecordMode; otherwise the promise is
            // never resolved.
            @Override
            public final void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                VideoRecordMode mode;
                if (EpControllerVideoMode.this.mode instanceof VideoRecordMode) {
                    mode = (VideoRecordMode)EpControllerVideoMode.this.mode;
                    // When not idle, the promise is cancelled and no parameters are added.
                    if (mode.getRecordState() != CustomRecordFlow.RecordState.IDLE) {
                        Log.debug("b", "cant start capture, present state is: " + mode.getRecordState());
                        promise.cancel();
                        return;
                    }
                    // Unlike the photo mode, parameters are forwarded before done, so the
                    // controller holds them before capture is allowed to proceed.
                    EpControllerVideoMode.this.adapter.addCaptureParameters(parameter);
                    promise.done();
                }
            }
        });
    }

    @Override
    public final void deactive() {
        super.deactive();

        // The base deactivation runs before the controller is unbound, which is the same order as
        // in the photo mode.
        this.adapter.deactivateMode();
    }

    /**
     * Releasing after super.destroy makes pending record callbacks no-ops and swaps flows for
     * EmptyFlow.
     */
    @Override
    public final void destroy() {
        super.destroy();
        Mode mode = this.mode;
        if (mode instanceof VideoRecordMode) {
            VideoRecordMode videoRecordMode = (VideoRecordMode) mode;
            // Only a VideoRecordMode, such as the one set by init, is released; any other mode is
            // left as it is.
            videoRecordMode.release();
        }
    }

    /**
     * Front camera entries become null in the list, so consumers must tolerate null elements.
     */
    @NonNull
    @Override
    public final List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // The list always has 32 entries. On a front camera three of them (beauty portrait, video
        // fps, horizontal level) are null, which leaves 29 features; on a rear camera all 32 are
        // set.
        return Arrays.asList(
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FLASH_BOX,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_BOX,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.ZOOM,
                FeatureId.MUTE,
                FeatureId.FILTER_EFFECT_TOGGLE,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.VIDEO_RESOLUTION,
                FeatureId.VIDEO_ENCODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.SENSOR_HDR,
                FeatureId.SENSOR_HDR_BOX,
                FeatureId.BEAUTY_LEVEL,
                environmentInterface.isFrontCamera() ? null : FeatureId.BEAUTY_PORTRAIT,
                FeatureId.AI_MOVIE,
                FeatureId.VIDEO_STABILIZER,
                FeatureId.VIDEO_VDR,
                FeatureId.AUTO_WATERMARK,
                environmentInterface.isFrontCamera() ? null : FeatureId.VIDEO_FPS,
                FeatureId.ASSISTANT_LINE,
                environmentInterface.isFrontCamera() ? null : FeatureId.HORIZONTAL_LEVEL,
                FeatureId.SYSTEM_BACK,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.MOVE_CAPTURE_BUTTON
        );
    }

    @Override
    public final Configuration getConfiguration() {
        // Reflects the attributes at call time, including those set in init.
        return ConfigurationBuilder.of(this.attributes);
    }

    public static final int defaultValue = 0;
    /**
     * Mode that bridges CustomRecordFlow to the external controller's startRecord and stopRecord
     * calls.
     */
    static final class VideoRecordMode extends BaseMode {

        /**
         * bus, fileHelper and adapter are set in the constructor and cleared by release. The
         * record callbacks read them only after checking released.
         */
        private Bus bus;
        /**
         * Creates the video path before each start, and saves or deletes that file when the stop
         * callbacks report the result.
         */
        private VideoSaver fileHelper;
        private EpModeController adapter;
        /**
         * Captured from the flow at construction; getRecordState reads the flow's current state instead.
         */
        private CustomRecordFlow.RecordState recordState;
        private Handler mainHandler;
        /**
         * Closed at each start and opened by the started callback; startRecording blocks on it.
         */
        private ConditionVariable startedCondition;
        /**
         * Closed at each stop and opened by either generate callback, never by the stopped
         * callback.
         */
        private ConditionVariable savedCondition;

        /**
         * Set once by release; every callback checks it before touching fields that release nulls.
         */
        boolean released;
        /**
         * Shows and hides the effect bar from the record callbacks; release sets it to null.
         */
        UiServiceInterface uiService;

        VideoRecordMode(Activity activity, EpModeController adapter) {
            // Main looper handler, so the auto-stop runs on the UI thread.
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.startedCondition = new ConditionVariable();
            this.savedCondition = new ConditionVariable();
            this.released = false;
            this.adapter = adapter;
            // The bus feeds the orientation lookup in startRecording and the VideoSaver built
            // below.
            this.bus = ActivityUtil.getBus(activity);
            this.uiService = ActivityUtil.getUiService(activity);
            // The platform service, camera service and preview manager all come from the
            // activity's camera environment, looked up by class.
            PlatformService platformService = ActivityUtil.getCameraEnvironment(activity).get(PlatformService.class);
            this.fileHelper = new VideoSaver(activity, this.bus, platformService);
            CameraService cameraService = ActivityUtil.getCameraEnvironment(activity).get(CameraService.class);
            StartPreviewInterface startPreviewManager = ActivityUtil.getCameraEnvironment(activity).get(StartPreviewManager.class);
            this.previewFlow = new PreviewFlowImpl(cameraService, startPreviewManager, 1);
            // The flow receives a controller built around this mode, which is how flow events
            // reach this object. The same flow serves as the capture flow and as the initial
            // source of recordState.
            CustomRecordFlow mCustomRecordFlow = new CustomRecordFlow(platformService, new RecordControllerImpl(this));
            this.captureFlow = mCustomRecordFlow;
            this.recordState = mCustomRecordFlow.getRecordState();
        }

        /**
         * Prefers the live flow state. After release the capture flow is an EmptyFlow, so this
         * falls back to the state captured at construction, and the pre-capture handler then
         * compares that stored state with IDLE.
         */
        public final CustomRecordFlow.RecordState getRecordState() {
            if (this.captureFlow instanceof CustomRecordFlow) {
                return ((CustomRecordFlow) this.captureFlow).getRecordState();
            }
            return this.recordState;
        }

        /**
         * Irreversible; after this, adapter, bus, uiService and fileHelper are null and flows do
         * nothing.
         */
        public final void release() {
            // Callbacks test this flag before touching the fields cleared next, so once it is true
            // they return without doing anything.
            this.released = true;
            this.adapter = null;
            this.bus = null;
            this.uiService = null;
            this.fileHelper = null;
            // Replacing captureFlow here is what makes getRecordState fall back to the stored
            // recordState.
            this.previewFlow = new EmptyFlow();
            this.previewFlowApplied = new EmptyFlow();
            this.captureFlow = new EmptyFlow();
            this.captureFlowApplied = new EmptyFlow();
        }

        /**
         * Blocks the caller up to 2000 ms until the started callback opens startedCondition.
         */
        static void startRecording(VideoRecordMode recordMode) {
            Log log;
            // Closed before startRecord so an earlier open cannot release the wait below.
            recordMode.startedCondition.close();
            // Orientation is read once, when the start request is built, from the sticker
            // orientation event on the bus.
            int orientationChanged = RotationUtil.getStickerOrientationEvent(recordMode.bus).getOrientationChanged();
            Data data = new Data().put(EpRecordData.RECORD_TYPE, EpRecordData.RecordType.VIDEO);
            // createVideoPath is called once per start, so each recording gets the path prepared
            // at that moment. saveVideo and deletePreparedFile later act on this same helper.
            VideoSaver videoFile = recordMode.fileHelper;
            // The video path is created before recording starts and passed with orientation and
            // the started callback.
            recordMode.adapter.getEpMode().startRecord(data.put(EpRecordData.PATH, videoFile.createVideoPath()).put(EpRecordData.ORIENTATION, orientationChanged).put(EpRecordData.CALLBACK_RECORD_STARTED, (Runnable) () -> {
                // Acts only while the mode is not released; otherwise the effect bar, the
                // auto-stop and startedCondition are all left untouched.
                if (!recordMode.released) {
                    Log begin = Log.begin("b", "CALLBACK_RECORD_STARTED");
                    // Hides the effect bar that active showed; the stopped callback shows it
                    // again.
                    recordMode.uiService.hideContainer(Location.EFFECT_BAR, EpControllerVideoMode.class.getSimpleName());
                    // Stop the recording automatically once the delay has elapsed
                    recordMode.mainHandler.postDelayed(() -> {
                        // Runs 10350 ms after the started callback, not after startRecording. The
                        // flow is read when the delay fires, and stop is called only if that flow
                        // is a Recorder.
                        Mode.CaptureFlow captureFlow = recordMode.captureFlow;
                        if (captureFlow instanceof Recorder) {
                            ((Recorder) captureFlow).stop();
                        }
                    }, 10350L);
                    // Opened after the auto-stop is scheduled, unblocking startRecording's wait.
                    recordMode.startedCondition.open();
                    begin.end();
                }
            }));
            log = Log.begin("b", "mWaitVideoStarted.block");
            // Times out after 2000 ms if the callback never fires or the mode was released;
            // recording state is not checked.
            recordMode.startedCondition.block(2000L);
            log.end();
        }

        /**
         * Blocks up to 2000 ms until the file is saved or generation fails.
         */
        static void stopRecording(VideoRecordMode recordMode, CustomRecordFlow.OnCustomRecordStateCallback callback) {
            // Cancels the pending auto-stop so a manual stop does not trigger a second one.
            recordMode.mainHandler.removeCallbacksAndMessages(null);
            // Closed before stopRecord so only this stop's save outcome opens it.
            recordMode.savedCondition.close();
            // Carries the record type plus callbacks for the stop itself and for file generation
            // success and failure.
            Data data = new Data()
                    .put(EpRecordData.RECORD_TYPE, EpRecordData.RecordType.VIDEO)
                    .put(EpRecordData.CALLBACK_RECORD_STOPPED, (Runnable) () -> {
                        if (!recordMode.released) {
                            Log begin = Log.begin("b", "CALLBACK_RECORD_STOPPED");
                            // The flow is told the recording stopped before the effect bar is
                            // shown again.
                            callback.onRecordStopped();
                            recordMode.uiService.showContainer(Location.EFFECT_BAR, EpControllerVideoMode.class.getSimpleName());
                            begin.end();
                        }
                    })
                    .put(EpRecordData.CALLBACK_RECORD_GENERATE_SUCCESS, (Runnable) () -> {
                        if (!recordMode.released) {
                            Log begin = Log.begin("b", "CALLBACK_RECORD_GENERATE_SUCCESS");
                            // A generated file that fails to save is still reported through
                            // onRecordFileSaveFailed.
                            if (recordMode.fileHelper.saveVideo()) {
                                callback.onRecordFileSaved();
                            } else {
                                callback.onRecordFileSaveFailed();
                            }
                            // Opened after the outcome is reported to the flow, so stopRecording
                            // returns only once this callback has run or the timeout has passed.
                            recordMode.savedCondition.open();
                            begin.end();
                        }
                    })
                    .put(EpRecordData.CALLBACK_RECORD_GENERATE_FAIL, (Runnable) () -> {
                        if (!recordMode.released) {
                            Log begin = Log.begin("b", "CALLBACK_RECORD_GENERATE_FAIL");
                            // On generation failure the prepared file is deleted before failure is
                            // reported.
                            recordMode.fileHelper.deletePreparedFile();
                            // Whether generation fails or saving fails, the flow sees the same
                            // onRecordFileSaveFailed call.
                            callback.onRecordFileSaveFailed();
                            recordMode.savedCondition.open();
                            begin.end();
                        }
                    });
            // Sent after savedCondition is closed, so a generate callback that runs during this
            // call still opens it and the wait below returns at once.
            recordMode.adapter.getEpMode().stopRecord(data);
            Log begin = Log.begin("b", "mWaitVideoSaved.block");
            // A stop-callback failure does not open this; only the generate callbacks do,
            // otherwise the 2000 ms timeout ends the wait.
            recordMode.savedCondition.block(2000L);
            begin.end();
        }
    }
}
