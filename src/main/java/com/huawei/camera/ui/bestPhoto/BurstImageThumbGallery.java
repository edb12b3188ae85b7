package com.huawei.camera.ui.bestPhoto;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The thumbnail strip of the burst view. Its flings and scrolls can be handed to a listener,
 * which decides whether to let the gallery move (superFling, superScroll); it can also be moved
 * by a pixel distance when it follows the preview gallery, and be settled afterwards.
 */
public class BurstImageThumbGallery extends MyGallery {
    /**
     * When null, the gallery handles flings and scrolls itself.
     */
    private MyGestureListener mFlingListener;

    /**
     * Receives the flings and scrolls of the strip in place of the gallery.
     */
    public interface MyGestureListener {
        /**
         * Called on a fling of the strip.
         *
         * @param e1 the down event
         * @param e2 the move event
         * @param velocityX the horizontal velocity
         * @param velocityY the vertical velocity
         * @return true if the fling was consumed
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        /**
         * Called on a scroll of the strip.
         *
         * @param e1 the down event
         * @param e2 the move event
         * @param distanceX the horizontal distance since the last call
         * @param distanceY the vertical distance since the last call
         * @return true if the scroll was consumed
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    /**
     * The constructor of BurstImageThumbGallery.
     *
     * @param context the context
     */
    public BurstImageThumbGallery(Context context) {
        super(context);
    }

    /**
     * The constructor of BurstImageThumbGallery.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public BurstImageThumbGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener that receives flings and scrolls in place of the gallery.
     *
     * @param listener the listener, or null to let the gallery handle them
     */
    public void setOnFlingListener(MyGestureListener listener) {
        mFlingListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The listener's result replaces the gallery's; the strip moves only if the listener calls
        // superFling.
        if (mFlingListener != null) {
            return mFlingListener.onFling(e1, e2, velocityX, velocityY);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mFlingListener != null) {
            return mFlingListener.onScroll(e1, e2, distanceX, distanceY);
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Lets the gallery handle a fling.
     *
     * @param e1 the down event
     * @param e2 the move event
     * @param velocityX the horizontal velocity
     * @param velocityY the vertical velocity
     * @return true if the fling was consumed
     */
    public boolean superFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Goes straight to the gallery, so a listener can call this from its onFling without
        // looping back.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Lets the gallery handle a scroll.
     *
     * @param e1 the down event
     * @param e2 the move event
     * @param distanceX the horizontal distance since the last call
     * @param distanceY the vertical distance since the last call
     * @return true if the scroll was consumed
     */
    public boolean superScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Moves the items by a distance, as a drag would.
     *
     * @param deltaX the distance in pixels; positive moves the items to the right
     */
    public void trackMotionScroll(int deltaX) {
        // Example: deltaX 30 becomes a scroll distance of -30, which moves the items 30 pixels
        // right. Zero, a missing parent or no items leave the strip as it is.
        if (deltaX == 0 || getParent() == null || getChildCount() == 0) {
            return;
        }
        // The gallery's scroll moves its items by minus the scroll distance.
        super.onScroll(null, null, -deltaX, 0.0f);
    }

    /**
     * Settles the strip once the movement it followed has finished: the item nearest the centre
     * slides into the centre and becomes the selected one.
     */
    public void onFinishedMovement() {
        long now = SystemClock.uptimeMillis();
        // The event is obtained from the pool and recycled after the gallery has handled it.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        // The gallery ends a cancelled touch by scrolling its items into their slots.
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
