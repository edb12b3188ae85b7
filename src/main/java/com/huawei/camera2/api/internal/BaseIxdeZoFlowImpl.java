/*
 * Runs a video recording through a record state held in a shared record-state service, and hands
 * the actual capture to the recorder callback taken from ArRecorderService. start() moves IDLE to
 * PRE_PROCESS and runs the pre-capture handlers; when they finish, startRecording checks audio,
 * asks the recorder to capture and sets RECORDING, while pause() and resume() toggle between
 * RECORDING and PAUSE. stop() sets STOPPING and asks the recorder to stop with a listener whose
 * onRecordStopped notifies both callback lists, and onRecodingFinished sets IDLE again. active()
 * binds an executor that reports whether a recording is in progress and registers camera-close and
 * preview-restart callbacks, which deactive() removes. While the app is in the record-switch-face
 * state, the IDLE resets and the stop in deactive() are skipped, so a recording in progress is not
 * reset or stopped there.
 */
package com.huawei.camera2.api.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.platform.service.RecordStateService;
import com.huawei.camera2.api.platform.service.VideoRecordExecutor;
import com.huawei.camera2.api.platform.service.VideoRecordService;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.VideoSnapshotListener;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.platform.recordstateservice.IxdeZoFlowRecordStateService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * Orientation freezing is only forwarded to the recorder callback when it also implements
 * OrientationFreezer; otherwise both methods do nothing.
 */
public class BaseIxdeZoFlowImpl extends BaseFlow implements Recorder, OrientationFreezer {
    private static final String TAG = BaseIxdeZoFlowImpl.class.getSimpleName();
    private PlatformService platformService;
    private CameraDeviceService cameraDeviceService;

    /**
     * On camera close, any RECORDING or PAUSE recording is stopped (stop() does nothing in other
     * states), and the flow is marked inactive.
     */
    private CameraDeviceService.CameraDeviceCallback cameraDeviceCallback = new CameraDeviceService.CameraDeviceCallback() {
        @Override
        public void onCloseCamera() {
            BaseIxdeZoFlowImpl.this.stop();
            BaseIxdeZoFlowImpl.this.isFlowActive = false;
        }
    };

    private Mode.CaptureFlow previewFlow;

    private ArRecorderService.ArRecorderCallback arRecorderCallback;
    private RecordStateService recordStateService;
    private RecordSwitchFaceController rsfController;

    /**
     * Copy-on-write, so listeners can be added while onRecordStopped, pause() or resume() is
     * iterating; addRecordStateCallback keeps entries unique and deactive() empties the list.
     */
    private List<RecordStateCallback> recordStateCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Passed to the recorder's capture call; active() sets it back to true on every activation, so
     * a false value only lasts until the flow is next activated.
     */
    private boolean isNeedAudio = true;
    /**
     * Serializes stop(), so two callers (for example camera close and stopCapture) cannot both
     * read RECORDING and both call stopRecording.
     */
    private final Object stopRecordingLock = new Object();

