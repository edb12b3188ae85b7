/*
 * Runs time-lapse recording as a capture flow layered on a preview flow. A capture call toggles
 * between start and stop. Start runs the pre-capture handlers; when they finish, the profile is
 * adjusted, the encoder starts, and a post-capture handler on the preview flow feeds it preview
 * frames. State moves IDLE, PRE_CAPTURE, CAPTURING, POST_CAPTURE, and back to IDLE when the
 * encoder reports the transfer done. A one-permit semaphore serialises start and stop, and a
 * condition variable closed during the final transfer lets deactive wait for it.
 */
package com.huawei.camera2.mode.timelapse.mode;

import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.ImageReader;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.ConditionVariable;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.VideoEncodeProcessor;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.VideoSnapshotListener;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.storageservice.RecorderParams;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SecurityUtil;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

public class TimeLapseFlowImpl extends BaseFlow implements Recorder {
    private static final String TAG = ("OSGI_NCAM_" + TimeLapseFlowImpl.class.getSimpleName());
    /**
     * Written by capture calls and by the encoder callback; it decides what every start, stop and
     * toggle does.
     */
    private CaptureState captureState;
    /**
     * Starts open so deactive does not block when nothing was recorded; only stop's CAPTURING path
     * closes it, and the transfer callback reopens it.
     */
    private ConditionVariable conditionPostCaptureFinished = new ConditionVariable(true);
    /**
     * Last encode, bit rate and frame rate from the processor listener; while encode or bit rate
     * is still zero, the profile keeps its own codec values.
     */
    private int mCurrentBitRate;
    private int mCurrentEncode;
    private int mCurrentFps;
    private final AvcEncoder avcEncoder;
    private final Bus bus;
    /**
     * Raw device orientation from the bus event, turned into a recording rotation only when
     * pre-capture finishes.
     */
    private int orientation;
    private int recorderOrientation;
    private RecorderParams recorderParams;
    /**
     * One permit, held by startTimeLapse and stop across each state check and change.
     */
    private Semaphore startStopLock = new Semaphore(1);
    private final TimeLapsePreviewFrameHandler previewFrameHandler;
    private final Mode.CaptureFlow previewFlow;
    private final ItransferJpegToVideo transferCallback = new ItransferJpegToVideo() {
        public void onTransferFinished(boolean isSucc, long presentationTimeUs) {
            Log.d(TimeLapseFlowImpl.TAG, "Transfer onTransferFinished " + isSucc);
            // Back to IDLE before anything else, so a later capture call can start a new
            // recording.
            TimeLapseFlowImpl.this.captureState = CaptureState.IDLE;
            if (isSucc) {
                // Sends the encoder's final timestamp to the post-capture handlers, with the
                // profile and rotation this recording used.
                TimeLapseFlowImpl.this.handlePostCapture(new CaptureData(null, presentationTimeUs).setProfile(TimeLapseFlowImpl.this.recorderParams.getProfile()).setOrientation(TimeLapseFlowImpl.this.recorderOrientation));
            } else {
                TimeLapseFlowImpl.this.onPostCaptureHandlerCancelled(null);
            }
            // Opened on success and failure alike, releasing a deactive blocked on it.
            TimeLapseFlowImpl.this.conditionPostCaptureFinished.open();
        }

        public void onError(int error) {
            Log.d(TimeLapseFlowImpl.TAG, "Transfer onError " + error);
            // An encoder error takes the normal stop path: a running capture is finished and a
            // pending one is cancelled.
            TimeLapseFlowImpl.this.stop();
        }
    };
    private enum CaptureState {
        IDLE, PRE_CAPTURE, CAPTURING, POST_CAPTURE
    }

    private VideoEncodeProcessor videoEncodeProcessor = null;

