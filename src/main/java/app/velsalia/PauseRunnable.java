/*
 * Does the pause work for the music feature from its lifecycle callback. It records the paused
 * state in preferences, releases the shared media player, unregisters the function's mode-switch
 * callback and resets capture state, all timed between Log.begin and end.
 */
package app.velsalia;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;
import com.huawei.camera2.utils.PreferencesUtil;

public final class PauseRunnable implements Runnable {
    public final VelsaLiaVideoMusicFunction.LifeCycleCallbackImpl callback;

    public PauseRunnable(VelsaLiaVideoMusicFunction.LifeCycleCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        VelsaLiaVideoMusicFunction.LifeCycleCallbackImpl callback = this.callback;
        Log on = Log.begin("VelsaLiaVideoMusicFunction", "VelsaLiaVideoMusicFunc.onPause");
        PreferencesUtil.writeString("persist_on_awhile", "freedom_creation_music_pause_state", "true");
        MediaPlayHelper.getInstance().release();
        VelsaLiaVideoMusicFunction function = callback.function;
        function.modeSwitchService.removeModeSwitchCallback(function.modeSwitchCallback);
        VelsaLiaVideoMusicFunction.resetAfterCapture(function);
        on.end();
    }
}
