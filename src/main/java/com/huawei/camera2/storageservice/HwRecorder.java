/*
 * Wraps one MediaRecorder per instance and configures it for video capture through a mix of public
 * calls and reflected ones. The profile must be set before setStorageRelatedParameters, which
 * reads it to pick one of three audio paths, set the output target, duration and size limits, and
 * then push key=value strings through a reflected setParameter handle. Beyond that, calls follow
 * MediaRecorder's own order: configure, set the input surface, prepare, start, optionally pause
 * and resume, stop, and then reset or release. A static initializer scans MediaRecorder once per
 * class load and stores the Method handles that every instance shares. Once releaseRecorder has
 * run, the recorder field is null and the null-guarded methods return early.
 */
package com.huawei.camera2.storageservice;

import app.belmetra.CameraLogHelper;

import app.beauty.FeatureViewUtil;

import app.solnorex.MusicSaveHelper;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.solver.MessageJoin;

import com.huawei.android.media.HwAudioPolicyMix;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.AssertUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SlowMotionUtil;
import com.huawei.camera2.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <encapsulate MediaRecorder related operation>.<br>
 */
public class HwRecorder {
    /**
     * Prefix for the vendor parameter string; setHwExtParam appends the JSON text of
     * paramHwExtValue to it.
     */
    private static final String PARAM_HW_EXT_KEY = "param-hw-ext=";

    private static final String VIDEO_CUVA_STATE = "is-cuva-hdr=";

    /**
     * Frame rate used without audio outside freedom slow creation, and the multiplier in getFps.
     */
    private static final int FIXED_VIDEO_FRAME_RATE = 30;

    private static final int MINUTES_IN_HOUR = 60;

    private static final int SECONDS_IN_MINUTE = 60;

    /**
     * Feeds the default maximum duration: 60 * 60 * 12 * 1000 = 43,200,000 ms, which is twelve
     * hours.
     */
    private static final int HOURS_IN_DAY = 12;

    private static final int MILLIS_IN_SECOND = 1000;

    private static final String VIDEO_PARAM_COLOR_RANGE = "video-param-color-range=";

    private static final String VIDEO_PARAM_COLOR_PRIMARIES = "video-param-color-primaries=";

    private static final String VIDEO_PARAM_COLOR_MATRIX_COEFFS = "video-param-color-matrix-coeffs=";

    private static final String VIDEO_PARAM_COLOR_TANSFER = "video-param-color-transfer=";

    /**
     * Minimum time in ms that stopRecording takes on fold-collaborate products or while a watch is
     * connected.
     */
    private static final long STOP_TIME = 780L;

    private static final String TAG = HwRecorder.class.getSimpleName();

    /**
     * Bit rate in bits per second used by handleWithoutAudio when its flag is true.
     */
    private static final int SUPER_SLOW_MOTION_ENCODER_BIT_RATE = 12000000;

    /**
     * The four Method handles and the support flag below are filled only by the static initializer
     * and are shared by all instances.
     */
    private static Method pauseRecordMethod;

    private static Method resumeRecordMethod;

    private static Method setUse64bitOffsetMethod;

    private static Method tagMethod;

    private static boolean isPauseResumeSupported;

    /**
     * Starts true and is overwritten only by setCuvaHdrParam, so it keeps its last value whenever
     * the back camera lacks support. It decides which half of paramConfig is sent and whether the
     * profile level and i-frame interval are applied.
     */
    private boolean isCuvaHdrOn = true;

    /**
     * Level passed with profile 2 to setVideoEncodingProfileLevel; defaults to 1.
     */
    private int profileLevel = 1;

    /**
     * Sent as video-param-i-frames-interval only while isCuvaHdrOn is true and modeTag is
     * non-null.
     */
    private String iFrameInterval = "1";

    /**
     * When null, setSlowModeTag, setIkeyFrame and setIkeyFrameInterval all return without sending
     * anything, which is the case for the no-argument constructor.
     */
    private String modeTag;

    /**
     * Accumulates keys for the param-hw-ext string, so each key put here is re-sent on every later
     * setHwExtParam call.
     */
    private final JSONObject paramHwExtValue = new JSONObject();

    /**
     * Created eagerly and set to null by releaseRecorder, and it is never recreated, so a released
     * instance cannot record again.
     */
    private MediaRecorder mediaRecorder = new MediaRecorder();

    // parameter configuration byte table, record the color space related
    // parameter
    private byte[] paramConfig;

