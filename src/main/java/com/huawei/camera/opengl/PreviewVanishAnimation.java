/*
 * Shows the review texture at the start position, then fades it out over 200 ms and stops. The
 * fade begins 1000 ms after startAnimation unless beginVanish moves it earlier. The synchronized
 * accessors make a start time set by beginVanish visible to drawAnimation, even from another
 * thread.
 */
package com.huawei.camera.opengl;

import android.os.SystemClock;

import com.huawei.camera.util.Log;

public class PreviewVanishAnimation extends AbstractPreviewAnimation {
    private static final String TAG = "CAMERA3_" + PreviewVanishAnimation.class.getSimpleName();
    private int mFinishTimes = 0;
    private float mBeginVanishTime = 0f;

    @Override
    public void startAnimation(int startX, int startY) {
        super.startAnimation(startX, startY);
        mFinishTimes = 0;
        setBeginVanishTime(1000.0f);
    }

    @Override
    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, RawTexture review) {
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;

        float beginVanishTime = getBeginVanishTime();
        if (timeDiff <= beginVanishTime) {
            review.draw(canvas, mStartX, mStartY, review.getWidth(), review.getHeight());
            return true;
        }
        // After the fade, three more frames are drawn fully transparent, counted by mFinishTimes,
        // before this returns false.
        if (timeDiff > beginVanishTime + 200.0f
                && mFinishTimes > 2) {
            return false;
        }
        timeDiff -= (long) beginVanishTime;
        // Example: 100 ms into the fade, progress is 0.5 and the canvas alpha is halved for the
        // draw. The original alpha is restored afterwards.
        float progress = 1.0f - timeDiff / 200.0f;
        float alpha = canvas.getAlpha();
        if (timeDiff <= 200.0f) {
            canvas.setAlpha(progress * alpha);
        } else {
            canvas.setAlpha(0.0f);
            mFinishTimes++;
        }
        review.draw(canvas, mStartX, mStartY, review.getWidth(), review.getHeight());
        canvas.setAlpha(alpha);
        return true;
    }

    public void beginVanish() {
        float beginVanishTime = SystemClock.uptimeMillis() - mAnimStartTime;
        // Past 1000 ms the default start already applies and the call is ignored. Otherwise, a
        // call 300 ms after start begins the fade at 390 ms and ends it at 590 ms.
        if (beginVanishTime > 1000.0f) {
            Log.d(TAG, String.format("beginVanishTime(%f) > ANIMATION_START", beginVanishTime));
            return;
        }
        setBeginVanishTime(beginVanishTime + 90.0f);
        Log.d(TAG, "mBeginVanishTime = " + (beginVanishTime + 90.0f));
    }

    private synchronized float getBeginVanishTime() {
        return mBeginVanishTime;
    }

    private synchronized void setBeginVanishTime(float time) {
        mBeginVanishTime = time;
    }
}
