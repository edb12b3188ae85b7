/*
 * Wraps one MediaRecorder for a camera1 device through the sequence construct,
 * setRecorderParameters, startRecording, optionally pause and resume, stopRecording, then
 * releaseRecorder. setRecorderParameters unlocks the camera and hands it to the recorder, and a
 * failed startRecording releases the recorder and locks the camera again. releaseRecorder nulls
 * the recorder, after which configuring does nothing and starting returns false, so a new Recorder
 * is needed. A static scan of MediaRecorder's declared methods decides, once per process, whether
 * pause, resume and setUse64bitOffset can be called by reflection. Whether 64-bit offsets are
 * requested depends on the storage location and card format.
 */
package com.huawei.camera.device.camera1;

import android.annotation.TargetApi;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemProperties;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Records video and handles all related work.
 */
public class Recorder {
    private static final String TAG = "CAMERA3_" + Recorder.class.getSimpleName();
    private ICamera mCamera;
    private MediaRecorder mMediaRecorder;

    /**
     * Time-lapse settings: when enabled, the capture rate is 1000 divided by the interval, so 500
     * ms between frames gives 2.0 frames per second.
     */
    private boolean mCaptureTimeLapse = false;
    private int mTimeBetweenTimeLapseFrameCaptureMs = 0;

    /**
     * Filled by the static scan below; each stays null when MediaRecorder declares no method of
     * that name.
     */
    private static Method mSetUse64bitOffsetMethod;
    private static boolean mIsPauseResumeSupported = false;
    private static Method mPauseRecordMethod;
    private static Method mResumeRecordMethod;

