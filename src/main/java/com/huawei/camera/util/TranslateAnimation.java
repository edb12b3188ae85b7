/*
 * Switches between two pages, sliding them horizontally over 300 ms when both are translation
 * pages and the old one is visible, and otherwise just pausing the old page and resuming the new
 * one. One ValueAnimator field is reused across calls, so a new switch cancels a running slide
 * first. The UiManager's camera context is told when each slide starts and ends.
 */
package com.huawei.camera.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.huawei.camera.model.CameraManager;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.ui.page.TranslationPage;

public class TranslateAnimation {
    private ValueAnimator mValueAnimator;
    private UiManager mUiManager;

    /**
     * constructor of TranslateAnimation.
     * 
     * @param uiManager The instance of class UiManager.
     */
    public TranslateAnimation(UiManager uiManager) {
        mUiManager = uiManager;
    }

    /**
     * switch from the old page to the new page.
     * 
     * @param oldPage old page
     * @param newPage new page
     */
    public void translate(Page oldPage, Page newPage) {
        translate(oldPage, newPage, false);
    }

    /**
     * switch from the old page to the new page, sliding both when they are translation pages.
     * 
     * @param oldPage old page
     * @param newPage new page
     * @param revert revert animation or not
     */
    public void translate(Page oldPage, Page newPage, final boolean revert) {
        // Null pages fail the instanceof checks, so the plain branch below null-checks each page
        // before pausing or resuming it.
        if (oldPage instanceof TranslationPage && newPage instanceof TranslationPage) {
            final TranslationPage _oldPage = (TranslationPage) oldPage;
            if (!_oldPage.isVisible()) {
                oldPage.pause();
                newPage.resume();
                return;
            }
            // Cancelling runs the end handler of the earlier slide, which pauses its old page and
            // resets its pages to x 0 before the new start position is captured.
            if (mValueAnimator != null && mValueAnimator.isRunning()) {
                mValueAnimator.cancel();
            }
            final TranslationPage _newPage = (TranslationPage) newPage;
            final int width = _oldPage.getWidth();
            final float x = _oldPage.getX();
            mValueAnimator = ValueAnimator.ofFloat(0, width);
            mValueAnimator.setDuration(300L);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Example with width 1080 and x 0: at value 540 the forward slide puts the old
                    // page at -540 and the new one at 540; revert mirrors this so both move
                    // rightward.
                    int ratio = ((Float) animation.getAnimatedValue()).intValue();
                    if (revert) {
                        _oldPage.setX(x + ratio);
                        _newPage.setX(x + ratio - width);
                    } else {
                        _oldPage.setX(x - ratio);
                        _newPage.setX(x - ratio + width);
                    }
                }
            });
            mValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Resuming at the start lets the new page render while it slides in.
                    _newPage.resume();
                    ((CameraManager) mUiManager.getCameraContext()).onAnimationEventStart();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both pages end at x 0, not at the captured start x.
                    _newPage.setX(0);
                    _oldPage.pause();
                    _oldPage.setX(0);
                    ((CameraManager) mUiManager.getCameraContext()).onAnimationEventEnd();
                }
            });
            mValueAnimator.start();
        } else {
            if (oldPage != null) {
                oldPage.pause();
            }
            if (newPage != null) {
                newPage.resume();
            }
        }
    }
}