    public TimeLapseFlowImpl(Mode.CaptureFlow previewFlow, CameraService cameraService, Bus bus, StorageService storageService, UiController uiController) {
        this.previewFlow = previewFlow;
        this.cameraService = cameraService;
        this.bus = bus;
        this.avcEncoder = new AvcEncoder(storageService);
        this.avcEncoder.setTransfer(this.transferCallback);
        this.previewFrameHandler = new TimeLapsePreviewFrameHandler(this.avcEncoder, uiController);
        // Keeps the latest settings reported by the processor; updateCamcorderProfile applies them
        // when a recording starts.
        this.videoEncodeProcessor = new VideoEncodeProcessor(new VideoEncodeProcessor.OnVideoFormatUpdatedListener() {
            public void onUpdated(int encode, int bitRate, int frameRate) {
                TimeLapseFlowImpl.this.mCurrentEncode = encode;
                TimeLapseFlowImpl.this.mCurrentBitRate = bitRate;
                TimeLapseFlowImpl.this.mCurrentFps = frameRate;
            }
        });
        setTag("com.huawei.camera2.mode.timelapse.TimeLapseMode");
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        this.orientation = event.getOrientationChanged();
    }

    public boolean active() {
        super.active();
        this.bus.register(this);
        this.previewFlow.addPostCaptureHandler(this.previewFrameHandler);
        this.captureState = CaptureState.IDLE;
        // The capture image reader is removed; recording takes its frames from preview through the
        // post-capture handler.
        ImageReader imageReader = this.cameraService.getCaptureImageReader();
        if (imageReader != null) {
            this.cameraService.removeImageReaders(Collections.singletonList(imageReader));
        }
        this.cameraService.setCaptureSize(null, 256);
        this.videoEncodeProcessor.reset();
        return true;
    }

    public void deactive() {
        // Stops any recording, then blocks until the condition is open. The wait is immediate
        // unless stop has just moved a capture to POST_CAPTURE and the transfer callback has not
        // yet run.
        stop();
        this.conditionPostCaptureFinished.block();
        super.deactive();
        this.bus.unregister(this);
        this.previewFlow.removePostCaptureHandler(this.previewFrameHandler);
    }

    public void destroy() {
        Log.d(TAG, "avcEncoder destroy");
        if (this.avcEncoder != null) {
            this.avcEncoder.destroy();
        }
    }

    private void startTimeLapse(RecorderParams recorderParams, int jpegOrientation) {
        Log.begin(TAG, "startTimeLapse");
        try {
            this.startStopLock.acquire();
        } catch (InterruptedException ex) {
            Log.e(TAG, "Interrupted while waiting to start time lapse.\n" + ex.getMessage());
        }
        // Only a flow still in PRE_CAPTURE proceeds; a stop during pre-capture has already set
        // IDLE, so this late start is dropped.
        if (this.captureState != CaptureState.PRE_CAPTURE) {
            Log.d(TAG, "Current state is " + this.captureState.name() + ", startTimeLapse ignored");
            Log.end(TAG, "startTimeLapse");
            this.startStopLock.release();
            return;
        }
        // Runs before the profile is read, so the MIME choice and the encoder both see the
        // overridden codec.
        updateCamcorderProfile(recorderParams);
        CamcorderProfile mProfile = recorderParams.getProfile();
        // Codec 5, the value updateCamcorderProfile sets for 4K, selects HEVC; any other value
        // selects AVC.
        this.avcEncoder.setMimeType(mProfile.videoCodec == 5 ? "video/hevc" : "video/avc");
        this.avcEncoder.start(recorderParams.getOutFile(), recorderParams.getProfile(), recorderParams.getLocation(), recorderParams.getMaxSize(), jpegOrientation);
        // Frame sampling begins only after the encoder has been started with its output file and
        // profile.
        this.previewFrameHandler.start();
        for (Mode.CaptureFlow.CaptureProcessCallback callback : this.captureProcessCallbacks) {
            callback.onCaptureProcessStarted(Mode.UserEventType.DisableAll);
        }
        Log.d(TAG, "Notify onCaptureProcessStarted");
        // CAPTURING is set while the permit is still held, so a waiting stop sees the fully
        // started state.
        this.captureState = CaptureState.CAPTURING;
        this.startStopLock.release();
        Log.end(TAG, "startTimeLapse");
    }

