/*
 * Wraps a single, lazily created Android MediaPlayer that plays one track at a time and passes its
 * lifecycle to an optional MediaPlayerStateListener. play creates the player on first use, then
 * starts or resumes it. pause and seekTo act only while it is playing. release pauses, reports
 * stop, frees the player and clears the field, so the next play builds a new one. The completion
 * callback is registered when the player is created, so the listener hears when a track ends.
 */
package com.huawei.aimagicskymusic.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * music play class
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "AIMagicSkyMusic_" + MediaPlayer.class.getSimpleName();
    private Context mContext;
    /**
     * Null until play succeeds and null again after release; every method checks it before use.
     */
    private MediaPlayer mMediaPlayer;
    private MediaPlayerStateListener mediaPlayerStateListener;

    public MusicPlayer(Context context) {
        mContext = context;
    }

    /**
     * play audio
     *
     * @param audioUri player audio resource uri
     */
    public void play(Uri audioUri) {
        // Once a player exists, audioUri is ignored and start resumes the current track; call
        // release first to play a different uri.
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(mContext, audioUri);
                // MediaPlayer.create returns null when the resource cannot be prepared, so the
                // field stays null and a later play tries again.
                if (mMediaPlayer == null) {
                    Log.e(TAG, "mMediaPlayer create failed " + audioUri);
                    return;
                }
                mMediaPlayer.setOnCompletionListener(this);
            }
            mMediaPlayer.start();
            if (mediaPlayerStateListener != null) {
                mediaPlayerStateListener.onMediaPlayerStart();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "mediaplayer init failed: " + e.getMessage());
        }
    }

    /**
     * seek to designated time  position
     *
     * @param progress time point
     */
    public void seekTo(int progress) {
        // Seeking is skipped while paused or stopped, so a progress value passed at those times is
        // dropped.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(progress);
        }
    }

    /**
     * pause player
     */
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (mediaPlayerStateListener != null) {
                mediaPlayerStateListener.onMediaPlayerPause();
            }
        }
    }

    /**
     * release player
     */
    public void release() {
        if (mMediaPlayer != null) {
            // pause fires onMediaPlayerPause only if the track was playing, so the listener sees
            // either pause then stop, or stop alone.
            pause();
            if (mediaPlayerStateListener != null) {
                mediaPlayerStateListener.onMediaPlayerStop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setMediaPlayerStateListener(MediaPlayerStateListener mediaPlayerStateListener) {
        this.mediaPlayerStateListener = mediaPlayerStateListener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayerStateListener != null) {
            mediaPlayerStateListener.onMediaPlayerFinish();
        }
    }

    /**
     * get music duration
     *
     * @return music duration
     */
    public int getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * get music current position
     *
     * @return music current position
     */
    public int getMusicCurrentPosition() {
        int rtn = 0;
        // Reports 0 while paused, not the position where playback stopped.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            rtn = mMediaPlayer.getCurrentPosition();
        }
        return rtn;
    }

    /**
     * get playing state of player
     *
     * @return boolean playing state
     */
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * MediaPlayer state status listener
     */
    public interface MediaPlayerStateListener {
        void onMediaPlayerStart();

        void onMediaPlayerPause();

        void onMediaPlayerFinish();

        void onMediaPlayerStop();
    }
}
