/*
 * Replays the function's music only when isVelsaLiaMode accepts its persisted mode; otherwise it
 * does nothing.
 */
package app.velsalia;

public final class SwitchCheckRunnable implements Runnable {
    public final VelsaLiaVideoMusicFunction.LifeCycleCallbackImpl callback;

    public SwitchCheckRunnable(VelsaLiaVideoMusicFunction.LifeCycleCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        VelsaLiaVideoMusicFunction function = this.callback.function;
        if (VelsaLiaVideoMusicFunction.isVelsaLiaMode(function, function.getPersistMode())) {
            VelsaLiaVideoMusicFunction.rePlayMusic(function);
        }
    }
}
