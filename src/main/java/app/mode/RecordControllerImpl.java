/*
 * Adapts a VideoRecordMode to the custom record flow: start hides the effect bar and begins
 * recording, and stop ends recording with the caller's callback. Both do nothing once the mode is
 * released.
 */
package app.mode;

import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.plugin.external.adapter.mode.flow.CustomRecordFlow;

final class RecordControllerImpl implements CustomRecordFlow.CustomRecordController {
    final EpControllerVideoMode.VideoRecordMode mode;

    RecordControllerImpl(EpControllerVideoMode.VideoRecordMode mode) {
        this.mode = mode;
    }

    @Override
    public final void start() {
        EpControllerVideoMode.VideoRecordMode recordMode = this.mode;
        if (!recordMode.released) {
            // The effect bar is hidden before recording starts, and nothing here shows it again on
            // stop.
            recordMode.uiService.hideContainer(Location.EFFECT_BAR, EpControllerVideoMode.class.getSimpleName());
            EpControllerVideoMode.VideoRecordMode.startRecording(recordMode);
        }
    }

    @Override
    public final void stop(CustomRecordFlow.OnCustomRecordStateCallback callback) {
        EpControllerVideoMode.VideoRecordMode recordMode = this.mode;
        if (!recordMode.released) {
            EpControllerVideoMode.VideoRecordMode.stopRecording(recordMode, callback);
        }
    }
}
