/*
 * Plays the file named by the static videoPath in a GifVideoView. start checks that the view and
 * path exist and registers a prepared listener. It then sets the file URI, installs an error
 * handler that only logs, and starts playback; stop ends playback.
 */
package com.huawei.camera2.ui.element.gif;

import android.media.MediaPlayer;
import android.net.Uri;

import com.huawei.camera2.ui.element.recordingview.GifVideoView;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.io.File;

/**
 * This class is about play a gif file with a VideoView
 *
 */
public class GifVideoPlayer {
    static final String TAG = GifVideoPlayer.class.getSimpleName();
    /**
     * Static, so every GifVideoPlayer reads the same path, set through setVideoPath before start.
     */
    private static String videoPath;

    private GifVideoView videoView;

    /**
     * construction with one parameter videoView.
     *
     * @param videoView VideoView
     */
    public GifVideoPlayer(GifVideoView videoView) {
        this.videoView = videoView;
    }

    public static String getVideoPath() {
        return videoPath;
    }

    public static void setVideoPath(String videoPath) {
        GifVideoPlayer.videoPath = videoPath;
    }

    /**
     * start to play the gif file with a VideoView.
     */
    public void start() {
        // Without a view or a non-empty path there is nothing to play, so start returns quietly.
        if (videoView == null || StringUtil.isEmptyString(getVideoPath())) {
            return;
        }
        Log.debug(TAG, "set OnPreparedListener");
        // Registered before the URI is set so it is in place when preparation begins.
        videoView.setOnPreparedListener(new MyPlayerOnPreparedListener());
        Log.debug(TAG, "set videoUri");
        File videoFile = new File(videoPath);

        // A missing file is logged and playback is not attempted.
        if (!videoFile.exists()) {
            Log.error(TAG, "video file does not exists!");
            return;
        }

        Uri videoUri = Uri.fromFile(videoFile);
        if (videoUri == null) {
            Log.warn(TAG, "video uri is null!");
            return;
        }
        videoView.setVideoURI(videoUri);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.error(TAG, "Playing occered an ERROR!");
                // Returning true reports the error as handled to the player.
                return true;
            }
        });
        Log.debug(TAG, "video view start");
        videoView.start();
    }

    /**
     * stop playing back the gif file.
     */
    public void stop() {
        // Safe to call when no view was given; it then does nothing.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
