/*
 * Plays a frame-by-frame animation by swapping image resources from a main-looper Handler. start
 * resets the index and shows the first frame. Each updateImage call then posts a delayed message
 * that calls it again, and after the last frame the chain stops and the listener's onEnd fires.
 * Frames must be set before start; if none are set, start does nothing.
 */
package com.huawei.camera2.function.smartassistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DrawableAnimationImageView extends ImageView {

    private int[] mImageIds;
    private AnimationListener mAnimationListener;
    private int mIndex = 0;
    /**
     * Bound to the main looper, so every frame after the first, and the onEnd callback, run on the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            updateImage();
        }
    };

    public DrawableAnimationImageView(Context context) {
        super(context);
    }

    public DrawableAnimationImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableAnimationImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableAnimationImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void start() {
        if (mImageIds != null) {
            mIndex = 0;
            updateImage();
            if (mAnimationListener != null) {
                mAnimationListener.onStart();
            }
        }
    }

    public void stop() {
        // Only cancels the pending frame and leaves mIndex as it is; a later start begins again
        // from frame 0.
        mHandler.removeMessages(100);
    }

    // shows the next frame and schedules the following one, or ends the animation after the last frame
    private void updateImage() {

        if (mImageIds != null) {
            if (mIndex >= mImageIds.length) {
                stop();
                if (mAnimationListener != null) {
                    mAnimationListener.onEnd();
                }
            } else {
                int imageId = mImageIds[mIndex];
                setImageResource(imageId);
                // Posts one message every 40 ms. For example, with 47 frames, frame k shows at
                // k*40 ms, the last frame at 1840 ms, and onEnd fires at 1880 ms.
                mHandler.sendEmptyMessageDelayed(100, 40);
                mIndex++;
            }
        }
    }

    public void setImageIds(int[] ids) {
        // Cloned so later changes to the caller's array do not alter the running animation;
        // passing null makes start do nothing.
        mImageIds = ids == null ? null : ids.clone();
    }

    public void setAnimationListener(AnimationListener listener) {
        this.mAnimationListener = listener;
    }

    public interface AnimationListener {

        void onStart();

        void onEnd();
    }
}
