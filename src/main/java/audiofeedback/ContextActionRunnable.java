/*
 * Wraps one of two context-based calls as a Runnable, where the action code picks the call that
 * run makes.
 */
package audiofeedback;

import android.content.Context;

import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;

public final class ContextActionRunnable implements Runnable {
    public final Context context;
    public final int action;

    public ContextActionRunnable(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void run() {
        // Action 0 sets up the sound players. Every other value, not only 1, falls to the default
        // branch and calls invokeDisableFirstMovable.
        switch (action) {
            case 0:
                SoundClips.initPlayers(context);
                break;
            default:
                AnimationControllerBase.invokeDisableFirstMovable(context);
        }
    }
}
