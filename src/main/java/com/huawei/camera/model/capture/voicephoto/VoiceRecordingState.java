/*
 * Records a voice clip into a hidden folder in internal storage, then returns the mode to preview.
 * It reports the file path or a failure to a Lisenter. onStart first checks for a phone call or an
 * active microphone. If either is in use, it shows a toast, returns to preview and notifies that
 * the capture finished, without recording. Otherwise it temporarily turns flash off, starts
 * VoiceRecorder, and turns touch snapshot off while recording. onStop undoes these changes and
 * stops the recorder. The recorder's callback ends the state on its own.
 */
package com.huawei.camera.model.capture.voicephoto;

import android.content.Context;
import android.media.AudioSystem;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.model.parameter.menu.TouchSnapshotParameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;
import com.huawei.camera.util.VoiceRecorder;

import java.io.File;

public class VoiceRecordingState extends AbstractCaptureState {
    private static final String TAG = "CAMERA3_" + VoiceRecordingState.class.getSimpleName();

    private VoiceRecorder mVoiceRecorder;

    private Lisenter mLisenter;

    /**
     * The current time in milliseconds is appended, so recordings started in different
     * milliseconds get different names.
     */
    private String mVoiceFilename;

    private String mVoiceFilePath;

    /**
     * Saved only after the recorder starts and the parameter exists. onStop restores it only when
     * non-empty.
     */
    private String mLastTouchSnapshotValue;

    private AbstractCameraDevice mCameraDevice;

    public interface Lisenter {
        void onVoiceRecordFinished(String filePath);

        void onVoiceRecordFailed();
    }

    /**
     * Create a VoiceRecordingState object.
     *
     * @param captureMode The CaptureMode object.
     */
    public VoiceRecordingState(CaptureMode captureMode, AbstractCameraDevice cameraDevice,
            Lisenter lisenter) {
        super(captureMode);
        mLisenter = lisenter;
        mCameraDevice = cameraDevice;

        mVoiceFilePath = StorageLocationManager.instance().getInternalDirectory() + File.separator
                + ".voicephoto";
        mVoiceFilename = "voice_photo_audio.tmp" + System.currentTimeMillis();
    }

    /**
     * Judge whether the phone is in use.
     *
     * @return whether the phone is in use
     */
    private boolean isPhoneInUse() {
        // Any call state other than IDLE, such as ringing or off-hook, counts as in use. A missing
        // service or an exception leaves false, so recording is allowed.
        boolean result = false;
        try {
            TelephonyManager tm = (TelephonyManager) AppUtil.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    result = false;
                } else {
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "phone.isIdle() failed", e);
        }

        return result;
    }

    /**
     * Judge whether the MIC is in use.
     *
     * @return whether the MIC is in use
     */
    private boolean isAudioOccupied() {
        boolean isAudioFlag = false;
        // True when another client is already capturing from the microphone source.
        isAudioFlag = AudioSystem.isSourceActive(MediaRecorder.AudioSource.MIC);
        return isAudioFlag;
    }

    @Override
    public void onStart() {
        boolean busy = false;
        busy = isPhoneInUse() || isAudioOccupied();
        // In the busy path, capture is reported finished without any listener call.
        if (busy) {
            mCaptureMode.getCameraContext().getParameter(TipsParameter.class)
                    .showOnScreenToast(2131493308);
            mCaptureMode.onCaptureStateChanged(new PreviewState(mCaptureMode));
            mCameraDevice.notifyCaptureFinished(true);
        } else {
            FlashParameter flashParameter = mCameraDevice.getParameter(FlashParameter.class);
            if (flashParameter != null) {
                // A temporary status, so the user's stored flash setting isn't changed. onStop
                // clears it with setFlashStatus(null).
                flashParameter.setTempStatus("off");
            }
            mCameraDevice.setParameter(flashParameter, true);
            mVoiceRecorder = new VoiceRecorder(new VoiceRecorder.VoiceRecorderInfo(
                    10000, mVoiceFilePath, mVoiceFilename,
                    mCallback, 2000L));
            // If start fails, super.onStart is skipped and touch snapshot is left unchanged.
            if (mVoiceRecorder.start()) {
                super.onStart();
                TouchSnapshotParameter touchSnapshotParameter = mCaptureMode
                        .getCurrentParameter(TouchSnapshotParameter.class);
                if (touchSnapshotParameter != null) {
                    mLastTouchSnapshotValue = touchSnapshotParameter.get();
                    touchSnapshotParameter.set("off");
                }
            }
        }
    }

    @Override
    public void onStop() {
        // The value is restored before super.onStop and before the recorder is stopped.
        if (!StringUtil.isEmptyString(mLastTouchSnapshotValue)) {
            TouchSnapshotParameter touchSnapshotParameter = mCaptureMode
                    .getCurrentParameter(TouchSnapshotParameter.class);
            if (touchSnapshotParameter != null) {
                touchSnapshotParameter.set(mLastTouchSnapshotValue);
            }
        }
        mCameraDevice.setFlashStatus(null);
        super.onStop();
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop();
        }
    }

    private VoiceRecorder.Callback mCallback = new VoiceRecorder.Callback() {
        @Override
        public void onVoiceRecordStoped(boolean isSucces) {
            Log.d(TAG, "onVoiceRecordStoped :" + isSucces);
            // The mode returns to preview before the listener runs. The listener therefore sees
            // VoicePhotoMode already out of the recording state.
            mCaptureMode.onCaptureStateChanged(new PreviewState(mCaptureMode));
            mCameraDevice.notifyCaptureFinished(true);
            if (isSucces) {
                if (mLisenter != null) {
                    // Rebuilds the full path from the same folder and filename passed to
                    // VoiceRecorder.
                    mLisenter.onVoiceRecordFinished(mVoiceFilePath + File.separator
                            + mVoiceFilename);
                }
            } else {
                if (mLisenter != null) {
                    mLisenter.onVoiceRecordFailed();
                }
            }
        }
    };
}
