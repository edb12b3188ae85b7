/*
 * Bundles an owner, a view and one extra argument into a Runnable whose constructor fixes the
 * action. The AnimationControllerBase form sets classId 0 and runs the box second-level start
 * step. The TipScreenArea form sets classId 1 and applies a tips bottom margin.
 */
package com.huawei.camera2.ui.container.effectbar;

import app.ui.container.TipScreenArea;

import android.view.View;
import android.view.ViewGroup;

public final class AnimatorRunnable implements Runnable {
    public final int classId;
    public final Object owner;
    /**
     * Holds the second View for classId 0 and the LayoutParams for classId 1; run() casts it to
     * match.
     */
    public final Object argument;
    public final View view;

    public AnimatorRunnable(TipScreenArea tipScreenArea, ViewGroup.LayoutParams layoutParams, View view) {
        this.classId = 1;
        this.owner = tipScreenArea;
        this.argument = layoutParams;
        this.view = view;
    }

    public AnimatorRunnable(AnimationControllerBase animationControllerBase, View view, View secondView) {
        this.classId = 0;
        this.owner = animationControllerBase;
        this.view = view;
        this.argument = secondView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.classId;
        View view = this.view;
        Object argument = this.argument;
        Object owner = this.owner;
        switch (classId) {
            case 0:
                AnimationControllerBase.invokeOnBoxSecondAnimationStart((AnimationControllerBase) owner, view, (View) argument);
                return;
            // Covers classId 1, the only other value that the constructors set.
            default:
                TipScreenArea.applyTipsBottomMargin((TipScreenArea) owner, (ViewGroup.LayoutParams) argument, view);
                return;
        }
    }
}
