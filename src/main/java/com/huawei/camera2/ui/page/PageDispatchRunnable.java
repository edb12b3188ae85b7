package com.huawei.camera2.ui.page;

/**
 * Runnable that runs a page action chosen by a selector.
 */
public final class PageDispatchRunnable implements Runnable {
    public final int selector;

    public final Object target;

    /**
     * Initialize runnable parameters
     *
     * @param target the object the action runs on
     * @param selector runnable execute selector
     */
    public PageDispatchRunnable(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        Object target = this.target;
        // Selector 0 posts the resolution change; any other value, not only 1, runs the
        // mode-changed UI update.
        switch(selector) {
            case 0:
                // The target must match the selector's class or the cast throws
                // ClassCastException.
                ((MainViewPageResolutionCallback) target).postResolutionChangeOnMainThread();
                break;
            default:
                ((MainViewPage) target).updateModeChangedUi();
                break;
        }
    }
}
