/*
 * Listens to the microphone on a worker thread and turns a trigger found by a subclass into a
 * shutter press and release on the UI thread. initialize asks the subclass to prepare. The prepare
 * callback then starts a RecordThread and registers this object for capture, timer, mode-switch
 * and camera-switch events, whose callbacks set or clear busy flags. handleMireNo checks those
 * flags twice: first on the calling thread along with a one-second gap since the last finished
 * capture, then on the UI thread just before pressing. destroy and onPhoneHangup both cancel and
 * join the current thread through waitDone, and onPhoneHangup then starts a fresh one.
 */
package com.huawei.camera.controller.mireno;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CameraSwitchAnimationEventListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchAnimationEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchEventListener;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.MireNoModeParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

/**
 * Base for voice-triggered capture: a background thread reads microphone audio and hands each
 * buffer to a subclass, which calls handleMireNo to fire the shutter. Camera events feed
 * busy flags that block a shot while capturing, timing or switching.
 */
public abstract class AbstractMireNoService implements IMireNoService,
		CameraSwitchAnimationEventListener, CaptureEventListener,
		CaptureModeSwitchAnimationEventListener, CaptureModeSwitchEventListener,
		TimerEventListener {
    protected static final String TAG = "CAMERA3_" + AbstractMireNoService.class.getSimpleName();
    protected Activity mActivity;
    private OnMireNoStateChangedListener mStateChangedListener;
    protected ShutterButtonAction mShutterButtonAction;
    protected CameraContext mCameraContext;
    protected Context mContext;
    /**
     * Set by onPhoneHangup and not cleared in this class; once true, a recording thread that stops
     * after two empty reads in a row does so without reporting onMireNoStartFailure.
     */
    private boolean mReTrigger = false;
    /**
     * Set by onCapturePrepare and onCaptureStart and cleared by onCaptureCanceled,
     * onCaptureFinished and onPause; handleMireNo reads it on both the calling thread and the UI
     * thread.
     */
    private boolean mIsCapturing;
    /**
     * Starts at construction, so handleMireNo ignores triggers during the first second after the
     * service is created; onCaptureFinished moves it forward.
     */
    private long mLastSnapShotTime = System.currentTimeMillis();
    private boolean mIsTiming = false;
    private boolean mIsSwitching = false;
    private boolean mIsCaptureModeSwitching = false;
    private boolean mIsCaptureModeSwitchingAnimation = false;
    /**
     * onPhoneHangup cancels and joins the tracked thread through waitDone before it assigns a
     * replacement.
     */
    private RecordThread mRecordThread;

    /**
     * Recording starts only after prepareMireNoService reports success through the callback,
     * which also registers the camera event listeners. The activity must be a CameraActivity or
     * the cast throws.
     */
    public void initialize(
            OnMireNoStateChangedListener stateChangedListener,
            Activity activity, ShutterButtonAction shutterButtonAction) {
        Log.d(TAG, "initialize voice capture service");
        mStateChangedListener = stateChangedListener;
        mActivity = activity;
        // The cached context serves the parameter reads, while listener registration and removal
        // fetch the context from the activity again.
        mCameraContext = ((CameraActivity) mActivity).getCameraContext();
        mContext = activity.getApplicationContext();
        mShutterButtonAction = shutterButtonAction;
        // Nothing is recorded until the subclass calls the callback's onResult with true.
        prepareMireNoService(mPrepareMireNoServiceCallback);
    }

    public void setShutterButtonAction(ShutterButtonAction shutterButtonAction) {
        mShutterButtonAction = shutterButtonAction;
    }

    /**
     * Owns one AudioRecord for its whole life: the constructor opens it and starts recording on
     * the constructing thread, before start() is called, and run reads until cancelled, then stops
     * and releases it.
     */
    private class RecordThread extends Thread {
        private AudioRecord mAudioRecord;
        private byte[] mRecordBuffer;
        private short[] mRecordShortBuffer;
        private int mBufferSize;
        private boolean mCancel = false;

        public RecordThread() {
            int simpleRate = getSimpleRate();
            // Minimum size is for mono 16-bit PCM at the subclass sample rate; getBufferSize may
            // scale it up.
            int minBufferSize = AudioRecord.getMinBufferSize(getSimpleRate(),
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mBufferSize = getBufferSize(minBufferSize, simpleRate);
            // Only one of the two arrays is filled, chosen by isUseByteArray on each pass.
            mRecordBuffer = new byte[mBufferSize];
            mRecordShortBuffer = new short[mBufferSize];
            mAudioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_RECOGNITION, simpleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    mBufferSize);
            mAudioRecord.startRecording();
        }

        @Override
        public void run() {
            // Ensures onMireNoStart is sent once, after the first non-empty read rather than when
            // the thread starts.
            boolean misFirstRecord = false;
            // Allows one empty read in a row and is re-armed by each successful read.
            boolean canRecord = true;
            int readbufferSize;
            while (!mCancel) {
                try {
                    if (isUseByteArray()) {
						readbufferSize = mAudioRecord.read(mRecordBuffer, 0,
								mBufferSize);
                    } else {
						readbufferSize = mAudioRecord.read(mRecordShortBuffer,
								0, mBufferSize);
                    }
                    // cancel() can arrive while read blocks, so the flag is checked again before
                    // the result is used.
                    if (mCancel) {
                        break;
                    }
                    // A single empty read is retried; a second one in a row ends recording.
                    if (readbufferSize <= 0) {
                        if (canRecord) {
                            canRecord = false;
                            continue;
                        }
                        // Failure goes unreported after a cancel or after onPhoneHangup. For
                        // example, reads of 0 then 0 end the loop on the second, while 0 then 320
                        // carries on and processes the 320.
                        if (!mCancel && !mReTrigger) {
                            doProcessRecordError();
                        }
                        break;
                    }
                    canRecord = true;

                    if (!misFirstRecord) {
                        if (mCancel) {
                            break;
                        }
                        doProcessRecordStarted();
                        misFirstRecord = true;
                    }
                    if (mCancel) {
                        break;
                    }
                    if (isUseByteArray()) {
                        doProcessRecordBuffer(mRecordBuffer, readbufferSize);
                    } else {
                        doProcessRecordBuffer(mRecordShortBuffer,
                                readbufferSize);
                    }
                } catch (Throwable t) {
                    // A throwable from a read or from the subclass handler is logged and the loop
                    // continues.
                    Log.e(TAG, "startRecording is Error! " + t);
                }
            }
            // Stop and release run on this thread after the loop, so a join in waitDone returns
            // only after the microphone is freed.
            mAudioRecord.stop();
            mAudioRecord.release();
        }

        /**
         * Only sets the flag; the loop sees it once the current read returns.
         */
        public void cancel() {
            mCancel = true;
        }
    }

    /**
     * Scales the minimum up to the largest whole multiple that does not exceed the sample rate.
     * For example, a minimum of 3584 at 16000 Hz gives 16000 / 3584 = 4, so 14336; a minimum
     * larger than the rate comes back unchanged.
     */
    public int getBufferSize(int bufferSize, int simpleRate) {
        if (simpleRate >= bufferSize) {
            int excess = simpleRate / bufferSize;
            bufferSize = bufferSize * excess;
        }
        Log.d(TAG, "bufferSize = " + bufferSize);
        return bufferSize;
    }

    /**
     * Restarts recording with a fresh AudioRecord without calling prepareMireNoService or
     * registering listeners again.
     */
    public void onPhoneHangup() {
        waitDone();
        mReTrigger = true;
        mRecordThread = new RecordThread();
        mRecordThread.start();
    }

    /**
     * Called on the recording thread; only the first readBufferSize elements are valid, and the
     * array is reused for the next read.
     */
    public abstract void doProcessRecordBuffer(byte[] voiceBuffer,
            int readBufferSize);

    public abstract void doProcessRecordBuffer(short[] voiceBuffer,
            int readBufferSize);

    public abstract boolean prepareMireNoService(
            PrepareMireNoServiceCallback prepareCallback);

    /**
     * Sample rate in Hz used for the minimum-buffer query, for the AudioRecord and as the ceiling
     * in getBufferSize.
     */
    public abstract int getSimpleRate();

    /**
     * A subclass that returns false gets the short[] overload of doProcessRecordBuffer instead.
     */
    public boolean isUseByteArray() {
        return true;
    }

    /**
     * Dropped when less than 1000 ms have passed since construction or the last onCaptureFinished,
     * or while capturing or timing; a finish at t=5000 blocks calls until t=6000. Nothing happens
     * without a state listener.
     */
    public void handleMireNo() {
        Log.d(TAG, "handleMireNo");
        long currentSnapShotTime = System.currentTimeMillis();
        if (((currentSnapShotTime - mLastSnapShotTime) < 1000L)
                || mIsCapturing || mIsTiming) {
			Log.d(TAG, "interval: "
					+ (currentSnapShotTime - mLastSnapShotTime)
					+ ", isCapturing: " + mIsCapturing + ", isTiming: "
					+ mIsTiming);
            return;
        }
        if (mStateChangedListener != null) {
            // The remaining checks and the press run on the UI thread, where the flags may have
            // changed since the first check.
            ActivityUtil.runOnUiThread(mActivity, new Runnable() {

                @Override
                public void run() {
                    // Mode-switch and camera-switch flags are checked only here, along with a
                    // UiDisplayEventParameter value of 1.
                    if (((CameraActivity) mActivity).getCameraContext() == null
                            || mIsCapturing
                            || mIsCaptureModeSwitching
                            || mIsCaptureModeSwitchingAnimation
                            || mIsSwitching
                            || mCameraContext
                                    .getParameter(UiDisplayEventParameter.class)
                                    .get().intValue() == 1) {
                        return;
                    }
                    if (mShutterButtonAction != null) {
                        // Press and release are sent back to back, so a trigger acts as one tap
                        // tagged as voice capture.
                        mShutterButtonAction.press(null,
                                ShutterButtonAction.Type.TYPE_VOICE_CAPTURE);
                        mShutterButtonAction
                                .release(ShutterButtonAction.Type.TYPE_VOICE_CAPTURE);
                    } else {
                        Log.e(TAG, "ShutterButtonAction not set");
                    }
                }
            });
        }
    }

    /**
     * Runs on the recording thread, so the listener is called off the UI thread; the same holds
     * for doProcessRecordError.
     */
    public void doProcessRecordStarted() {
        if (mStateChangedListener != null) {
            mStateChangedListener.onMireNoStart();
        }
    }

    public void doProcessRecordError() {
        if (mStateChangedListener != null) {
            mStateChangedListener.onMireNoStartFailure();
        }
    }

    public void onCapture() {

    }

    /**
     * Listeners are removed before the thread is joined, and onMireNoStop is sent only after
     * recording has ended.
     */
    public void destroy() {
        ((CameraListener) ((CameraActivity) mActivity).getCameraContext())
                .removeCaptureEventListener(this);
        ((CameraListener) ((CameraActivity) mActivity).getCameraContext())
                .removeTimerEventListener(this);
        ((CameraListener) ((CameraActivity) mActivity).getCameraContext())
                .removeCaptureModeSwitchEventListener(this);
        ((CameraListener) ((CameraActivity) mActivity).getCameraContext())
                .removeCaptureModeSwitchAnimationEventListener(this);
        ((CameraListener) ((CameraActivity) mActivity).getCameraContext())
                .removeCameraSwitchAnimationEventListener(this);
        // Blocks the caller until the recording thread has stopped and released the AudioRecord.
        waitDone();
        if (mStateChangedListener != null) {
            mStateChangedListener.onMireNoStop();
        }
    }

    /**
     * Returns at once when no thread was ever started; a cancelled thread exits only after its
     * current read returns.
     */
    private void waitDone() {
        try {
            if (mRecordThread != null) {
                mRecordThread.cancel();
            }
            if (mRecordThread != null) {
                mRecordThread.join();
            }
        } catch (Exception e) {

        }
    }

    private PrepareMireNoServiceCallback mPrepareMireNoServiceCallback = new PrepareMireNoServiceCallback() {

        @Override
        public void onResult(boolean result) {
            if (mActivity == null) {
                Log.d(TAG,
                        "PrepareMireNoServiceCallback->onResult: mActivity == null");
                return;
            }

            // If the activity paused during preparation, a VoiceRecognitionCaptureService destroys
            // itself instead of recording, and other subclasses do nothing.
            if (((CameraActivity) mActivity).isCameraActivityPaused()) {
                if (AbstractMireNoService.this instanceof VoiceRecognitionCaptureService) {
                    Log.d(TAG,
							"PrepareMireNoServiceCallback->onResult: activity paused, destory ivwk");
                    destroy();
                }
            } else if (result) {
                // The thread starts before the listeners are added, so the busy flags stay false
                // until events arrive.
                mRecordThread = new RecordThread();
                mRecordThread.start();
                ((CameraListener) ((CameraActivity) mActivity)
                        .getCameraContext())
                        .addCaptureEventListener(AbstractMireNoService.this);
                ((CameraListener) ((CameraActivity) mActivity)
                        .getCameraContext())
                        .addTimerEventListener(AbstractMireNoService.this);
                ((CameraListener) ((CameraActivity) mActivity)
                        .getCameraContext())
                        .addCaptureModeSwitchEventListener(AbstractMireNoService.this);
                ((CameraListener) ((CameraActivity) mActivity)
                        .getCameraContext())
                        .addCaptureModeSwitchAnimationEventListener(AbstractMireNoService.this);
                ((CameraListener) ((CameraActivity) mActivity)
                        .getCameraContext())
                        .addCameraSwitchAnimationEventListener(AbstractMireNoService.this);
            } else {
                // On failure a VoiceRecognitionCaptureService writes a resource string into
                // MireNoModeParameter, and any other subclass sets MireNoParameter to off, passing
                // true to setParameter.
                if (AbstractMireNoService.this instanceof VoiceRecognitionCaptureService) {
                    MireNoModeParameter parameter = mCameraContext
                            .getParameter(MireNoModeParameter.class);
                    parameter.set(AppUtil
                        .getString(2131493109));
                    mCameraContext.setParameter(parameter);
                } else {
					Log.d(TAG,
							"can not go here, cause prepare VoiceLoudCaptureService always be success");
					MireNoParameter parameter = mCameraContext
							.getParameter(MireNoParameter.class);
                    parameter.set("off");
                    mCameraContext.setParameter(parameter, true);
                }
            }
        }
    };

    /**
     * The subclass reports through onResult whether preparation succeeded.
     */
    public interface PrepareMireNoServiceCallback {
        void onResult(boolean result);
    }

    @Override
    public void onCapturePrepare() {
        // Set at prepare time, so triggers that arrive between prepare and start are already
        // blocked.
        this.mIsCapturing = true;

    }

    @Override
    public void onCaptureCanceled() {
        this.mIsCapturing = false;
    }

    @Override
    public void onCaptureStart() {
        this.mIsCapturing = true;
    }

    /**
     * Leaves mIsCapturing set; only onCaptureFinished or onCaptureCanceled clears it.
     */
    @Override
    public void onCaptureStop() {
    }

    @Override
    public void onCaptureFinished() {
        this.mIsCapturing = false;
        // Restarts the one-second cooldown in handleMireNo from the end of the capture.
        this.mLastSnapShotTime = System.currentTimeMillis();

    }

    @Override
    public void onFakeDataReport(int shotNum, int number) {
    }

    @Override
    public void onPause() {
        // Clears every busy flag but leaves the recording thread running and the listeners
        // registered.
        this.mIsCapturing = false;
        this.mIsTiming = false;
        this.mIsCaptureModeSwitchingAnimation = false;
        this.mIsCaptureModeSwitching = false;
        this.mIsSwitching = false;
    }

    @Override
    public void onTimerStart() {
        // While set, handleMireNo rejects triggers on its first check; stop and cancel both clear
        // it.
        this.mIsTiming = true;
    }

    @Override
    public void onTimerStop() {
        this.mIsTiming = false;
    }

    @Override
    public void onTimerCancel() {
        this.mIsTiming = false;
    }

    @Override
    public void onCameraSwitchAnimationStart() {
        // Switch flags are read only in the UI-thread part of handleMireNo.
        this.mIsSwitching = true;
    }

    @Override
    public void onCameraSwitchAnimationFinish() {
        this.mIsSwitching = false;
    }

    @Override
    public void onCaptureModeSwitchAnimationStart() {
        this.mIsCaptureModeSwitchingAnimation = true;
    }

    @Override
    public void onCaptureModeSwitchAnimationFinish() {
        this.mIsCaptureModeSwitchingAnimation = false;
    }

    @Override
    public void onCaptureModeSwitchStart(boolean isUserAction) {
        this.mIsCaptureModeSwitching = true;
    }

    @Override
    public void onCaptureModeSwitchFinish(boolean isUserAction) {
        this.mIsCaptureModeSwitching = false;
    }
}
