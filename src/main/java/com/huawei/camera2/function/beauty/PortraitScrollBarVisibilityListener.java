/*
 * Mirrors the beauty layout's shown and hidden state onto the toolbar toggle and switches the
 * toggle's accessibility to match; value changes are ignored.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;

final class PortraitScrollBarVisibilityListener implements OnScrollBarChangedListener {
    final BeautyPortraitFunction owner;

    PortraitScrollBarVisibilityListener(BeautyPortraitFunction beautyPortraitFunction) {
        this.owner = beautyPortraitFunction;
    }

    @Override
    public final void onScrollBarValueChanged(String scrollValue, boolean fromUser) {
    }

    @Override
    public final void onScrollBarShown(boolean fromUser) {
        this.owner.scrollBarToggle.onScrollBarShown(true);
        this.owner.scrollBarController.setToggleAccessibility(true);
    }

    @Override
    public final void onScrollBarHidden(boolean fromUser) {
        this.owner.scrollBarToggle.onScrollBarHidden(true);
        this.owner.scrollBarController.setToggleAccessibility(false);
    }
}
