/*
 * Re-runs bubble placement whenever the observed view's layout changes. It passes the bubble,
 * parent view, view to lay out and height captured at construction to
 * BubbleController.Bubble.positionBubbleDelayed, and ignores the new and old bounds.
 */
package app.activity;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final BubbleController.Bubble bubble;
    public final View parentView;
    public final View needLayoutView;
    public final int height;

    public LayoutChangeListener(BubbleController.Bubble bubble, View view, View view2, int i) {
        this.bubble = bubble;
        this.parentView = view;
        this.needLayoutView = view2;
        this.height = i;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        BubbleController.Bubble.positionBubbleDelayed(this.bubble, this.parentView, this.needLayoutView, this.height);
    }
}
