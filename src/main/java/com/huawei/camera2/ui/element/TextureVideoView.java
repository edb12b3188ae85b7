/*
 * Plays a video file through one MediaPlayer onto this view's surface, optionally kept within a
 * begin and end window. Playback starts only once start has set isRunning, a path is set and the
 * surface texture exists. Whichever comes last, start or onSurfaceTextureAvailable, calls
 * playIfPrepared. With a window set, the player seeks to the begin offset after preparing, and a
 * runnable checks every 50 ms, seeking back and restarting when the position leaves the window or
 * playback stops. stop, or destruction of the surface, clears isRunning, cancels the checks and
 * resets the player.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;

public class TextureVideoView extends TextureView {
    private static final long CHECK_PROGRESS_DELAY = 50;
    private static final String TAG = "TextureVideoView";
    /**
     * Reschedules itself only while running with a window set; stop removes the pending run.
     * Example: with begin 1000 and end 5000, a position of 5020 seeks to 1000 and starts, while
     * 3000 leaves playback alone.
     */
    private Runnable cycleCheckReachEndOffset = new Runnable() {
        public void run() {
            if (TextureVideoView.this.isRunning
                    && (TextureVideoView.this.videoEndOffsetMs > 0 || TextureVideoView.this.videoBeginOffsetMs > 0)) {
                if (TextureVideoView.this.mediaPlayer.getCurrentPosition() > TextureVideoView.this.videoEndOffsetMs
                        || TextureVideoView.this.mediaPlayer.getCurrentPosition() < TextureVideoView.this.videoBeginOffsetMs
                        || !TextureVideoView.this.mediaPlayer.isPlaying()) {
                    // Mode 3 is MediaPlayer.SEEK_CLOSEST, which seeks to the exact frame rather
                    // than the nearest sync frame.
                    TextureVideoView.this.mediaPlayer.seekTo((int) TextureVideoView.this.videoBeginOffsetMs, 3);
                    TextureVideoView.this.mediaPlayer.start();
                } else {
                    Log.pass();
                }
                TextureVideoView.this.postDelayed(TextureVideoView.this.cycleCheckReachEndOffset, 50);
            }
        }
    };
    /**
     * Passed to setLooping each time the player is prepared.
     */
    private boolean isLooping;
    private boolean isRunning;
    /**
     * One player is used for the view's whole life and reset between plays rather than recreated.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private TextureView.SurfaceTextureListener onSurfaceUpdatedListener = new TextureView.SurfaceTextureListener() {
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            TextureVideoView.this.surface = new Surface(surface);
            TextureVideoView.this.playIfPrepared();
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            TextureVideoView.this.surface = null;
            TextureVideoView.this.stop();
            return true;
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
    private Surface surface;
    private String videoPath;
    private long videoBeginOffsetMs;
    private long videoEndOffsetMs;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this.onSurfaceUpdatedListener);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this.onSurfaceUpdatedListener);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this.onSurfaceUpdatedListener);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSurfaceTextureListener(this.onSurfaceUpdatedListener);
    }

    /**
     * reset returns the player to its idle state, which setDataSource needs, so this also works
     * for a replay after stop. On any caught failure the player is left unstarted and the failure
     * is only logged.
     */
    private void playIfPrepared() {
        if (this.isRunning && this.videoPath != null && this.surface != null) {
            this.mediaPlayer.reset();
            try {
                this.mediaPlayer.setDataSource(this.videoPath);
                this.mediaPlayer.setSurface(this.surface);
                this.mediaPlayer.setLooping(this.isLooping);
                this.mediaPlayer.prepareAsync();
                this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // Seeking alone does not start playback. The first check finds the player
                        // not playing and calls start.
                        if (TextureVideoView.this.videoBeginOffsetMs > 0 || TextureVideoView.this.videoEndOffsetMs > 0) {
                            TextureVideoView.this.mediaPlayer.seekTo((int) TextureVideoView.this.videoBeginOffsetMs, 3);
                            TextureVideoView.this.cycleCheckReachEndOffset.run();
                            return;
                        }
                        mp.start();
                    }
                });
            } catch (IOException e) {
                Log.warn(TAG, "Init media player failed, " + CameraUtil.getExceptionMessage(e));
            } catch (IllegalArgumentException e) {
                Log.warn(TAG, "set data source failed, " + CameraUtil.getExceptionMessage(e));
            } catch (SecurityException e) {
                Log.warn(TAG, "set data source failed, " + CameraUtil.getExceptionMessage(e));
            } catch (IllegalStateException e) {
                Log.warn(TAG, "Prepare media player failed, " + CameraUtil.getExceptionMessage(e));
            }
        }
    }

    public void closeMusic() {
        this.mediaPlayer.setVolume(0.0f, 0.0f);
    }

    /**
     * Returns 0 while stopped, without asking the player.
     */
    public int getCurrentPosition() {
        if (this.isRunning) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlaying() {
        return this.isRunning && this.mediaPlayer.isPlaying();
    }

    /**
     * Brings back full volume after closeMusic muted it.
     */
    public void openMusic() {
        this.mediaPlayer.setVolume(1.0f, 1.0f);
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void setCornerRadius(int topLeftRadius, int topRightRadius, int bottomRightRadius,
            int bottomLeftRadius) {
        // The outline uses the layout parameters as they are at call time. Without them no outline
        // provider is set, but clipping is still switched on.
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            setOutlineProvider(new ViewOutlineProvider() {
                public void getOutline(@NonNull View outerView, @NonNull Outline outline) {
                    outline.setRoundRect(new Rect(0, 0, lp.width - 0, lp.height - 0), (float) topLeftRadius);
                }
            });
        }
        setClipToOutline(true);
    }

    public void setOnCompletionListener(@NonNull MediaPlayer.OnCompletionListener listener) {
        this.mediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnFirstFrameCallback(final Runnable callback) {
        // A null callback removes any listener that was set earlier.
        if (callback == null) {
            this.mediaPlayer.setOnInfoListener(null);
        } else {
            this.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The listener removes itself so the callback runs once.
                    if (what != MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        return false;
                    }
                    TextureVideoView.this.mediaPlayer.setOnInfoListener(null);
                    callback.run();
                    return true;
                }
            });
        }
    }

    /**
     * setVideoPath zeroes both offsets, so this must be called after it. The values are read at
     * prepare time and by the checks, so they should be set before start.
     */
    public void setPlayOffset(long videoBeginOffsetMs, long videoEndOffsetMs) {
        this.videoBeginOffsetMs = videoBeginOffsetMs;
        this.videoEndOffsetMs = videoEndOffsetMs;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
        this.videoEndOffsetMs = 0;
        this.videoBeginOffsetMs = 0;
    }

    /**
     * Whichever of start and the surface becoming available happens last is the call that actually
     * begins playback.
     */
    public void start(boolean isVideoLooping) {
        this.isRunning = true;
        this.isLooping = isVideoLooping;
        playIfPrepared();
    }

    /**
     * The surface is kept, so a later start can play again on the same texture.
     */
    public void stop() {
        this.isRunning = false;
        removeCallbacks(this.cycleCheckReachEndOffset);
        this.mediaPlayer.reset();
    }
}
