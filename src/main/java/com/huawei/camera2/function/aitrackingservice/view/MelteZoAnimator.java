/*
 * Animates the overlay's tracking box toward each new target rect and pushes every frame to the
 * TrackingView. start posts a runnable on the main thread that polls every 16 ms the rect list
 * stored by updateRect. When not tracking, or when there are zero or several rects, the poll draws
 * the list directly and clears the shared state. With exactly one tracked rect, four int animators
 * move the last target's edges to the new ones over 160 ms. lastRect and the four animators are
 * the state shared between the poll and the animation listener; stop ends the loop.
 */
package com.huawei.camera2.function.aitrackingservice.view;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;

public class MelteZoAnimator {

    private static final Interpolator SHARP_INTERPOLATOR = DevkitUiUtil
            .getInterpolator(R.anim.cubic_bezier_interpolator_33_33);

    /**
     * Duration in milliseconds of each edge animation; no new target is taken until all four edges
     * finish.
     */
    private static final int ANIMATION_DURATION = 160;

    private static final String TAG = MelteZoAnimator.class.getSimpleName();

    /**
     * Set from outside and read on each poll; when false, the poll shows every rect without
     * animation.
     */
    private boolean isTracking;

    /**
     * Bound to the main looper, so the polling runnable and the animators it starts run on the
     * same thread as the view.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private static final int MAIN_HANDLE_PROCESS_TIME = 16;

    private TrackingView melteZoView;

    /**
     * Latest detection rects; updateRect replaces the reference and only the polling runnable
     * reads them.
     */
    private ArrayList<Rect> previewRects = new ArrayList<>();

    /**
     * One animator per edge; handleTracking replaces all four together and the update listener
     * reads all four together.
     */
    private Optional<ValueAnimator> leftAnimator = Optional.empty();

    private Optional<ValueAnimator> topAnimator = Optional.empty();

    private Optional<ValueAnimator> rightAnimator = Optional.empty();

    private Optional<ValueAnimator> bottomAnimator = Optional.empty();

    /**
     * Target of the most recent animation, or the rect shown directly on the first tracked frame.
     * Null means the next tracked rect is drawn without animation.
     */
    private Rect lastRect;

    public MelteZoAnimator(@NonNull TrackingView melteZoView) {
        this.melteZoView = melteZoView;
    }

    public void setTracking(boolean tracking) {
        isTracking = tracking;
    }

    private void cancelAnimation() {
        leftAnimator.ifPresent(ValueAnimator::cancel);
        topAnimator.ifPresent(ValueAnimator::cancel);
        rightAnimator.ifPresent(ValueAnimator::cancel);
        bottomAnimator.ifPresent(ValueAnimator::cancel);
    }

    private void startAnimation() {
        leftAnimator.ifPresent(ValueAnimator::start);
        topAnimator.ifPresent(ValueAnimator::start);
        rightAnimator.ifPresent(ValueAnimator::start);
        bottomAnimator.ifPresent(ValueAnimator::start);
    }

    private Optional<ValueAnimator> getAnimator(int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setInterpolator(SHARP_INTERPOLATOR);
        valueAnimator.setDuration(ANIMATION_DURATION);
        // Each of the four animators carries this listener, so on every frame the rect is rebuilt
        // from the current values of all four edges, not only the edge that fired.
        valueAnimator.addUpdateListener(animation -> {
            if (!leftAnimator.isPresent() || !topAnimator.isPresent() ||
                    !rightAnimator.isPresent() || !bottomAnimator.isPresent()) {
                return;
            }
            Rect rect = new Rect((Integer) leftAnimator.get().getAnimatedValue(),
                    (Integer) topAnimator.get().getAnimatedValue(),
                    (Integer) rightAnimator.get().getAnimatedValue(),
                    (Integer) bottomAnimator.get().getAnimatedValue()
            );
            if (melteZoView == null) {
                return;
            }
            melteZoView.updateSelect(Collections.singletonList(rect));
            melteZoView.invalidate();
        });
        return Optional.of(valueAnimator);
    }