    private ArRecorderService.RecorderListener recorderListener = new ArRecorderService.RecorderListener() {
        @Override
        public void onRecordStarted() {
        }

        @Override
        public void onRecordFinish(String path, List<Bitmap> list) {
        }

        @Override
        public void onRecordStopped() {
            Log begin = Log.begin(TAG, "onRecordStopped");
            // Reports completion with the captureParameter stored by start() and the inherited
            // totalCaptureResult; the state is left at STOPPING here, and only onRecodingFinished
            // returns it to IDLE.
            for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
                if (captureProcessCallback instanceof Mode.CaptureFlow.CaptureProcessCallback) {
                    captureProcessCallback
                            .onCaptureProcessCompleted(BaseIxdeZoFlowImpl.this.captureParameter,
                                    totalCaptureResult);
                }
            }
            Iterator it = recordStateCallbacks.iterator();
            while (it.hasNext()) {
                RecordStateCallback recordStateCallback = (RecordStateCallback) it.next();
                recordStateCallback.onStopped();
            }
            begin.end();
        }
    };
    private VideoRecordExecutor videoRecordExecutor = new VideoRecordExecutor() {
        @Override
        public boolean isInRecording() {
            RecordStateService.RecordState recordState = BaseIxdeZoFlowImpl.this.getRecordState();
            // STOPPING still counts as recording, so the bound executor reports busy from
            // stopRecording until onRecodingFinished sets IDLE.
            return recordState == RecordStateService.RecordState.RECORDING
                    || recordState == RecordStateService.RecordState.PAUSE
                    || recordState == RecordStateService.RecordState.STOPPING;
        }
    };

    private Mode.CaptureFlow.PreviewStateCallback previewStateCallback = new Mode.CaptureFlow.PreviewStateCallback() {
        @Override
        public void onRestartFirstPreviewArrived() {
            // Acts only during a record switch-face; with the combined button active it just ends
            // the switch, otherwise it disables swipe, resumes (which has an effect only from
            // PAUSE) and then ends the switch.
            if (!AppUtil.isRecordSwitchFaceState()) {
                return;
            }
            if (rsfController != null && rsfController.isCombinedBtnActive()) {
                rsfController.notifySwitchFacingEnd();
                return;
            }
            Log.debug(TAG, "onRestartFirstPreviewArrived recordState=" + recordStateService.getState());
            for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
                captureProcessCallback.onCaptureProcessStarted(Mode.UserEventType.DisableSwipe);
            }
            BaseIxdeZoFlowImpl.this.resume();
            if (BaseIxdeZoFlowImpl.this.rsfController != null) {
                BaseIxdeZoFlowImpl.this.rsfController.notifySwitchFacingEnd();
            }
        }
    };

    /**
     * Services are looked up only when platformService is non-null; the recorder callback stays
     * null unless the ArRecorderService instance also implements ArRecorderCallback, and
     * startRecording and stopRecording then skip the recorder call.
     */
    public BaseIxdeZoFlowImpl(Context context, PlatformService platformService, Mode.CaptureFlow captureFlow) {
        this.previewFlow = captureFlow;
        this.platformService = platformService;
        if (platformService != null) {
            this.cameraDeviceService = platformService.getService(CameraDeviceService.class);
            ArRecorderService arRecorderService = this.platformService.getService(ArRecorderService.class);
            if (arRecorderService instanceof ArRecorderService.ArRecorderCallback) {
                this.arRecorderCallback = (ArRecorderService.ArRecorderCallback) arRecorderService;
            }
            this.recordStateService = this.platformService.getService(IxdeZoFlowRecordStateService.class);
            this.rsfController = platformService.getService(RecordSwitchFaceController.class);
        }
        // Skipped during a record switch-face so that a RECORDING or PAUSE state already in the
        // shared service survives this object being built.
        if (!AppUtil.isRecordSwitchFaceState()) {
            setRecordState(RecordStateService.RecordState.IDLE);
        }
    }

    /**
     * Falls back to IDLE when no service exists, so start() still passes its IDLE check, while
     * stop() and isInRecording see no recording.
     */
    private RecordStateService.RecordState getRecordState() {
        RecordStateService afFrameState = this.recordStateService;
        if (afFrameState != null) {
            return afFrameState.getState();
        }
        Log.error(TAG, "stateService is null");
        return RecordStateService.RecordState.IDLE;
    }

    /**
     * Resets to IDLE first so a later start() passes its IDLE check again, then passes the reason
     * code to every capture-process callback.
     */
    private void onRecordProcessFailed(int reason) {
        setRecordState(RecordStateService.RecordState.IDLE);
        for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
            captureProcessCallback.onCaptureProcessFailed(new CaptureFailure(reason));
        }
    }

    private void setRecordState(RecordStateService.RecordState recordState) {
        RecordStateService afFrameState = this.recordStateService;
        if (afFrameState != null) {
            afFrameState.setState(recordState);
        } else {
            Log.error(TAG, "stateService is null");
        }
    }

    private void startRecording() {
        // Set before the checks and cleared again on the failure path, so the flag is true only
        // once recording goes ahead.
        VibrateUtil.setIsInRecording(true);
        // Fails with reason 2 when no audio input device is available or an incoming call is
        // ringing; the state then goes straight from PRE_PROCESS to IDLE.
        if (!AppUtil.isAudioInputDeviceAvailable() || AppUtil.isCalledRinging()) {
            Log.debug(TAG, "startRecording, isAudioInputDeviceAvailable is false or isCalledRining is true");
            VibrateUtil.setIsInRecording(false);
            onRecordProcessFailed(2);
            return;
        }
        Log begin = Log.begin(TAG, "startRecording");
        AppUtil.stopFmRadioPlay();
        for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
            captureProcessCallback.onCaptureProcessStarted(Mode.UserEventType.DisableSwipe);
        }
        if (this.arRecorderCallback != null) {
            this.arRecorderCallback.capture(this.isNeedAudio);
        }
        // RECORDING is set even when no recorder callback exists, so pause, stop and snapshot
        // checks rely on this state rather than on the recorder.
        setRecordState(RecordStateService.RecordState.RECORDING);
        begin.end();
    }

    private void stopRecording() {
        Log begin = Log.begin(TAG, "stopRecording");
        VibrateUtil.setIsInRecording(false);
        // STOPPING is set before stopCapture, so a second stop() falls into the warning branch and
        // isInRecording still reports true until the recorder finishes.
        setRecordState(RecordStateService.RecordState.STOPPING);
        if (this.arRecorderCallback != null) {
            this.arRecorderCallback.stopCapture(this.recorderListener);
        }
        begin.end();
    }

    @Override
    public boolean active() {
        // Always returns true, so BaseMode keeps this flow rather than an EmptyFlow; the
        // preview-restart callback is registered only on devices that support record switch-face.
        super.active();
        setNeedAudio(true);
        if (this.platformService != null) {
            this.platformService.bindExecutor(VideoRecordService.class, this.videoRecordExecutor);
        }
        if (!AppUtil.isRecordSwitchFaceState()) {
            setRecordState(RecordStateService.RecordState.IDLE);
        }
        if (CameraUtil.isRecordSwitchFaceSupport()) {
            this.previewFlow.addPreviewStateCallback(this.previewStateCallback);
        }
        if (this.cameraDeviceService != null) {
            this.cameraDeviceService.addCallback(this.cameraDeviceCallback);
        }
        return true;
    }

    @Override
    public void addRecordStateCallback(RecordStateCallback recordStateCallback) {
        if (!this.recordStateCallbacks.contains(recordStateCallback)) {
            this.recordStateCallbacks.add(recordStateCallback);
        }
    }

    @Override
    public void blockCreateSession(boolean forcePreviewStreamActive) {
    }

    /**
     * Capture entry points do nothing and return 0; recording is driven by start() and stop().
     */
    @Override
    public int capture(CaptureParameter captureParameter) {
        return 0;
    }

    @Override
    public int capture(List<Mode.CaptureFlow.PreCaptureHandler> list, CaptureParameter captureParameter) {
        return 0;
    }

    @Override
    public void deactive() {
        // Callbacks are unregistered and listeners cleared first; during a record switch-face the
        // recording is not stopped and the preview-restart callback stays registered, so
        // onRestartFirstPreviewArrived can resume the recording afterwards.
        if (this.cameraDeviceService != null) {
            this.cameraDeviceService.removeCallback(this.cameraDeviceCallback);
        }
        if (this.platformService != null) {
            this.platformService.unbindExecutor(VideoRecordService.class);
        }
        this.recordStateCallbacks.clear();
        if (!AppUtil.isRecordSwitchFaceState()) {
            stop();
            this.previewFlow.removePreviewStateCallback(this.previewStateCallback);
        }
        super.deactive();
    }

    @Override
    public void freezeOrientation(int degrees) {
        if (this.arRecorderCallback instanceof OrientationFreezer) {
            ((OrientationFreezer) this.arRecorderCallback).freezeOrientation(degrees);
        }
    }

    @Override
    public CaptureRequestBuilder getRequestBuilder() {
        return null;
    }

    /**
     * Snapshots during recording are allowed only when vlog mode is supported.
     */
    @Override
    public boolean isAllowTakePicture() {
        return CustUtil.isVlogModeSupported();
    }

    @Override
    public boolean isPauseResumeSupported() {
        return CameraUtil.isRecordSwitchFaceSupport();
    }

    /**
     * A cancelled pre-capture returns the PRE_PROCESS state set by start() to IDLE, so start() can
     * run again.
     */
    @Override
    protected void onPreCaptureHandlerCancelled() {
        super.onPreCaptureHandlerCancelled();
        setRecordState(RecordStateService.RecordState.IDLE);
    }

    /**
     * The request builder is not used; finishing the handlers only moves from PRE_PROCESS to
     * startRecording.
     */
    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder captureRequestBuilder) {
        startRecording();
    }

    /**
     * Ends a cycle after stop(): post-processing is reported complete and the state goes from
     * STOPPING to IDLE, which lets start() run again.
     */
    public void onRecodingFinished() {
        Log begin = Log.begin(TAG, "onRecordingFinished");
        for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
            captureProcessCallback.onCapturePostProcessCompleted();
        }
        setRecordState(RecordStateService.RecordState.IDLE);
        begin.end();
    }

    @Override
    public void pause() {
        // Only a RECORDING state is paused; any other state is logged as an error, and nothing
        // happens without a state service.
        if (this.recordStateService != null) {
            switch (this.recordStateService.getState()) {
                case RECORDING:
                    Log.info(TAG, Log.Domain.WKF, "pause recording");
                    this.recordStateService.setState(RecordStateService.RecordState.PAUSE);
                    this.arRecorderCallback.pause();
                    for (RecordStateCallback recordStateCallback : this.recordStateCallbacks) {
                        recordStateCallback.onPaused();
                    }
                    return;
                default:
                    Log.error(TAG, "can not execute pause method");
                    return;
            }
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void resume() {
        // Only a PAUSE state is resumed back to RECORDING; listeners get onResumed after the
        // recorder has resumed.
        if (this.recordStateService != null) {
            switch (this.recordStateService.getState()) {
                case PAUSE:
                    Log.info(TAG, Log.Domain.WKF, "resume recording");
                    this.recordStateService.setState(RecordStateService.RecordState.RECORDING);
                    this.arRecorderCallback.resume();
                    for (RecordStateCallback recordStateCallback : this.recordStateCallbacks) {
                        recordStateCallback.onResumed();
                    }
                    return;
                default:
                    Log.error(TAG, "can not execute resume method");
                    return;
            }
        }
    }

    public void setNeedAudio(boolean needAudio) {
        this.isNeedAudio = needAudio;
    }

    @Override
    public <T> void setParameter(CaptureRequest.Key<T> key, T t) {
    }

    @Override
    public boolean start(CaptureParameter captureParameter) {
        // Returns false unless IDLE, so a second start during PRE_PROCESS, RECORDING, PAUSE or
        // STOPPING is refused.
        if (getRecordState() != RecordStateService.RecordState.IDLE) {
            return false;
        }
        setRecordState(RecordStateService.RecordState.PRE_PROCESS);
        for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
            captureProcessCallback.onCaptureProcessPrepare();
        }
        // A null parameter is replaced by a default one, so onRecordStopped always has a
        // captureParameter to report.
        if (captureParameter == null) {
            captureParameter = new CaptureParameter();
        }
        this.captureParameter = captureParameter;
        // The pre-capture run ends in this class's onPreCaptureHandlersFinished (start recording)
        // or onPreCaptureHandlerCancelled (back to IDLE).
        handlePreCapture(this.preCaptureHandlers, this.captureParameter);
        return true;
    }

    @Override
    public boolean stop() {
        synchronized (this.stopRecordingLock) {
            RecordStateService.RecordState recordState = getRecordState();
            // Only RECORDING or PAUSE can be stopped; for example, a second call after STOPPING is
            // set returns false with a warning.
            if (recordState == RecordStateService.RecordState.RECORDING || recordState == RecordStateService.RecordState.PAUSE) {
                stopRecording();
                return true;
            }
            Log.warn(TAG, "stop in error record state: " + recordState);
            return false;
        }
    }

    @Override
    public void stopCapture(boolean isBlock) {
        // The blocking flag is ignored; stopping is always requested asynchronously through
        // stop().
        stop();
    }

    /**
     * Snapshots through an ImageReader listener are not supported and always return false.
     */
    public boolean takePicture(ImageReader.OnImageAvailableListener onImageAvailableListener) {
        return false;
    }

    @Override
    public boolean takePicture(VideoSnapshotListener videoSnapshotListener) {
        // A snapshot is taken only while RECORDING or PAUSE and is produced by the recorder
        // callback.
        RecordStateService.RecordState state = this.recordStateService.getState();
        if (state != RecordStateService.RecordState.RECORDING && state != RecordStateService.RecordState.PAUSE) {
            return false;
        }
        this.arRecorderCallback.takePicture(videoSnapshotListener);
        return true;
    }

    @Override
    public void unfreezeOrientation() {
        if (this.arRecorderCallback instanceof OrientationFreezer) {
            ((OrientationFreezer) this.arRecorderCallback).unfreezeOrientation();
        }
    }
}
