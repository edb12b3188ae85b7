/*
 * Manages one voice-photo audio recording. The constructor fixes a temporary directory and file
 * name. onStart creates and starts a VoiceRecorder, and onStop stops it. The recorder's stop
 * callback becomes a finished or failed notice for the owner's Lisenter. Every recorder this
 * instance creates reuses the same directory and name. A static check reports whether a phone call
 * or other audio use is active.
 */
package com.huawei.camera2.mode.voicephoto.record;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;

public class VoiceRecordingState {
    private static final String TAG = "OSGI_NCAM_" + VoiceRecordingState.class.getSimpleName();
    private Lisenter mLisenter;
    private String mVoiceFilePath;
    private String mVoiceFilename;
    private VoiceRecorder mVoiceRecorder;
    private final UserActionService mUserActionService;
    private Context mContext;

    /**
     * Runs when the recorder stops. It always reports ACTION_VOICE_PHOTO_STOP first. On success it
     * then hands the listener the directory and file name joined by a separator; on failure it
     * calls onVoiceRecordFailed. With no listener, only the action is reported.
     */
    private VoiceRecorder.Callback mCallback = new VoiceRecorder.Callback() {
        public void onVoiceRecordStoped(boolean success) {
            Log.d(TAG, "onVoiceRecordStoped :" + success);
            ((UserActionService.ActionCallback) mUserActionService)
                    .onAction(UserActionService.UserAction.ACTION_VOICE_PHOTO_STOP, null);
            if (success) {
                if (mLisenter != null) {
                    mLisenter.onVoiceRecordFinished(mVoiceFilePath + File.separator + mVoiceFilename);
                }
            } else if (mLisenter != null) {
                mLisenter.onVoiceRecordFailed();
            }
        }
    };

    public interface Lisenter {
        void onVoiceRecordFinished(String voiceFilePath);

        void onVoiceRecordFailed();
    }

    public VoiceRecordingState(Context pluginContext, Lisenter listener,
            StorageService storageService, UserActionService userActionService) {
        mLisenter = listener;
        mUserActionService = userActionService;
        mContext = pluginContext;
        mVoiceFilePath = storageService.getInternalStoragePath()
                + File.separator
                + ".voicephoto";
        // The millisecond suffix is read once here, so a value such as 12345 gives
        // voice_photo_audio.tmp12345 for every recording this instance starts.
        mVoiceFilename = "voice_photo_audio.tmp"
                + System.currentTimeMillis();
    }

    private static boolean isPhoneInUse(Context context) {
        boolean isInUse = false;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                // A ringing or off-hook state counts as in use; a missing service or any exception
                // leaves the result false.
                isInUse = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            }
        } catch (Exception e) {
            Log.w(TAG, "phone.isIdle() failed", e);
        }
        return isInUse;
    }

    static public boolean checkCanRecord(Context context) {
        return (isPhoneInUse(context) || AppUtil.isAudioOccupied());
    }

    public boolean onStart() {
        mVoiceRecorder = new VoiceRecorder(new VoiceRecorder.VoiceRecorderInfo(10000,
                mVoiceFilePath, mVoiceFilename, mCallback, 2000L));
        if (!mVoiceRecorder.start()) {
            Log.e(TAG, "mVoiceRecorder.onStart() return false;");
            return false;
        }
        return true;
    }

    public boolean onStop() {
        // The recorder is non-null once onStart has run, even if start() returned false, so stop()
        // is still called in that case.
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop();
            Log.d(TAG, "mVoiceRecorder.stop() return true;");
            return true;
        }
        Log.d(TAG, "mVoiceRecorder.stop() return false;");
        return false;
    }
}
