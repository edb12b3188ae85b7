/*
 * Drives an AR video recording through the `RecordState` machine: IDLE, then PRE_PROCESS,
 * RECORDING, STOPPING and back to IDLE. `start` notifies capture callbacks, stores the capture
 * parameter, asks the AR recorder to prepare and runs the pre-capture handlers. When the handlers
 * finish, `startRecording` checks audio input and starts the recorder. `stop`, `stopCapture` and
 * camera close ask the recorder to stop through `recorderListener`. `onRecodingFinished` reports
 * post-processing and returns the flow to IDLE. Photo capture, pause/resume, parameters and
 * request builders are inert here.
 */
package com.huawei.camera2.api.internal;

import android.graphics.Bitmap;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;

import androidx.annotation.Nullable;
import androidx.fragment.app.IntLog;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.VideoSnapshotListener;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base AR Video
 * impl class BaseARVideoFlow
 */
public class BaseARVideoFlowImpl extends BaseFlow implements Recorder {
    private static final String TAG = "osgi NCAM_BaseARVideoFlowImpl";

    /**
     * Denotes a result code representing a value of "audio input device unavailable"
     */
    private static final int RESON_AUDIO_INPUT_DEVICE_NOT_AVAILABLE = 2;

    /**
     * Used to listen the arRecorder
     */
    ArRecorderService.RecorderListener recorderListener = new ArRecorderService.RecorderListener() {

        @Override
        public void onRecordStarted() {
            // no-op
        }

        // Reached through the listener that `stopRecording` hands to the recorder; it reports
        // completion with the inherited capture parameter and result but leaves `recordState` at
        // STOPPING.
        @Override
        public void onRecordStopped() {
            Log builder = Log.begin(TAG, "onRecordStopped");
            // The entries are iterated as `Object`, so any entry that is not a
            // `CaptureProcessCallback` is skipped.
            for (Object callback : captureProcessCallbacks) {
                if (callback instanceof Mode.CaptureFlow.CaptureProcessCallback) {
                    ((Mode.CaptureFlow.CaptureProcessCallback) callback).onCaptureProcessCompleted(captureParameter,
                            totalCaptureResult);
                }
            }
            builder.end();
        }

        @Override
        public void onRecordFinish(String resultPath, List<Bitmap> intermediateResult) {
            // no-op
        }
    };

    /**
     * Set only when the `ArRecorderService` instance also implements this callback interface.
     * Otherwise it stays null and every recorder call below is skipped by its null check.
     */
    private ArRecorderService.ArRecorderCallback arRecorderCallback;

    /**
     * Filled by `addRecordStateCallback`, told `onStopped` in `onRecodingFinished`, and emptied in
     * `deactive`. The same callback added twice is notified twice.
     */
    private List<RecordStateCallback> recordStateCallbacks = new ArrayList<>(10);

    /**
     * Makes the RECORDING check and `stopRecording` in `stop` and `stopCapture` one step, so two
     * concurrent stop requests trigger one recorder stop. Other writes to `recordState` do not
     * take this lock.
     */
    private final Object stopRecordingLock = new Object();

    private RecordState recordState = RecordState.IDLE;

    /**
     * `start` moves IDLE to PRE_PROCESS, `startRecording` moves it to RECORDING, and
     * `stopRecording` moves it to STOPPING. Finish, cancel or failure returns it to IDLE.
     */
    private enum RecordState {
        IDLE,
        PRE_PROCESS,
        RECORDING,
        STOPPING
    }

    private CameraDeviceService cameraDeviceService;

    /**
     * Registered in `active` and removed in `deactive`. On camera close it stops a running
     * recording and marks the flow inactive.
     */
    private CameraDeviceService.CameraDeviceCallback cameraDeviceCallback = new CameraDeviceService.CameraDeviceCallback() {
        @Override
        public void onCloseCamera() {
            BaseARVideoFlowImpl.this.stop();
            isFlowActive = false;
        }
    };

    /**
     * Constructor BaseARVideoFlowImpl
     *
     * @param platformService platform service
     */
    public BaseARVideoFlowImpl(@Nullable PlatformService platformService) {
        // With a null platform service both services stay null, so callback registration and all
        // recorder calls are skipped.
        if (platformService != null) {
            this.cameraDeviceService = platformService.getService(CameraDeviceService.class);
            ArRecorderService recorderService = platformService.getService(ArRecorderService.class);
            if (recorderService instanceof ArRecorderService.ArRecorderCallback) {
                arRecorderCallback = (ArRecorderService.ArRecorderCallback) recorderService;
            }
        }
    }

