package com.huawei.camera2.mode.voicephoto.record;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera2.utils.AssertUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.io.IOException;

/**
 * the voice recorder to record audio.
 */
public class VoiceRecorder {
    private static final String TAG = "OSGI_NCAM_" + VoiceRecorder.class.getSimpleName();

    private MediaRecorder mMediaRecorder;

    private VoiceRecorderInfo mVoiceRecorderInfo;

    private boolean mIsReleased = false;

    private Handler mHandler;

    private boolean mIsStoped;

    private long mStartTime;

    /**
     * create a VoiceRecorder with VoiceRecorderInfo.
     * @param voiceRecorderInfo the info of VoiceRecorder
     */
    public VoiceRecorder(VoiceRecorderInfo voiceRecorderInfo) {
        this.mVoiceRecorderInfo = voiceRecorderInfo;
        // Stop requests run on the shared handler thread, not on the caller's thread.
        mHandler = new VoiceRecordHander(HandlerThreadUtil.getLooper());
    }

    /**
     * initialize Recorder.
     * <p>some MediaRecorder's class may throw some exception </p>
     * @param voiceRecorderInfo the info of VoiceRecorder
     * @throws IOException throw a IOException
     */
    private void initializeRecorder(VoiceRecorderInfo voiceRecorderInfo) throws IOException {
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setMaxDuration(voiceRecorderInfo.maxDuration);
        // the output directory must exist before the recorder is prepared
        if (!FileUtil.makeAndCheckDirectory(voiceRecorderInfo.path)) {
            Log.e(TAG, String.format("file path: %s cannot created.", voiceRecorderInfo.path));
            notifyState(false);
        } else {
            mMediaRecorder.setOutputFile(voiceRecorderInfo.path + File.separator + voiceRecorderInfo.fileName);
            // prepare Media recorder
            mMediaRecorder.prepare();
            // Listeners are registered only after a successful prepare; both route to stop so max
            // duration and errors end the recording.
            mMediaRecorder.setOnInfoListener(new OnInfoListener(this));
            mMediaRecorder.setOnErrorListener(new OnErrorListener(this));
        }
    }

    /**
     * release Media Recorder .
     */
    private void releaseMediaRecorder() {
        Log.v(TAG, "Releasing media recorder.");
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Initialize the media recorder and start the recording process.
     *
     * @return true if the recording starts successfully, or false otherwise
     */
    private synchronized boolean start(VoiceRecorderInfo voiceRecorderInfo) {
        if (checkReleased()) {
            return false;
        }
        // Each instance records once; after a stop, release makes later starts return false.
        AssertUtil.Assert(mMediaRecorder == null, "voiceRecorder has started, cannot restart it.");
        boolean result = false;
        try {
            mVoiceRecorderInfo = voiceRecorderInfo;
            initializeRecorder(voiceRecorderInfo);
            mMediaRecorder.start();
            // A missing output file after start counts as failure and the recorder is released.
            checkRecordSuccess(voiceRecorderInfo);
            mIsStoped = false;
            result = true;
            // The start time is taken after start succeeds; the minimum duration in _stop is
            // measured from it.
            mStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "start voiceRecording error ", e);
            // release the recorder when starting failed
            releaseMediaRecorder();
        }

        return result;
    }

    /* throws if the voice file has not been created */
    private void checkRecordSuccess(VoiceRecorderInfo voiceRecorderInfo) throws Exception {
        String voiceFilePath = voiceRecorderInfo.path + File.separator + voiceRecorderInfo.fileName;
        if (!FileUtil.isFileAvailable(voiceFilePath)) {
            throw new Exception("these is no voice file");
        }
    }

    /**
     * Start voice recorder, and set output file.
     *
     * @return {@code true} if start succeed.
     * {@code false} if failed.
     */
    public synchronized boolean start() {
        boolean result = true;
        AssertUtil.Assert(mVoiceRecorderInfo != null, "there is no voiceRecorderInfo.");
        if (!start(mVoiceRecorderInfo)) {
            // Callers get both a false return and a failure callback.
            notifyState(false);
            result = false;
        }
        return result;
    }

