/*
 * Drives the slide from a child menu back to the main list. When the attached animation starts,
 * the page is marked as animating, and the content view is made visible one layout width to the
 * left and slid back into place over 300 ms. When it ends, the child menu view is detached and
 * dropped. If a list position was saved, the list scrolls back to it and the saved value is
 * cleared.
 */
package com.huawei.camera2.uiservice.container.settingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.huawei.camera2.commonui.CustomFlingListView;

final class ContentSlideAnimatorListener extends AnimatorListenerAdapter {
    final SettingMenuPage page;

    ContentSlideAnimatorListener(SettingMenuPage settingMenuPage) {
        this.page = settingMenuPage;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation) {
        SettingMenuPage settingMenuPage = this.page;
        settingMenuPage.animating = false;
        View view = settingMenuPage.childMenuView;
        if (view != null) {
            view.clearAnimation();
        }
        settingMenuPage.orientationLayout.removeView(settingMenuPage.childMenuView);
        // Nulling the field tells other code, such as the null check in the exit listener, that no
        // child menu is open.
        settingMenuPage.childMenuView = null;
        View view2 = settingMenuPage.menuListView;
        // A saved position of -1 or less means nothing was saved; for example, position 5 with
        // offset -12 puts the top of item 5 twelve pixels above the top of the list.
        if ((view2 instanceof CustomFlingListView) && settingMenuPage.savedFirstVisiblePosition > -1) {
            ((CustomFlingListView) view2).setSelectionFromTop(settingMenuPage.savedFirstVisiblePosition, settingMenuPage.savedTopOffset);
            SettingMenuPage.clearSavedFirstVisiblePosition(settingMenuPage);
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animation) {
        SettingMenuPage settingMenuPage = this.page;
        settingMenuPage.animating = true;
        View view = settingMenuPage.contentView;
        if (view != null) {
            view.setX((float) (-settingMenuPage.orientationLayout.getWidth()));
            settingMenuPage.contentView.setVisibility(View.VISIBLE);
            settingMenuPage.contentView.animate().translationX(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                public final void onAnimationEnd(Animator animation) {
                    if (ContentSlideAnimatorListener.this.page.contentView != null) {
                        ContentSlideAnimatorListener.this.page.contentView.clearAnimation();
                    }
                }
            }).start();
        }
    }
}
