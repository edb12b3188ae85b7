/*
 * Records video as a capture flow driven by recordState. The state goes IDLE, then PRE_PROCESS
 * while start runs the pre-capture handlers, then RECORDING once the recorder surface is in the
 * session and MediaRecorder.start succeeds, then to and from PAUSE, then STOPPING, and back to
 * IDLE; any failure also returns to IDLE. The recorder surface joins the camera session through
 * cameraService. The session callback, surface preparation and posted tasks then bring control
 * back to startRecordingRequest on the main thread, which acts only in PRE_PROCESS. recorderLock
 * guards the recorder, its profile, the prepared flag and the state changes; session changes and
 * listener calls run outside it. Recorder limits and errors become a stop posted to the main
 * thread.
 */
package com.huawei.camera2.api.internal;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.platform.service.RecordStateService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.VideoSnapshotListener;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.storageservice.RecorderParams;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Capture flow of the video modes: records the camera stream through a {@link MediaRecorder}
 * beside the preview flow of the mode.
 *
 * <p>The recorder is set up in two steps: {@link #initMediaRecorder(CamcorderProfile)} gives the
 * profile (size, frame rate, codecs, bit rates), and {@link #prepareMediaRecorder(MediaRecorderParameter)}
 * gives the output file and limits and prepares the recorder. {@link #start(CaptureParameter)} runs
 * the pre-capture handlers, adds the recorder surface to the session and starts recording once the
 * session is configured; {@link #stop()} ends it.</p>
 */
public class VideoFlow extends BaseFlow implements Recorder {
    private static final String TAG = "VideoFlow";

    /**
     * Failure reason: the audio input device is not available.
     */
    private static final int REASON_AUDIO_INPUT_DEVICE_NOT_AVAILABLE = 2;

    /**
     * Failure reason: the media recorder could not be prepared or started.
     */
    private static final int REASON_RECORDER_FAILED = 1;

    /**
     * Identifier handed to DispatchRunnable with the posted stop task.
     */
    private static final int POSTED_TASK_ID = 1;

    /**
     * Context of the mode.
     */
    protected Context context;

    /**
     * Bus of the mode.
     */
    protected Bus bus;

    /**
     * Preview flow that this flow records beside.
     */
    protected Mode.CaptureFlow previewFlow;

    /**
     * Session callback used when the recorder surface is added to the session.
     */
    protected final FlowCallback callback = new FlowCallback(this);

    /**
     * Gates takePicture; fixed at construction.
     */
    private final boolean isAllowTakePicture;
    /**
     * When true, every successful prepare also puts the recorder surface into the session, so a
     * later start finds it there and begins recording without reconfiguring the session.
     */
    private final boolean configAppModeBefore;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards mediaRecorder, profile, recorderParameter, isRecorderPrepared, the surface flags, and
     * the state checks that must change together with them.
     */
    private final Object recorderLock = new Object();
    /**
     * Copy-on-write, so listeners can be added while another thread walks the list to notify them.
     */
    private final List<RecordStateCallback> recordStateCallbacks = new CopyOnWriteArrayList<>();
    private final List<String> debugInfo = new CopyOnWriteArrayList<>();
    /**
     * Request keys and values, replayed in first-insertion order onto every recording and snapshot
     * request; putting a key again changes its value but not its place.
     */
    private final Map<CaptureRequest.Key<?>, Object> parameters = new LinkedHashMap<>();
    private CameraDeviceService cameraDeviceService;
    private MediaRecorder mediaRecorder;
    private CamcorderProfile profile;

    /** The frame rate and the encoder that the settings chose (0: the profile's), and the bit rates for each encoder. */
    private int videoFps;
    private int videoEncode;
    private int bitRateInH265;
    private int bitRateInH264;
    private MediaRecorderParameter recorderParameter;
    private RecorderParams recorderParams;
    /**
     * True only between a successful doPrepareMediaRecorder and the next reset, stop or release.
     */
    private boolean isRecorderPrepared;
    private boolean isNeedAudio = true;
    private boolean isAutoTriggerMode;
    private boolean isRecoverRecorder;
    /**
     * Set when a stop is posted and cleared by the first posted task that runs, so several posts
     * end the recording only once.
     */
    private boolean isStopPosted;
    /**
     * True while recorderSurfaceWrap is in the session; the add and remove helpers check it so
     * neither runs twice.
     */
    private boolean isSurfaceOfRecordingAdded;
    private SurfaceWrap recorderSurfaceWrap;
    /**
     * Session reported by FlowCallback.onConfigured and read by prepareVideoSurface.
     */
    private CameraCaptureSession recordingSession;
    private long recordingStartTime;
    /**
     * Volatile because it is also read without recorderLock, for example by takePicture and
     * FlowCallback.
     */
    private volatile RecordStateService.RecordState recordState = RecordStateService.RecordState.IDLE;

    private final CameraDeviceService.CameraDeviceCallback cameraDeviceCallback =
            new CameraDeviceService.CameraDeviceCallback() {
                // Registered in active and removed in deactive.
                @Override
                public void onCloseCamera() {
                    // A closing camera ends the recording before the flow is marked inactive.
                    VideoFlow.this.stop();
                    isFlowActive = false;
                }
            };

    /**
     * Passed when the recorder surface is taken out of the session; the result of that
     * reconfiguration is only logged.
     */
    private final HwCallback.HwCaptureSessionStateCallback releaseCallback =
            new HwCallback.HwCaptureSessionStateCallback() {
                @Override
                public void onCanceled() {
                    Log.debug(TAG, "release recording surface canceled");
                }

                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    Log.debug(TAG, "session configured without recording surface");
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.warn(TAG, "configure session without recording surface failed");
                }
            };

    /**
     * Creates a video flow that allows taking pictures while recording.
     *
     * @param videoFlowPro what the flow needs
     */
    public VideoFlow(VideoFlowPro videoFlowPro) {
        this(videoFlowPro, true);
    }

    /**
     * Creates a video flow.
     *
     * @param videoFlowPro what the flow needs
     * @param isAllowTakePicture whether pictures may be taken while recording
     */
    public VideoFlow(VideoFlowPro videoFlowPro, boolean isAllowTakePicture) {
        this(videoFlowPro, isAllowTakePicture, false);
    }

    /**
     * Creates a video flow.
     *
     * @param videoFlowPro what the flow needs
     * @param isAllowTakePicture whether pictures may be taken while recording
     * @param configAppModeBefore whether the recorder surface joins the session as soon as the
     *     recorder is prepared, before the recording starts
     */
    public VideoFlow(VideoFlowPro videoFlowPro, boolean isAllowTakePicture, boolean configAppModeBefore) {
        this.isAllowTakePicture = isAllowTakePicture;
        this.configAppModeBefore = configAppModeBefore;
        // A null argument leaves context, the services and previewFlow null; getRequestBuilder
        // then falls back to the flow's own request.
        if (videoFlowPro != null) {
            this.context = videoFlowPro.getContext();
            this.cameraService = videoFlowPro.getCameraService();
            this.startPreviewInterface = videoFlowPro.getStartPreviewInterface();
            this.bus = videoFlowPro.getBus();
            this.cameraDeviceService = videoFlowPro.getCameraDeviceService();
            this.platformService = videoFlowPro.getPlatformService();
            this.previewFlow = videoFlowPro.getPreviewFlow();
        }
    }

    /**
     * Runs the task that this flow posted to the main thread.
     *
     * @param videoFlow flow that posted the task
     */
    public static void runDeferred(VideoFlow videoFlow) {
        // Entry point for the posted task; it stops the recording only if a stop is still flagged.
        videoFlow.runPostedTask();
    }

    /**
     * Tells whether the HEVC encoder of the device can encode the given size at the given frame rate
     * and bit rate.
     *
     * @param size video size
     * @param fps frame rate
     * @param bitRate bit rate in bits per second
     * @return true if an HEVC encoder supports them
     */
    public static boolean isSupportedByHEVCEncoder(Size size, int fps, int bitRate) {
        // Without a size nothing can be checked, so the answer is false.
        if (size == null) {
            return false;
        }
        // Walks every regular codec and returns true at the first encoder that declares HEVC,
        // accepts the width, height and fps together, and has a bit-rate range containing bitRate.
        // For example, 3840x2160 at 60 fps with 100000000 bps is true only if such an encoder's
        // range reaches that rate.
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) {
                continue;
            }
            for (String type : codecInfo.getSupportedTypes()) {
                if (!MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(type)) {
                    continue;
                }
                try {
                    MediaCodecInfo.VideoCapabilities capabilities =
                            codecInfo.getCapabilitiesForType(type).getVideoCapabilities();
                    if (capabilities != null
                            && capabilities.areSizeAndRateSupported(size.getWidth(), size.getHeight(), fps)
                            && capabilities.getBitrateRange().contains(bitRate)) {
                        return true;
                    }
                } catch (IllegalArgumentException e) {
                    Log.warn(TAG, "isSupportedByHEVCEncoder: " + e.getMessage());
                }
            }
        }
        return false;
    }

    @Override
    public boolean active() {
        super.active();
        // A flow that went inactive mid-start or mid-stop may still hold PRE_PROCESS or STOPPING.
        // Resetting to IDLE lets start work again, while a running or paused recording keeps its
        // state.
        if (recordState != RecordStateService.RecordState.RECORDING
                && recordState != RecordStateService.RecordState.PAUSE) {
            recordState = RecordStateService.RecordState.IDLE;
        }
        if (cameraDeviceService != null) {
            cameraDeviceService.addCallback(cameraDeviceCallback);
        }
        return true;
    }

    @Override
    public void deactive() {
        // The camera callback is removed first, so a camera close during teardown does not enter
        // stop again. stop runs before releaseMediaRecorder because stopping uses the recorder.
        if (cameraDeviceService != null) {
            cameraDeviceService.removeCallback(cameraDeviceCallback);
        }
        stop();
        releaseMediaRecorder();
        super.deactive();
    }

    /**
     * Sets the profile that the recorder is configured with.
     *
     * @param camcorderProfile profile (size, frame rate, codecs, bit rates)
     */
    public void initMediaRecorder(CamcorderProfile camcorderProfile) {
        Log.debug(TAG, "initMediaRecorder");
        // Only stores the profile; nothing reaches the recorder until doPrepareMediaRecorder reads
        // it.
        synchronized (recorderLock) {
            this.profile = camcorderProfile;
        }
    }

    /**
     * Gets the profile that the recorder is configured with.
     *
     * @return profile, or null before {@link #initMediaRecorder(CamcorderProfile)}
     */
    public CamcorderProfile getProfile() {
        synchronized (recorderLock) {
            return profile;
        }
    }

    @Override
    public void setVideoFps(int videoFps) {
        // Read at the next prepare; 0 or less keeps the profile's frame rate.
        this.videoFps = videoFps;
    }

    @Override
    public void setVideoEncode(int videoEncode) {
        this.videoEncode = videoEncode;
    }

    @Override
    public void updateVideoParameters(Size videoSize, int videoEncode, int bitRateInH265, int bitRateInH264,
                                      boolean needRestart) {
        // doPrepareMediaRecorder uses bitRateInH265 for the HEVC encoder and bitRateInH264 for any
        // other encoder; a value of 0 or less falls back to the profile's bit rate.
        this.bitRateInH265 = bitRateInH265;
        this.bitRateInH264 = bitRateInH264;
    }

    /**
     * Sets whether the recording takes audio.
     *
     * @param isNeedAudio true to record audio
     */
    public void setNeedAudio(boolean isNeedAudio) {
        Log.debug(TAG, "setNeedAudio " + isNeedAudio);
        // Read at the next prepare and at the start check. A profile with a negative audio codec
        // records no audio even when this is true.
        this.isNeedAudio = isNeedAudio;
    }

    /**
     * Sets whether the recording is started by an automatic trigger (super slow motion).
     *
     * @param isAutoTriggerMode true for the automatic trigger
     */
    public void setTriggerMode(boolean isAutoTriggerMode) {
        this.isAutoTriggerMode = isAutoTriggerMode;
    }

    /**
     * Tells whether the recording is started by an automatic trigger.
     *
     * @return true for the automatic trigger
     */
    public boolean isAutoTriggerMode() {
        return isAutoTriggerMode;
    }

    /**
     * Configures and prepares the recorder with the profile and the given output parameters.
     *
     * @param parameter output file, size and duration limits, location
     * @return true if the recorder is prepared
     */
    public boolean prepareMediaRecorder(MediaRecorderParameter parameter) {
        synchronized (recorderLock) {
            // The parameter is stored even when the call is refused, so a recover after the
            // recording uses the latest one.
            this.recorderParameter = parameter;
            if (isRecordingState()) {
                Log.warn(TAG, "prepareMediaRecorder while recording, ignored");
                return false;
            }
            // A failed prepare returns without touching the session.
            if (!doPrepareMediaRecorder(parameter)) {
                return false;
            }
        }
        // The prepare reset the recorder, so any surface taken from it earlier is dropped. With
        // configAppModeBefore the new surface goes into the session now; otherwise it goes in when
        // recording starts.
        removeRecorderSurfaceFromSession();
        if (configAppModeBefore) {
            addRecorderSurfaceToSession();
        }
        return true;
    }

    /**
     * Prepares the recorder as {@link #prepareMediaRecorder(MediaRecorderParameter)} does, for a mode that records
     * CUVA HDR video or not. The platform recorder takes no CUVA HDR video information, so the flag is only logged.
     *
     * @param parameter output file and limits
     * @param isCuvaHdr whether the current mode records CUVA HDR video
     * @return true when the recorder is prepared
     */
    public boolean prepareMediaRecorder(MediaRecorderParameter parameter, boolean isCuvaHdr) {
        Log.debug(TAG, "prepareMediaRecorder, cuva hdr: " + isCuvaHdr);
        return prepareMediaRecorder(parameter);
    }

    /**
     * Prepares the recorder again with the last output parameters.
     *
     * @return true if the recorder is prepared
     */
    public boolean prepareMediaRecorderForRecover() {
        // Read under the lock, then prepared outside it, since prepareMediaRecorder takes the lock
        // again.
        MediaRecorderParameter parameter;
        synchronized (recorderLock) {
            parameter = recorderParameter;
        }
        // Null until a prepare or a start with output parameters has happened.
        if (parameter == null) {
            Log.warn(TAG, "prepareMediaRecorderForRecover: no parameter");
            return false;
        }
        return prepareMediaRecorder(parameter);
    }

    /**
     * Sets whether the recorder is prepared again with the last parameters after each recording.
     *
     * @param isRecover true to prepare it again
     */
    public void resetRecorderForRecover(boolean isRecover) {
        // When true, stopRecording prepares the recorder again with the last parameter after each
        // recording.
        this.isRecoverRecorder = isRecover;
    }

    /**
     * Resets the recorder so that it must be prepared again; does nothing while recording.
     */
    public void resetMediaRecorder() {
        synchronized (recorderLock) {
            // Refused in RECORDING and PAUSE; in other states the recorder drops its configuration
            // and its surface leaves the session.
            if (isRecordingState()) {
                Log.warn(TAG, "resetMediaRecorder while recording, ignored");
                return;
            }
            if (mediaRecorder != null) {
                mediaRecorder.reset();
            }
            isRecorderPrepared = false;
        }
        removeRecorderSurfaceFromSession();
    }

    /**
     * Adds the preview callback surface to the recording request, so that the next preview frame can
     * be taken as a picture.
     */
    public void configurePreviewCallbackSurface() {
        // Needs both a callback surface and a request. The target is added to the shared request
        // and the repeating request is issued again at once.
        SurfaceWrap callbackSurface = cameraService == null ? null : cameraService.getPreviewCallbackSurface();
        CaptureRequestBuilder builder = getRequestBuilder();
        if (callbackSurface == null || builder == null) {
            Log.warn(TAG, "configurePreviewCallbackSurface: no surface or request");
            return;
        }
        builder.addTarget(callbackSurface);
        cameraService.setRepeatingRequest(builder, null);
    }

    /**
     * Gets the debug information gathered about the recordings.
     *
     * @return debug lines
     */
    public List<String> getDebugInfo() {
        // The live list is returned, so callers see later lines, and clearDebugInfo empties what
        // they hold.
        return debugInfo;
    }

    /**
     * Clears the gathered debug information.
     */
    public void clearDebugInfo() {
        debugInfo.clear();
    }

    /**
     * Runs the task posted to the main thread: a stop that the recorder asked for when it reached
     * its duration or size limit, or failed.
     */
    public void runPostedTask() {
        // Posts that find the flag already cleared by an earlier stop do nothing.
        if (!isStopPosted) {
            return;
        }
        isStopPosted = false;
        Log.info(TAG, "run posted stop");
        stop();
    }

    /**
     * Forces the recording into the paused state, so that no more frames are written before it is
     * stopped.
     */
    public void forcePauseState() {
        // Unlike pause, a failing MediaRecorder.pause is only logged and the state still becomes
        // PAUSE; no listeners or debug line follow.
        synchronized (recorderLock) {
            if (recordState != RecordStateService.RecordState.RECORDING) {
                return;
            }
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.pause();
                } catch (IllegalStateException e) {
                    Log.warn(TAG, "forcePauseState: " + e.getMessage());
                }
            }
            recordState = RecordStateService.RecordState.PAUSE;
        }
    }

    @Override
    public void addRecordStateCallback(RecordStateCallback recordStateCallback) {
        // Null and duplicate listeners are ignored, so each listener is notified once per event.
        if (recordStateCallback != null && !recordStateCallbacks.contains(recordStateCallback)) {
            recordStateCallbacks.add(recordStateCallback);
        }
    }

    @Override
    public boolean isAllowTakePicture() {
        return isAllowTakePicture;
    }

    @Override
    public boolean isPauseResumeSupported() {
        return true;
    }

    @Override
    public void pause() {
        synchronized (recorderLock) {
            // Only a recording in progress pauses; the isPauseResumeSupported check lets an
            // override returning false turn pausing off.
            if (recordState != RecordStateService.RecordState.RECORDING || !isPauseResumeSupported()
                    || mediaRecorder == null) {
                return;
            }
            try {
                mediaRecorder.pause();
            } catch (IllegalStateException e) {
                Log.error(TAG, "pause failed: " + e.getMessage());
                // On failure the state stays RECORDING and listeners hear nothing.
                return;
            }
            recordState = RecordStateService.RecordState.PAUSE;
        }
        // Listeners run after recorderLock has been released.
        debugInfo.add("pause at " + System.currentTimeMillis());
        for (RecordStateCallback recordStateCallback : recordStateCallbacks) {
            recordStateCallback.onPaused();
        }
    }

    @Override
    public void resume() {
        synchronized (recorderLock) {
            // Only a paused recording resumes; on failure the state stays PAUSE.
            if (recordState != RecordStateService.RecordState.PAUSE || mediaRecorder == null) {
                return;
            }
            try {
                mediaRecorder.resume();
            } catch (IllegalStateException e) {
                Log.error(TAG, "resume failed: " + e.getMessage());
                return;
            }
            recordState = RecordStateService.RecordState.RECORDING;
        }
        debugInfo.add("resume at " + System.currentTimeMillis());
        for (RecordStateCallback recordStateCallback : recordStateCallbacks) {
            recordStateCallback.onResumed();
        }
    }

    @Override
    public boolean start(CaptureParameter parameter) {
        return startWithHandlers(preCaptureHandlers, parameter);
    }

    @Override
    public boolean stop() {
        synchronized (recorderLock) {
            // Checked under the lock but stopped outside it, since stopRecording takes the lock
            // again for the recorder. Returns false in IDLE, PRE_PROCESS and STOPPING.
            if (!isRecordingState()) {
                return false;
            }
        }
        stopRecording(false);
        return true;
    }

    @Override
    public void stopCapture(boolean isFailure) {
        synchronized (recorderLock) {
            // Like stop, but the failure flag makes stopRecording report failure instead of
            // handing the result to the post-capture handlers.
            if (!isRecordingState()) {
                return;
            }
        }
        Log.info(TAG, "stopCapture, failure " + isFailure);
        stopRecording(isFailure);
    }

    @Override
    public boolean takePicture(VideoSnapshotListener listener) {
        // Snapshots are taken only while actively RECORDING, not while paused.
        if (!isAllowTakePicture || recordState != RecordStateService.RecordState.RECORDING || cameraService == null) {
            Log.warn(TAG, "takePicture not allowed in state " + recordState);
            return false;
        }
        ImageReader imageReader = cameraService.getCaptureImageReader();
        CaptureRequestBuilder builder = cameraService.initCaptureRequest(0);
        if (imageReader == null || builder == null) {
            Log.warn(TAG, "takePicture: no image reader or request");
            return false;
        }
        // The listener receives both the image and the thumbnail. The recording's parameters are
        // applied so the still request carries the same settings as the video request.
        imageReader.setOnImageAvailableListener(listener, BaseFlow.getImageCallbackHandler());
        cameraService.setThumbnailListener(listener);
        applyParameters(builder);
        builder.addTarget(imageReader.getSurface());
        // The recorder surface is a target too, so the still request's frame also reaches the
        // recorder.
        if (recorderSurfaceWrap != null) {
            builder.addTarget(recorderSurfaceWrap);
        }
        int result = cameraService.capture(builder, null);
        if (result == CameraService.CAPTURE_RESULT_FAILED) {
            Log.warn(TAG, "takePicture: capture failed");
            return false;
        }
        // Listeners hear of the snapshot only once the capture has been accepted.
        for (RecordStateCallback recordStateCallback : recordStateCallbacks) {
            recordStateCallback.onCaptureWhenRecording();
        }
        return true;
    }

    @Override
    public int capture(CaptureParameter parameter) {
        // Maps start's result to 0 when started and -1 when refused.
        return start(parameter) ? 0 : -1;
    }

    @Override
    public int capture(List<Mode.CaptureFlow.PreCaptureHandler> handlers, CaptureParameter parameter) {
        // A null list means the flow's default pre-capture handlers.
        return startWithHandlers(handlers == null ? preCaptureHandlers : handlers, parameter) ? 0 : -1;
    }

    @Override
    public void reset() {
        // Resetting the flow only resets the recorder, with the same refusal while recording.
        resetMediaRecorder();
    }

    @Override
    public void restart() {
        if (previewFlow != null) {
            previewFlow.restart();
        }
    }

    @Override
    public CaptureRequestBuilder getRequestBuilder() {
        // With a preview flow, the recorder target goes into the preview's request, so preview and
        // recording share one repeating request; otherwise the flow's own request is used.
        return previewFlow == null ? request : previewFlow.getRequestBuilder();
    }

    @Override
    public void blockCreateSession(boolean needBlock) {
        if (previewFlow != null) {
            previewFlow.blockCreateSession(needBlock);
        }
    }

    @Override
    public <T> void setParameter(@NonNull CaptureRequest.Key<T> key, T value) {
        // Only stored here; applyParameters puts the values onto the next recording start or
        // snapshot request.
        synchronized (parameters) {
            parameters.put(key, value);
        }
    }

    @Override
    protected void onPreCaptureHandlerCancelled() {
        super.onPreCaptureHandlerCancelled();
        Log.debug(TAG, "onPreCaptureHandlerCancelled");
        // Back to IDLE so that a later start is accepted.
        recordState = RecordStateService.RecordState.IDLE;
    }

    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder captureRequest) {
        // Runs after every pre-capture handler has finished and filled recorderParams.
        startRecording();
    }

    /**
     * Tells the preview flow whether a recording runs; preview flows that do not track it ignore it.
     *
     * @param isRecording true while recording
     */
    protected void setPreviewFlowRecording(boolean isRecording) {
        Log.debug(TAG, "setPreviewFlowRecording " + isRecording);
    }

    /**
     * Adds the recorder surface to the camera session; the session callback starts the recording
     * once the session is configured.
     *
     * @param recorderSurface recorder surface
     */
    protected void addSurfaceOfRecording(SurfaceWrap recorderSurface) {
        Log.debug(TAG, "add surface of recording");
        // Announce, add, then apply: the session is rebuilt with the surface, and callback hears
        // the result.
        cameraService.preChangeSurface();
        cameraService.addSurfaceWraps(Collections.singletonList(recorderSurface));
        cameraService.applySurfacesChange(true, callback, false, false, false);
    }

    /**
     * Called on the main thread when the session with the recorder surface is configured.
     *
     * @param newSession configured session
     */
    protected void onSessionConfigured(CameraCaptureSession newSession) {
        // When the surface was added ahead of time (configAppModeBefore), this arrives while IDLE
        // and startRecordingRequest ignores it; only a session configured during PRE_PROCESS
        // starts the recording.
        startRecordingRequest();
    }

    /**
     * Asks the session to allocate the buffers of the recorder surface; the recording starts when
     * the surface is prepared.
     */
    protected void prepareVideoSurface() {
        CameraCaptureSession session = recordingSession;
        SurfaceWrap surfaceWrap = recorderSurfaceWrap;
        // Without a session or a surface there is nothing to prepare, so recording starts at once;
        // the same happens when prepare throws.
        if (session == null || surfaceWrap == null || surfaceWrap.getInnerSurface() == null) {
            startRecordingRequest();
            return;
        }
        try {
            session.prepare(surfaceWrap.getInnerSurface());
        } catch (Exception e) {
            Log.warn(TAG, "prepare video surface failed: " + e.getMessage());
            startRecordingRequest();
        }
    }

    /**
     * Gets the name under which the recorder surface joins the session.
     *
     * @return surface name
     */
    protected String getVideoSurfaceName() {
        // Given to SurfaceWrap when the recorder surface is wrapped.
        return "video";
    }

    private boolean isRecordingState() {
        // PAUSE counts as recording, so prepare, reset and stop treat a paused recording as
        // running.
        return recordState == RecordStateService.RecordState.RECORDING
                || recordState == RecordStateService.RecordState.PAUSE;
    }

    private boolean startWithHandlers(List<Mode.CaptureFlow.PreCaptureHandler> handlers, CaptureParameter parameter) {
        synchronized (recorderLock) {
            // Checked and changed under the lock, so of two concurrent starts the second sees
            // PRE_PROCESS and returns false.
            if (recordState != RecordStateService.RecordState.IDLE) {
                Log.debug(TAG, "can't start recording in state: " + recordState);
                return false;
            }
            recordState = RecordStateService.RecordState.PRE_PROCESS;
        }
        for (Mode.CaptureFlow.CaptureProcessCallback processCallback : captureProcessCallbacks) {
            processCallback.onCaptureProcessPrepare();
        }
        // A null parameter becomes an empty one, so the handlers always have an object to fill.
        this.captureParameter = parameter == null ? new CaptureParameter() : parameter;
        // The pre-capture handlers fill in the recording's profile, output file and limits.
        recorderParams = new RecorderParams();
        this.captureParameter.setExtraObject(recorderParams);
        // Returns true once the handlers are running. The recording itself starts later in
        // onPreCaptureHandlersFinished, and failures arrive through the process callbacks.
        handlePreCapture(handlers, this.captureParameter);
        return true;
    }

    private boolean doPrepareMediaRecorder(MediaRecorderParameter parameter) {
        // Needs both the profile from initMediaRecorder and an output parameter; without either,
        // the recorder is not touched.
        if (profile == null || parameter == null) {
            Log.warn(TAG, "prepareMediaRecorder: profile " + profile + ", parameter " + parameter);
            return false;
        }
        // One recorder is reused; reset returns it to its initial state so it can be configured
        // again.
        if (mediaRecorder == null) {
            mediaRecorder = context == null ? new MediaRecorder() : new MediaRecorder(context);
        } else {
            mediaRecorder.reset();
        }
        isRecorderPrepared = false;
        MediaRecorder recorder = mediaRecorder;
        try {
            // The setters follow MediaRecorder's required order: sources, then output format, then
            // encoding settings and encoders, then output file, then prepare. Calling them out of
            // order throws IllegalStateException.
            boolean isWithAudio = isNeedAudio && profile.audioCodec >= 0;
            if (isWithAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(profile.fileFormat);
            // Example: videoEncode 0 takes the profile codec. If that codec is HEVC and
            // bitRateInH265 is 0, the profile's videoBitRate is used; videoFps 0 keeps the
            // profile's frame rate.
            int encoder = videoEncode > 0 ? videoEncode : profile.videoCodec;
            int bitRate = encoder == MediaRecorder.VideoEncoder.HEVC ? bitRateInH265 : bitRateInH264;
            recorder.setVideoFrameRate(videoFps > 0 ? videoFps : profile.videoFrameRate);
            recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            recorder.setVideoEncodingBitRate(bitRate > 0 ? bitRate : profile.videoBitRate);
            recorder.setVideoEncoder(encoder);
            if (isWithAudio) {
                recorder.setAudioEncodingBitRate(profile.audioBitRate);
                recorder.setAudioChannels(profile.audioChannels);
                recorder.setAudioSamplingRate(profile.audioSampleRate);
                recorder.setAudioEncoder(profile.audioCodec);
            }
            // A file descriptor wins over a path when both are given.
            if (parameter.getOutFileDescriptor() != null) {
                recorder.setOutputFile(parameter.getOutFileDescriptor());
            } else {
                recorder.setOutputFile(parameter.getOutFile());
            }
            // A value of 0 or less sets no size or duration limit.
            if (parameter.getMaxSize() > 0) {
                recorder.setMaxFileSize(parameter.getMaxSize());
            }
            if (parameter.getMaxDuration() > 0) {
                recorder.setMaxDuration(parameter.getMaxDuration());
            }
            Location location = parameter.getLocation();
            if (location != null) {
                // MediaRecorder.setLocation takes floats, hence the casts.
                recorder.setLocation((float) location.getLatitude(), (float) location.getLongitude());
            }
            // Uses whatever captureParameter holds when the prepare runs; with no parameter the
            // hint is 0.
            recorder.setOrientationHint(getOrientationHint());
            // Limits and errors come back through these listeners and end in a posted stop.
            recorder.setOnInfoListener((mr, what, extra) -> onRecorderInfo(what, extra));
            recorder.setOnErrorListener((mr, what, extra) -> onRecorderError(what, extra));
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            Log.error(TAG, "prepareMediaRecorder failed: " + e.getMessage());
            recorder.reset();
            return false;
        }
        isRecorderPrepared = true;
        debugInfo.add("prepared " + profile.videoFrameWidth + "x" + profile.videoFrameHeight + "@"
                + profile.videoFrameRate + " codec " + profile.videoCodec + " bitrate " + profile.videoBitRate
                + " audio " + isNeedAudio);
        return true;
    }

    private int getOrientationHint() {
        // Only the three named orientations map to degrees; any other value, a missing key or no
        // parameter gives 0.
        String orientation = captureParameter == null ? null
                : captureParameter.getParameter(CaptureParameter.KEY_ORIENTATION);
        if (CaptureParameter.ORIENTATION_90.equals(orientation)) {
            return 90;
        }
        if (CaptureParameter.ORIENTATION_180.equals(orientation)) {
            return 180;
        }
        if (CaptureParameter.ORIENTATION_270.equals(orientation)) {
            return 270;
        }
        return 0;
    }

    private void onRecorderInfo(int what, int extra) {
        Log.info(TAG, "recorder info " + what + ", " + extra);
        // Reaching the duration or size limit stops the recording through the main thread; every
        // info code, these included, is still passed to listeners.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            postStop();
        }
        for (RecordStateCallback recordStateCallback : recordStateCallbacks) {
            recordStateCallback.onHandleInfo(what, extra);
        }
    }

    private void onRecorderError(int what, int extra) {
        Log.error(TAG, "recorder error " + what + ", " + extra);
        debugInfo.add("error " + what + ", " + extra);
        // An error always ends the recording through the posted stop; listeners are not given the
        // error code.
        postStop();
    }

    private void postStop() {
        // The flag is set before posting so the runnable finds it. For example, a limit and an
        // error together post twice but stop once.
        isStopPosted = true;
        mainHandler.post(new DispatchRunnable(this, POSTED_TASK_ID));
    }

    private void addRecorderSurfaceToSession() {
        Surface surface;
        synchronized (recorderLock) {
            // Adds nothing twice, and nothing before a prepared recorder exists; the surface comes
            // from the prepared recorder.
            if (isSurfaceOfRecordingAdded || !isRecorderPrepared || mediaRecorder == null) {
                return;
            }
            surface = mediaRecorder.getSurface();
            recorderSurfaceWrap = new SurfaceWrap(surface, getVideoSurfaceName(),
                    CameraService.SURFACE_TYPE_NORMAL);
            isSurfaceOfRecordingAdded = true;
        }
        // The session change runs outside recorderLock.
        addSurfaceOfRecording(recorderSurfaceWrap);
    }

    /**
     * Removes the recorder's surface from the session, so that the recorder can be set up again with another
     * profile.
     */
    public void removeNormalVideoSurface() {
        removeRecorderSurfaceFromSession();
    }

    private void removeRecorderSurfaceFromSession() {
        SurfaceWrap surfaceWrap;
        synchronized (recorderLock) {
            // The flags are cleared under the lock, so a second call returns at once.
            if (!isSurfaceOfRecordingAdded || recorderSurfaceWrap == null) {
                return;
            }
            surfaceWrap = recorderSurfaceWrap;
            isSurfaceOfRecordingAdded = false;
            recorderSurfaceWrap = null;
        }
        CaptureRequestBuilder builder = getRequestBuilder();
        if (builder != null) {
            // The target leaves the request before the session drops the surface, so the repeating
            // request never names a surface that is outside the session.
            builder.removeTarget(surfaceWrap);
        }
        cameraService.preChangeSurface();
        cameraService.removeSurfaceWraps(Collections.singletonList(surfaceWrap));
        cameraService.applySurfacesChange(true, releaseCallback, false, true, false);
    }

    private void startRecording() {
        Log begin = Log.begin(TAG, "startRecording");
        // When audio is wanted, a missing input device or a ringing call fails the start with the
        // audio reason and returns the state to IDLE.
        if (isNeedAudio && (!AppUtil.isAudioInputDeviceAvailable() || AppUtil.isCalledRinging())) {
            Log.debug(TAG, "startRecording, audio input device not available or call ringing");
            onRecordProcessFailed(REASON_AUDIO_INPUT_DEVICE_NOT_AVAILABLE);
            begin.end();
            return;
        }
        boolean isPrepared;
        boolean isPreparedNow = false;
        synchronized (recorderLock) {
            RecorderParams params = recorderParams;
            // With no earlier prepare, the output the pre-capture handlers put into recorderParams
            // becomes a MediaRecorderParameter, and their profile replaces the stored one if they
            // supplied one.
            if (!isRecorderPrepared && params != null && (params.getOutFd() != null || params.getOutFile() != null)) {
                profile = params.getProfile() == null ? profile : params.getProfile();
                recorderParameter = new MediaRecorderParameter();
                recorderParameter.setOutFileDescriptor(params.getOutFd());
                recorderParameter.setOutFile(params.getOutFile());
                recorderParameter.setMaxSize(params.getMaxSize());
                recorderParameter.setMaxDuration(params.getMaxDuration());
                recorderParameter.setSaveInternal(params.isSaveInternal());
                recorderParameter.setLocation(params.getLocation());
            }
            // Prepares here only when still unprepared; a recorder prepared beforehand is used as
            // it is.
            if (!isRecorderPrepared && recorderParameter != null) {
                isPreparedNow = doPrepareMediaRecorder(recorderParameter);
            }
            isPrepared = isRecorderPrepared;
        }
        if (!isPrepared || cameraService == null) {
            Log.error(TAG, "startRecording: recorder not prepared");
            onRecordProcessFailed(REASON_RECORDER_FAILED);
            begin.end();
            return;
        }
        AppUtil.stopFmRadioPlay();
        // A fresh prepare reset the recorder, so any surface from before is removed and the new
        // surface is added below.
        if (isPreparedNow) {
            removeRecorderSurfaceFromSession();
        }
        if (isSurfaceOfRecordingAdded) {
            // The recorder surface is in the session already, so the recording starts at once.
            startRecordingRequest();
        } else {
            // The session reconfiguration ends in FlowCallback, which brings control back to
            // startRecordingRequest.
            addRecorderSurfaceToSession();
        }
        begin.end();
    }

    /**
     * Puts the recorder surface into the repeating request and starts the recorder.
     */
    private void startRecordingRequest() {
        synchronized (recorderLock) {
            // Only a start in PRE_PROCESS proceeds, so repeated calls from the session callback,
            // surface preparation and the direct path start the recorder only once.
            if (recordState != RecordStateService.RecordState.PRE_PROCESS) {
                return;
            }
            CaptureRequestBuilder builder = getRequestBuilder();
            if (builder != null && recorderSurfaceWrap != null) {
                builder.addTarget(recorderSurfaceWrap);
                applyParameters(builder);
                cameraService.setRepeatingRequest(builder, null);
            }
            try {
                mediaRecorder.start();
            } catch (IllegalStateException e) {
                Log.error(TAG, "start recorder failed: " + e.getMessage());
                recordState = RecordStateService.RecordState.IDLE;
                // The failure callbacks run later on the main thread, after the lock has been
                // released.
                mainHandler.post(() -> onRecordProcessFailed(REASON_RECORDER_FAILED));
                return;
            }
            recordState = RecordStateService.RecordState.RECORDING;
            recordingStartTime = System.currentTimeMillis();
        }
        // The notices after a start run outside the lock.
        VibrateUtil.setIsInRecording(true);
        setPreviewFlowRecording(true);
        debugInfo.add("start at " + recordingStartTime);
        for (Mode.CaptureFlow.CaptureProcessCallback processCallback : captureProcessCallbacks) {
            processCallback.onCaptureProcessStarted(Mode.UserEventType.DisableSwipe);
        }
    }

    private void stopRecording(boolean isFailure) {
        Log begin = Log.begin(TAG, "stopRecording");
        boolean isStopped = true;
        synchronized (recorderLock) {
            // STOPPING blocks a new start until the cleanup below sets IDLE.
            recordState = RecordStateService.RecordState.STOPPING;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after the start leaves no valid data in the file.
                Log.error(TAG, "stop recorder failed: " + e.getMessage());
                isStopped = false;
            }
            mediaRecorder.reset();
            // After reset, the recorder must be prepared again before the next recording.
            isRecorderPrepared = false;
        }
        VibrateUtil.setIsInRecording(false);
        setPreviewFlowRecording(false);
        removeRecorderSurfaceFromSession();
        // Duration in ms since the successful start; the same value goes into CaptureData.
        debugInfo.add("stop after " + (System.currentTimeMillis() - recordingStartTime) + " ms");
        recordState = RecordStateService.RecordState.IDLE;
        // A failed MediaRecorder.stop or a requested failure reports failure and skips the
        // post-capture handlers.
        if (isFailure || !isStopped) {
            for (Mode.CaptureFlow.CaptureProcessCallback processCallback : captureProcessCallbacks) {
                processCallback.onCaptureProcessFailed(new CaptureFailure(REASON_RECORDER_FAILED));
            }
        } else {
            // The post-capture handlers save the file and list it in the media store.
            handlePostCapture(new CaptureData(null, System.currentTimeMillis() - recordingStartTime)
                    .setProfile(profile).setOrientation(getOrientationHint()));
            for (Mode.CaptureFlow.CaptureProcessCallback processCallback : captureProcessCallbacks) {
                processCallback.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
            }
        }
        for (RecordStateCallback recordStateCallback : recordStateCallbacks) {
            recordStateCallback.onStopped();
        }
        // Runs after IDLE is set, since prepare is refused while recording, and uses the last
        // parameter.
        if (isRecoverRecorder) {
            prepareMediaRecorderForRecover();
        }
        begin.end();
    }

    private void onRecordProcessFailed(int reason) {
        // Any failure before recording started returns to IDLE, so start is accepted again.
        recordState = RecordStateService.RecordState.IDLE;
        for (Mode.CaptureFlow.CaptureProcessCallback processCallback : captureProcessCallbacks) {
            processCallback.onCaptureProcessFailed(new CaptureFailure(reason));
        }
    }

    @SuppressWarnings("unchecked")
    private void applyParameters(CaptureRequestBuilder builder) {
        synchronized (parameters) {
            for (Map.Entry<CaptureRequest.Key<?>, Object> entry : parameters.entrySet()) {
                // Null values are skipped, so setting a key to null does not clear it from the
                // request.
                if (entry.getValue() != null) {
                    builder.set((CaptureRequest.Key<Object>) entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private void releaseMediaRecorder() {
        synchronized (recorderLock) {
            if (mediaRecorder != null) {
                // The recorder is released and dropped, so the next prepare creates a new one.
                mediaRecorder.release();
                mediaRecorder = null;
            }
            isRecorderPrepared = false;
        }
    }

    /**
     * Session callback of the recorder surface: hands the configured session to the flow on the
     * main thread and starts the recording when the recorder surface is prepared.
     */
    public static class FlowCallback extends HwCallback.HwCaptureSessionStateCallback {
        private final VideoFlow flow;
        /**
         * Last configured session, handed to the flow by runCallback.
         */
        private CameraCaptureSession session;

        /**
         * Creates the callback of a flow.
         *
         * @param flow the flow
         */
        public FlowCallback(VideoFlow flow) {
            this.flow = flow;
        }

        /**
         * Hands the configured session to the flow.
         *
         * @param flowCallback the callback whose session was configured
         */
        public static void runCallback(FlowCallback flowCallback) {
            // Calls the flow's onSessionConfigured with the session stored by onConfigured.
            flowCallback.flow.onSessionConfigured(flowCallback.session);
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.debug(TAG, "recording session configured");
            this.session = cameraCaptureSession;
            // The session is stored on the flow for prepareVideoSurface, and the rest is posted to
            // the main thread.
            flow.recordingSession = cameraCaptureSession;
            flow.mainHandler.post(new VideoFlowRunnable(this, 0));
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.error(TAG, "recording session configure failed");
            // A failure counts only while a start is pending; a failed add made ahead of a start
            // reports nothing.
            if (flow.recordState == RecordStateService.RecordState.PRE_PROCESS) {
                flow.mainHandler.post(() -> flow.onRecordProcessFailed(REASON_RECORDER_FAILED));
            }
        }

        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull Surface surface) {
            // The recording starts on the main thread once the buffers exist;
            // startRecordingRequest ignores this unless a start is pending.
            flow.mainHandler.post(flow::startRecordingRequest);
        }

        @Override
        public void onCanceled() {
            Log.debug(TAG, "recording session canceled");
        }
    }
}
