/*
 * initialize stores the listener, activity and callback, then calls the subclass prepare. A
 * successful result through prepareCallback creates and starts a RecordThread. That thread reads
 * audio as bytes, or as shorts for DecibelMireNoService, and passes each chunk to
 * processRecordBuffer or processShortSamples, from which a subclass can call handleMireNo. destroy
 * stops the thread on the mire-no looper through waitDone, while onPhoneHangup stops it and starts
 * a replacement on the calling thread. The capture, timer, focus and last-capture fields set by
 * the event callbacks are what handleMireNo reads.
 */
package com.huawei.camera2.function.mireno;

import android.app.Activity;
import android.app.ActivityManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CollaborationActivity;
import com.huawei.camera.controller.ControllerTaskRunnable;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Records audio on a RecordThread and triggers a capture on the UI thread when a subclass calls
 * handleMireNo. Capture, timer and focus events decide whether a trigger is ignored.
 */
public abstract class AbstractMireNoService implements MireNoServiceInterface, CaptureEventListener, TimerEventListener, CameraSwitchAnimationEventListener, CaptureModeSwitchEventListener, CaptureModeSwitchAnimationEventListener {
    protected static final String tag = "CAMERA3_" + AbstractMireNoService.class.getSimpleName();
    protected Activity activity;
    /**
     * True from prepare or start until cancel or finish, and cleared by onPause.
     */
    private boolean capturing;
    /**
     * Posted 3000 ms after a stop request when the wait thread exists, and removed once the record
     * thread has joined.
     */
    private final ControllerTaskRunnable killRunnable = new ControllerTaskRunnable(2);
    /**
     * Starts at construction, so triggers in the first 1000 ms are ignored; each finished capture
     * moves it forward.
     */
    private long lastCaptureTime = System.currentTimeMillis();
    private Handler mHandler = new Handler(HandlerThreadUtil.getMireNoLooper());
    /**
     * Exists only during a waitDone under a monkey run, to host the kill timeout.
     */
    private HandlerThread mWaitThread;
    private Handler mWaitThreadHandler;
    /**
     * Starts a thread only on success and only while an activity is set; a failure starts nothing,
     * and its log applies only to services other than RecognitionMireNoService.
     */
    private PrepareMireNoServiceCallback prepareCallback = new PrepareMireNoServiceCallback() {
        @Override
        public final void onResult(boolean success) {
            if (AbstractMireNoService.this.activity == null) {
                Log.debug(AbstractMireNoService.tag, "PrepareMireNoServiceCallback->onResult: mActivity == null");
                return;
            }
            if (success) {
                AbstractMireNoService.this.recordThread = new RecordThread();
                Log.debug(AbstractMireNoService.tag, "recordThread start");
                AbstractMireNoService.this.recordThread.start();
            } else if (!(AbstractMireNoService.this instanceof RecognitionMireNoService)) {
                Log.debug(AbstractMireNoService.tag, "can not go here, cause prepare VoiceLoudCaptureService always be success");
            }
        }
    };
    private boolean timerRunning = false;
    private UserActionService userActionService = null;
    protected MireNoCallback shutterButtonAction = null;
    /**
     * Null until the first successful prepare or a phone hang-up; waitDone returns at once while
     * it is null.
     */
    private RecordThread recordThread = null;
    private OnMireNoStateChangedListener mMireNoListener = null;
    private boolean windowFocused = true;
    /**
     * Once set it stays true, so failed reads in every later thread end without
     * notifyStartFailure.
     */
    private boolean phoneHungUp = false;

    public interface PrepareMireNoServiceCallback {
        void onResult(boolean success);
    }

    public abstract int getSampleRate();

    public abstract boolean prepare(PrepareMireNoServiceCallback prepareMireNoServiceCallback);

    public abstract void processRecordBuffer(int size, byte[] byteArray);

    public abstract void processShortSamples(short[] shortArray);

    public final void notifyStart() {
        if (this.mMireNoListener != null) {
            this.mMireNoListener.onMireNoStart();
        }
    }

    public final void notifyStartFailure() {
        if (this.mMireNoListener != null) {
            this.mMireNoListener.onMireNoStartFailure();
        }
    }

