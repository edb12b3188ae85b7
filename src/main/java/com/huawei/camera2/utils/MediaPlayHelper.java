/*
 * Process-wide holder of one MediaPlayer that plays background music during freedom-creation
 * recording and works out recording time limits from that music. init stores the track path,
 * duration and environment, then prepares a looping player. play applies a speed and starts it,
 * while pause, stop, reset, seekToBegin and release act on the player only if it exists. play,
 * pause and release write the playing state to a persisted preference. They also set or clear the
 * volume keys that the UI service is told to bypass. release frees the player and clears the path
 * and environment, so init must run again before any further playback.
 */
package com.huawei.camera2.utils;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

import java.io.IOException;
import java.util.Arrays;

/**
 功能描述 音视频通用类
 */
public class MediaPlayHelper {
    /**
     * Speed multipliers, with 1.0 as normal speed, meant for play(float).
     */
    public static final float PLAY_SPEED_SUPER_FAST = 4.0F;
    public static final float PLAY_SPEED_FAST = 2.0F;
    public static final float PLAY_SPEED_NORMAL = 1.0F;
    public static final float PLAY_SPEED_SLOW = 0.5F;
    public static final float PLAY_SPEED_SUPER_SLOW = 0.25F;
    private static final String TAG = "MediaPlayHelper";
    private static final int MS_1000 = 1000;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile MediaPlayHelper instance;
    /**
     * An empty string means no music is set. release restores it, and
     * getMaxRecordingDurationForVlog checks it.
     */
    private String musicPath = "";
    /**
     * Null until init and again after release. Every player method checks it first and returns
     * quietly when it is null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Track length as passed to init. getMusicDuration divides it by 1000, so it is taken to be
     * milliseconds.
     */
    private long musicDuration;
    private FunctionEnvironmentInterface functionEnvironmentInterface;

    private MediaPlayHelper() {
    }

    /**
     * The outer unsynchronized check skips locking once the instance exists. The inner check stops
     * two threads that both saw null from creating two instances.
     */
    public static MediaPlayHelper getInstance() {
        if (instance == null) {
            synchronized (MediaPlayHelper.class) {
                if (instance == null) {
                    instance = new MediaPlayHelper();
                }
            }
        }
        return instance;
    }

    // 自由创作模式下视频拍摄最大时长计算，取决于拍摄模式、音乐播放状态及播放速度
    public int getMaxRecordingDuration() {
        // Caps in seconds: 120 in slow creation mode and 300 otherwise.
        int maxVideoDuration = 2 * 60;
        int normalVideoDuration = 5 * 60;
        // The stored creation speed, which defaults to "1" when unset, scales every result below.
        float multiple = SecurityUtil
                .floatValueOf(PreferencesUtil.readString("persist_on_awhile", "freedom_creation_speed", "1"));

        // While music is playing, the limit is the shorter of the track and the mode cap, then
        // scaled. Example: a 90 s track in normal mode at speed 2 gives min(90, 300) * 2 = 180.
        // With no music playing it is just cap * speed, so slow mode at 0.5 gives 60.
        if (isPlaying()) {
            if (ModeUtil.isFreedomSlowCreation()) {
                Log.d(TAG, "getMaxRecordingDuration slow: isPlaying = " + Math
                        .min(getInstance().getMusicDuration(), maxVideoDuration) * multiple);
                // The cast truncates the scaled product, so 75 * 0.5 = 37.5 becomes 37.
                return (int) (Math.min(getInstance().getMusicDuration(), maxVideoDuration) * multiple);
            } else {
                Log.d(TAG, "getMaxRecordingDuration: isPlaying = " + Math
                        .min(getInstance().getMusicDuration(), normalVideoDuration) * multiple);
                return (int) (Math.min(getInstance().getMusicDuration(), normalVideoDuration) * multiple);
            }
        }

        if (ModeUtil.isFreedomSlowCreation()) {
            Log.d(TAG, "getMaxRecordingDuration slow: = " + maxVideoDuration * multiple);
            return (int) (maxVideoDuration * multiple);
        } else {
            Log.d(TAG, "getMaxRecordingDuration: = " + normalVideoDuration * multiple);
            return (int) (normalVideoDuration * multiple);
        }
    }

    // 自由创作vlog模式拍摄最大时长计算
    public int getMaxRecordingDurationForVlog() {
        int maxVideoDuration = 2 * 60;
        // When ModeUtil.isVelsaLia is false, the limit is the raw track length in seconds, or 0
        // when no music path is set.
        if (!ModeUtil.isVelsaLia()) {
            if (!StringUtil.isEmptyString(getMusicPath())) {
                return getInstance().getMusicDuration();
            } else {
                return 0;
            }
        } else {
            String speed = PreferencesUtil
                    .readString("persist_on_awhile", "freedom_creation_speed",
                            "1.0");
            // The speed is compared as the exact string "1.0". At that speed the track length is
            // used without the 120 s cap.
            if ("1.0".equals(speed)) {
                if (!StringUtil.isEmptyString(getMusicPath())) {
                    return getInstance().getMusicDuration();
                } else {
                    return 0;
                }
            } else {
                float playSpeed = SecurityUtil.floatValueOf(speed);
                if (!StringUtil.isEmptyString(getMusicPath())) {
                    // At other speeds the track is capped at 120 s and scaled, so a 200 s track at
                    // 0.5 gives 60. With no music the result is 120 * speed.
                    return (int) (Math.min(getInstance().getMusicDuration(), maxVideoDuration) * playSpeed);
                } else {
                    return (int) (maxVideoDuration * playSpeed);
                }
            }
        }
    }

    public int getMusicDuration() {
        // Integer division turns milliseconds into whole seconds, so 95500 becomes 95.
        return (int) musicDuration / MS_1000;
    }

