/*
 * Shows a rotate-gesture tip, an icon and a text, in the UI service's tip area, animates it until
 * it has repeated enough times or is clicked, then removes it. showCaptureTipView and
 * hideCaptureTips both post their work to the main thread, passing a Log begun on the caller's
 * thread that the posted method ends. The animation is a chain of separate animators linked by
 * listeners. A one-element int array, shared between the show step and RotateToUpEndListener, acts
 * as the repeat counter. The status listener hears true when animation starts and false when the
 * tip is hidden.
 */
package com.huawei.camera2.ui.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.shortcut.ViewAnimUtil;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;

public class BaliSecondDisplayCaptureTipView {
    private static final String TAG = BaliSecondDisplayCaptureTipView.class.getSimpleName();
    /**
     * With this limit the rotation plays six times: the counter starts at 1 and the loop restarts
     * while it is at most 5.
     */
    private static final int TIP_COUNT = 5;
    private Context context;
    /**
     * Fade out, snap back from 180 to 0 degrees, fade in; rebuilt on every show.
     */
    private AnimatorSet loopAnimatorSet;
    /**
     * Every animator created by doRotateAnimatorSet is added here so runStopAnimators can cancel
     * them all.
     */
    private ArrayList<ValueAnimator> rotateAnimatorList = new ArrayList<>();
    private View rotateGuideLayout;
    private ImageView roundRotateIcon;
    private TextView roundRotateTip;
    private StatusChangeListener statusChangeListener;
    private UiServiceImpl uiService;

    /**
     * Runs when the icon's 0-to-180 rotation ends and decides whether to loop again or hide.
     */
    class RotateToUpEndListener extends AnimatorListenerAdapter {
        private final int[] repeatCount;
        private final ObjectAnimator rotateToUpAnimator;
        /**
         * Set by a cancel, which the framework follows with an end callback; the flag stops that
         * end from restarting the loop. It is never reset, so a cancelled listener stays inert,
         * and each new show creates new listeners.
         */
        private boolean isCancelled;

