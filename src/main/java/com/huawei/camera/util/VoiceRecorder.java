/*
 * Records microphone audio as AMR-NB into a file for one session. start() builds and starts a
 * MediaRecorder on the calling thread, while every stop request, from the caller or from the
 * recorder's info and error listeners, is posted as MSG_STOP_RECORDER to a handler on the
 * HandlerThreadUtil looper. The handler's _stop waits out the minimum duration, stops and frees
 * the recorder, reports the result through the callback and marks the object released, after which
 * start and stop do nothing.
 */
package com.huawei.camera.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    private static final String TAG = "CAMERA3_" + VoiceRecorder.class.getSimpleName();

    private static final int MSG_STOP_RECORDER = 1;

    private MediaRecorder mMediaRecorder;
    private VoiceRecorderInfo mVoiceRecorderInfo;
    private Handler mhander;
    /**
     * Set after the first completed stop; the instance cannot record again afterwards.
     */
    private boolean mIsReleased;
    /**
     * Stays true from the first stop request until a new start, so repeated stop calls post at
     * most one message.
     */
    private boolean mIsStoped;
    /**
     * Wall-clock time of a successful start, used by _stop to enforce the minimum duration.
     */
    private long mStartTime;

    public VoiceRecorder(VoiceRecorderInfo voiceRecorderInfo) {
        mVoiceRecorderInfo = voiceRecorderInfo;
        mhander = new VoiceRecordHander(HandlerThreadUtil.getLooper());
    }

    private void initializeRecorder(VoiceRecorderInfo voiceRecorderInfo) throws IOException {
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder requires source, output format and encoder to be set before the output
        // file and prepare().
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // When this limit is reached the recorder raises an info event, which OnInfoListener turns
        // into a stop request.
        mMediaRecorder.setMaxDuration(voiceRecorderInfo.maxDuration);
        if (!FileUtil.makeAndCheckDirectory(voiceRecorderInfo.path)) {
            Log.w(TAG, String.format("file path: %s cannot created.", voiceRecorderInfo.path));
            notifyState(false);
            return;
        }
        mMediaRecorder.setOutputFile(voiceRecorderInfo.path + File.separator + voiceRecorderInfo.fileName);
        mMediaRecorder.prepare();
        mMediaRecorder.setOnInfoListener(new OnInfoListener(this));
        mMediaRecorder.setOnErrorListener(new OnErrorListener(this));
    }

    private void releaseMediaRecorder() {
        Log.v(TAG, "Releasing media recorder.");
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private synchronized boolean start(VoiceRecorderInfo voiceRecorderInfo) {
        boolean success = false;
        if (!checkReleased()) {
            // A recorder that is still present means a session is already running.
            AssertUtil.Assert(mMediaRecorder == null, "voiceRecorder has started, cannot restart it.");
            try {
                mVoiceRecorderInfo = voiceRecorderInfo;
                initializeRecorder(voiceRecorderInfo);
                mMediaRecorder.start();
                // A started recorder whose output file is not available counts as a failure and is
                // torn down by the catch below.
                checkRecordSuccess(voiceRecorderInfo);
                mIsStoped = false;
                mStartTime = System.currentTimeMillis();
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "start voiceRecording error ", e);
                releaseMediaRecorder();
            }
        }
        return success;
    }

    private void checkRecordSuccess(VoiceRecorderInfo voiceRecorderInfo) throws Exception {
        String fileName = voiceRecorderInfo.path + File.separator + voiceRecorderInfo.fileName;
        if (!FileUtil.isFileAvailable(fileName)) {
            throw new Exception("these is no voice file");
        }
    }

    public synchronized boolean start() {
        // A failed start is reported to the callback as a stop with success false.
        AssertUtil.Assert(mVoiceRecorderInfo != null, "there is no voiceRecorderInfo.");
        boolean success = start(mVoiceRecorderInfo);
        if (!success) {
            notifyState(false);
        }
        return success;
    }

    private void notifyState(boolean isSucess) {
        if (mVoiceRecorderInfo.callback != null) {
            mVoiceRecorderInfo.callback.onVoiceRecordStoped(isSucess);
        }
    }

    public synchronized void stop() {
        if (!checkReleased()) {
            if (!mIsStoped && !mhander.hasMessages(MSG_STOP_RECORDER)) {
                mIsStoped = true;
                mhander.sendEmptyMessage(MSG_STOP_RECORDER);
            }
        }
    }

    private boolean checkReleased() {
        boolean isReleased = mIsReleased;
        if (isReleased) {
            Log.w(TAG, "VoiceRecord has Release.");
        }
        return isReleased;
    }

    /**
     * Runs on the handler's looper thread; being synchronized with start and stop, it cannot
     * interleave with them.
     */
    private synchronized void _stop() {
        if (mMediaRecorder == null) {
            Log.w(TAG, "voiceRecorder has been stoped.");
            return;
        }

        // Keep recording until the minimum duration has passed.
        long timeCast = System.currentTimeMillis() - mStartTime;
        // Example: with a 1000 ms minimum and 300 ms elapsed, the stop message is re-posted 700 ms
        // later and this method runs again.
        if (timeCast < mVoiceRecorderInfo.minRecordDruation) {
            long delay = mVoiceRecorderInfo.minRecordDruation - timeCast;
            mhander.sendEmptyMessageDelayed(MSG_STOP_RECORDER, delay);
            return;
        }

        // Listeners are detached first so an info or error event raised while stopping cannot
        // request another stop.
        mMediaRecorder.setOnErrorListener(null);
        mMediaRecorder.setOnInfoListener(null);
        boolean isSuccess = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when it fails, for example if no valid
            // audio was recorded; the recorder is still freed and the failure reported.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop voiceRecording error ", e);
            isSuccess = false;
        }
        releaseMediaRecorder();
        notifyState(isSuccess);
        // Dropping the handler makes this instance single-use; checkReleased keeps stop from
        // reaching the null handler.
        release();
    }

    private synchronized void release() {
        mIsReleased = true;
        mhander = null;
    }

    public static class VoiceRecorderInfo {
        /**
         * Passed to MediaRecorder.setMaxDuration, in milliseconds.
         */
        private int maxDuration;
        private Callback callback;
        private String path;
        private String fileName;
        /**
         * Milliseconds, compared in _stop against the time elapsed since start.
         */
        private long minRecordDruation;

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
         * Receives true after a clean stop and false when starting or stopping fails.
         */
        void onVoiceRecordStoped(boolean success);
    }

    private class VoiceRecordHander extends Handler {

        private VoiceRecordHander(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_RECORDER:
                    _stop();
                    break;
                default:
                    break;
            }
        }
    }

    private static class OnInfoListener implements MediaRecorder.OnInfoListener {
        private VoiceRecorder mVoiceRecorder;

        public OnInfoListener(VoiceRecorder voiceRecorder) {
            mVoiceRecorder = voiceRecorder;
            AssertUtil.Assert(mVoiceRecorder != null);
        }

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // Any info event, such as reaching the maximum duration, ends the recording through
            // the queued stop path.
            mVoiceRecorder.stop();
        }
    }

    private static class OnErrorListener implements MediaRecorder.OnErrorListener {
        private VoiceRecorder mVoiceRecorder;

        public OnErrorListener(VoiceRecorder voiceRecorder) {
            mVoiceRecorder = voiceRecorder;
            AssertUtil.Assert(mVoiceRecorder != null);
        }

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            // An error ends the recording through the same queued stop path.
            mVoiceRecorder.stop();
        }
    }
}
