/*
 * Stops recording, then saves or discards the temporary video file depending on whether the camera
 * reported it as usable. For a video capture intent the result goes to the intent's output URI, or
 * is stored in the media provider and broadcast; otherwise MediaSaveManager stores it. Each branch
 * that saves the video reports it to the listener through onMediaSaved.
 */
package com.huawei.camera.device.request;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.video.MediaSavedListener;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.RecorderParameter;
import com.huawei.camera.model.storage.MediaSaveManager;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Util;

/**
 * Request for close and stop video recording
 */
public class StopRecordingRequest implements Request {
    private CameraContext mCameraContext;
    private MediaSavedListener mListener;

    public StopRecordingRequest(CameraContext cameraContext, MediaSavedListener listener) {
        mCameraContext = cameraContext;
        mListener = listener;
    }

    @Override
    public boolean execute(ICamera camera) {
        // This result decides below whether the temporary file is kept or deleted.
        boolean videoQulified = camera.stopRecording();

        CameraEntryParameter entryParameter = mCameraContext.getParameter(CameraEntryParameter.class);
        RecorderParameter recorderParameter = mCameraContext.getParameter(RecorderParameter.class);
        // Called before the branches that read the video content values.
        recorderParameter.constructVideoValues();

        if (entryParameter.isVideoCaptureIntent()) {
            if (!videoQulified) {
                // The intent path deletes using both the temporary file name and the file
                // descriptor.
                FileUtil.deleteVideoTempFile(recorderParameter.getTempVideoFilename(), recorderParameter.getVideoFileDescriptor());
            } else {
                Uri videoUri = entryParameter.getExtraOutput();
                // When the intent supplied an output URI the listener gets it directly, with no
                // store or broadcast here.
                if (videoUri != null) {
                    mListener.onMediaSaved(videoUri);
                } else {
                    // The stored duration is the time elapsed since recording started; for
                    // example, a start at 10000 ms and a current time of 25000 ms give 15000 ms.
                    long currentTime = SystemClock.elapsedRealtime();
                    long startRecordingTime = recorderParameter.getStartRecordingTime();
                    Context context = mCameraContext.getActivity();
                    ContentResolver resolver = context.getContentResolver();
                    videoUri = Util.storeVideo(resolver,
                        recorderParameter.getTempVideoFilename(),
                        recorderParameter.getVideoContentValue(),
                        currentTime - startRecordingTime);
                    mListener.onMediaSaved(videoUri);
                    // The broadcast happens after the listener has been told, and it uses the URI
                    // returned by the store call.
                    Util.broadcastNewVideo(mCameraContext.getActivity(), videoUri);
                }
            }
        } else {
            if (!videoQulified) {
                // The non-intent path deletes by file name only.
                FileUtil.deleteFile(recorderParameter.getTempVideoFilename());
            } else {
                // Also passes the pause time and the total paused duration, which the intent path
                // does not.
                MediaSaveManager.instance().storeVideo(recorderParameter.getTempVideoFilename(),
                    recorderParameter.getVideoContentValue(),
                    recorderParameter.getStartRecordingTime(),
                    recorderParameter.getPauseTime(),
                    recorderParameter.getPauseTotalDuration());
                // The start time is reset to 0 only on this path, after the store call has read
                // it.
                recorderParameter.setStartRecordingTime(0);
                // The listener gets null here because the storing is handed to MediaSaveManager.
                mListener.onMediaSaved(null);
            }
        }

        return true;
    }

}
