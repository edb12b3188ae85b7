/*
 * Passes track rectangles to a TrackViewBase on a 16 ms main-thread loop and, while following a
 * single target, animates the box between positions. setRects stores the latest detections,
 * startTracking starts the loop, and stopTracking removes it and cancels animations. Each tick
 * either hands the rectangles straight to the view or, for one followed target outside portrait
 * mode, starts four 160 ms int animators, one per edge. Their updates rebuild the rect through
 * AnimationUpdateDispatcher and applyAnimatedRect. lastRect remembers where the box was last sent,
 * so small movements are ignored.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import app.camera.halffold.ActionConsumer;
import app.camera.halffold.ViewActionConsumer;

import com.huawei.camera.controller.ConsumerDispatcher;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.function.aitrackingservice.MelteZoPresenter;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;
import java.util.function.Consumer;

public final class TrackRectAnimator {
    private static final Interpolator interpolator;
    private boolean following;
    private ArrayList<Rect> rects;
    private final MelteZoPresenter.TrackType trackType;
    private TrackViewBase view;
    /**
     * Starting point for the next animation. When it is null, the next followed frame is shown
     * directly, with no animation.
     */
    private Rect lastRect;
    /**
     * The edge animators exist only after the first animated move. applyAnimatedRect and the
     * running check both need all four to be present.
     */
    private Optional<ValueAnimator> leftAnimator = Optional.empty();
    private Optional<ValueAnimator> topAnimator = Optional.empty();
    private Optional<ValueAnimator> rightAnimator = Optional.empty();
    private Optional<ValueAnimator> bottomAnimator = Optional.empty();
    private Handler handler;
    private Runnable followRunnable;

    static {
        interpolator = DevkitUiUtil.getInterpolator(2130772019);
    }

    public TrackRectAnimator(@NonNull TrackViewBase view, MelteZoPresenter.TrackType trackType) {
        // The loop body reschedules itself every 16 ms until stopTracking removes the handler's
        // callbacks. Portrait tracking, following switched off, or any rectangle count other than
        // one resets lastRect, cancels animations and shows the rectangles directly. With
        // following on outside portrait mode, null is sent instead, which clears the view's
        // rectangles. Only a single followed rectangle outside portrait mode goes through
        // startRectAnimation.
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // A null view ends the loop, because this returns before the repost at the end.
                if (TrackRectAnimator.this.view == null) {
                    return;
                }

                boolean portrait = TrackRectAnimator.this.trackType == MelteZoPresenter.TrackType.POTRAIT_TRACK;
                if (portrait || !TrackRectAnimator.this.following || TrackRectAnimator.this.rects == null || TrackRectAnimator.this.rects.size() != 1) {
                    TrackRectAnimator.this.lastRect = null;
                    TrackRectAnimator.this.cancelAnimations();
                    TrackRectAnimator.this.view.setTrackRects(!portrait && TrackRectAnimator.this.following ? null : TrackRectAnimator.this.rects);
                    TrackRectAnimator.this.view.invalidate();
                } else {
                    TrackRectAnimator.startRectAnimation(TrackRectAnimator.this);
                }

                TrackRectAnimator.this.handler.postDelayed(TrackRectAnimator.this.followRunnable, 16L);
            }
        };
        this.followRunnable = runnable;
        this.rects = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
        this.view = view;
        this.trackType  = trackType;
    }

    public final void setFollowing(boolean following) {
        this.following = following;
    }

    public final void startTracking() {
        this.handler.postDelayed(this.followRunnable, 16L);
    }

    public final void stopTracking() {
        // Removing every callback on this private handler ends the follow loop.
        this.handler.removeCallbacksAndMessages(null);
        this.cancelAnimations();
    }

    /**
     * The list object itself is kept, and the loop reads it on its next tick.
     */
    public final void setRects(ArrayList<Rect> rects) {
        this.rects = rects;
    }

    /**
     * With no previous rect, the first rectangle becomes lastRect and is shown directly.
     * Otherwise, if no edge animation is running and some edge of the first rectangle has moved
     * past the configured threshold from lastRect, four new animators run from lastRect's edges to
     * the target's. Moves within the threshold, or ones that arrive while an animation is running,
     * are skipped until a later tick.
     */
    static void startRectAnimation(TrackRectAnimator animator) {
        if (animator.rects != null && animator.rects.size() != 0) {
            boolean last = true;
            if (animator.lastRect == null && animator.view != null) {
                if (animator.rects != null && animator.rects.size() > 0) {
                    animator.lastRect = animator.rects.get(0);
                }
                // 最后一个矩形为空时，直接展示新矩形
                animator.view.setTrackRects(animator.rects);
                // 重新要求绘制
                animator.view.invalidate();
                last = false;
            }

            if (last) {
                // This counts as running only when all four animators exist and at least one of
                // them is running, so it is false before the first animation.
                boolean running = animator.leftAnimator.isPresent() && animator.topAnimator.isPresent() && animator.rightAnimator.isPresent() && animator.bottomAnimator.isPresent() && (animator.leftAnimator.get().isRunning() || animator.topAnimator.get().isRunning() || animator.rightAnimator.get().isRunning() || animator.bottomAnimator.get().isRunning());
                if (!running) {
                    Rect target = animator.rects.get(0);
                    // Example: with a threshold of 20 and a lastRect left of 100, a target left of
                    // 115 (with every other edge also within 20) does nothing, while a left of 130
                    // animates all four edges.
                    if (isBeyondThreshold(target.left, animator.lastRect.left) || isBeyondThreshold(target.right, animator.lastRect.right) || isBeyondThreshold(target.top, animator.lastRect.top) || isBeyondThreshold(target.bottom, animator.lastRect.bottom)) {
                        animator.leftAnimator = animator.createRectAnimator(animator.lastRect.left, target.left);
                        animator.topAnimator = animator.createRectAnimator(animator.lastRect.top, target.top);
                        animator.rightAnimator = animator.createRectAnimator(animator.lastRect.right, target.right);
                        animator.bottomAnimator = animator.createRectAnimator(animator.lastRect.bottom, target.bottom);
                        // For these three consumer classes, kind 0 starts the ValueAnimator.
                        animator.leftAnimator.ifPresent(new AnimationStartOrRefreshConsumer(0));
                        animator.topAnimator.ifPresent(new AnimationStartOrTreasureBoxConsumer(0));
                        animator.rightAnimator.ifPresent(new AnimationStartOrFileDeleteConsumer(0));
                        Consumer startConsumer = new com.huawei.camera.controller.ActionConsumer(1);
                        animator.bottomAnimator.ifPresent(startConsumer);
                        // lastRect moves to the destination at once, not when the animation ends,
                        // so the next comparison is made against where the box is heading.
                        animator.lastRect = target;
                        Log.debug("a0$g", "animation start");
                    }
                }
            }

        }
    }

    /**
     * Each animator gets its own AnimationUpdateDispatcher of kind 0, so an update from any edge
     * rebuilds the whole rect from the current values of all four.
     */
    private Optional<ValueAnimator> createRectAnimator(int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.setDuration(160L);
        valueAnimator.addUpdateListener(new AnimationUpdateDispatcher(this, 0));
        return Optional.of(valueAnimator);
    }

    /**
     * Called on animation updates. It reads all four current animated values, builds one rect from
     * them and shows it as the view's only track rectangle, and does nothing until all four
     * animators exist.
     */
    public static void applyAnimatedRect(TrackRectAnimator animator) {
        if (animator.leftAnimator.isPresent() && animator.topAnimator.isPresent() && animator.rightAnimator.isPresent() && animator.bottomAnimator.isPresent()) {
            int left = (Integer) animator.leftAnimator.get().getAnimatedValue();
            int top = (Integer) animator.topAnimator.get().getAnimatedValue();
            int right = (Integer) animator.rightAnimator.get().getAnimatedValue();
            int bottom = (Integer) animator.bottomAnimator.get().getAnimatedValue();
            Rect rect = new Rect(left, top, right, bottom);
            if (animator.view != null) {
                animator.view.setTrackRects(Collections.singletonList(rect));
                animator.view.invalidate();
            }
        }

    }

    /**
     * Each existing edge animator goes through a different consumer class; the bottom one uses
     * AnimationCancelConsumer with kind 0, which calls cancel. The Optionals are kept afterwards,
     * so the running check in startRectAnimation sees them as stopped.
     */
    private void cancelAnimations() {
        leftAnimator.ifPresent(new ActionConsumer(1));
        topAnimator.ifPresent(new ViewActionConsumer(1));
        rightAnimator.ifPresent(new ConsumerDispatcher(2));
        bottomAnimator.ifPresent(new AnimationCancelConsumer(0));
    }

    /**
     * The comparison is strictly greater, so a move exactly equal to the configured value does not
     * count.
     */
    private static boolean isBeyondThreshold(int value, int previous) {
        return Math.abs(value - previous) > CustomConfigurationUtilHelper.getSmartFollowExpsion();
    }
}