    private CamcorderProfile profile;

    /**
     * Holds the output path only when output goes to a path rather than a descriptor.
     * cleanupEmptyFile and the stop-failure cleanup act only when this is non-null.
     */
    private String videoFilename;

    public HwRecorder() {
    }

    public HwRecorder(String modeTag) {
        super();
        this.modeTag = modeTag;
    }

    /**
     * Deletes the output file only when it exists with zero length; the path is cleared only if
     * the delete succeeds, so a non-empty file keeps its name.
     */
    private void cleanupEmptyFile() {
        if (videoFilename == null) {
            return;
        }
        File file = new File(videoFilename);
        if (file.length() == 0 && file.delete()) {
            Log.verbose(TAG, "Empty video file deleted: " + videoFilename);
            videoFilename = null;
        }
    }

    /**
     * Multiplies the stored key by 30. For example, a key of "4" gives 120 and "8" gives 240, the
     * only two results setVideoFrameRateForSlowMotion applies.
     */
    private int getFps(String key) {
        return SecurityUtil.parseInt(key) * FIXED_VIDEO_FRAME_RATE;
    }

    /**
     * Sets up a video-only recorder by hand instead of calling setProfile, so output format, size,
     * bit rate and encoder are copied from the profile field, which must be non-null. In freedom
     * slow creation the capture rate is set before the output format, and the frame rate comes
     * from the stored speed instead of 30.
     */
    private void handleWithoutAudio(boolean isHdrVideoModeOn) {
        if (ModeUtil.isFreedomSlowCreation()) {
            setOperatingRate();
        }
        mediaRecorder.setOutputFormat(profile.fileFormat);
        if (ModeUtil.isFreedomSlowCreation()) {
            setVideoFrameRateFreedom();
        } else {
            mediaRecorder.setVideoFrameRate(FIXED_VIDEO_FRAME_RATE);
        }
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mediaRecorder.setVideoEncodingBitRate(isHdrVideoModeOn ? SUPER_SLOW_MOTION_ENCODER_BIT_RATE : profile.videoBitRate);
        mediaRecorder.setVideoEncoder(profile.videoCodec);
    }

    /**
     * Returns true only in Velsa Lia mode. With vlog support the result depends on a non-empty
     * music save path; without it, on whether the media player is currently playing.
     */
    private boolean isInnerRecord() {
        if (!ModeUtil.isVelsaLia()) {
            return false;
        } else {
            boolean flag = false;
            if (CustUtil.isVlogModeSupported()) {
                flag =  !StringUtil.isEmptyString(MusicSaveHelper.getInstance().getSavePath());
            } else {
                flag = MediaPlayHelper.getInstance().isPlaying();
            }
            CameraLogHelper.logDebugWithFlag("isInnerRecord: ", flag, TAG);
            return flag;
        }
    }

