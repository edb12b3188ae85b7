/*
 * Declares video recording control. Output is configured from a CamcorderProfile, a location, a
 * file descriptor or path, a size limit, a facing and an angle; recording then starts with
 * MediaRecorder error and info listeners and can be paused, resumed and stopped. Only starting and
 * stopping report success, as booleans.
 */
package com.huawei.camera.device;

import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import java.io.FileDescriptor;

public interface IRecorder {

    void openRecorder();

    void setRecorderParameters(CamcorderProfile profile, Location location,
            FileDescriptor fileDescriptor, String path, long maxFileSize, int facing, int angle);

    boolean startRecording(MediaRecorder.OnErrorListener errorListener,
            MediaRecorder.OnInfoListener infoListener);

    boolean stopRecording();

    boolean isVideoPauseAndResumeSupported();

    void pauseRecording();

    void resumeRecording();
}
