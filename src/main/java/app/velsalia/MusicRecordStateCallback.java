/*
 * Keeps background music in step with recording: pausing a recording pauses the shared player, and
 * resuming plays it again.
 */
package app.velsalia;

import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;

final class MusicRecordStateCallback implements RecordStateCallback {
    @Override
    public void onPaused() {
        Log.info(VlogMusicFunction.TAG, Log.Domain.WKF, "music paused");
        MediaPlayHelper.getInstance().pause();
    }

    @Override
    public void onResumed() {
        Log.info(VlogMusicFunction.TAG, Log.Domain.WKF, "music resumed");
        // Resumes at rate 1.0 whatever recording speed was stored, unlike setSpeedAndPlay.
        MediaPlayHelper.getInstance().play(1.0f);
    }
}
