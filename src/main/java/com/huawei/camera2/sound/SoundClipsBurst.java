package com.huawei.camera2.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.huawei.camera2.utils.Log;

/**
 * Holds the mute flag of the burst sound, plus the player that repeats the burst clip while a
 * burst capture runs.
 */
public final class SoundClipsBurst {
    private static final String TAG = "SoundClipsBurst";
    /**
     * The action passed to SoundClips to find the burst clip.
     */
    private static final int ACTION_BURST = 11;
    /**
     * Volatile because setMute may run on any thread. It is shared by every burst player.
     */
    private static volatile boolean mute = false;

    private SoundClipsBurst() {
    }

    /**
     * Sets whether the burst sound is muted; it applies to every burst player.
     *
     * @param muteOn true to mute
     */
    public static void setMute(boolean muteOn) {
        Log.debug(TAG, "setMute, mute: " + muteOn);
        mute = muteOn;
    }

    /**
     * A player of the burst sound.
     */
    public interface BurstPlayer {
        /**
         * Stops the burst sound and releases the player.
         */
        void release();
    }

    /**
     * Loads the burst clip on creation and repeats it until {@link #release()}.
     */
    public static final class BurstPlayerImpl implements BurstPlayer, SoundPool.OnLoadCompleteListener {
        private SoundPool soundPool;
        private int streamId;

        /**
         * Creates the player and starts the burst sound as soon as the clip is loaded.
         *
         * @param context context
         */
        public BurstPlayerImpl(Context context) {
            // One stream only, since the player repeats just the burst clip.
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            soundPool.setOnLoadCompleteListener(this);
            String path = SoundClips.getSoundPath(ACTION_BURST);
            int soundId;
            if (path != null && !path.isEmpty()) {
                soundId = soundPool.load(path, 1);
            } else {
                soundId = soundPool.load(context, SoundClips.getResId(ACTION_BURST), 1);
            }
            Log.debug(TAG, "load burst sound " + soundId);
        }

        @Override
        public synchronized void onLoadComplete(SoundPool pool, int sampleId, int status) {
            // Covers both a load that finished after release and a failed load.
            if (soundPool == null || status != 0) {
                Log.warn(TAG, "burst sound not played, status " + status);
                return;
            }
            // If the sound is muted when the load completes, no stream starts, and the player
            // stays silent until release even if unmuted later.
            if (!mute) {
                // -1 repeats the clip until the stream is stopped.
                streamId = pool.play(sampleId, 1.0f, 1.0f, 0, -1, 1.0f);
            }
        }

        @Override
        public synchronized void release() {
            SoundPool pool = soundPool;
            if (pool == null) {
                return;
            }
            // Cleared first so that a load finishing afterwards starts nothing.
            soundPool = null;
            // streamId stays 0 if playback never started: muted, failed, or still loading.
            if (streamId != 0) {
                pool.stop(streamId);
            }
            pool.release();
        }
    }
}
