/*
 * A seek bar that fades out over four seconds after it is shown, moved with animation, or
 * released. It hides when the fade ends unless a drag is in progress. One AlphaAnimation is
 * reused: fade() attaches a listener that reports start, repeat and end to rangeConfiguration as
 * 0, 1 and 2. cancelFade() removes that listener before cancelling, so an aborted fade never hides
 * the bar. Both do nothing unless the inherited isFadeAbility is set.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

public class HwFadeSeekBar extends HwSeekBar {
    private static final int SEEKBAR_FADE_TIME = 4000;
    /**
     * Runs from fully opaque to fully transparent.
     */
    private Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
    private boolean isTrackingTouch;
    private Animation titleFadeOutAnimation;

    public HwFadeSeekBar(Context context) {
        super(context);
        hideBar();
    }

    private void cancelFade() {
        if (!this.isFadeAbility) {
            return;
        }
        this.alphaAnim.setAnimationListener(null);
        this.alphaAnim.cancel();
        clearAnimation();
    }

    private void fade() {
        if (!this.isFadeAbility) {
            return;
        }
        this.alphaAnim.setDuration(4000L);
        this.alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                HwFadeSeekBar.this.rangeConfiguration.onSeekBarAnimationChanged(2);
                // While the user is still dragging, the bar stays visible; onStopTrackingTouch
                // starts a fresh fade.
                if (HwFadeSeekBar.this.isTrackingTouch) {
                    return;
                }
                HwFadeSeekBar.this.hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                HwFadeSeekBar.this.rangeConfiguration.onSeekBarAnimationChanged(1);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                HwFadeSeekBar.this.rangeConfiguration.onSeekBarAnimationChanged(0);
            }
        });
        startAnimation(this.alphaAnim);
    }

    private void fadeOutTitle() {
        // The title text is animated out only when its layout is not gone.
        if (this.titleLayout.getVisibility() == View.GONE) {
            return;
        }
        this.titleFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), 2130771980);
        this.titleTextView.setVisibility(View.VISIBLE);
        this.titleTextView.startAnimation(this.titleFadeOutAnimation);
    }

    private void hideBar() {
        // Stops a running fade first, so that its end callback cannot fire after the bar is
        // hidden.
        if (isFadeAnimationOn()) {
            stopFadeAnimation();
        }
        super.hide();
    }

    @Override
    public void hide() {
        // Sends the public hide through hideBar, so hiding always cancels a running fade.
        hideBar();
    }

    public boolean isFadeAnimationOn() {
        // True only between the start and the end of the current fade.
        return this.alphaAnim.hasStarted() && !this.alphaAnim.hasEnded();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        this.isTrackingTouch = true;
        cancelFade();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        this.isTrackingTouch = false;
        fade();
    }

    @Override
    public void setValueTo(float progress) {
        setValueTo(progress, true);
    }

    public void setValueTo(float progress, boolean isNeedAnim) {
        super.setValueTo(progress);
        // When isNeedAnim is false, only the value changes; visibility and any running fade are
        // left as they are.
        if (isNeedAnim) {
            setPriority(0);
            if (getVisibility() != View.VISIBLE) {
                show();
            }
            fade();
            setPriority(1);
        }
    }

    @Override
    public void show() {
        super.show();
        fade();
        fadeOutTitle();
    }

    public void stopFadeAnimation() {
        cancelFade();
    }
}
