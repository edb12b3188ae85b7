/*
 * Listens for recorder events while a recording starts. When the recorder reports that recording
 * has started, it releases the thread waiting in startRecording and schedules the mode's recording
 * timeout task. It ignores stop and finish events.
 */
package app.ixdezo;

import android.graphics.Bitmap;
import android.os.ConditionVariable;

import com.huawei.camera2.api.platform.service.ArRecorderService;

import java.util.List;

final class RecordStartListener extends ArRecorderService.RecorderListener {
    final RecordVideoMode recordMode;
    final ConditionVariable openedSignal;

    RecordStartListener(RecordVideoMode recordVideoMode, ConditionVariable openedSignal) {
        this.recordMode = recordVideoMode;
        this.openedSignal = openedSignal;
    }

    @Override
    public void onRecordStopped() {
    }

    @Override
    public void onRecordStarted() {
        openedSignal.open();
        // Schedules the timeout 1,860,000 ms (31 minutes) after the start. stopRecording's
        // wrapper, handleRecordFinished and detach each remove it from the same main-looper
        // handler.
        recordMode.handler.postDelayed(recordMode.recordTimeoutTask, 1860000L);
    }

    @Override
    public void onRecordFinish(String outFile, List<Bitmap> frameBitmap) {

    }

}
