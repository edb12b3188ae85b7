/*
 * Drives the slide from the main list into a child menu. When the attached animation starts, the
 * page is marked as animating and the child menu view is placed just past the right edge of the
 * orientation layout, then slid into place over 300 ms. When the attached animation ends, the flag
 * is cleared and the main content view is hidden.
 */
package com.huawei.camera2.uiservice.container.settingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class ChildViewAnimatorListener extends AnimatorListenerAdapter {
    final SettingMenuPage page;

    ChildViewAnimatorListener(SettingMenuPage settingMenuPage) {
        this.page = settingMenuPage;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation) {
        SettingMenuPage settingMenuPage = this.page;
        settingMenuPage.animating = false;
        // The content stays hidden until the reverse slide shows it again.
        settingMenuPage.contentView.setVisibility(View.GONE);
        settingMenuPage.contentView.clearAnimation();
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animation) {
        SettingMenuPage settingMenuPage = this.page;
        settingMenuPage.animating = true;
        View view = settingMenuPage.childMenuView;
        // Without a child view only the animating flag changes, and the content view is still
        // hidden at the end.
        if (view == null) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        // Removing before adding lets the view be re-added whether or not it already belonged to
        // this layout, and puts it last so it draws above the other children.
        settingMenuPage.orientationLayout.removeView(settingMenuPage.childMenuView);
        settingMenuPage.orientationLayout.addView(settingMenuPage.childMenuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An x equal to the layout width, such as 1080 for a 1080-pixel layout, starts the view
        // just off the right edge.
        settingMenuPage.childMenuView.setX((float) settingMenuPage.orientationLayout.getWidth());
        settingMenuPage.childMenuView.setVisibility(View.VISIBLE);
        settingMenuPage.childMenuView.animate().translationX(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public final void onAnimationEnd(Animator animation) {
                View view = ChildViewAnimatorListener.this.page.childMenuView;
                if (view != null) {
                    view.clearAnimation();
                }
            }
        }).start();
    }
}
