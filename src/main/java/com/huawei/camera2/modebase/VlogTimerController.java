/*
 * Times vlog recordings against the maximum vlog duration from MediaPlayHelper. When capture
 * starts, it posts a delayed runnable on a main-thread handler and starts the shared
 * ResumePauseTimer; pausing the recording removes the runnable and adds the elapsed time to the
 * timer, and resuming posts it again for the remaining time. Post-process completion, prepare
 * failure and deactive remove the pending runnable. stopRecord, reached through the static
 * runStopRecord, stops the capture flow and shows a length-limit tip. Nothing is registered unless
 * active runs for a mode that ModeUtil places in a vlog.
 */
package com.huawei.camera2.modebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.ModeUtil;

class VlogTimerController {
    private static final long OFFSET = 250;
    private static final String TAG = VlogTimerController.class.getSimpleName();
    private static final long TIME_MILLES = 1000L;
    /**
     * Static, so one timer is shared by every controller instance.
     */
    private static ResumePauseTimer timer = new ResumePauseTimer();
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Mode mode;
    private TipsPlatformService tipService;
    private TipConfiguration tipConfiguration;
    /**
     * The same instance is posted and removed, which is what lets removeCallbacks find it.
     */
    private Runnable runnable = new DispatchRunnable(this, 0);
    private Mode.CaptureFlow.CaptureProcessCallback captureStatusCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCapturePostProcessCompleted() {
            Log.debug(TAG, "onCapturePostProcessCompleted");
            handler.removeCallbacks(runnable);
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            Log.debug(TAG, "onCaptureProcessPrepareFailed");
            handler.removeCallbacks(runnable);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            // No limit is scheduled while AppUtil reports the record-switch-face state.
            if (AppUtil.isRecordSwitchFaceState()) {
                return;
            }
            int maxRecordingDuration = MediaPlayHelper.getInstance().getMaxRecordingDurationForVlog();
            // Zero means no limit, so nothing is posted and the timer is not started.
            if (maxRecordingDuration == 0) {
                return;
            }
            // A limit of 15 gives 15 * 1000 + 250 = 15250 ms, which also becomes the timer's
            // total.
            long delayTime = (maxRecordingDuration * TIME_MILLES) + OFFSET;
            handler.postDelayed(runnable, delayTime);
            Log.debug(TAG, "start, post stop runnable after " + delayTime + "ms");
            timer.start(delayTime);
        }
    };

    private RecordStateCallback recordStateCallback = new RecordStateCallback() {
        @Override
        public void onPaused() {
            // Adds the time run since the last start or resume to the timer, so the later
            // remainder shrinks.
            timer.pause();
            handler.removeCallbacks(runnable);
            Log.debug(TAG, "pause remove stop runnable");
        }

        @Override
        public void onResumed() {
            // With no limit there was no runnable to repost.
            int maxRecordingDuration = MediaPlayHelper.getInstance().getMaxRecordingDurationForVlog();
            if (maxRecordingDuration == 0) {
                return;
            }
            timer.resume();
            // Total minus time already run: pausing after 5000 ms of 15250 leaves 10250 ms; once
            // time run reaches the total the result is 0 and the runnable is posted with no delay.
            long delayDuration = timer.getReminderTime();
            handler.postDelayed(runnable, delayDuration);
            Log.debug(TAG, "resume post stop runnable after " + timer.getReminderTime() + "ms");
        }
    };

    VlogTimerController(Context context, Mode mode, TipsPlatformService tipService, TipConfiguration tipConfiguration) {
        this.context = context;
        this.mode = mode;
        this.tipService = tipService;
        this.tipConfiguration = tipConfiguration;
    }

    public static /* synthetic */ void runStopRecord(VlogTimerController vlogTimerController) {
        vlogTimerController.stopRecord();
    }

    private void stopRecord() {
        Log.debug(TAG, "stopRecord");
        mode.getCaptureFlow().stopCapture(true);
        tipService.showLengthLimitTip(context, tipConfiguration, 3000);
    }

    void active() {
        // Only vlog modes register; the record-state callback is added only when the capture flow
        // also implements Recorder.
        if (ModeUtil.isModeInVlog(mode.getModeName(), mode.getDynamicModeGroup())) {
            mode.getCaptureFlow().addCaptureProcessCallback(captureStatusCallback);
            if (mode.getCaptureFlow() instanceof Recorder) {
                ((Recorder) mode.getCaptureFlow()).addRecordStateCallback(recordStateCallback);
            }
        }
    }

    void deactive() {
        if (ModeUtil.isModeInVlog(mode.getModeName(), mode.getDynamicModeGroup())) {
            // Removes the pending runnable so it cannot run after the mode is left.
            handler.removeCallbacks(runnable);
            mode.getCaptureFlow().removeCaptureProcessCallback(captureStatusCallback);
        }
    }
}