    /**
     * The threshold comes from configuration. With a threshold of 8, edges at 100 and 106 count as
     * unchanged, while 100 and 110 count as changed.
     */
    private boolean isChanged(int a, int b) {
        return Math.abs(a - b) > CustomConfigurationUtilHelper.getSmartFollowExpsion();
    }

    /**
     * True when any single edge moved past the threshold, so a large move of one edge restarts all
     * four animations.
     */
    private boolean needUpdateRect(Rect newRect, Rect lastRect) {
        return isChanged(newRect.left, lastRect.left) ||
                isChanged(newRect.right, lastRect.right) ||
                isChanged(newRect.top, lastRect.top) ||
                isChanged(newRect.bottom, lastRect.bottom);
    }

    /**
     * False when any animator is absent, as before the first animation has been built.
     */
    private boolean isAnimationRunning() {
        return leftAnimator.isPresent() && topAnimator.isPresent() &&
                rightAnimator.isPresent() && bottomAnimator.isPresent() &&
                (leftAnimator.get().isRunning() || topAnimator.get().isRunning() ||
                        rightAnimator.get().isRunning() || bottomAnimator.get().isRunning());
    }

    /**
     * On the first tracked frame, when lastRect is null, shows the rects at once, seeds lastRect
     * from the first one and returns false so no animation starts. Afterwards it returns true.
     */
    private boolean isUpdateWithAnimation() {
        boolean needUpdateImmediately = lastRect == null && melteZoView != null;
        if (needUpdateImmediately) {
            if (previewRects != null && previewRects.size() > 0) {
                lastRect = previewRects.get(0);
            }
            melteZoView.updateSelect(previewRects);
            melteZoView.invalidate();
            return false;
        }
        return true;
    }

    /**
     * Reposts itself at the end whichever branch ran, so it keeps polling until stop removes it.
     */
    private Runnable updatePreviewRunnable = new Runnable() {
        @Override
        public void run() {
            if (melteZoView == null) {
                return;
            }
            // Leaving tracking, or seeing zero or several rects, clears lastRect, so the next
            // single tracked rect is shown directly again.
            if (!isTracking || previewRects == null || previewRects.size() != 1) {
                lastRect = null;
                cancelAnimation();
                // 非跟踪状态显示所有目标，跟踪状态下不显示
                melteZoView.updateSelect(isTracking ? null : previewRects);
                melteZoView.invalidate();
            } else {
                handleTracking();
            }
            handler.postDelayed(updatePreviewRunnable, MAIN_HANDLE_PROCESS_TIME);
        }
    };

    /**
     * Example: with lastRect (100,100,300,400) and a new rect (150,100,300,400), four animators
     * run from the old to the new edges, three of them constant. lastRect becomes the new rect at
     * once, so the next poll compares against the target rather than the drawn position. While any
     * animator runs, newer rects are skipped.
     */
    private void handleTracking() {
        if (previewRects == null || previewRects.size() == 0) {
            return;
        }
        if (!isUpdateWithAnimation() || isAnimationRunning()) {
            return;
        }
        Rect rect = previewRects.get(0);
        if (!needUpdateRect(rect, lastRect)) {
            return;
        }
        leftAnimator = getAnimator(lastRect.left, rect.left);
        topAnimator = getAnimator(lastRect.top, rect.top);
        rightAnimator = getAnimator(lastRect.right, rect.right);
        bottomAnimator = getAnimator(lastRect.bottom, rect.bottom);
        startAnimation();
        lastRect = rect;
        Log.debug(TAG, "animation start");
    }

    /**
     * Required to begin polling; calling it twice posts two runnables that each repost themselves.
     */
    public void start() {
        handler.postDelayed(updatePreviewRunnable, MAIN_HANDLE_PROCESS_TIME);
    }

    /**
     * Removes every pending message on this instance's handler, which ends the polling loop, then
     * cancels in-flight edge animations; lastRect is kept.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        cancelAnimation();
    }

    /**
     * The list is stored, not copied, so later changes made by the caller are seen on the next
     * poll.
     */
    public void updateRect(ArrayList<Rect> rects) {
        previewRects = rects;
    }
}