    static {
        // getDeclaredMethods also lists non-public members, and matching is by name only, so a
        // later method with the same name overwrites an earlier one. Pause and resume count as
        // supported only when both names are found.
        boolean isPause = false;
        boolean isResume = false;
        try {
            Class<?> classType = Class.forName("android.media.MediaRecorder");
            Method[] declaredMethods = classType.getDeclaredMethods();
            for (Method method : declaredMethods) {
                String methodName = method.getName();
                if (methodName.equals("pause")) {
                    isPause = true;
                    mPauseRecordMethod = method;
                } else if (methodName.equals("resume")) {
                    isResume = true;
                    mResumeRecordMethod = method;
                } else if (methodName.equals("setUse64bitOffset")) {
                    mSetUse64bitOffsetMethod = method;
                }
            }
            if (isPause && isResume) {
                mIsPauseResumeSupported = true;
            } else {
                mIsPauseResumeSupported = false;
            }
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "do not supported Video Pause and Resume function");
            mIsPauseResumeSupported = false;
        }
    }

    Recorder(ICamera camera) {
        mCamera = camera;
        mMediaRecorder = new MediaRecorder();
    }

    // Prepares media recorder.
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setRecorderParameters(CamcorderProfile profile, Location loc, FileDescriptor fd,
        String filename,
        long maxFileSize, int maxDuration, int currentOrientation) {
        // Null only after releaseRecorder, in which case nothing is configured.
        if (mMediaRecorder != null) {
            // Unlock the camera object before passing it to media recorder.
            mCamera.unlock();
            // Order matters: MediaRecorder accepts the camera and both sources only before
            // setProfile fixes the output format and encoders.
            mMediaRecorder.setCamera(mCamera.getAndroidCamera());
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (mCaptureTimeLapse) {
                double fps = 1000 / (double) mTimeBetweenTimeLapseFrameCaptureMs;
                mMediaRecorder.setCaptureRate(fps);
            }
            mMediaRecorder.setProfile(profile);
            if (loc != null) {
                // Coordinates are narrowed from double to float because setLocation takes floats.
                mMediaRecorder.setLocation((float) loc.getLatitude(),
                    (float) loc.getLongitude());
            }

            // A file descriptor, when given, takes precedence over the file name.
            if (fd != null) {
                mMediaRecorder.setOutputFile(fd);
            } else {
                mMediaRecorder.setOutputFile(filename);
            }
            // Decides whether the recorder uses 64-bit file offsets, based on where the video is
            // saved and the card's format.
            setVideoFileCapability();

            // maxDuration is in seconds and converted to milliseconds, so 30 gives 30,000. The
            // zero case gives 12 × 60 × 60 × 1000 = 43,200,000 ms.
            if (maxDuration == 0) {
                // No duration given, cap recording at 12 hours.
                mMediaRecorder.setMaxDuration(12 * 60 * 60 * 1000);
            } else {
                // Set maximum duration.
                mMediaRecorder.setMaxDuration(maxDuration * 1000);
            }
            // The size limit applies whenever one was given, alongside any duration limit.
            if (maxFileSize > 0) {
                mMediaRecorder.setMaxFileSize(maxFileSize);
            }
            // See android.hardware.Camera.Parameters.setRotation for
            // documentation.
            int rotation = CameraUtil.getJpegRotation(currentOrientation,
                mCamera.getCameraId());
            // The rotation is in degrees, derived from the device orientation and camera id. It
            // only tags the file for playback rotation and does not rotate the frames.
            mMediaRecorder.setOrientationHint(rotation);
        }
    }

    /**
     * reset then release frees the native recorder. Nulling the field makes repeated calls
     * harmless and makes a later startRecording return false.
     */
    public void releaseRecorder() {
        Log.v(TAG, "Releasing media recorder.");
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    // From MediaRecorder class docs: "It is important to call this method
    // reset after using this MediaRecorder object, if you wish to reuse it
    // for subsequent audio/video recordings".
    public boolean startRecording(MediaRecorder.OnErrorListener onErrorListener,
        MediaRecorder.OnInfoListener onInfoListener) {
        // The result is false when the recorder was already released or when prepare or start
        // throws.
        boolean isRecordStarted = true;
        if (mMediaRecorder == null) {
            isRecordStarted = false;
        } else {
            // Listeners are attached before prepare, so events raised from that point on reach the
            // caller.
            mMediaRecorder.setOnErrorListener(onErrorListener);
            mMediaRecorder.setOnInfoListener(onInfoListener);

            try {
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            } catch (RuntimeException exception) {
                Log.e(TAG, "Could not start media recorder. ", exception);
                // Releasing here also nulls the recorder, so this instance cannot be started
                // again.
                releaseRecorder();

                // If start fails, frameworks will not lock the camera for us.
                // lock the camera back.
                mCamera.lock();
                isRecordStarted = false;
            } catch (IOException exception) {
                Log.e(TAG, "Could not start media recorder. ", exception);
                releaseRecorder();

                // If start fails, frameworks will not lock the camera for us.
                // lock the camera back.
                mCamera.lock();
                isRecordStarted = false;
            }
        }
        return isRecordStarted;
    }

    public boolean stopRecording() {
        // stop throws a RuntimeException when, for example, no data was recorded after start. That
        // case is reported as false, and the recorder is left for releaseRecorder.
        boolean isRecordStopped = false;
        if (mMediaRecorder != null) {
            // Set null callbacks prior to reset.
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            try {
                mMediaRecorder.stop();
                isRecordStopped = true;
            } catch (RuntimeException e) {
                Log.e(TAG, "stop recording fail");
            }
        }
        return isRecordStopped;
    }

    public void resume() {
        // Callers should check isVideoPauseResumeSupported first. Invocation failures, including
        // one on an already released recorder, are only logged.
        AssertUtil.Assert(isVideoPauseResumeSupported());
        AssertUtil.Assert(mResumeRecordMethod != null);
        try {
            mResumeRecordMethod.invoke(mMediaRecorder);
        } catch (Exception e) {
            Log.e(TAG,"invoke resume Recorder fail");
        }
    }

    public void pause() {
        // Same contract as resume: the assertions guard the reflective handles, and failures are
        // logged rather than thrown.
        AssertUtil.Assert(isVideoPauseResumeSupported());
        AssertUtil.Assert(mPauseRecordMethod != null);
        try {
            mPauseRecordMethod.invoke(mMediaRecorder);            
        } catch (Exception e) {
            Log.e(TAG,"invoke pause Recorder fail");
        }
    }

    /**
     * Video Pause and resume
     */
    public static boolean isVideoPauseResumeSupported() {
        // Fixed by the static scan and true only when MediaRecorder declares both pause and
        // resume.
        return mIsPauseResumeSupported;
    }

    /**
     * bUse64BitOffset 1 is using 64-bit filesize, 0 is not using
     */
    private void setUse64bitOffset(int bUse64BitOffset) {
        // The int is boxed to Integer for invoke. When the scan found no such method, only a log
        // line is written.
        if (mSetUse64bitOffsetMethod != null) {
            try {
                mSetUse64bitOffsetMethod.invoke(mMediaRecorder, bUse64BitOffset);
            } catch (Exception e) {
                Log.e(TAG,"invoke setUse64bitOffset fail");
            }
        } else {
            Log.e(TAG,"framework not support setUse64bitOffset");
        }
    }

    private void setVideoFileCapability() {
        // Internal storage always gets 64-bit offsets. On the external card, only the ntfs or
        // exfat format read from vold.sdcard_format ("none" when unset) gets them, and any other
        // format keeps the recorder default.
        boolean isSaveToExternal = StorageLocationManager.instance().isActualSaveToSdCard();
        if (isSaveToExternal) {
            Log.i(TAG,"save the video to the external sdcard");	
            if (SystemProperties.get("vold.sdcard_format", "none").equals("ntfs") ||
                SystemProperties.get("vold.sdcard_format", "none").equals("exfat")) {
                Log.i(TAG,"sdcard_format is ntfs, so setUse64bitOffset");	
                setUse64bitOffset(1);
            } else {
                Log.i(TAG,"sdcard_format is fat");	
            }
        } else {
            Log.i(TAG,"save the video to the internal sdcard, so setUse64bitOffset");
            setUse64bitOffset(1);
        }
    }
}