    /**
     * Owns one AudioRecord: the constructor builds it and starts recording on the creating thread.
     * run reads until a stop request or two consecutive failed reads, then stops and releases the
     * recorder.
     */
    private final class RecordThread extends Thread {
        private int bufferSize;
        private byte[] byteBuffer;
        private short[] shortBuffer;
        private AudioRecord audioRecord = null;
        private boolean requestStop = false;

        RecordThread() {
            int tmpBufferSize;
            int sampleRate = AbstractMireNoService.this.getSampleRate();
            int minINT = AudioRecord.getMinBufferSize(sampleRate, 16, 2);
            // The buffer size is the largest multiple of the minimum that is not above the sample
            // rate, and never below the minimum. For example, rate 16000 with minimum 1280 gives
            // 1280 × 12 = 15360, while a minimum of 20000 stays 20000.
            if (sampleRate >= minINT) {
                tmpBufferSize = minINT * (sampleRate / minINT);
            } else {
                tmpBufferSize = minINT;
            }
            this.bufferSize = tmpBufferSize;
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("bufferSize = "), this.bufferSize, AbstractMireNoService.tag);
            this.byteBuffer = new byte[this.bufferSize];
            // The short array has as many elements as the byte array has bytes, and that same
            // count is passed to each read.
            this.shortBuffer = new short[this.bufferSize];
            // The channel and encoding values 16 and 2 are the same ones given to
            // getMinBufferSize, so the minimum computed above belongs to this recorder.
            this.audioRecord = new AudioRecord(6, sampleRate, 16, 2, this.bufferSize);
            try {
                this.audioRecord.startRecording();
            } catch (IllegalStateException e) {
                // Only logged; the thread object is still built and can be started.
                Log.debug(AbstractMireNoService.tag, " RecordThread() audioRecord.startRecording() IllegalStateException");
            }
        }

        public final void requestStop() {
            this.requestStop = true;
        }

