/*
 * Loads numbered drawable resources into an AnimationDrawable, using a longer duration for two
 * chosen frames, and releases those frames afterwards. Frames are found by name as prefix plus a
 * three-digit index from 000 upward. recycleAnimDrawable should run only once the animation will
 * no longer be drawn.
 */
package com.huawei.camera2.ui.element.userguide;

import common.text.builder.util.LogHelper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;

import java.util.Locale;
import java.util.Optional;

public class AnimUtil {
    private static final int FIRST_DELAY_TIME = 300;
    private static final int FRAME_TIME = 83;
    private static final int PAGE_ANIM_DELAY_FIRST_INDEX = 0;
    private static final int PAGE_ANIM_DELAY_SECOND_INDEX = 14;
    private static final int SECOND_DELAY_TIME = 350;
    private static final String TAG = "AnimUtil";

    private AnimUtil() {
    }

    /**
     * Appends the zero-padded frame number to the prefix, e.g. "guide_" and 7 give "guide_007";
     * Locale.ROOT keeps the digits ASCII whatever the device locale.
     */
    private static String getResourceName(String resourceName, int frameOrder) {
        return String.format(Locale.ROOT, LogHelper.concat(resourceName, "%03d"), Integer.valueOf(frameOrder));
    }

    /**
     * Only BitmapDrawable frames can report a recycled bitmap; null and other drawable types count
     * as not recycled.
     */
    private static boolean isRecycled(Drawable bitmapDrawable) {
        if (bitmapDrawable == null) {
            return false;
        }
        if (bitmapDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) bitmapDrawable).getBitmap().isRecycled();
        }
        return false;
    }

    /**
     * Loads frames 000, 001, … until getIdentifier returns 0, so a gap in the numbering ends the
     * animation early; if frame 000 is missing, a present but frameless AnimationDrawable is
     * returned. A failed decode or recycled bitmap yields Optional.empty.
     */
    public static Optional<AnimationDrawable> loadAnimationDrawable(@NonNull Resources resources, @NonNull String packageName, @NonNull String resNamePrefix) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        int currentFrame = 0;
        int resId = resources.getIdentifier(getResourceName(resNamePrefix, 0), "drawable", packageName);
        while (resId != 0) {
            Log.info(TAG, "loadAnimationDrawable: frameIndex={}, resId={}", Integer.valueOf(currentFrame), Integer.valueOf(resId));
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
            if (bitmap == null) {
                Log.error(TAG, "decodeResource return null");
                return Optional.empty();
            }
            BitmapDrawable frame = new BitmapDrawable(resources, bitmap);
            if (isRecycled(frame)) {
                Log.debug(TAG, "isRecycledResources is true");
                return Optional.empty();
            }
            animationDrawable.addFrame(frame, getFrameTime(currentFrame));
            Log.info(TAG, "loadAnimationDrawable: get next resId");
            // Looks up the next index before incrementing currentFrame, so the loop condition
            // always checks the frame about to be loaded.
            resId = resources.getIdentifier(getResourceName(resNamePrefix, currentFrame + 1), "drawable", packageName);
            currentFrame++;
        }
        return Optional.of(animationDrawable);
    }

    /**
     * Recycles every frame's bitmap and detaches callbacks on frames and on the animation itself;
     * the drawable must not be drawn or reused afterwards.
     */
    public static void recycleAnimDrawable(@NonNull AnimationDrawable animationDrawable) {
        int frameNumber = animationDrawable.getNumberOfFrames();
        for (int frameIndex = 0; frameIndex < frameNumber; frameIndex++) {
            Drawable frame = animationDrawable.getFrame(frameIndex);
            if (frame instanceof BitmapDrawable) {
                ((BitmapDrawable) frame).getBitmap().recycle();
            }
            if (frame != null) {
                frame.setCallback(null);
            }
        }
        animationDrawable.setCallback(null);
    }

    /**
     * Frame 0 lasts 83 + 300 = 383 ms, frame 14 lasts 83 + 350 = 433 ms, and every other frame
     * lasts 83 ms.
     */
    private static int getFrameTime(int frameIndex) {
        int frameTime = FRAME_TIME;
        if (frameIndex == 0) {
            return frameTime + 300;
        }
        if (frameIndex != 14) {
            return FRAME_TIME;
        }
        return frameTime + SECOND_DELAY_TIME;
    }
}
