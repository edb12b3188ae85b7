package com.huawei.camera2.sound;

/**
 * Types shared by the sound players of {@link SoundClips}.
 */
public final class SoundClipsUtil {
    /**
     * Holds only nested types and is never instantiated.
     */
    private SoundClipsUtil() {
    }

    /**
     * A player of the sound clips of {@link SoundClips}.
     */
    public interface Player {
        /**
         * Plays the clip of an action.
         *
         * @param action sound action
         */
        void play(int action);

        /**
         * Releases the resources of the player.
         */
        void release();
    }
}
