/*
 * Runs the pause steps of the vlog music function inside a timed log span: it persists a
 * music-paused flag, releases the shared media player, then detaches the function's mode-switch
 * callback.
 */
package app.velsalia;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.PreferencesUtil;

public final class PausePlaybackTask implements Runnable {
    public final VlogMusicFunction.VlogLifecycleCallback callback;

    public PausePlaybackTask(VlogMusicFunction.VlogLifecycleCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Log log = Log.begin("VlogMusicFunction", "VlogMusicFunc.onPause");
        PreferencesUtil.writeString("persist_on_awhile", "freedom_creation_music_pause_state", "true");
        MediaPlayHelper.getInstance().release();
        VlogMusicFunction function = this.callback.getFunction();
        // Once removed, later mode switches no longer reach this callback.
        function.modeSwitchService.removeModeSwitchCallback(function.modeSwitchCallback);
        log.end();
    }
}