    /**
     * Probes by reflection for a setMixRule(int) method on the HwAudioPolicyMix builder, and
     * returns false if either the class or the method is absent.
     */
    private boolean isMixSupport() {
        try {
            Class<?> builderClass = Class.forName("com.huawei.android.media.HwAudioPolicyMix$Builder");
            builderClass.getDeclaredMethod("setMixRule", int.class);
            Log.debug(TAG, "isMixSupport: true");
            return true;
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "isMixSupport: ClassNotFoundException" + CameraUtil.getExceptionMessage(e));
            return false;
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "isMixSupport: NoSuchMethodException" + CameraUtil.getExceptionMessage(e));
            return false;
        }
    }

    /**
     * <Whether the current system supports video pause and resume;
     * 
     * <returns true if supported, otherwise false >.<br>
     */
    public static boolean isVideoPauseResumeSupported() {
        return isPauseResumeSupported;
    }

    /**
     * Stores the position in the shared JSON and immediately re-sends the whole param-hw-ext
     * string.
     */
    private void setCameraLocation(int cameraPosition) {
        try {
            paramHwExtValue.put("camera-position-tag", cameraPosition);
            setHwExtParam();
        } catch (JSONException e) {
            Log.error(TAG, "invoke setCameraLocation fail:" + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Sends four color values as signed bytes cast to int. Indices 4 to 7 are used while
     * isCuvaHdrOn is true, indices 0 to 3 otherwise, so the array needs at least eight entries in
     * the first case and four in the second. An empty or missing array sends nothing.
     */
    private void setColorConfig() {
        if (paramConfig == null || paramConfig.length == 0) {
            Log.debug(TAG, "setCuvaHdrParam params is null ");
            return;
        }
        try {
            // The reflected handle may not be public, so access is enabled before each invoke.
            tagMethod.setAccessible(true);
            Log.debug(TAG, "VIDEO_PARAM_COLOR" + Arrays.toString(paramConfig));
            if (isCuvaHdrOn) {
                tagMethod.invoke(mediaRecorder, VIDEO_PARAM_COLOR_RANGE + (int) paramConfig[4]);
                tagMethod.invoke(mediaRecorder, VIDEO_PARAM_COLOR_PRIMARIES + (int) paramConfig[5]);
                tagMethod.invoke(mediaRecorder, VIDEO_PARAM_COLOR_MATRIX_COEFFS + (int) paramConfig[6]);
                tagMethod.invoke(mediaRecorder, VIDEO_PARAM_COLOR_TANSFER + (int) paramConfig[7]);
            } else {
                tagMethod.invoke(mediaRecorder, VIDEO_PARAM_COLOR_RANGE + (int) paramConfig[0]);
                tagMethod.invoke(mediaRecorder, VIDEO_PARAM_COLOR_PRIMARIES + (int) paramConfig[1]);
                tagMethod.invoke(mediaRecorder, VIDEO_PARAM_COLOR_MATRIX_COEFFS + (int) paramConfig[2]);
                tagMethod.invoke(mediaRecorder, VIDEO_PARAM_COLOR_TANSFER + (int) paramConfig[3]);
            }
        } catch (IllegalAccessException e) {
            CameraLogHelper.logException(e ,new StringBuilder("invoke IllegalAccessException setColorConfig fail."),TAG);
        } catch (IllegalArgumentException e) {
            CameraLogHelper.logException(e ,new StringBuilder("invoke IllegalArgumentException setColorConfig fail."),TAG);
        } catch (InvocationTargetException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke InvocationTargetException setColorConfig fail."), TAG);
        }
    }

    /**
     * Does nothing unless the back camera supports the feature. Otherwise it turns isCuvaHdrOn on
     * only when the caller allows it and the stored state equals "on", then applies the profile
     * level, the state flag, the color values and the i-frame interval in that order, all of which
     * read the updated flag.
     */
    private void setCuvaHdrParam(boolean isVideoWithHdrSupported) {
        if (VideoCuvaHdrUtils.isSupportedCuvaHdr(CameraUtil.getBackCameraCharacteristics())) {
            String state = VideoCuvaHdrUtils.getCurrentCuvaState(CameraUtil.getBackCameraCharacteristics());

            isCuvaHdrOn = isVideoWithHdrSupported && "on".equals(state);
            Log.info(TAG, "cuva state : " + state + " isSupportCuva: " + isVideoWithHdrSupported);
            setProfileLevel();
            setCuvaState();
            setColorConfig();
            setIkeyFrameInterval();
        }
    }

    private void setCuvaState() {
        try {
            tagMethod.setAccessible(true);
            if (isCuvaHdrOn) {
                tagMethod.invoke(mediaRecorder, VIDEO_CUVA_STATE + true);
            } else {
                tagMethod.invoke(mediaRecorder, VIDEO_CUVA_STATE + false);
            }
        } catch (IllegalAccessException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke IllegalAccessException setCuvaState fail."), TAG);
        } catch (IllegalArgumentException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke IllegalArgumentException setCuvaState fail."), TAG);
        } catch (InvocationTargetException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke InvocationTargetException setCuvaState fail."), TAG);
        }
    }

    /**
     * Serializes the JSON and strips every double quote. For example, {"camera-position-tag":1} is
     * sent as param-hw-ext={camera-position-tag:1}.
     */
    private void setHwExtParam() {
        try {
            String hwExtValue = paramHwExtValue.toString();
            hwExtValue = hwExtValue.replace("\"", "");
            tagMethod.setAccessible(true);
            Log.debug(TAG, "setHwExtParam, param-hw-ext=" + hwExtValue);
            tagMethod.invoke(mediaRecorder, PARAM_HW_EXT_KEY + hwExtValue);
        } catch (IllegalAccessException|InvocationTargetException e) {
            Log.error(TAG, "invoke setHwExtParam fail:" + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Applies only in freedom slow creation with a non-null modeTag, and sends a fixed interval of
     * 0.0625 regardless of iFrameInterval.
     */
    private void setIkeyFrame() {
        if (!ModeUtil.isFreedomSlowCreation()) {
            return;
        }
        if (modeTag == null) {
            Log.debug(TAG, "setUseTag params is null ");
            return;
        }
        try {
            tagMethod.setAccessible(true);
            Log.debug(TAG, "video-param-i-frames-interval=0.0625");
            tagMethod.invoke(mediaRecorder, "video-param-i-frames-interval=0.0625");
        } catch (IllegalAccessException e) {
            Log.error(TAG, "invoke setIKeyframe fail IllegalAccessException" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "invoke setIKeyframe fail InvocationTargetException" + e.getMessage());
        }
    }

    /**
     * Sends the configurable iFrameInterval, but only while isCuvaHdrOn is true.
     */
    private void setIkeyFrameInterval() {
        if (!isCuvaHdrOn) {
            return;
        }
        if (modeTag == null) {
            Log.debug(TAG, "i-frames-interval params is null ");
            return;
        }
        try {
            tagMethod.setAccessible(true);
            Log.debug(TAG, "video-param-i-frames-interval=" + iFrameInterval);
            tagMethod.invoke(mediaRecorder, "video-param-i-frames-interval=" + iFrameInterval);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "invoke setIKeyframe fail IllegalAccessException" + CameraUtil.getExceptionMessage(e));
        } catch (InvocationTargetException e) {
            Log.error(TAG, "invoke setIKeyframe fail InvocationTargetException" + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Records the remote submix audio source and applies the full profile. When the mix builder
     * exists, it then builds an audio mix limited to this app's uid and enables it. Builder
     * failures are logged, and recording still proceeds with the submix source.
     */
    private void setInternalRecord() {
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.REMOTE_SUBMIX);
        Log.debug(TAG, "setStorageRelatedParameters: setAudioSource8");
        mediaRecorder.setProfile(profile);
        boolean isOpenInternalAudio = isMixSupport();
        CameraLogHelper.logDebugWithFlag("setStorageRelatedParameters: isMixSupport ", isOpenInternalAudio, TAG);
        if (isOpenInternalAudio) {
            try {
                HwAudioPolicyMix audioMix = new HwAudioPolicyMix.Builder(32768).setMixRule(2).build();
                audioMix.addMixUid(AppUtil.getUid());
                audioMix.setEnable(true);
            } catch (UnsupportedOperationException e) {
                Log.error(TAG, "setStorageRelatedParameters: UnsupportedOperationException" + CameraUtil.getExceptionMessage(e));
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "setStorageRelatedParameters:IllegalArgumentException " + CameraUtil.getExceptionMessage(e));
            }
        }
    }

    /**
     * Maps the stored speed to a capture rate: "0.5" gives 60 and "0.25" gives 120. Any other
     * value leaves the string empty, and setCaptureRate ignores the parsed result if it is zero or
     * less.
     */
    private void setOperatingRate() {
        String speedStr = PreferencesUtil.readString("persist_on_awhile", "freedom_creation_speed", "");
        String frameRateStr = "";
        if ("0.5".equals(speedStr)) {
            frameRateStr = "60";
        } else if ("0.25".equals(speedStr)) {
            frameRateStr = "120";
        } else {
            Log.error(TAG, "setOperatingRate: " + speedStr);
        }
        double frameRate = SecurityUtil.parseDouble(frameRateStr);
        setCaptureRate(frameRate);
    }

    /**
     * Applied only while isCuvaHdrOn is true, using profile 2 and the profileLevel field.
     */
    private void setProfileLevel() {
        if (isCuvaHdrOn) {
            MessageJoin.debugInt(new StringBuilder("setVideoEncodingProfileLevel 2, "), profileLevel, TAG);
            mediaRecorder.setVideoEncodingProfileLevel(2, profileLevel);
        }
    }

    private void setSlowModeTag() {
        if (modeTag == null) {
            Log.debug(TAG, "setUseTag params is null ");
            return;
        }
        try {
            tagMethod.setAccessible(true);
            Log.debug(TAG, "param-use-tag=" + modeTag);
            tagMethod.invoke(mediaRecorder, "param-use-tag=" + modeTag);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.error(TAG, "invoke setSlowModeTag fail" + e.getMessage());
        }
    }

    /**
     * The mode is forwarded unchanged; when the framework lacks the method, the call only logs.
     */
    private void setUse64bitOffset(int mode) {
        if (setUse64bitOffsetMethod != null) {
            try {
                setUse64bitOffsetMethod.invoke(mediaRecorder, mode);
            } catch (IllegalAccessException e) {
                CameraLogHelper.logException(e, new StringBuilder("invoke setUse64bitOffset fail, IllegalAccessException "), TAG);
            } catch (IllegalArgumentException e) {
                CameraLogHelper.logException(e, new StringBuilder("invoke setUse64bitOffset fail, IllegalArgumentException "), TAG);
            } catch (InvocationTargetException e) {
                CameraLogHelper.logException(e, new StringBuilder("invoke setUse64bitOffset fail, InvocationTargetException "), TAG);
            }
        } else {
            Log.error(TAG, "framework not support setUse64bitOffset");
        }
    }

    // Enable 64-bit file offsets for internal storage and for ntfs or exfat
    // sdcards
    private void setVideoFileCapability(boolean isSaveInternal) {
        // Internal storage always gets 64-bit offsets; an external card gets them only when its
        // format string is exactly "ntfs" or "exfat".
        if (isSaveInternal) {
            Log.info(TAG, "save the video to the internal sdcard, so setUse64bitOffset");
            setUse64bitOffset(1);
        } else {
            Log.info(TAG, "save the video to the external sdcard");
            String format = CustomConfigurationUtil.getSdcardFormat();
            Log.debug(TAG, "setVideoFileCapability, sdcard format: " + format);
            boolean is64bitOffset = "ntfs".equals(format) || "exfat".equals(format);
            if (is64bitOffset) {
                Log.info(TAG, "sdcard_format is ntfs, so setUse64bitOffset");
                setUse64bitOffset(1);
            } else {
                Log.info(TAG, "sdcard_format is fat");
            }
        }
    }

    // set video framerate for super slow motion
    private void setVideoFrameRateForSlowMotion() {
        // Returns unless the persisted mode for key 48 is the slow motion mode and the back camera
        // lists 1080p at 240 fps. Only computed rates of exactly 120 or 240 are applied; anything
        // else keeps the rate set by setProfile.
        String currentModeName = PreferencesUtil.readPersistMode(48, "com.huawei.camera2.mode.photo.PhotoMode");
        if (!"com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(currentModeName)) {
            return;
        }
        if (SlowMotionUtil.isContain1080P240Fps(CameraUtil.getBackCameraCharacteristics())) {
            String supperSlowMotionKey = PreferencesUtil.readString("persist_on_awhile",
					"super_slow_motion_fps", "");
            ValueUtil.debugLog("setVideoFrameRateForSlowMotion: ", supperSlowMotionKey, TAG);
            int superSlowMotionFps = getFps(supperSlowMotionKey);
            if (superSlowMotionFps == 120
                    || superSlowMotionFps == 240) {
                try {
                    mediaRecorder.setVideoFrameRate(superSlowMotionFps);
                } catch (IllegalStateException e) {
                    Log.error(TAG, "setVideoFrameRateForSlowMotion: IllegalStateException " + CameraUtil.getExceptionMessage(e));
                }
            }
        }
    }

    /**
     * Uses the same speed mapping as setOperatingRate but sets the output frame rate: "0.5" gives
     * 60 and "0.25" gives 120.
     */
    private void setVideoFrameRateFreedom() {
        String speedStr = PreferencesUtil.readString("persist_on_awhile", "freedom_creation_speed", "");
        String frameRateStr = "";
        if ("0.5".equals(speedStr)) {
            frameRateStr = "60";
        } else if ("0.25".equals(speedStr)) {
            frameRateStr = "120";
        } else {
            Log.error(TAG, "setVideoFrameRateFreedom: " + speedStr);
        }

        if (mediaRecorder != null) {
            try {
                mediaRecorder.setVideoFrameRate(SecurityUtil.parseInt(frameRateStr));
            } catch (IllegalStateException e) {
                Log.error(TAG, "setVideoFrameRateFreedom: IllegalStateException " + CameraUtil.getExceptionMessage(e));
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "setVideoFrameRateFreedom: IllegalArgumentException " + CameraUtil.getExceptionMessage(e));
            }
        } else {
            Log.error(TAG, "setVideoFrameRateFreedom: mediaRecorder is null!");
        }
        Log.debug(TAG, "setVideoFrameRateFreedom: " + frameRateStr);
    }

    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    /**
     * Returns a copy, so callers cannot change the stored bytes; it never returns null, and gives
     * an empty array when nothing was set.
     */
    public byte[] getParamConfig() {
        if (paramConfig != null) {
            return paramConfig.clone();
        } else {
            return new byte[0];
        }
    }

    @Nullable
    public CamcorderProfile getProfile() {
        return profile;
    }

    /**
     * Returns null after releaseRecorder.
     */
    public Surface getSurface() {
        if (mediaRecorder == null) {
            return null;
        } else {
            return mediaRecorder.getSurface();
        }
    }

    public String getVideoFileName() {
        return videoFilename;
    }

    /**
     * Invokes the reflected pause on the current recorder. Reflection failures are logged, and the
     * method still returns normally.
     */
    public void pause() {
        Log log = Log.begin(TAG, "mMediaRecorder.pause");
        AssertUtil.assertTrue(isPauseResumeSupported, "isPauseResumeSupported = false");

        AssertUtil.assertTrue(pauseRecordMethod != null, "pauseRecordMethod = null");
        try {
            pauseRecordMethod.invoke(mediaRecorder);
        } catch (IllegalAccessException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke pause Recorder fail, IllegalAccessException "), TAG);
        } catch (IllegalArgumentException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke pause Recorder fail, IllegalArgumentException "), TAG);
        } catch (InvocationTargetException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke pause Recorder fail, InvocationTargetException "), TAG);
        }
        log.end();
    }

    /**
     * Failures are logged and not rethrown, so callers get no signal that preparation failed.
     */
    public void prepare() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            Log log = Log.begin(TAG, "mMediaRecorder.prepare");
            mediaRecorder.prepare();
            log.end();
        } catch (IOException e) {
            FeatureViewUtil.appendIoError(e, new StringBuilder("get Surface exception:"), TAG);
        } catch (IllegalStateException e) {
            Log.error(TAG, "method should be called before MediaRecorder.setOutputFormat or after MediaRecorder.start");
        }
    }

    /**
     * Releases the media recorder, deleting an empty output file first.
     */
    public synchronized void releaseRecorder() {
        Log.verbose(TAG, "Releasing media recorder.");
        if (mediaRecorder != null) {
            // The empty-file check runs before reset and release so that a zero-length output from
            // an unstarted or failed recording is removed while its path is still known.
            cleanupEmptyFile();
            try {
                mediaRecorder.reset();
            } catch (IllegalStateException e) {
                Log.warn(TAG, "media recorder maybe has been released! msg=" + CameraUtil.getExceptionMessage(e));
            }
            // Release runs even when reset threw, and the field is then nulled so the null-guarded
            // methods stop touching the released object.
            mediaRecorder.release();
            mediaRecorder = null;
        }
        videoFilename = null;
    }

    /**
     * Unlike release, this keeps the recorder for reuse. It clears the filename after leaving the
     * synchronized block.
     */
    public void resetRecorder() {
        Log.verbose(TAG, "reset media recorder.");
        synchronized (this) {
            if (mediaRecorder != null) {
                cleanupEmptyFile();
                try {
                    mediaRecorder.reset();
                } catch (IllegalStateException e) {
                    Log.warn(TAG, "media recorder maybe has been reset!");
                }
            }
        }
        videoFilename = null;
    }

    public void resume() {
        Log log = Log.begin(TAG, "mMediaRecorder.resume");
        AssertUtil.assertTrue(isPauseResumeSupported, "isPauseResumeSupported = false");
        AssertUtil.assertTrue(resumeRecordMethod != null, "resumeRecordMethod = null");
        try {
            resumeRecordMethod.invoke(mediaRecorder);
        } catch (IllegalAccessException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke resume Recorder fail, IllegalAccessException "), TAG);
        } catch (IllegalArgumentException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke resume Recorder fail, IllegalArgumentException "), TAG);
        } catch (InvocationTargetException e) {
            CameraLogHelper.logException(e, new StringBuilder("invoke resume Recorder fail, InvocationTargetException "), TAG);
        }
        log.end();
    }

    /**
     * <Set the capture rate>.<br>
     * 
     */
    public void setCaptureRate(double fps) {
        if (mediaRecorder == null) {
            return;
        }

        if (fps <= 0) {
            Log.warn(TAG, "Illegal argument of fps:" + fps);
            return;
        }

        try {
            Log.debug(TAG, "setCaptureRate: " + fps);
            mediaRecorder.setCaptureRate(fps);
        } catch (IllegalStateException e) {
            Log.error(TAG, "this method should be called before MediaRecorder.prepare");
        }
    }

    /**
     * Skips a null or invalid surface, and logs rejection by the recorder without rethrowing.
     */
    public void setInputSurface(Surface surface) {
        if (mediaRecorder == null || surface == null) {
            Log.warn(TAG, "mMediaRecorder or surface is null!");
            return;
        }

        if (!surface.isValid()) {
            Log.info(TAG, "surface is not isValid");
            return;
        }

        try {
            mediaRecorder.setInputSurface(surface);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "setInputSurface: IllegalArgumentException " + CameraUtil.getExceptionMessage(e));
        } catch (IllegalStateException e) {
            Log.error(TAG, "setInputSurface: IllegalStateException " + CameraUtil.getExceptionMessage(e));
        }
    }

    public void setOnErrorListener(MediaRecorder.OnErrorListener listener) {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(listener);
        }
    }

    /**
     * <Set the info listener>.<br>
     * 
     */
    public void setOnInfoListener(@NonNull MediaRecorder.OnInfoListener listener) {
        if (mediaRecorder != null) {
            mediaRecorder.setOnInfoListener(listener);
        }
    }

    public void setOrientatioin(int orientatioin) {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.setOrientationHint(orientatioin);
            } catch (IllegalStateException e) {
                Log.error(TAG, "this method should be called before MediaRecorder.prepare");
            }
        }
    }

    /**
     * <Set the color parameter array>.<br>
     * 
     */
    public void setParamConfig(byte[] paramConfig) {
        // A null argument is ignored and keeps any earlier array; otherwise a copy is stored, so
        // later changes by the caller have no effect.
        if (paramConfig != null) {
            this.paramConfig = paramConfig.clone();
        }
    }

    public void setProfile(CamcorderProfile profile) {
        this.profile = profile;
    }

    public void setProfileLevel(int profileLevel) {
        this.profileLevel = profileLevel;
    }

    /**
     * Same as the five-argument form with isVideoWithHdrSupported set to true.
     */
    public void setStorageRelatedParameters(@NonNull RecorderParams recorderParams, boolean isSaveSound, boolean isSuperSlowMotion, int cameraPosition) {
        setStorageRelatedParameters(recorderParams, isSaveSound, isSuperSlowMotion, true, cameraPosition);
    }

    /**
     * Runs the configuration in the order MediaRecorder needs: video source, then the audio
     * source, then the profile or a manual setup, then the output target, limits and vendor
     * parameters. The profile field must already be set. An IllegalStateException stops the
     * sequence and is logged; any other runtime exception, including one from the reflected calls,
     * is logged too.
     */
    public void setStorageRelatedParameters(@NonNull RecorderParams recorderParams, boolean isSaveSound, boolean isSuperSlowMotion, boolean isVideoWithHdrSupported, int cameraPosition) {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            if (isSaveSound) {
                // Internal recording uses the submix source; otherwise audio source 5 is used with
                // the full profile, and the slow motion frame rate may then override the profile's
                // rate.
                if (isInnerRecord()) {
                    setInternalRecord();
                } else {
                    mediaRecorder.setAudioSource(5);
                    mediaRecorder.setProfile(profile);
                    setVideoFrameRateForSlowMotion();
                }
            } else {
                // The super slow motion flag is what selects the fixed 12,000,000 bit rate in
                // handleWithoutAudio.
                handleWithoutAudio(isSuperSlowMotion);
            }
            if (recorderParams.getLocation() != null) {
                mediaRecorder.setLocation((float) recorderParams.getLocation().getLatitude(), (float) recorderParams.getLocation().getLongitude());
            }

            // A descriptor target clears videoFilename, so neither empty-file cleanup nor
            // stop-failure deletion can reach that output.
            if (recorderParams.getOutFd() != null) {
                Log.verbose(TAG, "set fd " + recorderParams.getOutFd());
                mediaRecorder.setOutputFile(recorderParams.getOutFd());
                videoFilename = null;
            } else {
                mediaRecorder.setOutputFile(recorderParams.getOutFile());
                videoFilename = recorderParams.getOutFile();
            }

            setVideoFileCapability(recorderParams.isSaveInternal());

            // A maximum duration of zero means the twelve-hour default; otherwise the value is
            // taken as seconds, so 30 becomes 30,000 ms.
            if (recorderParams.getMaxDuration() == 0) {
                mediaRecorder.setMaxDuration(SECONDS_IN_MINUTE * MINUTES_IN_HOUR * HOURS_IN_DAY * MILLIS_IN_SECOND);
            } else {
                mediaRecorder.setMaxDuration(recorderParams.getMaxDuration() * MILLIS_IN_SECOND);
            }
            mediaRecorder.setMaxFileSize(recorderParams.getMaxSize());
            // These vendor parameters are sent after the output format is set. setCameraLocation
            // runs last and also resends every key already in the JSON.
            setCuvaHdrParam(isVideoWithHdrSupported);
            setSlowModeTag();
            setIkeyFrame();
            setCameraLocation(cameraPosition);
        } catch (IllegalStateException e) {
            Log.error(TAG, "this method should be called before MediaRecorder.setOutputFormat");
            return;
        } catch (RuntimeException e) {
            Log.error(TAG, "RuntimeException" + CameraUtil.getExceptionMessage(e));
        }
    }

    public void setVideoFrameRate(int videoFrameRate) {
        if (mediaRecorder == null) {
            return;
        }
        try {
            Log.debug(TAG, "Set video frame rate: " + videoFrameRate);
            mediaRecorder.setVideoFrameRate(videoFrameRate);
        } catch (IllegalStateException e) {
            Log.error(TAG, "Set video frame rate error.");
        }
    }

    public void setiFrameInterval(String iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    /**
     * On a start failure the recorder is released and nulled, so later calls on this instance
     * return false or do nothing.
     */
    public boolean startRecording() {
        if (mediaRecorder == null) {
            return false;
        }
        try {
            Log log = Log.begin(TAG, "mMediaRecorder.start");
            mediaRecorder.start();
            log.end();
            return true;
        } catch (IllegalStateException e) {
            Log.error(TAG, "Could not start media recorder. ", e);
            releaseRecorder();
            return false;
        }
    }

    public boolean stopRecording() {
        if (mediaRecorder == null) {
            return false;
        }

        // Listeners are detached before stop, so callbacks raised while stopping are not delivered
        // to them.
        mediaRecorder.setOnErrorListener(null);
        mediaRecorder.setOnInfoListener(null);
        try {
            Log log = Log.begin(TAG, "mMediaRecorder.stop");
            long startTime = System.currentTimeMillis();
            mediaRecorder.stop();
            long diff = System.currentTimeMillis() - startTime;
            // Pads the stop to at least 780 ms on fold-collaborate products or during a watch
            // connection. For example, a stop taking 300 ms is followed by a 480 ms sleep.
            if (diff < STOP_TIME && (ProductTypeUtil.isFoldProductWithCollaborate() || WatchConnectServiceManager.getInstance().isInWatchConnectStatus())) {
                try {
                    Thread.sleep(STOP_TIME - diff);
                } catch (InterruptedException e) {
                    Log.debug(TAG, "sleep exception: " + e.getMessage());
                }
            }
            log.end();
            return true;
        } catch (RuntimeException e) {
            Log.error(TAG, "stop recording fail");
            if (videoFilename != null) {
                FileUtil.deleteFile(videoFilename);
            }
            return false;
        }
    }

    static {
        // Scans MediaRecorder's declared methods by name only. If several overloads share a name,
        // whichever comes last in the array is kept. Pause and resume count as supported only when
        // both names are found.
        try {
            Class classObj = Class.forName("android.media.MediaRecorder");
            Method[] methods = classObj.getDeclaredMethods();
            int methodSize = methods.length;
            boolean pauseResumeSupported = false;
            boolean pauseSupported = false;
            boolean resumeSupported = false;
            for (int i = 0; i < methodSize; i++) {
                String methodName = methods[i].getName();
                if ("pause".equals(methodName)) {
                    pauseRecordMethod = methods[i];
                    pauseSupported = true;
                } else if ("resume".equals(methodName)) {
                    resumeRecordMethod = methods[i];
                    resumeSupported = true;
                } else if ("setUse64bitOffset".equals(methodName)) {
                    setUse64bitOffsetMethod = methods[i];
                } else if ("setParameter".equals(methodName)) {
                    Log.debug(TAG, "methodName == setParameter");
                    tagMethod = methods[i];
                } else {
                    Log.debug(TAG, "Method is illegal");
                }
            }
            if (pauseSupported && resumeSupported) {
                pauseResumeSupported = true;
            }
            isPauseResumeSupported = pauseResumeSupported;
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "do not supported Video Pause and Resume function");
            isPauseResumeSupported = false;
        }
    }
}
