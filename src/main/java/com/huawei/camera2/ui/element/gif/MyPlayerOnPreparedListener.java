package com.huawei.camera2.ui.element.gif;

import android.media.MediaPlayer;

import com.huawei.camera2.utils.Log;

/**
 * Prepared listener of the GIF video player: a GIF plays over and over, so the prepared player is
 * set to loop.
 */
public final class MyPlayerOnPreparedListener implements MediaPlayer.OnPreparedListener {
    private static final String TAG = "MyPlayerOnPreparedListener";

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.debug(TAG, "onPrepared, loop the gif video");
        // Set on each prepare, so the loop also holds for a player prepared again with a new
        // source.
        mediaPlayer.setLooping(true);
    }
}
