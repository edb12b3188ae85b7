/*
 * A Runnable that carries a sound action and a context and passes both to SoundClips.playSound
 * when it runs, on whatever thread it is posted to.
 */
package androidx.core.content.res;

import android.content.Context;

import com.huawei.camera2.sound.SoundClips;

/**
 * A task that plays a sound of the camera off the calling thread.
 */
public final class PlaySoundTask implements Runnable {
    /**
     * The sound's action.
     */
    public final int action;

    /**
     * The context the sound is played in.
     */
    public final Context context;

    /**
     * Creates the task.
     *
     * @param action the sound's action
     * @param context the context the sound is played in
     */
    public PlaySoundTask(int action, Context context) {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void run() {
        // Both fields are final and set once, so running the same task again plays the same sound
        // with the same context.
        SoundClips.playSound(action, context);
    }
}
