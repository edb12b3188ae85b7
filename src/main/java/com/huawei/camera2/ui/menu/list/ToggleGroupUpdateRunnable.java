/*
 * Runnable that calls one of two ToggleGroupLayout methods, chosen by an integer selector, so one
 * class can be posted for either. Selector 0 calls showToggleHolderViewNow; any other value calls
 * runHideProMenuDelayed.
 */
package com.huawei.camera2.ui.menu.list;

public final class ToggleGroupUpdateRunnable implements Runnable {
    public final int selector;
    public final ToggleGroupLayout layout;

    public ToggleGroupUpdateRunnable(ToggleGroupLayout layout, int selector) {
        this.selector = selector;
        this.layout = layout;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        ToggleGroupLayout toggleLayout = this.layout;
        switch (selector) {
            case 0:
                toggleLayout.showToggleHolderViewNow();
                return;
            default:
                toggleLayout.runHideProMenuDelayed();
                return;
        }
    }
}
