package com.huawei.camera2.ui.page;

/**
 * Runnable that runs a page action chosen by a selector.
 */
public final class PageAltDispatchRunnable implements Runnable {
    public final int selector;

    public final Object target;

    /**
     * Initialize runnable parameters
     *
     * @param target the object the action runs on
     * @param selector runnable execute selector
     */
    public PageAltDispatchRunnable(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        Object target = this.target;
        // Selector 0 updates the preview size; every other value registers the receiver and
        // resets.
        switch(selector) {
            case 0:
                // The target type must match the selector or the cast throws ClassCastException.
                MainViewPageResolutionCallback.updatePreviewSizeAfterResolution((MainViewPageResolutionCallback) target);
                break;
            default:
                MainViewPage.registerReceiverAndReset((MainViewPage) target);
                break;
        }
    }
}
