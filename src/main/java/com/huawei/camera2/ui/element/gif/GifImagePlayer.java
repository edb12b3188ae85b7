/*
 * Plays a list of bitmaps as a frame animation in an ImageView. setBitmapList supplies the frames.
 * start wraps each one in a BitmapDrawable, adds it to one AnimationDrawable at about 30 fps, and
 * runs it. stop halts playback, detaches the drawable, recycles the bitmaps and discards the
 * AnimationDrawable, so a later start on the same instance does nothing.
 */
package com.huawei.camera2.ui.element.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.huawei.camera2.utils.Log;

import outlined.log.format.util.LogFormatUtil;

import huawei.android.widget.ImageView;

import java.util.List;

/**
 * This class is about play a gif file with a ImageView
 *
 */
public class GifImagePlayer {
    private static final String TAG = GifImagePlayer.class.getSimpleName();
    /**
     * Integer division makes each frame last 1000 / 30 = 33 ms.
     */
    private static final int ONE_THOUSAND = 1000; // frame delay is 1000/30 ms
    private static final int GIF_FRAME = 30; // gif frame is 30 fps
    /**
     * Static, so the value is shared by every player instance.
     */
    private static String videoPath;

    private AnimationDrawable animationDrawable;
    private List<Bitmap> bitmapList;
    private ImageView gifImageView;

    /**
     * construction with a parameter gifImageView.
     *
     * @param gifImageView ImageView
     */
    public GifImagePlayer(ImageView gifImageView) {
        this.gifImageView = gifImageView;
        animationDrawable = new AnimationDrawable();
    }

    public static String getVideoPath() {
        return videoPath;
    }

    /**
     * Recycles each live bitmap and empties the list, but bitmapList still refers to the now-empty
     * list.
     */
    private void releaseBitmap(List<Bitmap> bitmaps) {
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
    }

    public static void setVideoPath(String videoPath) {
        GifImagePlayer.videoPath = videoPath;
    }

    /**
     * to set a list of bitmaps to play.
     *
     * @param bitmaps list of bitmap
     */
    public void setBitmapList(List<Bitmap> bitmaps) {
        if (bitmaps != null) {
            LogFormatUtil.logList(bitmaps, new StringBuilder("setBitmapList bitmaps.size:"), TAG);
        }
        this.bitmapList = bitmaps;
    }

    /**
     * to start play the gif file.
     */
    public void start() {
        Log.debug(TAG, "start");
        if (animationDrawable != null && bitmapList != null) {
            for (int i = 0; i < bitmapList.size(); i++) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(Resources.getSystem(), bitmapList.get(i));
                animationDrawable.addFrame(bitmapDrawable, ONE_THOUSAND / GIF_FRAME);
            }
            gifImageView.setImageDrawable(animationDrawable);
            // Stopping first makes start run the animation from its first frame even if it was
            // already running.
            animationDrawable.stop();
            animationDrawable.start();
        }
    }

    /**
     * to stop playing the gif file.
     */
    public void stop() {
        Log.debug(TAG, "stop");
        if (animationDrawable != null) {
            animationDrawable.stop();
            gifImageView.setImageDrawable(null);
            // Nulling here is what makes later start and stop calls skip the animation steps.
            animationDrawable = null;
        }
        releaseBitmap(bitmapList);
    }

}