    /**
     * active
     *
     * @return if success
     */
    @Override
    public boolean active() {
        super.active();
        // Resetting to IDLE lets `start` accept a new recording after the flow is activated again.
        this.recordState = RecordState.IDLE;
        if (cameraDeviceService != null) {
            this.cameraDeviceService.addCallback(cameraDeviceCallback);
        }
        return true;
    }

    /**
     * deactive
     */
    @Override
    public void deactive() {
        if (this.cameraDeviceService != null) {
            this.cameraDeviceService.removeCallback(cameraDeviceCallback);
        }
        // The callbacks are cleared before `stop`, so a later `onRecodingFinished` no longer
        // reaches listeners registered before deactivation.
        recordStateCallbacks.clear();
        stop();
        super.deactive();
    }

    /**
     * restart
     */
    @Override
    public void restart() {
        // no-op
    }

    /**
     * pause
     */
    @Override
    public void pause() {
        // no-op
    }

    /**
     * resume
     */
    @Override
    public void resume() {
        // no-op
    }

    /**
     * blockCreateSession
     *
     * @param block block
     */
    @Override
    public void blockCreateSession(boolean block) {
        // no op
    }

    /**
     * set Parameter
     *
     * @param key   key
     * @param value value
     * @param <T>   T
     */
    @Override
    public <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        // no op
    }

    /**
     * reset
     */
    @Override
    public void reset() {
        // no op
    }

    /**
     * isPauseResumeSupported
     *
     * @return true:support
     */
    @Override
    public boolean isPauseResumeSupported() {
        return false;
    }

    /**
     * capture
     *
     * @param list pre capture handlers
     * @param captureParameter capture parameter
     * @return always 0
     */
    @Override
    public int capture(List<Mode.CaptureFlow.PreCaptureHandler> list, CaptureParameter captureParameter) {
        return 0;
    }

    /**
     * capture
     *
     * @param captureParameter capture parameter
     * @return always 0
     */
    @Override
    public int capture(CaptureParameter captureParameter) {
        return 0;
    }

    /**
     * getRequestBuilder
     *
     * @return always null
     */
    @Override
    public CaptureRequestBuilder getRequestBuilder() {
        return null;
    }

    /**
     * start
     */
    @Override
    public boolean start(CaptureParameter captureParameter) {
        // A `start` in any state other than IDLE returns false with no side effects. For example,
        // a second tap during pre-capture is ignored.
        if (recordState != RecordState.IDLE) {
            Log.debug(TAG, "can't start cosplay recording in state: " + recordState);
            return false;
        }
        // PRE_PROCESS is set before the callbacks run, so a re-entrant `start` from a callback is
        // rejected.
        recordState = RecordState.PRE_PROCESS;
        for (Object callback : captureProcessCallbacks) {
            if (callback instanceof Mode.CaptureFlow.CaptureProcessCallback) {
                ((Mode.CaptureFlow.CaptureProcessCallback) callback).onCaptureProcessPrepare();
            }
        }
        // A null parameter is replaced here, so the stored parameter passed on in
        // `onRecordStopped` is non-null.
        captureParameter = captureParameter == null ? new CaptureParameter() : captureParameter;
        this.captureParameter = captureParameter;
        if (arRecorderCallback != null) {
            arRecorderCallback.preCapture();
        }
        // The outcome arrives later through `onPreCaptureHandlersFinished` (start recording) or
        // `onPreCaptureHandlerCancelled` (back to IDLE). Returning true means only that this phase
        // began.
        handlePreCapture(this.preCaptureHandlers, captureParameter);
        return true;
    }

    @Override
    public void addRecordStateCallback(RecordStateCallback callback) {
        recordStateCallbacks.add(callback);
    }

    @Override
    public boolean stop() {
        // Returns true only when it stops a RECORDING session. A `stop` during PRE_PROCESS neither
        // cancels the pre-capture handlers nor changes state.
        synchronized (stopRecordingLock) {
            if (recordState == RecordState.RECORDING) {
                stopRecording();
                return true;
            }
        }
        return false;
    }

    /**
     * takePicture
     *
     * @param videoSnapshotListener videoSnapshotListener
     * @return true:success
     */
    @Override
    public boolean takePicture(VideoSnapshotListener videoSnapshotListener) {
        return false;
    }

    /**
     * takePicture
     *
     * @param reserved reserved
     * @return true:success
     */
    public boolean takePicture(ImageReader.OnImageAvailableListener reserved) {
        return false;
    }

    /**
     * isAllowTakePicture
     *
     * @return true:support
     */
    @Override
    public boolean isAllowTakePicture() {
        return false;
    }

    /**
     * stopCapture
     */
    @Override
    public void stopCapture(boolean failure) {
        // Works like `stop` except that it returns nothing. The failure flag does not change
        // behaviour, and the log line is written whenever a recording was stopped.
        Log builder = Log.begin(TAG, "stopCapture");
        synchronized (stopRecordingLock) {
            if (recordState == RecordState.RECORDING) {
                stopRecording();
                Log.info(TAG, "stopCapture with failure");
            }
        }
        builder.end();
    }

    /**
     * startRecording
     */
    private void startRecording() {
        // The in-recording flag is raised first and lowered again on the refusal path below.
        VibrateUtil.setIsInRecording(true);
        Log builder = Log.begin(TAG, "startRecording");
        // Recording is refused without an audio input device or while a call is ringing. It then
        // fails with code 2, which sends the state back to IDLE.
        if (!AppUtil.isAudioInputDeviceAvailable() || AppUtil.isCalledRinging()) {
            Log.debug(TAG, "startRecording, isAudioInputDeviceAvailable is false or isCalledRinging is true");
            VibrateUtil.setIsInRecording(false);
            onRecordProcessFailed(RESON_AUDIO_INPUT_DEVICE_NOT_AVAILABLE);
            return;
        }
        // FM playback is stopped only once recording will go ahead.
        AppUtil.stopFmRadioPlay();
        for (Object callback : captureProcessCallbacks) {
            if (callback instanceof Mode.CaptureFlow.CaptureProcessCallback) {
                ((Mode.CaptureFlow.CaptureProcessCallback) callback)
                        .onCaptureProcessStarted(Mode.UserEventType.DisableSwipe);
            }
        }
        // Swipe is disabled via the callbacks before the recorder starts capturing.
        if (arRecorderCallback != null) {
            arRecorderCallback.capture();
        }
        // RECORDING is set only after capture was requested, so a `stop` arriving before this line
        // returns false.
        recordState = RecordState.RECORDING;
        builder.end();
    }

    /**
     * stopRecording
     */
    private void stopRecording() {
        Log builder = Log.begin(TAG, "stopRecording");
        VibrateUtil.setIsInRecording(false);
        // STOPPING blocks both `start` and a second stop until `onRecodingFinished` resets the
        // state.
        this.recordState = RecordState.STOPPING;
        if (arRecorderCallback != null) {
            arRecorderCallback.stopCapture(recorderListener);
        }
        builder.end();
    }

    /**
     * Public completion hook that follows `onRecordStopped`. It reports post-processing done, then
     * recording stopped, and only then returns to IDLE, so `start` stays blocked until all
     * listeners have run.
     */
    public void onRecodingFinished() {
        Log builder = Log.begin(TAG, "onRecordingFinished");
        for (Object callback : captureProcessCallbacks) {
            if (callback instanceof Mode.CaptureFlow.CaptureProcessCallback) {
                ((Mode.CaptureFlow.CaptureProcessCallback) callback).onCapturePostProcessCompleted();
            }
        }
        // For this typed list the `instanceof` check only filters out null entries.
        for (Object callback : recordStateCallbacks) {
            if (callback instanceof RecordStateCallback) {
                ((RecordStateCallback) callback).onStopped();
            }
        }
        recordState = RecordState.IDLE;
        builder.end();
    }

    /**
     * A cancelled pre-capture returns the flow to IDLE and tells the recorder to undo its
     * `preCapture` preparation.
     */
    @Override
    protected void onPreCaptureHandlerCancelled() {
        super.onPreCaptureHandlerCancelled();
        Log.debug(TAG, "onPreCaptureHandlerCancelled");
        this.recordState = RecordState.IDLE;
        if (arRecorderCallback != null) {
            Log.debug(TAG, "arRecorderCallback preCaptureCancel");
            arRecorderCallback.preCaptureCancel();
        } else {
            Log.debug(TAG, "arRecorderCallback is null");
        }
    }

    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder builder) {
        // The request builder is not used; finishing the handlers just starts recording.
        startRecording();
    }

    /**
     * Resets to IDLE first, so a new `start` is accepted. It then reports a `CaptureFailure`
     * carrying the code to the capture callbacks and informs the recorder.
     */
    private void onRecordProcessFailed(int errorCode) {
        this.recordState = RecordState.IDLE;
        for (Object callback : captureProcessCallbacks) {
            if (callback instanceof Mode.CaptureFlow.CaptureProcessCallback) {
                ((Mode.CaptureFlow.CaptureProcessCallback) callback).onCaptureProcessFailed(new CaptureFailure(
                        errorCode));
            }
        }
        if (arRecorderCallback != null) {
            Log.debug(TAG, "arRecorderCallback onRecordProcessFailed");
            arRecorderCallback.onRecordProcessFailed();
        } else {
            Log.debug(TAG, "arRecorderCallback is null");
        }
        IntLog.debugInt("onCaptureProcessFailed ", errorCode, TAG);
    }
}