    /**
     * notify voice recorder state.
     * @param isSucess the record state
     */
    private void notifyState(boolean isSucess) {
        if (mVoiceRecorderInfo.callback != null) {
            mVoiceRecorderInfo.callback.onVoiceRecordStoped(isSucess);
        }
    }

    /**
     * Stop voice recorder.
     */
    public synchronized void stop() {
        // Message 1 is the stop request; a queued one or an earlier stop makes repeated calls
        // no-ops.
        if (checkReleased() || mIsStoped || mHandler.hasMessages(1)) {
            return;
        }
        mIsStoped = true;
        mHandler.sendEmptyMessage(1);
    }

    /**
     * check is VoiceRecorder has released.
     * @return true if VoiceRecorder has been released
     */
    private boolean checkReleased() {
        if (mIsReleased) {
            Log.e(TAG, "VoiceRecord has Release.");
        }
        return mIsReleased;
    }

    /**
     * stop voice recorder.
     */
    private synchronized void _stop() {
        if (mMediaRecorder == null) {
            Log.e(TAG, "voiceRecorder has been stoped.");
            return;
        }
        // Example: a minimum of 1000 ms and a stop at 300 ms reschedules message 1 after 700 ms.
        long recordDuration = System.currentTimeMillis() - mStartTime;
        // delay stopping until the minimum recording duration is reached
        if (recordDuration < mVoiceRecorderInfo.minRecordDruation) {
            mHandler.sendEmptyMessageDelayed(1, mVoiceRecorderInfo.minRecordDruation - recordDuration);
        } else {
            // Listeners are cleared first so that stop cannot call back into this instance.
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            boolean isSuccess = true;
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop voiceRecording error ", e);
                isSuccess = false;
            }
            releaseMediaRecorder();
            notifyState(isSuccess);
            // After release the handler is null, so any later stop returns early at checkReleased
            // before touching it.
            release();
        }
    }

    /**
     * Release all the resources used.
     */
    private synchronized void release() {
        mIsReleased = true;
        mHandler = null;
    }

    private static class OnInfoListener implements MediaRecorder.OnInfoListener {
        private VoiceRecorder mVoiceRecorder;

        /**
         * create OnInfoListener with voiceRecorder.
         *
         * @param voiceRecorder the voiceRecorder
         */
        public OnInfoListener(VoiceRecorder voiceRecorder) {
            this.mVoiceRecorder = voiceRecorder;
            AssertUtil.Assert(voiceRecorder != null);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            Log.d(TAG, String.format("onInfo: what=%d, extra=%d", what, extra));
            mVoiceRecorder.stop();
        }
    }

    private class VoiceRecordHander extends Handler {

        private VoiceRecordHander(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    _stop();
                    break;
                default:
                    break;
            }
        }
    }

    private static class OnErrorListener implements MediaRecorder.OnErrorListener {
        private VoiceRecorder mVoiceRecorder;

        /**
         * create OnErrorListener with voiceRecorder.
         *
         * @param voiceRecorder the voiceRecorder
         */
        public OnErrorListener(VoiceRecorder voiceRecorder) {
            this.mVoiceRecorder = voiceRecorder;
            AssertUtil.Assert(voiceRecorder != null);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            mVoiceRecorder.stop();
        }
    }

    /**
     * VoiceRecorder's info, includes  MaxDuration ,VoicePath and Callback.
     */
    public static class VoiceRecorderInfo {
        private int maxDuration;

        private String path;

        private String fileName;

        private Callback callback;

        private long minRecordDruation;

        /**
         * create VoiceRecorderInfo.
         *
         * @param maxDuration the VoiceRecorder duration
         * @param path        the path of the VoiceRecorder
         * @param fileName    the file name
         * @param callback    the callback
         * @param minRecordDruation the minimum recording duration
         */
        public VoiceRecorderInfo(int maxDuration, String path, String fileName, Callback callback,
                                 long minRecordDruation) {
            this.maxDuration = maxDuration;
            this.path = path;
            this.fileName = fileName;
            this.callback = callback;
            this.minRecordDruation = minRecordDruation;
        }
    }

    public interface Callback {
        /**
         * callback of voice record.
         *
         * @param isSuccess voice record success state.
         */
        public void onVoiceRecordStoped(boolean isSuccess);
    }
}
