/*
 * Adapts an EpModeAdapter into a video mode of the camera app. init fills the mode attributes from
 * the mode name string and builds a private CustomRecordMode; active shows the effect bar and
 * hands that mode to the adapter; deactive and destroy tear it down. A pre-capture handler cancels
 * the capture unless the record flow is idle, and CustomRecordFlow calls back into startRecording
 * and stopRecording. Those ask the adapter's ep mode to start or stop recording, then block the
 * calling thread on a ConditionVariable until the matching callback opens it or BLOCK_WAIT_TIMEOUT
 * passes. A started recording is stopped automatically after RECORD_TIME seconds plus
 * VIDEO_STOP_DELAY unless a stop comes first.
 */
package com.huawei.camera2.plugin.external.adapter.mode;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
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
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.plugin.external.adapter.EpModeAdapter;
import com.huawei.camera2.plugin.external.adapter.mode.flow.CustomRecordFlow;
import com.huawei.camera2.plugin.external.adapter.mode.flow.CustomRecordStorage;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.util.IntegratedModeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mode for ep video capture.
 */
public class EpVideoMode extends AbstractVideoMode {
    private static final String TAG = "EpVideoMode";
    /**
     * Upper bound in milliseconds for each wait on videoStartedSignal and videoSavedSignal; when a
     * callback does not come, the start or stop call returns after 2000 ms anyway.
     */
    private static final int BLOCK_WAIT_TIMEOUT = 2000;
    /**
     * Length of one recording in seconds; it is inserted into the shutter's spoken description
     * and, multiplied by 1000, sets the auto-stop delay.
     */
    private static final int RECORD_TIME = 10;
    /**
     * Extra milliseconds added to the auto-stop delay, giving 10 * 1000 + 350 = 10350 ms after the
     * start callback.
     */
    private static final int VIDEO_STOP_DELAY = 350;
    /**
     * Value getRecordingDuringTime returns for the CosplayVideoMode and AR3DAnimojiVideoMode
     * names; every other name gets 0.
     */
    private static final int AR_VIDEO_TIME = 10;
    private final EpModeAdapter mEpModeAdapter;
    /**
     * Fully qualified mode class name; every switch and equality test in this class branches on
     * it, so an unlisted name takes the default branches.
     */
    private final String mModeName;
    /**
     * Keeps the pre-capture handler from being added twice to the same capture flow; init resets
     * it together with creating a new CustomRecordMode, so each new flow gets one handler on its
     * first activation.
     */
    private boolean preCaptureHandlerAdded;
    public EpVideoMode(EpModeAdapter epModeAdapter, String modeName) {
        super(null);
        mEpModeAdapter = epModeAdapter;
        mModeName = modeName;
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        super.init(environment, controller);
        attributes.setModeName(mModeName);
        attributes.setSupportedEntryType(48);
        attributes.setModeType(ModeType.VIDEO_CAPTURE);
        // RECORD_TIME, 10, is inserted into the localized seconds-recording string so the spoken
        // description matches the auto-stop length.
        attributes.setShutterButtonPreviewDescription(LocalizeUtil.getLocalizeString(pluginContext.getString(
                R.string.accessibility_seconds_recording), RECORD_TIME));
        attributes.setShutterButtonCapturingDescription(AppUtil
                .getString(ResourceUtil.getStringId(context, "accessibility_stop_recording_video")));
        // The group name comes from IntegratedModeUtil when ArUtil reports the story mode
        // condition, otherwise from the adapter.
        if (ArUtil.isHwCosplayInStoryMode(context)) {
            attributes.setStaticModeGroupName(IntegratedModeUtil.getModeGroupName());
        } else {
            attributes.setStaticModeGroupName(mEpModeAdapter.getModeGroupName());
        }
        // The adapter's camera set is the default; the switch below overrides it for two of the
        // three listed names, so this call has to stay before the switch.
        attributes.setSupportedCamera(mEpModeAdapter.getCameraSupports());

        // Each listed name gets the animated shutter drawable and the name of its paired photo
        // mode; other names keep the defaults set above.
        switch (mModeName) {
            case "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode":
                attributes.setShutterButtonDrawable(
                        DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARVIDEO));
                attributes.setSwitchPhotoVideoMode("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
                break;
            case "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode":
                attributes.setShutterButtonDrawable(
                        DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARVIDEO));
                attributes.setSwitchPhotoVideoMode("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode");
                attributes.setSupportedCamera(1);
                break;
            case "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode":
                attributes.setShutterButtonDrawable(
                        DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ARVIDEO));
                attributes.setSwitchPhotoVideoMode("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode");
                attributes.setSupportedCamera(1);
                break;
            default:
                break;
        }
        // A fresh CustomRecordMode is built on each init, which is why the handler flag is reset
        // with it, so that active registers on the new capture flow.
        mode = new CustomRecordMode(context, mEpModeAdapter);
        preCaptureHandlerAdded = false;
    }

    @Override
    public void active() {
        super.active();
        // The effect bar is shown on every activation; recording start hides it and the stop
        // callback shows it again.
        ActivityUtil.getUiService(context).showContainer(Location.EFFECT_BAR, EpVideoMode.class.getSimpleName());
        // The adapter receives the record mode and drawable set up in init, so active depends on
        // init having run.
        mEpModeAdapter.active(mode, mModeName, attributes.getShutterButtonDrawable());
        // The pre-capture handler is added only on the first activation of the capture flow.
        if (preCaptureHandlerAdded) {
            return;
        }
        preCaptureHandlerAdded = true;
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                // If mode is not a CustomRecordMode, the handler returns without resolving or
                // cancelling the promise.
                if (!(EpVideoMode.this.mode instanceof CustomRecordMode)) {
                    return;
                }
                // Checks the live record state before passing the capture parameter on to the
                // adapter.
                if (((CustomRecordMode) EpVideoMode.this.mode).getRecordState() != CustomRecordFlow.RecordState.IDLE) {
                    Log.debug(TAG, "cant start capture, present state is: "
                            + ((CustomRecordMode) EpVideoMode.this.mode).getRecordState());
                    // Cancelling keeps another shutter press from starting a recording while the
                    // flow is in any state other than IDLE.
                    promise.cancel();
                    return;
                }
                // The parameter is stored on the adapter before the promise resolves.
                mEpModeAdapter.addCaptureParameter(captureParameter);
                promise.done();
            }

            @Override
            public int getRank() {
                return 0;
            }
        });
    }

    @Override
    public void deactive() {
        super.deactive();
        // The adapter is deactivated after the base class has finished its own deactivation.
        mEpModeAdapter.deactive();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Release marks the record mode released, so late ep mode callbacks do nothing, and swaps
        // its flows for EmptyFlow.
        if (mode instanceof CustomRecordMode) {
            ((CustomRecordMode) mode).release();
        }
    }

    @Override
    public Configuration getConfiguration() {
        return ConfigurationBuilder.of(attributes);
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // For any name other than the two below the map is returned empty, not null.
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        if ("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode".equals(mModeName)
                || "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode".equals(mModeName)) {
            // Both the front and the rear flash are limited to the values off and torch.
            List<String> front = Arrays.asList("off", "torch");
            List<String> rear = Arrays.asList("off", "torch");
            // On out-fold products the rear list is first narrowed by FlashUtil to the currently
            // supported values, and Util fills both entries, with false passed for FLASH and true
            // for FLASH_FRONT_SOFT.
            if (ProductTypeUtil.isOutFoldProduct()) {
                Util.updateConflictParamForFoldProduct(FeatureId.FLASH, map,
                        FlashUtil.getCurrentFlashSupportValues(rear), false);
                Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, map, front, true);
            } else {
                // Otherwise each flash feature gets a ConflictParam whose limited value set holds
                // exactly those two values.
                map.put(FeatureId.FLASH,
                        new ConflictParam()
                                .setLimitedValueSet(new ValueSet().setValues(rear))
                );
                map.put(FeatureId.FLASH_FRONT_SOFT,
                        new ConflictParam()
                                .setLimitedValueSet(new ValueSet().setValues(front))
                );
            }
        }
        return map;
    }

    @Override
    @NonNull
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        switch (mModeName) {
            case "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode":
            case "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode":
                // The two names share lists: the cosplay-enabled list includes GIF_ENTRY, the
                // integrated list swaps it for COSPLAY_TEMPLATE, and the plain list has neither.
                if (ArUtil.isCosplayModeEnabled()) {
                    return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                            FeatureId.OIS,
                            FeatureId.FLASH,
                            FeatureId.FLASH_FRONT_SOFT,
                            FeatureId.FLASH_FRONT_SOFT_LEVEL,
                            FeatureId.VOLUME_KEY,
                            FeatureId.AR_RESOLUTION,
                            FeatureId.LOCATION,
                            FeatureId.BEAUTY_LEVEL,
                            FeatureId.RAPID_CAPTURE,
                            FeatureId.MUTE,
                            FeatureId.ABNORMAL_SDCARD,
                            FeatureId.PREFER_STORAGE,
                            FeatureId.GIF_ENTRY,
                            FeatureId.AR_MUSIC,
                            FeatureId.WATER_DROP_TIMER_CAPTURE,
                            FeatureId.MOVE_CAPTURE_BUTTON
                    );
                } else {
                    if (IntegratedModeUtil.isSupportedIntegrated()) {
                        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                                FeatureId.OIS,
                                FeatureId.FLASH,
                                FeatureId.FLASH_FRONT_SOFT,
                                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                                FeatureId.VOLUME_KEY,
                                FeatureId.AR_RESOLUTION,
                                FeatureId.LOCATION,
                                FeatureId.BEAUTY_LEVEL,
                                FeatureId.RAPID_CAPTURE,
                                FeatureId.MUTE,
                                FeatureId.ABNORMAL_SDCARD,
                                FeatureId.PREFER_STORAGE,
                                FeatureId.AR_MUSIC,
                                FeatureId.WATER_DROP_TIMER_CAPTURE,
                                FeatureId.MOVE_CAPTURE_BUTTON,
                                FeatureId.COSPLAY_TEMPLATE
                        );
                    } else {
                        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                                FeatureId.OIS,
                                FeatureId.FLASH,
                                FeatureId.FLASH_FRONT_SOFT,
                                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                                FeatureId.VOLUME_KEY,
                                FeatureId.AR_RESOLUTION,
                                FeatureId.LOCATION,
                                FeatureId.BEAUTY_LEVEL,
                                FeatureId.RAPID_CAPTURE,
                                FeatureId.MUTE,
                                FeatureId.ABNORMAL_SDCARD,
                                FeatureId.PREFER_STORAGE,
                                FeatureId.AR_MUSIC,
                                FeatureId.WATER_DROP_TIMER_CAPTURE,
                                FeatureId.MOVE_CAPTURE_BUTTON
                        );
                    }
                }
            case "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode":
                // The AR3DAnimojiVideoMode list has no flash or beauty entries and adds
                // ANIMOJI_TRACKING_HEAD.
                return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                        FeatureId.OIS,
                        FeatureId.VOLUME_KEY,
                        FeatureId.AR_RESOLUTION,
                        FeatureId.LOCATION,
                        FeatureId.RAPID_CAPTURE,
                        FeatureId.MUTE,
                        FeatureId.ABNORMAL_SDCARD,
                        FeatureId.PREFER_STORAGE,
                        FeatureId.GIF_ENTRY,
                        FeatureId.WATER_DROP_TIMER_CAPTURE,
                        FeatureId.ANIMOJI_TRACKING_HEAD
                );
            default:
                // Any other name gets the full video list; with the front camera the SMART_ZOOM,
                // BEAUTY_PORTRAIT, VIDEO_FPS and HORIZONTAL_LEVEL slots hold null instead of being
                // dropped, so the list always has 31 entries.
                return Arrays.asList(FeatureId.OIS,
                        FeatureId.FLASH,
                        FeatureId.FLASH_FRONT_SOFT,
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
                        functionEnvironment.isFrontCamera() ? null : FeatureId.SMART_ZOOM,
                        FeatureId.PREFER_STORAGE,
                        FeatureId.SENSOR_HDR,
                        FeatureId.BEAUTY_LEVEL,
                        functionEnvironment.isFrontCamera() ? null : FeatureId.BEAUTY_PORTRAIT,
                        FeatureId.AI_MOVIE,
                        FeatureId.VIDEO_STABILIZER,
                        FeatureId.TARGET_TRACKING,
                        FeatureId.VIDEO_VDR,
                        FeatureId.AUTO_WATERMARK,
                        functionEnvironment.isFrontCamera() ? null : FeatureId.VIDEO_FPS,
                        FeatureId.ASSISTANT_LINE,
                        functionEnvironment.isFrontCamera() ? null : FeatureId.HORIZONTAL_LEVEL,
                        FeatureId.SYSTEM_BACK,
                        FeatureId.WATER_DROP_TIMER_CAPTURE,
                        FeatureId.MOVE_CAPTURE_BUTTON);
        }
    }

    @Override
    protected int getRecordingDuringTime() {
        // Only CosplayVideoMode and AR3DAnimojiVideoMode return AR_VIDEO_TIME; BackgroundVideoMode
        // and unlisted names return 0.
        switch (mModeName) {
            case "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode":
            case "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode":
                return AR_VIDEO_TIME;
            default:
                return 0;
        }
    }

    /**
     * Record mode handed to the adapter: its preview flow comes from the camera service, and its
     * capture flow is a CustomRecordFlow whose controller drives the ep mode's start and stop
     * calls. Being static, it holds no reference to the outer mode and uses only its constants.
     */
    private static class CustomRecordMode extends BaseMode {
        /**
         * Main-looper handler used only for the auto-stop timer, so stopRecording can clear it
         * with removeCallbacksAndMessages(null).
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private EpModeAdapter epModeAdapter;
        private Bus bus;
        private UiServiceInterface uiService;
        /**
         * Closed before each start and opened by the started callback; startRecording blocks on
         * it.
         */
        private ConditionVariable videoStartedSignal = new ConditionVariable();
        /**
         * Closed before each stop and opened by either generate callback; stopRecording blocks on
         * it.
         */
        private ConditionVariable videoSavedSignal = new ConditionVariable();
        private CustomRecordStorage recordStorage;
        /**
         * Set by release; every controller method and ep mode callback checks it first.
         */
        private boolean released = false;
        /**
         * State read at construction; getRecordState returns it only when the capture flow is not
         * a CustomRecordFlow.
         */
        private CustomRecordFlow.RecordState recordState;
        CustomRecordMode(Context context, EpModeAdapter epModeAdapter) {
            this.epModeAdapter = epModeAdapter;
            bus = ActivityUtil.getBus(context);
            uiService = ActivityUtil.getUiService(context);
            PlatformService platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
            recordStorage = new CustomRecordStorage(context, platformService, bus);
            CameraService cameraService = ActivityUtil.getCameraEnvironment(context).get(CameraService.class);
            StartPreviewInterface startPreviewInterface = ActivityUtil.getCameraEnvironment(context).get(StartPreviewManager.class);
            previewFlow = new PreviewFlowImpl(cameraService, startPreviewInterface, 1);
            CustomRecordFlow customRecordFlow = new CustomRecordFlow(platformService, new CustomRecordFlow.CustomRecordController() {
                @Override
                public void start() {
                    // After release the controller ignores start, since release has set
                    // epModeAdapter and uiService to null.
                    if (released) {
                        return;
                    }
                    // The effect bar is hidden before the ep mode starts; the started callback
                    // hides it again.
                    uiService.hideContainer(Location.EFFECT_BAR, EpVideoMode.class.getSimpleName());
                    startRecording(CustomRecordMode.this);
                }

                @Override
                public void stop(CustomRecordFlow.OnCustomRecordStateCallback onCustomRecordStateCallback) {
                    if (released) {
                        return;
                    }
                    stopRecording(CustomRecordMode.this, onCustomRecordStateCallback);
                }
            });
            captureFlow = customRecordFlow;
            // The initial state is read from the flow here. getRecordState reads the live state
            // from the flow.
            recordState = customRecordFlow.getRecordState();
        }
        public CustomRecordFlow.RecordState getRecordState() {
            // While the capture flow is a CustomRecordFlow, the live state comes from it.
            if (captureFlow instanceof CustomRecordFlow) {
                return ((CustomRecordFlow) captureFlow).getRecordState();
            }
            return recordState;
        }
        private static void startRecording(CustomRecordMode mode) {
            // Closing first makes the block below wait for this start's callback even if an
            // earlier one left the signal open.
            mode.videoStartedSignal.close();
            int stickerOrientation = RotationUtil.getStickerOrientationEvent(mode.bus).getOrientationChanged();
            // For example an orientation of 270 becomes (270 + 90) % 360 = 0, and 90 becomes 180.
            if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp()) {
                stickerOrientation = (stickerOrientation + 90) % 360; // rotate by a further 90 degrees on this fold layout
            }
            // The path comes from recordStorage.prepare(); the same storage later stores or
            // deletes that file in the stop callbacks.
            mode.epModeAdapter.getEpMode().startRecord(new Data()
                    .put(EpRecordData.RECORD_TYPE, EpRecordData.RecordType.VIDEO)
                    .put(EpRecordData.PATH, mode.recordStorage.prepare())
                    .put(EpRecordData.ORIENTATION, stickerOrientation)
                    .put(EpRecordData.CALLBACK_RECORD_STARTED, (Runnable) () -> {
                        // A callback arriving after release returns before touching the cleared
                        // fields, and the signal stays closed.
                        if (mode.released) {
                            return;
                        }
                        Log log = Log.begin(TAG, "CALLBACK_RECORD_STARTED");
                        mode.uiService.hideContainer(Location.EFFECT_BAR, EpVideoMode.class.getSimpleName());
                        // The auto-stop fires 10 * 1000 + 350 = 10350 ms after the start callback
                        // and stops through the capture flow as a Recorder rather than calling the
                        // ep mode directly, so the flow runs its own stop path.
                        mode.handler.postDelayed(() -> {
                            if (mode.captureFlow instanceof Recorder) {
                                ((Recorder) mode.captureFlow).stop();
                            }
                        }, (RECORD_TIME * 1000L + VIDEO_STOP_DELAY));
                        // Opening last releases the waiting startRecording only after the timer
                        // has been posted.
                        mode.videoStartedSignal.open();
                        log.end();
                    }));
            Log log = Log.begin(TAG, "mWaitVideoStarted.block");
            // Returns when the callback opens the signal or after 2000 ms; if the callback never
            // comes or returns early on the released check, the wait runs its full length.
            mode.videoStartedSignal.block(BLOCK_WAIT_TIMEOUT);
            log.end();
        }
        private static void stopRecording(CustomRecordMode mode,
                                        CustomRecordFlow.OnCustomRecordStateCallback onCustomRecordStateCallback) {
            // Clears the pending auto-stop so a user stop is not followed by a second stop from
            // the timer; the null token removes every callback on this handler.
            mode.handler.removeCallbacksAndMessages(null);
            // Closing first makes the block below wait for this stop's generate callback, not an
            // earlier one.
            mode.videoSavedSignal.close();
            mode.epModeAdapter.getEpMode().stopRecord(new Data()
                    .put(EpRecordData.RECORD_TYPE, EpRecordData.RecordType.VIDEO)
                    .put(EpRecordData.CALLBACK_RECORD_STOPPED, (Runnable) () -> {
                        if (mode.released) {
                            return;
                        }
                        Log log = Log.begin(TAG, "CALLBACK_RECORD_STOPPED");
                        // The flow hears that recording stopped before the effect bar reappears;
                        // saving is reported separately by the generate callbacks.
                        onCustomRecordStateCallback.onRecordStopped();
                        mode.uiService.showContainer(Location.EFFECT_BAR, EpVideoMode.class.getSimpleName());
                        log.end();
                    })
                    .put(EpRecordData.CALLBACK_RECORD_GENERATE_SUCCESS, (Runnable) () -> {
                        if (mode.released) {
                            return;
                        }
                        Log log = Log.begin(TAG, "CALLBACK_RECORD_GENERATE_SUCCESS");
                        // The boolean from storeVideo decides whether the flow is told the file
                        // was saved or that saving failed.
                        if (mode.recordStorage.storeVideo(true)) {
                            onCustomRecordStateCallback.onRecordFileSaved();
                        } else {
                            onCustomRecordStateCallback.onRecordFileSaveFailed();
                        }
                        mode.videoSavedSignal.open();
                        log.end();
                    })
                    .put(EpRecordData.CALLBACK_RECORD_GENERATE_FAIL, (Runnable) () -> {
                        if (mode.released) {
                            return;
                        }
                        Log log = Log.begin(TAG, "CALLBACK_RECORD_GENERATE_FAIL");
                        // The file prepared in startRecording is deleted when generation fails.
                        mode.recordStorage.deletePreparedFile();
                        onCustomRecordStateCallback.onRecordFileSaveFailed();
                        // Both generate callbacks open the signal, so the wait ends on success or
                        // failure; CALLBACK_RECORD_STOPPED alone does not end it.
                        mode.videoSavedSignal.open();
                        log.end();
                    }));
            Log log = Log.begin(TAG, "mWaitVideoSaved.block");
            // Blocks the calling thread up to 2000 ms for a generate callback.
            mode.videoSavedSignal.block(BLOCK_WAIT_TIMEOUT);
            log.end();
        }

        public void release() {
            // Set first, so callbacks still pending in the ep mode return before reaching the
            // references cleared below.
            released = true;
            epModeAdapter = null;
            bus = null;
            uiService = null;
            recordStorage = null;
            // All four flows become EmptyFlow, so getRecordState then falls back to the state read
            // at construction.
            previewFlow = new EmptyFlow();
            previewFlowApplied = new EmptyFlow();
            captureFlow = new EmptyFlow();
            captureFlowApplied = new EmptyFlow();
        }
    }
}