        @Override
        @SuppressFBWarnings({"UC_USELESS_CONDITION"})
        public final void run() {
            Log.debug(AbstractMireNoService.tag, "recordThread run");
            boolean isFirstReadingFailed = true;
            boolean isStartCallbackInvoked = false;
            while (true) {
                try {
                    // The same instanceof test picks the processing method below, so the array
                    // read is the array processed.
                    int bufferReadResult = AbstractMireNoService.this instanceof DecibelMireNoService ? this.audioRecord.read(this.shortBuffer, 0, this.bufferSize) : this.audioRecord.read(this.byteBuffer, 0, this.bufferSize);
                    // Checked right after each blocking read returns, so the thread exits within
                    // one read of requestStop and drops that read's data.
                    if (this.requestStop) {
                        break;
                    }
                    if (bufferReadResult > 0) {
                        isFirstReadingFailed = true;
                        // notifyStart fires once per thread, on the first read that returns data.
                        if (!isStartCallbackInvoked) {
                            AbstractMireNoService.this.notifyStart();
                            isStartCallbackInvoked = true;
                        }
                        if (!this.requestStop) {
                            if (!(AbstractMireNoService.this instanceof DecibelMireNoService)) {
                                AbstractMireNoService.this.processRecordBuffer(bufferReadResult, this.byteBuffer);
                            } else {
                                // Gets the whole array without the read count; after a short read,
                                // the elements past it still hold older samples.
                                AbstractMireNoService.this.processShortSamples(this.shortBuffer);
                            }
                        } else {
                            break;
                        }
                    } else {
                        // A second failed read in a row ends the thread, and the listener hears of
                        // it only if no phone hang-up has happened.
                        if (!isFirstReadingFailed) {
                            if (!AbstractMireNoService.this.phoneHungUp) {
                                AbstractMireNoService.this.notifyStartFailure();
                            }
                            break;
                        }
                        // the first failed read is retried at once
                        isFirstReadingFailed = false;
                        continue;
                    }
                } catch (Exception e) {
                    // Read or processing exceptions are logged and the loop goes on; only
                    // requestStop ends it here.
                    Log.error(AbstractMireNoService.tag, "startRecording is Error! ");
                }
                if (this.requestStop) {
                    break;
                }
            }
            try {
                Log.debug(AbstractMireNoService.tag, "AudioRecord stop");
                this.audioRecord.stop();
            } catch (IllegalStateException e2) {
                Log.debug(AbstractMireNoService.tag, " run()  audioRecord.stop() IllegalStateException");
            } finally {
                // Runs in finally, so the recorder is freed even when stop throws.
                Log.debug(AbstractMireNoService.tag, "AudioRecord release");
                this.audioRecord.release();
                this.audioRecord = null;
            }
        }
    }

    /**
     * Kills the app's own process; the log text names the 3000 ms timeout that waitDone arms.
     */
    public static void killProcessOnTimeout() {
        Log.error(tag, "Kill process on wait done timeout after 3000ms");
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public static void waitForRecordThread(AbstractMireNoService mireNoService) {
        mireNoService.waitDone();
    }

    /**
     * Blocks the caller in join until the record thread ends. Under a monkey run, killRunnable is
     * posted first so that a join hanging past 3000 ms lets it fire; after a normal join it is
     * removed and the helper thread quits.
     */
    private void waitDone() {
        Log.debug(tag, "waitDone");
        try {
            if (this.recordThread == null) {
                return;
            }
            // The helper is built only when no helper exists and isUserAMonkey is true; otherwise
            // no timeout is armed and join may wait indefinitely.
            if (this.mWaitThread == null && ActivityManager.isUserAMonkey()) {
                this.mWaitThread = new HandlerThread("KillApplicationWaitTimeout");
                this.mWaitThread.start();
                this.mWaitThreadHandler = new Handler(this.mWaitThread.getLooper());
            }
            // The thread sees this only after its current read returns.
            this.recordThread.requestStop();
            if (this.mWaitThreadHandler != null) {
                this.mWaitThreadHandler.postDelayed(this.killRunnable, 3000L);
            }
            this.recordThread.join();
            if (this.mWaitThreadHandler != null) {
                this.mWaitThreadHandler.removeCallbacks(this.killRunnable);
                this.mWaitThread.quitSafely();
                this.mWaitThreadHandler = null;
                this.mWaitThread = null;
            }
        } catch (InterruptedException e) {
            Log.debug(tag, "error wait done");
        }
    }

    @Override // com.huawei.camera2.function.mireno.MireNoServiceInterface
    public void destroy() {
        // The wait runs on mHandler's looper, so destroy doesn't block, and onMireNoStop reaches
        // the listener at once, possibly before recording has stopped.
        this.mHandler.post(() -> waitForRecordThread(this));
        if (this.mMireNoListener != null) {
            this.mMireNoListener.onMireNoStop();
        }
    }

    @Override // com.huawei.camera2.function.mireno.MireNoServiceInterface
    public final void initialize(@NonNull OnMireNoStateChangedListener mireNoListener, @NonNull Activity activity, @NonNull MireNoCallback shutterButtonAction) {
        Log.debug(tag, "initialize voice capture service");
        this.mMireNoListener = mireNoListener;
        this.activity = activity;
        this.shutterButtonAction = shutterButtonAction;
        // The record thread starts from prepareCallback, not from here; the boolean prepare
        // returns is ignored.
        prepare(this.prepareCallback);
    }

    public final void setUserActionService(UserActionService service) {
        this.userActionService = service;
    }

    public final void handleMireNo(final String countdowSoundTag) {
        Log.debug(tag, "handleMireNo");
        // A trigger is dropped within 1000 ms of the last finished capture or of construction,
        // during a capture or timer, or without window focus. The focus case is waived only on a
        // Bali product in collaboration mode whose collaboration activity has focus. For example,
        // a finish at 10,000 ms and a trigger at 10,600 ms gives 600 < 1000, so it returns.
        if (System.currentTimeMillis() - this.lastCaptureTime < 1000 || this.capturing || this.timerRunning || (!this.windowFocused && (!ProductTypeUtil.isBaliProduct() || !AppUtil.isInCollaborationMode() || CollaborationActivity.getActivity() == null || !CollaborationActivity.getActivity().hasWindowFocus()))) {
            return;
        }
        // Without a UserActionService no barrier is checked; with one, an ALL or VOICE_CAPTURE
        // barrier blocks the trigger.
        if (this.userActionService != null && (this.userActionService.hasBarrier(UserActionBarrier.Type.ALL) || this.userActionService.hasBarrier(UserActionBarrier.Type.VOICE_CAPTURE))) {
            return;
        }
        Log.debug(tag, "after handleMireNo");
        // Nothing is posted unless initialize set a listener.
        if (this.mMireNoListener != null) {
            ActivityUtil.runOnUiThread(this.activity, new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    Log.debug(AbstractMireNoService.tag, "doing the Ui Thread");
                    if (AbstractMireNoService.this.shutterButtonAction != null) {
                        // Start and stop events go out back to back with the same tag; a disabled
                        // MireNoCallback posts neither.
                        AbstractMireNoService.this.shutterButtonAction.playStartSound(countdowSoundTag);
                        AbstractMireNoService.this.shutterButtonAction.playStopSound(countdowSoundTag);
                        return;
                    }
                    Log.error(AbstractMireNoService.tag, "ShutterButtonAction not set");
                }
            });
        }
    }

    @Override // com.huawei.camera2.function.mireno.MireNoServiceInterface
    public final void setShutterButtonAction(MireNoCallback shutterButtonAction) {
        this.shutterButtonAction = shutterButtonAction;
    }

    @Override // com.huawei.camera2.function.mireno.MireNoServiceInterface
    public void onCapture() {
    }

    @Override // com.huawei.camera2.function.mireno.CaptureEventListener
    public final void onCapturePrepare() {
        this.capturing = true;
    }

    @Override // com.huawei.camera2.function.mireno.CaptureEventListener
    public final void onCaptureCanceled() {
        this.capturing = false;
    }

    @Override // com.huawei.camera2.function.mireno.CaptureEventListener
    public final void onCaptureFinished() {
        // Moves the start of the 1000 ms quiet window to the finish time; a cancel leaves it
        // unchanged.
        this.capturing = false;
        this.lastCaptureTime = System.currentTimeMillis();
    }

    @Override // com.huawei.camera2.function.mireno.CaptureEventListener
    public final void onCaptureStart() {
        this.capturing = true;
    }

    @Override // com.huawei.camera2.function.mireno.CaptureEventListener
    public final void onCaptureStop() {
    }

    @Override // com.huawei.camera2.function.mireno.CaptureEventListener
    public final void onFakeDataReport(int width, int height) {
    }

    @Override // com.huawei.camera2.function.mireno.TimerEventListener
    public final void onTimerStart() {
        this.timerRunning = true;
    }

    @Override // com.huawei.camera2.function.mireno.TimerEventListener
    public final void onTimerStop() {
        this.timerRunning = false;
    }

    @Override // com.huawei.camera2.function.mireno.TimerEventListener
    public final void onTimerCancel() {
        this.timerRunning = false;
    }

    @Override // com.huawei.camera2.function.mireno.CameraSwitchAnimationEventListener
    public final void onCameraSwitchAnimationStart() {
    }

    @Override // com.huawei.camera2.function.mireno.CameraSwitchAnimationEventListener
    public final void onCameraSwitchAnimationFinish() {
    }

    @Override // com.huawei.camera2.function.mireno.CaptureModeSwitchEventListener
    public final void onCaptureModeSwitchStart(boolean instantHide) {
    }

    @Override // com.huawei.camera2.function.mireno.CaptureModeSwitchEventListener
    public final void onCaptureModeSwitchFinish(boolean success) {
    }

    @Override // com.huawei.camera2.function.mireno.CaptureModeSwitchAnimationEventListener
    public final void onCaptureModeSwitchAnimationStart() {
    }

    @Override // com.huawei.camera2.function.mireno.CaptureModeSwitchAnimationEventListener
    public final void onCaptureModeSwitchAnimationFinish() {
    }

    @Override // com.huawei.camera2.function.mireno.MireNoServiceInterface
    public final void onWindowFocusChanged(boolean windowFocused) {
        Log.debug(tag, "window hasFocus changed = " + windowFocused);
        this.windowFocused = windowFocused;
    }

    /**
     * Joins the current thread on the caller's thread, then starts a new RecordThread directly,
     * without calling prepare again, even when no thread existed before.
     */
    @Override // com.huawei.camera2.function.mireno.MireNoServiceInterface
    public final void onPhoneHangup() {
        waitDone();
        this.phoneHungUp = true;
        this.recordThread = new RecordThread();
        Log.debug(tag, "recordThread start");
        this.recordThread.start();
    }

    @Override // com.huawei.camera2.function.mireno.MireNoServiceInterface
    public final void onPause() {
        // Only the capture and timer flags are cleared; lastCaptureTime and windowFocused keep
        // their values.
        this.capturing = false;
        this.timerRunning = false;
    }
}