    /**
     * Returns false only when IDLE. From PRE_CAPTURE it cancels and returns to IDLE. From
     * CAPTURING it moves to POST_CAPTURE, stops sampling and stops the encoder, whose callback
     * later sets IDLE. From POST_CAPTURE it changes nothing but still returns true.
     */
    public boolean stop() {
        Log.begin(TAG, "stopTimeLapse");
        try {
            this.startStopLock.acquire();
        } catch (InterruptedException ex) {
            Log.e(TAG, "Interrupted while waiting to stop time lapse.\n" + ex.getMessage());
        }
        if (this.captureState == CaptureState.IDLE) {
            Log.d(TAG, "Current state is " + this.captureState.name() + ", stopTimeLapse ignored");
            this.startStopLock.release();
            Log.end(TAG, "stopTimeLapse");
            return false;
        }
        if (this.captureState == CaptureState.PRE_CAPTURE) {
            for (Mode.CaptureFlow.CaptureProcessCallback callback : this.captureProcessCallbacks) {
                callback.onCaptureProcessCanceled();
            }
            Log.d(TAG, "Notify onCaptureProcessCanceled");
            this.captureState = CaptureState.IDLE;
        } else if (this.captureState == CaptureState.CAPTURING) {
            this.captureState = CaptureState.POST_CAPTURE;
            // Closed before the encoder is stopped, so deactive waits for the transfer callback
            // that reopens it.
            this.conditionPostCaptureFinished.close();
            // Sampling stops before the encoder does.
            this.previewFrameHandler.stop();
            for (Mode.CaptureFlow.CaptureProcessCallback callback2 : this.captureProcessCallbacks) {
                callback2.onCaptureProcessCompleted(this.captureParameter, null);
            }
            this.avcEncoder.stop();
            Log.d(TAG, "Notify onCaptureProcessCompleted");
        }
        this.startStopLock.release();
        Log.end(TAG, "stopTimeLapse");
        return true;
    }