        RotateToUpEndListener(ObjectAnimator rotateToUpAnimator, int[] repeatCount) {
            this.rotateToUpAnimator = rotateToUpAnimator;
            this.repeatCount = repeatCount;
        }

        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            this.isCancelled = true;
        }

        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (this.isCancelled) {
                return;
            }
            // Trace: the show step leaves the counter at 1. Rotations ending at counts 1 to 5
            // start the loop and raise the count to 6, so the sixth rotation end hides the tip.
            if (this.repeatCount[0] > BaliSecondDisplayCaptureTipView.TIP_COUNT) {
                BaliSecondDisplayCaptureTipView.this.hideCaptureTips();
                return;
            }
            // The 1500 ms delay set before each start gives the pause between repetitions.
            BaliSecondDisplayCaptureTipView.this.loopAnimatorSet.setStartDelay(1500);
            BaliSecondDisplayCaptureTipView.this.loopAnimatorSet.start();
            int[] counter = this.repeatCount;
            counter[0] = counter[0] + 1;
        }
    }

    class LoopEndListener extends AnimatorListenerAdapter {
        private final ObjectAnimator rotateToUpAnimator;

        LoopEndListener(ObjectAnimator rotateToUpAnimator) {
            this.rotateToUpAnimator = rotateToUpAnimator;
        }

        /**
         * When the fade-out, snap-back, fade-in loop ends, the rotation runs again, which calls
         * RotateToUpEndListener once more.
         */
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            this.rotateToUpAnimator.start();
        }
    }

    class RotateUpToDownListener extends AnimatorListenerAdapter {
        private final ObjectAnimator rotateToUpAnimator;
        private final ValueAnimator rotateTextShowAnimator;

        RotateUpToDownListener(ValueAnimator rotateTextShowAnimator, ObjectAnimator rotateToUpAnimator) {
            this.rotateTextShowAnimator = rotateTextShowAnimator;
            this.rotateToUpAnimator = rotateToUpAnimator;
        }

        /**
         * Only the first icon fade-in leads into a rotation this way; later rotations are started
         * by LoopEndListener.
         */
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            this.rotateToUpAnimator.start();
        }

        /**
         * Starts the text fade from the icon fade's start callback so both appear together.
         */
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            this.rotateTextShowAnimator.start();
        }
    }

    public interface StatusChangeListener {
        void onStatusChanged(boolean isShowing);
    }

    public BaliSecondDisplayCaptureTipView(Context context, UiServiceImpl uiService) {
        this.context = context;
        this.uiService = uiService;
        initRotateGuidePage();
        // The tag is set only on the layout inflated here; a layout re-inflated by
        // getCaptureTipView after a hide has no tag.
        this.rotateGuideLayout.setTag("round_modes_icon");
    }

    private void addAnimatorListener(ValueAnimator rotateUpToDownAnimator, ValueAnimator rotateTextShowAnimator, ObjectAnimator rotateToUpAnimator, int[] repeatCount) {
        rotateToUpAnimator.addListener(new RotateToUpEndListener(rotateToUpAnimator, repeatCount));
        this.loopAnimatorSet.addListener(new LoopEndListener(rotateToUpAnimator));
        rotateUpToDownAnimator.addListener(new RotateUpToDownListener(rotateTextShowAnimator, rotateToUpAnimator));
    }

    /**
     * Builds the whole chain: icon and text fade in over 200 ms each, the icon after a 1000 ms
     * delay, then the icon rotates to 180 degrees in 750 ms. The loop set then plays fade out 200
     * ms, rotate back 50 ms, fade in 200 ms. If either view is null, nothing animates and the
     * status listener is not told.
     */
    private void doRotateAnimatorSet(ImageView rotateIcon, TextView rotateTip) {
        if (rotateIcon == null || rotateTip == null) {
            Log.debug(TAG, "Show rotate guide view is null");
            return;
        }
        Log.debug(TAG, "doRotateAnimator");
        ValueAnimator rotateUpToDownAnimator = ViewAnimUtil.alphaAnimator(rotateIcon, 0.0f, 1.0f, 200);
        this.rotateAnimatorList.add(rotateUpToDownAnimator);
        ValueAnimator rotateTextShowAnimator = ViewAnimUtil.alphaAnimator(rotateTip, 0.0f, 1.0f, 200);
        this.rotateAnimatorList.add(rotateTextShowAnimator);
        ObjectAnimator rotateToUpAnimator = ViewAnimUtil.rotationAnimator(rotateIcon, 0.0f, 180.0f, 750);
        this.rotateAnimatorList.add(rotateToUpAnimator);
        ObjectAnimator rotateAlphaToDownAnimator = ViewAnimUtil.alphaAnimator(rotateIcon, 1.0f, 0.0f, 200);
        this.rotateAnimatorList.add(rotateAlphaToDownAnimator);
        ObjectAnimator rotateDownAnimator = ViewAnimUtil.rotationAnimator(rotateIcon, 180.0f, 0.0f, 50);
        this.rotateAnimatorList.add(rotateDownAnimator);
        ObjectAnimator rotateAlphaToUpAnimator = ViewAnimUtil.alphaAnimator(rotateIcon, 0.0f, 1.0f, 200);
        this.rotateAnimatorList.add(rotateAlphaToUpAnimator);
        this.loopAnimatorSet = new AnimatorSet();
        // play/before/after orders this as fade-out first, then the rotation back while the icon
        // is invisible, then fade-in.
        this.loopAnimatorSet.play(rotateDownAnimator).before(rotateAlphaToUpAnimator).after(rotateAlphaToDownAnimator);
        int[] repeatCount = new int[]{0};
        addAnimatorListener(rotateUpToDownAnimator, rotateTextShowAnimator, rotateToUpAnimator, repeatCount);
        rotateUpToDownAnimator.setStartDelay(1000);
        rotateUpToDownAnimator.start();
        if (this.statusChangeListener != null) {
            this.statusChangeListener.onStatusChanged(true);
        }
        // Raising the counter to 1 here makes the first rotation end count as the first
        // repetition.
        int count = repeatCount[0];
        repeatCount[0] = count + 1;
    }

    /**
     * Re-inflating resets icon and text to null so they are looked up in the new layout rather
     * than kept from a discarded one. Text size is in raw pixels: 27 for Chinese simplified or
     * traditional locales, else 22.
     */
    private void initRotateGuidePage() {
        if (this.rotateGuideLayout == null) {
            this.rotateGuideLayout = LayoutInflater.from(this.context).inflate(R.layout.rotate_gesture_layout, null);
            this.rotateGuideLayout.setOnClickListener(view -> runRotateGuideClick(view));
            this.roundRotateIcon = null;
            this.roundRotateTip = null;
        }
        if (this.roundRotateIcon == null) {
            this.roundRotateIcon = (ImageView) this.rotateGuideLayout.findViewById(R.id.protrait_tip_round_mode_icon);
        }
        if (this.roundRotateTip == null) {
            this.roundRotateTip = (TextView) this.rotateGuideLayout.findViewById(R.id.round_mode_tips_tv);
            this.roundRotateTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, LocalizeUtil.isChineseSimplifiedAndTraditional() ? 27.0f : 22.0f);
        }
    }

    /**
     * Order: notify the listener, hide the layout at once with alpha 0, cancel animators, remove
     * it from the tip area, then drop it. After this, showCaptureTipView only warns until
     * getCaptureTipView inflates a new layout.
     */
    private void runHideCaptureTips(Log log) {
        if (this.statusChangeListener != null) {
            this.statusChangeListener.onStatusChanged(false);
        }
        if (this.rotateGuideLayout != null) {
            this.rotateGuideLayout.setAlpha(0.0f);
        }
        stopAnimators();
        removeTipVIew();
        this.rotateGuideLayout = null;
        log.end();
    }

    /**
     * Static form of {@link #runRotateGuideClick(View)} for the outlined click listeners.
     */
    public static void runRotateGuideClick(BaliSecondDisplayCaptureTipView tipView, View view) {
        tipView.runRotateGuideClick(view);
    }

    private void runRotateGuideClick(View view) {
        hideCaptureTips();
    }

    /**
     * The view is added before animating, so if the icon or text is missing it stays added without
     * animation.
     */
    private void runShowCaptureTipView(Log log) {
        this.uiService.addViewIn(this.rotateGuideLayout, Location.TIP_AREA);
        doRotateAnimatorSet(this.roundRotateIcon, this.roundRotateTip);
        log.end();
    }

    /**
     * If the loop set was running, cancelling it fires LoopEndListener, which starts the rotation.
     * The list pass then cancels that rotation, and its cancel flag keeps RotateToUpEndListener
     * from looping.
     */
    private void runStopAnimators() {
        if (this.loopAnimatorSet != null) {
            this.loopAnimatorSet.cancel();
        }
        if (this.rotateAnimatorList != null && this.rotateAnimatorList.size() > 0) {
            for (int index = 0; index < this.rotateAnimatorList.size(); index++) {
                this.rotateAnimatorList.get(index).cancel();
            }
        }
    }

    private void removeTipVIew() {
        // Skipped when an earlier hide has already dropped the layout.
        if (this.rotateGuideLayout != null && this.uiService != null) {
            this.uiService.removeViewIn(this.rotateGuideLayout, Location.TIP_AREA);
        }
    }

    private void stopAnimators() {
        // Cancellation runs on the main thread, where runShowCaptureTipView started the animators.
        HandlerThreadUtil.runOnMainThread(() -> runStopAnimators());
    }

    public void addStatusChangeListener(StatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    /**
     * Re-creates the layout and its views if a hide dropped them, so this is how a tip can be
     * shown again.
     */
    public View getCaptureTipView() {
        initRotateGuidePage();
        return this.rotateGuideLayout;
    }

    public void hideCaptureTips() {
        Log begin = Log.begin(TAG, "hideCaptureTips");
        HandlerThreadUtil.runOnMainThread(() -> runHideCaptureTips(begin));
    }

    public void showCaptureTipView() {
        // With no service or no layout, nothing is shown and the status listener is not told.
        if (this.uiService == null) {
            Log.warn(TAG, "uiService is null");
        } else if (this.rotateGuideLayout == null) {
            Log.warn(TAG, "rotateGuideLayout is null");
        } else {
            Log begin = Log.begin(TAG, "showCaptureTipView");
            HandlerThreadUtil.runOnMainThread(() -> runShowCaptureTipView(begin));
        }
    }

    /**
     * Static form of runHideCaptureTips, called by the dispatch runnables.
     */
    public static void runHideCaptureTips(BaliSecondDisplayCaptureTipView target, Log log) {
        target.runHideCaptureTips(log);
    }

    /**
     * Static form of runStopAnimators, called by the dispatch runnables.
     */
    public static void runStopAnimators(BaliSecondDisplayCaptureTipView target) {
        target.runStopAnimators();
    }
}
