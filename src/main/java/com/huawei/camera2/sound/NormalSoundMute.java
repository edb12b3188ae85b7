/*
 * Plays camera sound clips from a SoundPool and holds a mute flag shared by every player instance.
 * The constructor makes a one-stream pool, registers the player as its load listener and preloads
 * the clips on a background executor. onLoadComplete marks a clip ready, or clears its sound id
 * when loading fails, and plays the clip if a play request is waiting on it. play maps an action
 * to a slot and either plays the clip at once or records its sound id as pending, loading it first
 * if it has none. After release the pool field is null and later load callbacks are ignored.
 */
package com.huawei.camera2.sound;

import android.content.Context;
import android.media.SoundPool;
import android.os.AsyncTask;

import app.belmetra.CameraLogHelper;
import audiofeedback.LabelPair;

import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public final class NormalSoundMute {
    public static final int DEFAULT_PRIORITY = 0;
    /**
     * Static, so one flag covers every NormalPlayer; only play reads it, and a muted play returns
     * without loading or queuing anything.
     */
    private static boolean mute = false;

    /**
     * Called from SoundClips.updateMuteState with the combined system-volume and setting mute.
     */
    public static void setMute(boolean muteOn) {
        CameraLogHelper.logDebugWithFlag("setMute, mute: ", muteOn, "d");
        mute = muteOn;
    }

    @SuppressFBWarnings({"IS2_INCONSISTENT_SYNC"})
    static final class NormalPlayer implements SoundClipsUtil.Player, SoundPool.OnLoadCompleteListener {
        // A pair whose index is 1 holds a raw resource id as a decimal string and is loaded
        // through the context; any other index is loaded as a file path. Actions 3 and 12 map to
        // the same value in SoundClips' table, so both slots load the same resource.
        private static final LabelPair[] resources = new LabelPair[]{new LabelPair(1, Integer.toString(SoundClips.getResId(3))), new LabelPair(1, Integer.toString(SoundClips.getResId(12)))};
        private Context context;
        // SoundPool sound id per slot; 0 means no id yet or a failed load, which makes play load
        // the slot on demand.
        private final int[] loadedIds;
        // Sound id that should be played as soon as its loading completes.
        private int pendingSlot;
        // True for a slot only once onLoadComplete reports a successful load of that slot's id.
        private final boolean[] readyFlags;
        private SoundPool soundPool;
        // Maps a play action to a resource slot; its length also bounds the actions play accepts.
        private final int[] actionSlots = new int[]{0, 1};
        private final Object lock = new Object();

        NormalPlayer(Context context) {
            this.context = context;
            // 0 means no play request is waiting.
            this.pendingSlot = 0;
            Log log = Log.begin("SoundClipsNormal", "new SoundPool");
            // Arguments are at most one stream, stream type 3 (AudioManager.STREAM_MUSIC) and
            // sample-rate quality 0.
            this.soundPool = new SoundPool(1, 3, 0);
            log.end();
            // Set before any load is started, so no completion callback is missed.
            this.soundPool.setOnLoadCompleteListener(this);
            this.loadedIds = new int[resources.length];
            this.readyFlags = new boolean[resources.length];
            // The constructor returns before clips are ready, which is why play must handle slots
            // that are still loading or unloaded.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(this::loadSounds);
        }

        // Preloads all sound clips in the background.
        private void loadSounds() {
            try {
                for (int i = 0; i < resources.length; i++) {
                    Log log = Log.begin("SoundClipsNormal", "soundPool.load " + i);
                    // A name that fails to parse throws NumberFormatException, which ends the
                    // whole loop and leaves the later slots at 0.
                    if (resources[i].getIndex() == 1) {
                        SoundPool pool = this.soundPool;
                        // release may have run before this task, leaving the field null.
                        if (pool != null) {
                            this.loadedIds[i] = pool.load(this.context, Integer.parseInt(resources[i].getName()), 1);
                        }
                    } else {
                        SoundPool pool = this.soundPool;
                        if (pool != null) {
                            this.loadedIds[i] = pool.load(resources[i].getName(), 1);
                        }
                        if (this.loadedIds[i] == 0 && i == 4) {
                            SoundPool fallbackPool = this.soundPool;
                            if (fallbackPool != null) {
                                this.loadedIds[i] = fallbackPool.load(this.context, Integer.parseInt(resources[3].getName()), 1);
                            }
                        }
                    }
                    this.readyFlags[i] = false;
                    log.end();
                }
            } catch (NumberFormatException ex) {
                Log.error("SoundClipsNormal", " int parse exception " + ex.getLocalizedMessage());
            } catch (ArrayIndexOutOfBoundsException ex) {
                Log.error("SoundClipsNormal", "ArrayIndexOutOfBoundsException :" + ex.getLocalizedMessage());
            }
        }

        @Override
        public synchronized void release() {
            Log.debug("SoundClipsNormal", "release");
            // The field is nulled before the pool is released, so onLoadComplete sees null and
            // returns early.
            SoundPool p = this.soundPool;
            if (p != null) {
                this.soundPool = null;
                p.release();
            }
        }

        @Override
        public synchronized void onLoadComplete(SoundPool soundPool, int soundID, int status) {
            Log p = Log.begin("SoundClipsNormal", "onLoadComplete " + soundID);
            if (this.soundPool == null) {
                return;
            }
            int i;
            // A nonzero status is a failed load; resetting that slot's id to 0 makes the next play
            // reload it.
            if (status != 0) {
                Log.error("SoundClipsNormal", "loading sound tracks failed (status=" + status + ")");
                i = 0;
                while (i < this.loadedIds.length) {
                    if (this.loadedIds[i] == soundID) {
                        this.loadedIds[i] = 0;
                        break;
                    }
                    i++;
                }
                p.end();
                return;
            }
            i = 0;
            while (true) {
                int[] ids = this.loadedIds;
                if (i >= ids.length) {
                    break;
                }
                if (ids[i] == soundID) {
                    this.readyFlags[i] = true;
                    break;
                }
                i++;
            }
            // Example: play(0) while slot 0 is still loading as id 5 sets pendingSlot to 5; this
            // callback with soundID 5 plays it and resets pendingSlot to 0.
            if (soundID == this.pendingSlot) {
                this.pendingSlot = 0;
                Log.debug("SoundClipsNormal", "onLoadComplete, to play: " + soundID);
                // Full left and right volume, priority 0, loop 0 (play once), normal rate.
                this.soundPool.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            p.end();
        }

        @Override
        public void play(int action) {
            synchronized (lock) {
                Log.debug("SoundClipsNormal", "play enter, action: " + action);
                // Only actions 0 and 1 pass, because actionSlots has two entries.
                if (action < 0 || action >= this.actionSlots.length) {
                    Log.error("SoundClipsNormal", "Resource ID not found for action:" + action + " in play().");
                    return;
                } else if (!mute) {
                    StringBuilder stringBuilder;
                    try {
                        action = this.actionSlots[action];
                        int resId;
                        // Three cases: no id yet (load now, then wait), loaded and ready (play
                        // now), or loaded but not ready (wait).
                        if (this.loadedIds[action] == 0) {
                            Log.debug("SoundClipsNormal", "play, Not loaded yet, load first and then play when the loading is complete");
                            int[] ids = this.loadedIds;
                            LabelPair[] labelPair = resources;
                            SoundPool soundPool = this.soundPool;
                            if (labelPair[action].getIndex() == 1) {
                                ids[action] = soundPool.load(this.context, Integer.parseInt(labelPair[action].getName()), 1);
                            } else {
                                ids[action] = soundPool.load(labelPair[action].getName(), 1);
                            }
                            resId = this.loadedIds[action];
                        } else if (this.readyFlags[action]) {
                            Log.debug("SoundClipsNormal", "play, to play: " + this.loadedIds[action]);
                            this.soundPool.play(this.loadedIds[action], 1.0f, 1.0f, 0, 0, 1.0f);
                            return;
                        } else {
                            Log.debug("SoundClipsNormal", "play, Loading and not ready yet");
                            resId = this.loadedIds[action];
                        }
                        // Only one request can be pending; a later play of another slot replaces
                        // an earlier one that has not yet been played.
                        this.pendingSlot = resId;
                    } catch (NumberFormatException ex) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(" int parse exception ");
                        stringBuilder.append(ex.getLocalizedMessage());
                        Log.error("SoundClipsNormal", stringBuilder.toString());
                    }
                } else {
                    Log.debug("SoundClipsNormal", "play, muted, don't play");
                }
            }
        }
    }
}
