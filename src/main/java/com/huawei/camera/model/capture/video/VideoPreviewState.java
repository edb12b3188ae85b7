/*
 * Idle video state: it clears the flash status on start and, on capture, starts recording and
 * switches the mode to its VideoRecordingState. A video-capture intent whose duration limit is 0
 * is refused with a toast instead. The mode is cast to VideoMode and to the MediaRecorder listener
 * interfaces, so it must implement all of them.
 */
package com.huawei.camera.model.capture.video;

import android.media.MediaRecorder;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.StartRecordingRequest;
import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.RecorderParameter;
import com.huawei.camera.model.parameter.StereoParameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

/**
 * use to record the status of camera is ready for video recording.
 */
public class VideoPreviewState extends AbstractCaptureState {
    private static final String TAG = "CAMERA3_" + VideoPreviewState.class.getSimpleName();

    /**
     * Constructor.
     * 
     * @param captureMode The mode of the capture.
     */
    public VideoPreviewState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        VideoMode videoMode = (VideoMode) mCaptureMode;
        videoMode.restoreFlashStatus();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
    }

    @Override
    public boolean onCapture() {
        boolean result = true;
        // With a capture intent and a duration limit of 0, recording is refused: a toast is shown
        // by resource id and false is returned with no state change.
        if (mCaptureMode.getParameter(CameraEntryParameter.class).isVideoCaptureIntent()
                && mCaptureMode.getParameter(RecorderParameter.class)
                        .getIntentVideoDurationLimit() == 0) {
            mCaptureMode.getParameter(TipsParameter.class).showOnScreenToast(
                    2131493393);
            result = false;
        } else {
            //stop FMRadioPlay for recording
            AppUtil.stopFMRadioPlay();
            // Audio playback is paused too before the request is sent. On success the mode's
            // recording state takes over; on failure the state stays as it is and only an error is
            // logged.
            AppUtil.pauseAudioPlayback();
            result = startRecording((MediaRecorder.OnErrorListener) mCaptureMode,
                    (MediaRecorder.OnInfoListener) mCaptureMode);
            if (result) {
                mCaptureMode.onCaptureStateChanged(mCaptureMode
                        .getCaptureState(VideoRecordingState.class));
            } else {
                Log.e(TAG, "start Recording fail");
            }
        }
        return result;
    }

    private boolean startRecording(MediaRecorder.OnErrorListener errorListener,
            MediaRecorder.OnInfoListener infoListener) {
        StereoParameter stereoParameter = mCaptureMode.getParameter(StereoParameter.class);
        // Stereo is opened and its listeners notified before the request goes out; the request
        // carries the recorder settings, and success is whatever DeviceManager reports.
        stereoParameter.openStereo();
        stereoParameter.notify(null, true);

        StartRecordingRequest startRecordingRequest = new StartRecordingRequest(errorListener,
                infoListener);
        startRecordingRequest.add(mCaptureMode.getParameter(RecorderParameter.class));
        return DeviceManager.instance().sendRequest(startRecordingRequest);
    }
}