    /**
     * Always returns true; the encoder actually starts in onPreCaptureHandlersFinished, or never
     * if the handlers cancel.
     */
    public boolean start(CaptureParameter captureParameter) {
        if (captureParameter == null) {
            // A null parameter is replaced by a default object so the builder and recorder params
            // can be attached to it.
            this.captureParameter = new CaptureParameter();
        } else {
            this.captureParameter = captureParameter;
        }
        for (Mode.CaptureFlow.CaptureProcessCallback callback : this.captureProcessCallbacks) {
            callback.onCaptureProcessPrepare();
        }
        Log.d(TAG, "Notify onCaptureProcessPrepare");
        this.captureState = CaptureState.PRE_CAPTURE;
        // Each recording gets new RecorderParams, handed to the pre-capture handlers as the extra
        // object; startTimeLapse later reads its profile, output file, location and max size.
        this.recorderParams = new RecorderParams();
        this.captureParameter.setRequestBuilder(this.previewFlow.getRequestBuilder());
        this.captureParameter.setExtraObject(this.recorderParams);
        handlePreCapture(this.preCaptureHandlers, this.captureParameter);
        return true;
    }

    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder requestBuilder) {
        // The rotation uses the orientation at this moment, not at start, and is kept for the
        // CaptureData sent after the transfer.
        this.recorderOrientation = CameraUtil.getJpegRotation(this.orientation, this.cameraService.getCameraCharacteristics());
        startTimeLapse(this.recorderParams, this.recorderOrientation);
    }

    protected void onPreCaptureHandlerCancelled() {
        super.onPreCaptureHandlerCancelled();
        this.captureState = CaptureState.IDLE;
    }

    private void handleCapture(CaptureParameter captureParameter) {
        // One capture call toggles: it stops while CAPTURING and starts while IDLE. In PRE_CAPTURE
        // or POST_CAPTURE it is ignored, so a repeated press cannot overlap two recordings.
        if (this.captureState == CaptureState.CAPTURING) {
            Log.d(TAG, "handleCapture, intent = stop");
            stop();
        } else if (this.captureState == CaptureState.IDLE) {
            Log.d(TAG, "handleCapture, intent = start");
            start(captureParameter);
        } else {
            Log.d(TAG, "Current state is " + this.captureState.name() + ", handleCapture ignored");
        }
    }

    public <T> void setParameter(CaptureRequest.Key<T> key, T value) {
    }

    public CaptureRequestBuilder getRequestBuilder() {
        return null;
    }

    public int capture(CaptureParameter captureParameter) {
        handleCapture(captureParameter);
        // Returns -1 whatever the outcome.
        return -1;
    }

    public int capture(List<Mode.CaptureFlow.PreCaptureHandler> list, CaptureParameter captureParameter) {
        // The given handler list is not used; start runs the flow's own pre-capture handlers.
        handleCapture(captureParameter);
        return -1;
    }

    public void restart() {
    }

    public void reset() {
    }

    public boolean isPauseResumeSupported() {
        return false;
    }

    public boolean isAllowTakePicture() {
        return false;
    }

    public void resume() {
    }

    public void pause() {
    }

    public boolean takePicture(VideoSnapshotListener listener) {
        return false;
    }

    public void addRecordStateCallback(RecordStateCallback callback) {
    }

    public boolean influenceUIWhenCapture() {
        return true;
    }

    /**
     * Builds an HEVC format of the given size, adding frame rate and bit rate only when they are
     * positive, then asks the full codec list for a matching encoder. Any exception counts as
     * unsupported.
     */
    private boolean isSupportedByHEVCEncoder(Size size, int fps, int bitRate) {
        boolean isSupported = false;
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/hevc", size.getWidth(), size.getHeight());
            if (fps > 0) {
                format.setInteger("frame-rate", fps);
            }
            if (bitRate > 0) {
                format.setInteger("bitrate", bitRate);
            }
            if (new MediaCodecList(MediaCodecList.ALL_CODECS).findEncoderForFormat(format) != null) {
                isSupported = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Check HEVC capability failed! " + e.getMessage());
        }
        return isSupported;
    }

    /**
     * Changes the profile in place. Example: processor values E and B, both non-zero, replace the
     * codec and bit rate. If the preview is 4K and an HEVC encoder accepts 3840x2160 at the
     * current fps and B, the codec becomes 5 and the bit rate 30000000, overriding B.
     */
    private CamcorderProfile updateCamcorderProfile(RecorderParams recorderParams) {
        CamcorderProfile profile = recorderParams.getProfile();
        if (this.mCurrentEncode != 0 && this.mCurrentBitRate != 0) {
            profile.videoCodec = this.mCurrentEncode;
            profile.videoBitRate = this.mCurrentBitRate;
        }
        if ((this.previewFlow instanceof VideoPreviewFlowImpl) && ((VideoPreviewFlowImpl) this.previewFlow).is4kVideo()) {
            // The size checked is always 3840 by 2160, whatever the preview reports.
            String[] temp = "3840x2160".split("x");
            if (isSupportedByHEVCEncoder(new Size(SecurityUtil.parseInt(temp[0]), SecurityUtil.parseInt(temp[1])), this.mCurrentFps, this.mCurrentBitRate)) {
                profile.videoCodec = 5;
                profile.videoBitRate = 30000000;
            }
        }
        return profile;
    }

    @Override
    public void blockCreateSession(boolean needBlock) {
        // The session belongs to the preview flow, so the block goes to it.
        if (previewFlow != null) {
            previewFlow.blockCreateSession(needBlock);
        }
    }

    public void setVideoEncode(int videoEncoder) {
        // Only values the processor passes back through the constructor's listener reach the
        // profile.
        this.videoEncodeProcessor.setVideoEncode(videoEncoder);
    }

    public void setVideoSize(Size videoSize, int bitRateInH265, int bitRateInH264) {
        this.videoEncodeProcessor.setVideoSize(videoSize, bitRateInH265, bitRateInH264);
    }
}
