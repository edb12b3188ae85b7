/*
 * Keeps one process-wide mute flag, plus a nested player that plays clips on a SoundPool whose
 * audio attributes carry FLAG_AUDIBILITY_ENFORCED. The flag is static, so setMute affects every
 * player on its next play or load completion. A player loads a clip lazily on its first play and
 * marks it pending. onLoadComplete plays it once SoundPool reports it ready, and later plays go
 * straight to the pool. After release, play and load callbacks do nothing.
 */
package com.huawei.camera2.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.huawei.camera2.utils.Log;

/**
 * Holds the mute flag of the enforced sounds, plus the player that plays them on the enforced
 * system stream (the shutter sound that some regions require).
 */
public final class DualDeviceSurfaceController {
    private static final String TAG = "SoundClipsEnforced";
    /**
     * Volatile because setMute writes it without a lock, while each player reads it inside its own
     * synchronized methods.
     */
    private static volatile boolean mute = false;

    private DualDeviceSurfaceController() {
    }

    /**
     * Sets whether the enforced sounds are muted; it applies to every enforced player.
     *
     * @param muteOn true to mute
     */
    public static void setMute(boolean muteOn) {
        Log.debug(TAG, "setMute, mute: " + muteOn);
        mute = muteOn;
    }

    /**
     * Plays the clip of any action of {@link SoundClips}: a clip found in the device configuration
     * ({@link SoundClips#getSoundPath(int)}) first, else the packaged resource. A clip is loaded on its
     * first play and played as soon as it is loaded.
     */
    static final class EnforcedPlayer implements SoundClipsUtil.Player, SoundPool.OnLoadCompleteListener {
        /**
         * At most two clips from this pool sound at the same time.
         */
        private static final int MAX_STREAMS = 2;
        private final Context context;
        /**
         * Maps action to SoundPool sample id. The missing value 0 doubles as "not loaded", because
         * a 0 from load is treated as failure and never stored.
         */
        private final SparseIntArray loadedIds = new SparseIntArray();
        /**
         * Holds the sample ids whose load finished with status 0; the value 1 only marks presence.
         */
        private final SparseIntArray readyIds = new SparseIntArray();
        private SoundPool soundPool;
        /**
         * Holds only the latest unplayed sample: if a second clip is requested before the first
         * finishes loading, only the second is played on completion.
         */
        private int pendingId;

        EnforcedPlayer(Context context) {
            this.context = context;
            this.soundPool = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                            .build())
                    .build();
            this.soundPool.setOnLoadCompleteListener(this);
        }

        @Override
        public synchronized void play(int action) {
            if (mute) {
                Log.debug(TAG, "play, muted, don't play");
                return;
            }
            SoundPool pool = soundPool;
            if (pool == null) {
                Log.warn(TAG, "play after release, action: " + action);
                return;
            }
            // First play(action): the id is 0, so the clip is loaded, stored and marked pending,
            // and nothing sounds yet. If play is called again before loading finishes, the sample
            // is not ready and is just marked pending again, so it sounds once, on completion.
            int soundId = loadedIds.get(action, 0);
            if (soundId == 0) {
                soundId = load(pool, action);
                if (soundId == 0) {
                    return;
                }
                loadedIds.put(action, soundId);
                pendingId = soundId;
                return;
            }
            if (readyIds.get(soundId, 0) != 0) {
                pool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
            } else {
                pendingId = soundId;
            }
        }

        /**
         * A configured path wins over the packaged resource. A return of 0 makes play store
         * nothing, so the next play tries loading again.
         */
        private int load(SoundPool pool, int action) {
            String path = SoundClips.getSoundPath(action);
            if (path != null && !path.isEmpty()) {
                return pool.load(path, 1);
            }
            try {
                return pool.load(context, SoundClips.getResId(action), 1);
            } catch (NullPointerException | android.content.res.Resources.NotFoundException e) {
                Log.error(TAG, "Resource ID not found for action:" + action + " in play().");
                return 0;
            }
        }

        @Override
        public synchronized void onLoadComplete(SoundPool pool, int sampleId, int status) {
            // Loads that finish after release are ignored.
            if (soundPool == null) {
                return;
            }
            if (status != 0) {
                Log.error(TAG, "loading sound tracks failed (status=" + status + ")");
                // Removing the mapping lets the next play retry the load; pendingId is left as it
                // is.
                int index = loadedIds.indexOfValue(sampleId);
                if (index >= 0) {
                    loadedIds.removeAt(index);
                }
                return;
            }
            readyIds.put(sampleId, 1);
            if (sampleId == pendingId) {
                pendingId = 0;
                // Mute is checked again because it may have changed between play and the end of
                // loading.
                if (!mute) {
                    pool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        }

        @Override
        public synchronized void release() {
            // A second release finds the pool already null and does nothing.
            SoundPool pool = soundPool;
            if (pool != null) {
                soundPool = null;
                pool.release();
            }
        }
    }
}
