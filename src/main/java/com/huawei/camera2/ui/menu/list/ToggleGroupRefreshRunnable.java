/*
 * Runnable that calls one of two ToggleGroupLayout methods, chosen by an integer selector, so one
 * class can be posted for either action. Selector 0 runs runHideProMenuDelayed; every other value
 * runs onScrollBarHide.
 */
package com.huawei.camera2.ui.menu.list;

public final class ToggleGroupRefreshRunnable implements Runnable {
    public final int selector;
    public final ToggleGroupLayout layout;

    public ToggleGroupRefreshRunnable(ToggleGroupLayout layout, int selector) {
        this.selector = selector;
        this.layout = layout;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        ToggleGroupLayout layout = this.layout;
        switch (selector) {
            case 0:
                layout.runHideProMenuDelayed();
                return;
            default:
                layout.onScrollBarHide();
                return;
        }
    }
}
