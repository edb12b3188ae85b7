/*
 * Runs the resume steps of the vlog music function inside a timed log span, reaching the function
 * through the lifecycle callback it was built with.
 */
package app.velsalia;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

public final class ResumePlaybackTask implements Runnable {
    public final VlogMusicFunction.VlogLifecycleCallback callback;

    public ResumePlaybackTask(VlogMusicFunction.VlogLifecycleCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Log log = Log.begin("VlogMusicFunction", "VlogMusicFunc.onResume");
        VlogMusicFunction function = this.callback.getFunction();
        // Music is only resumed while the current mode is a vlog mode
        if (ModeUtil.isModeInVlog(VlogMusicFunction.getPersistMode(function), null)) {
            // rePlayMusicIfNeed decides whether music actually restarts; this task only gates the
            // call on the mode.
            VlogMusicFunction.rePlayMusicIfNeed(function);
        }
        log.end();
    }
}