    public String getMusicPath() {
        Log.d(TAG, "getMusicPath: " + musicPath);
        return musicPath;
    }

    /**
     * Path, duration and environment are stored before the player is touched, so they stay set
     * even when preparing fails. Any IOException or IllegalStateException is only logged, and the
     * player is left unprepared.
     */
    public void init(String path, FunctionEnvironmentInterface env, long duration) {
        Log.d(TAG, "init: " + path);
        musicPath = path;
        musicDuration = duration;
        functionEnvironmentInterface = env;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        Log.d(TAG, "LabelUtil write music file");
        LabelUtil.setLabelS3(path);
        try {
            mediaPlayer.setDataSource(path);
            // A synchronous prepare blocks the caller until the file is ready. Looping lets a
            // short track repeat for the whole recording.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            Log.e(TAG, "init: IOException" + CameraUtil.getExceptionMessage(e));
        } catch (IllegalStateException e) {
            Log.e(TAG, "init: IllegalStateException" + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Returns false rather than throwing when there is no player or when isPlaying is illegal in
     * the player's current state.
     */
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            Log.e(TAG, "isPlaying mediaPlayer is null");
            return false;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                Log.d(TAG, "isPlaying: true");
                return true;
            }
            return false;
        } catch (IllegalStateException exception) {
            Log.e(TAG, "isPlaying: " + CameraUtil.getExceptionMessage(exception));
        }
        return false;
    }

    public void pause() {
        try {
            if (mediaPlayer == null) {
                Log.e(TAG, "pause mediaPlayer is null");
                return;
            }
            // Acts only on a playing player, so pausing an idle or stopped player leaves the
            // preference and the bypassed keys as they were.
            if (mediaPlayer.isPlaying()) {
                Log.i(TAG, "mediaPlayer.pause() begin");
                mediaPlayer.pause();
                Log.i(TAG, "mediaPlayer.pause() end");
                PreferencesUtil
                        .writeString("persist_on_awhile", "freedom_creation_music_playing",
                                "false");
                if (functionEnvironmentInterface != null) {
                    // Passing null clears the bypassed-key list that play set.
                    functionEnvironmentInterface.getUiService().setBypassedKeys(null);
                }
                Log.d(TAG, "pause: ");
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "pause: IllegalStateException " + CameraUtil.getExceptionMessage(e));
        }
    }

    public void play(float speed) {
        try {
            if (mediaPlayer == null) {
                Log.e(TAG, "play mediaPlayer is null");
                return;
            }
            Log.i(TAG, "mediaPlayer.start() begin");
            // The speed is applied before start. An invalid speed throws IllegalArgumentException,
            // which is caught, so start is skipped and the preference is not written.
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            mediaPlayer.start();
            Log.i(TAG, "mediaPlayer.start() end");
            PreferencesUtil
                    .writeString("persist_on_awhile", "freedom_creation_music_playing",
                            "true");
            Log.d(TAG, "start: ");
            if (functionEnvironmentInterface != null) {
                // While music plays, the two volume keys are handed to the UI service as bypassed
                // keys. pause, stop and release clear that list with null.
                functionEnvironmentInterface.getUiService()
                        .setBypassedKeys(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN,
                                KeyEvent.KEYCODE_VOLUME_UP));
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "play: IllegalStateException " + CameraUtil.getExceptionMessage(e));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "play: IllegalArgumentException " + CameraUtil.getExceptionMessage(e));
        }
    }

    public void release() {
        Log.d(TAG, "release begin");
        // pause runs first, but it changes the flag and keys only when playing, so they are
        // written again below for a player that was already idle.
        pause();
        if (mediaPlayer == null) {
            Log.e(TAG, "release mediaPlayer is null");
            return;
        }
        mediaPlayer.release();
        PreferencesUtil
                .writeString("persist_on_awhile", "freedom_creation_music_playing",
                        "false");
        if (functionEnvironmentInterface != null) {
            functionEnvironmentInterface.getUiService().setBypassedKeys(null);
        }
        // Dropping the reference makes the next init create a fresh player, and clearing the path
        // makes the vlog limit fall back to 0.
        mediaPlayer = null;
        musicPath = "";
        functionEnvironmentInterface = null;
        Log.d(TAG, "release end");
    }

    public void reset() {
        if (mediaPlayer == null) {
            Log.e(TAG, "reset mediaPlayer is null");
            return;
        }
        Log.d(TAG, "reset: ");
        // After reset the player is idle, which is the state that init's setDataSource needs when
        // it reuses this player.
        mediaPlayer.reset();
    }

    public void seekToBegin() {
        if (mediaPlayer == null) {
            Log.e(TAG, "seekToBegin mediaPlayer is null");
            return;
        }
        try {
            // Rewinds without changing whether the player is playing or paused.
            mediaPlayer.seekTo(0);
            Log.d(TAG, "seekToBegin: zero");
        } catch (IllegalStateException e) {
            Log.e(TAG, "seekToBegin: " + CameraUtil.getExceptionMessage(e));
        }
    }

    public void stop() {
        if (mediaPlayer == null) {
            Log.e(TAG, "stop mediaPlayer is null");
            return;
        }
        try {
            // Only a playing player is stopped. Unlike pause, this leaves the persisted playing
            // flag unchanged.
            if (mediaPlayer.isPlaying()) {
                Log.d(TAG, "stop: ");
                mediaPlayer.stop();
                if (functionEnvironmentInterface != null) {
                    functionEnvironmentInterface.getUiService().setBypassedKeys(null);
                }
            }
        } catch (IllegalStateException exception) {
            Log.e(TAG, "stop: " + CameraUtil.getExceptionMessage(exception));
        }
    }
}
