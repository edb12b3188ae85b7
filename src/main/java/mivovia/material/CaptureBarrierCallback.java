/*
 * Inserts and removes the user-action barriers owned by a UserInteraction as a capture moves
 * through its phases, and keeps that object's recording flag in step. Prepare blocks everything
 * but the shutter, and mode switching. A start with a DisableSwipe event also blocks swiping.
 * Unless the record-switch-face state is active, it then posts RemoveBarriersTask on the shared
 * main-thread handler to lift the first two barriers after 250 ms. Completion, failure and
 * cancellation each clear the flag, drop any pending task and remove all three barriers.
 */
package mivovia.material;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.AppUtil;

/**
 * Responsible for adding and removing barriers according to the status of CameraCaptureProcessCallback
 *
 */
final class CaptureBarrierCallback extends CameraCaptureProcessCallback {
    final UserInteraction userInteraction;
    /**
     * One instance per callback, so removeCallbacks cancels exactly the task that
     * onCaptureProcessStarted posted.
     */
    private Runnable removeBarriersTask = new RemoveBarriersTask(this);

    CaptureBarrierCallback(UserInteraction userInteraction) {
        this.userInteraction = userInteraction;
    }

    @Override
    public void onCaptureProcessPrepare() {
        userInteraction.recording = true;
        userInteraction.executor.insertBarrier(userInteraction.allExceptShutterBarrier);
        userInteraction.executor.insertBarrier(userInteraction.switchModeBarrier);
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
        userInteraction.recording = false;
        // Cancelled first so that a delayed removal still queued cannot run after this terminal
        // phase.
        userInteraction.handler.removeCallbacks(removeBarriersTask);
        userInteraction.executor.removeBarrier(userInteraction.allExceptShutterBarrier);
        userInteraction.executor.removeBarrier(userInteraction.switchModeBarrier);
        userInteraction.executor.removeBarrier(userInteraction.swipeBarrier);
    }

    @Override
    public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
        userInteraction.recording = true;
        if (userEventType == Mode.UserEventType.DisableSwipe) {
            userInteraction.executor.insertBarrier(userInteraction.swipeBarrier);
            if (AppUtil.isRecordSwitchFaceState() == false) {
                // The task lifts only the all-except-shutter and switch-mode barriers. The swipe
                // barrier stays until a terminal callback removes it.
                userInteraction.handler.postDelayed(removeBarriersTask, 250);
            }
        }
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure failure) {
        userInteraction.recording = false;
        userInteraction.handler.removeCallbacks(removeBarriersTask);
        userInteraction.executor.removeBarrier(userInteraction.allExceptShutterBarrier);
        userInteraction.executor.removeBarrier(userInteraction.switchModeBarrier);
        userInteraction.executor.removeBarrier(userInteraction.swipeBarrier);
    }

    @Override
    public void onCaptureProcessCanceled() {
        userInteraction.recording = false;
        // Like completion and failure, swipeBarrier and the pending task are cleared here too.
        userInteraction.handler.removeCallbacks(removeBarriersTask);
        userInteraction.executor.removeBarrier(userInteraction.allExceptShutterBarrier);
        userInteraction.executor.removeBarrier(userInteraction.switchModeBarrier);
        userInteraction.executor.removeBarrier(userInteraction.swipeBarrier);
    }
}
