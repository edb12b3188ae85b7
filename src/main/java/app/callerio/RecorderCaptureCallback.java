/*
 * Pauses mute updates from the owner's RingerModeMonitor while a recorder capture process runs,
 * and resumes them when it completes, fails or is canceled.
 */
package app.callerio;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;

final class RecorderCaptureCallback extends CameraCaptureProcessCallback {
    /**
     * The callbacks read owner.recordingStateHelper, which attach creates before it registers this
     * callback.
     */
    final CalleRioFunction owner;
    RecorderCaptureCallback(CalleRioFunction owner) {
        this.owner = owner;
    }
    @Override
    public void onCaptureProcessPrepare() {
        owner.recordingStateHelper.setMuteUpdatesPaused(true);
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
        owner.recordingStateHelper.setMuteUpdatesPaused(false);
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure failure) {
        owner.recordingStateHelper.setMuteUpdatesPaused(false);
    }

    @Override
    public void onCaptureProcessCanceled() {
        owner.recordingStateHelper.setMuteUpdatesPaused(false);
    }
}
