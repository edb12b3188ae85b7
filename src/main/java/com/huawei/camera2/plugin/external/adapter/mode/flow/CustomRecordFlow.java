package com.huawei.camera2.plugin.external.adapter.mode.flow;

import android.hardware.camera2.CaptureRequest;

import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.VideoSnapshotListener;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Capture flow of a mode whose recording is done by an external controller: start and stop are
 * handed to the controller, which reports back through OnCustomRecordStateCallback.
 */
public class CustomRecordFlow extends BaseFlow implements Recorder {
    private static final String TAG = "CustomRecordFlow";

    /**
     * Recording states of the flow.
     */
    public enum RecordState {
        IDLE,
        PRE_PROCESS,
        RECORDING,
        STOPPING
    }

    /**
     * Does the actual recording for the flow.
     */
    public interface CustomRecordController {
        /**
         * Starts recording.
         */
        void start();

        /**
         * Stops recording and reports the outcome to the callback.
         *
         * @param callback the callback told when the recording stopped and whether its file was
         *                 saved
         */
        void stop(OnCustomRecordStateCallback callback);
    }

    /**
     * Told by the controller how a stop went.
     */
    public interface OnCustomRecordStateCallback {
        /**
         * The recording has stopped.
         */
        void onRecordStopped();

        /**
         * The recorded file was saved.
         */
        void onRecordFileSaved();

        /**
         * The recorded file could not be made or saved.
         */
        void onRecordFileSaveFailed();
    }

    private final CustomRecordController controller;

    private final List<RecordStateCallback> recordStateCallbacks = new ArrayList<>(10);

    private final Object stateLock = new Object();

    private RecordState recordState = RecordState.IDLE;

    private final OnCustomRecordStateCallback stateCallback = new OnCustomRecordStateCallback() {
        @Override
        public void onRecordStopped() {
            Log.debug(TAG, "onRecordStopped");
            for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                callback.onCaptureProcessCompleted(captureParameter, null);
            }
        }

        @Override
        public void onRecordFileSaved() {
            Log.debug(TAG, "onRecordFileSaved");
            for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                callback.onCapturePostProcessCompleted();
            }
            onRecordingFinished();
        }

        @Override
        public void onRecordFileSaveFailed() {
            Log.debug(TAG, "onRecordFileSaveFailed");
            for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                callback.onCaptureProcessFailed(new CaptureFailure(0));
            }
            onRecordingFinished();
        }
    };

    /**
     * Creates the flow.
     *
     * @param platformService the platform service
     * @param controller the controller that records
     */
    public CustomRecordFlow(@Nullable PlatformService platformService, CustomRecordController controller) {
        this.controller = controller;
    }

    /**
     * Returns the recording state.
     *
     * @return the recording state
     */
    public RecordState getRecordState() {
        return recordState;
    }

    @Override
    public boolean active() {
        super.active();
        // Each activation starts from IDLE.
        this.recordState = RecordState.IDLE;
        return true;
    }

    @Override
    public void deactive() {
        recordStateCallbacks.clear();
        stop();
        super.deactive();
    }

    @Override
    public void restart() {
        // Nothing to restart: the controller owns the recording.
    }

    @Override
    public void pause() {
        // Pause is not supported, see isPauseResumeSupported.
    }

    @Override
    public void resume() {
        // Resume is not supported, see isPauseResumeSupported.
    }

    @Override
    public void blockCreateSession(boolean block) {
        // The flow opens no session of its own.
    }

    @Override
    public <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        // The flow sends no requests of its own.
    }

    @Override
    public void reset() {
        // The flow sends no requests of its own.
    }

    @Override
    public boolean isPauseResumeSupported() {
        return false;
    }

    @Override
    public int capture(List<Mode.CaptureFlow.PreCaptureHandler> list, CaptureParameter captureParameter) {
        return 0;
    }

    @Override
    public int capture(CaptureParameter captureParameter) {
        return 0;
    }

    @Override
    public CaptureRequestBuilder getRequestBuilder() {
        return null;
    }

    @Override
    public boolean start(CaptureParameter captureParameter) {
        // One recording at a time.
        synchronized (stateLock) {
            if (recordState != RecordState.IDLE) {
                Log.debug(TAG, "can't start recording in state: " + recordState);
                return false;
            }
            recordState = RecordState.PRE_PROCESS;
        }
        for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCaptureProcessPrepare();
        }
        this.captureParameter = captureParameter == null ? new CaptureParameter() : captureParameter;
        // Recording begins once the pre-capture handlers are done.
        handlePreCapture(this.preCaptureHandlers, this.captureParameter);
        return true;
    }

    @Override
    public void addRecordStateCallback(RecordStateCallback callback) {
        recordStateCallbacks.add(callback);
    }

    @Override
    public boolean stop() {
        synchronized (stateLock) {
            if (recordState != RecordState.RECORDING) {
                return false;
            }
            recordState = RecordState.STOPPING;
        }
        stopRecording();
        return true;
    }

    @Override
    public boolean takePicture(VideoSnapshotListener videoSnapshotListener) {
        return false;
    }

    @Override
    public boolean isAllowTakePicture() {
        return false;
    }

    @Override
    public void stopCapture(boolean failure) {
        stop();
    }

    @Override
    protected void onPreCaptureHandlerCancelled() {
        super.onPreCaptureHandlerCancelled();
        // A cancelled pre-capture returns to IDLE so that start() can be called again.
        this.recordState = RecordState.IDLE;
    }

    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder builder) {
        Log log = Log.begin(TAG, "startRecording");
        VibrateUtil.setIsInRecording(true);
        for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCaptureProcessStarted(Mode.UserEventType.DisableSwipe);
        }
        controller.start();
        recordState = RecordState.RECORDING;
        log.end();
    }

    private void stopRecording() {
        Log log = Log.begin(TAG, "stopRecording");
        VibrateUtil.setIsInRecording(false);
        controller.stop(stateCallback);
        log.end();
    }

    private void onRecordingFinished() {
        for (RecordStateCallback callback : recordStateCallbacks) {
            callback.onStopped();
        }
        // The only way out of STOPPING.
        recordState = RecordState.IDLE;
    }
}
