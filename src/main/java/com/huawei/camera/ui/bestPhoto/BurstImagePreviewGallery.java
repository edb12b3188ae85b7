/*
 * Turns every horizontal shift of the gallery's items into a pixel delta for
 * BurstViewController.trackScroll, and into one onFinishedMovement call once shifts have stopped
 * for MOVEMENT_FINISHED_DELAY ms. onScrollChanged measures how far the item selected at the last
 * layout or scroll change has moved, then re-anchors on the current selection. scrollToPosition
 * makes the same kind of shift itself through onScroll, either at once or over a ValueAnimator. It
 * then feeds in a cancel event so the gallery snaps the items into their slots. Nothing is
 * reported until setController has been called.
 */
package com.huawei.camera.ui.bestPhoto;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The large preview gallery of the burst view. It reports every movement of its items to the
 * burst view controller (which moves the thumbnail strip along), and when the movement has
 * stopped it tells the controller so.
 */
public class BurstImagePreviewGallery extends MyGallery {
    /**
     * Time without movement after which the movement counts as finished.
     */
    private static final long MOVEMENT_FINISHED_DELAY = 100L;

    /**
     * Duration of an animated scroll to a position.
     */
    private static final long SCROLL_DURATION = 300L;

    /**
     * Null until setController; every report is skipped while it is null.
     */
    private BurstViewController mController;

    /**
     * Adapter position of the item whose left edge is tracked, -1 when none is.
     */
    private int mAnchorPosition = -1;

    /**
     * Left edge the anchor item had at the last layout or scroll change; the next delta is
     * measured against it.
     */
    private int mAnchorLeft;

    /**
     * Running animated scroll, kept so that a new scroll or detaching can cancel it; only one
     * animation moves the items at a time.
     */
    private ValueAnimator mScrollAnimator;

    /**
     * Debounce: onScrollChanged removes and reposts this on every change, so it runs once, 100 ms
     * after the last change.
     */
    private final Runnable mMovementFinished = new Runnable() {
        @Override
        public void run() {
            if (mController != null) {
                mController.onFinishedMovement();
            }
        }
    };

    /**
     * The constructor of BurstImagePreviewGallery.
     *
     * @param context the context
     */
    public BurstImagePreviewGallery(Context context) {
        super(context);
    }

    /**
     * The constructor of BurstImagePreviewGallery.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public BurstImagePreviewGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the controller that hears the movements of this gallery.
     *
     * @param controller the burst view controller
     */
    public void setController(BurstViewController controller) {
        mController = controller;
    }

    /**
     * Scrolls the item of a position into the centre, moving the items as a drag would so the
     * controller hears the movement.
     *
     * @param position the adapter position
     * @param animate true to scroll smoothly, false to move there at once
     */
    public void scrollToPosition(int position, boolean animate) {
        View selected = getSelectedView();
        // Without a laid-out selected item or a parent there is nothing to measure from, so the
        // gallery jumps there and no movement is reported.
        if (selected == null || getParent() == null) {
            setSelection(position, false);
            return;
        }
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        int itemWidth = selected.getWidth() + getSpacing();
        // Example: selected position 3, target 5, items 200 px wide with 20 px spacing, gallery
        // 1080 px wide, selected left 440. Then itemWidth is 220, the centre is 540, and distance
        // = (3-5)*220 + 540 - 540 = -440, so the items move 440 px left.
        int selectedCenter = selected.getLeft() + selected.getWidth() / 2;
        // The distance the items move; moving them left brings a later position to the centre.
        final int distance = (getSelectedItemPosition() - position) * itemWidth
                + getWidth() / 2 - selectedCenter;
        if (!animate) {
            moveBy(distance);
            settle();
            return;
        }
        // The animator runs from 0 to the full distance, and the listener turns each value into
        // the step since the previous value, so the steps add up to exactly distance. For -440
        // with values 0, -150, -440 the steps are 0 (skipped by moveBy), -150 and -290.
        mScrollAnimator = ValueAnimator.ofInt(0, distance);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int mMoved = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                moveBy(value - mMoved);
                mMoved = value;
                // Snapping waits for the last frame; a cancelled animator never reaches fraction
                // 1, so it never snaps.
                if (animation.getAnimatedFraction() >= 1.0f) {
                    settle();
                }
            }
        });
        mScrollAnimator.start();
    }

    private void moveBy(int deltaX) {
        // Zero steps, an empty gallery and a detached gallery are ignored, so no scroll change is
        // caused for nothing.
        if (deltaX != 0 && getChildCount() > 0 && getParent() != null) {
            // The gallery's scroll moves its items by minus the scroll distance.
            super.onScroll(null, null, -deltaX, 0.0f);
        }
    }

    private void settle() {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        // The gallery ends a cancelled touch by scrolling its items into their slots.
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout places the items afresh; that is no movement to report.
        updateAnchor();
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        int first = getFirstVisiblePosition();
        int delta = 0;
        // The anchor is still among the children, so its current left edge minus the stored left
        // edge is the shift.
        if (mAnchorPosition >= first && mAnchorPosition < first + getChildCount()) {
            delta = getChildAt(mAnchorPosition - first).getLeft() - mAnchorLeft;
        } else if (mAnchorPosition >= 0 && getChildCount() > 0) {
            // The anchor item has left the screen; work out its left edge from the first child.
            View child = getChildAt(0);
            // Example: anchor 4, first visible 6, first child left 10 and 200 wide, spacing 20,
            // stored left 30. The estimated left edge is 10 + (4-6)*220 = -430, so the delta is
            // -460. This assumes every item has the first child's width.
            delta = child.getLeft() + (mAnchorPosition - first) * (child.getWidth() + getSpacing())
                    - mAnchorLeft;
        }
        if (delta != 0 && mController != null) {
            mController.trackScroll(delta);
        }
        // Re-anchors on the current selection so the next change reports only its own shift.
        updateAnchor();
        removeCallbacks(mMovementFinished);
        postDelayed(mMovementFinished, MOVEMENT_FINISHED_DELAY);
    }

    private void updateAnchor() {
        View selected = getSelectedView();
        if (selected != null) {
            mAnchorPosition = getSelectedItemPosition();
            mAnchorLeft = selected.getLeft();
        } else {
            mAnchorPosition = -1;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending finish report and any running animation so that neither touches a
        // detached view.
        removeCallbacks(mMovementFinished);
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
