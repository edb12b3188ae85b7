package com.huawei.camera2.ui.page;

/**
 * Runnable that runs a page action chosen by a selector.
 */
public final class PageSwitchRunnable implements Runnable {
    public final int selector;

    public final Object target;

    /**
     * Initialize runnable parameters
     *
     * @param target the object the action runs on
     * @param selector runnable execute selector
     */
    public PageSwitchRunnable(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        Object target = this.target;
        // Selector 0 removes the blur after the first preview; any other value plays the front
        // camera ring.
        switch(selector) {
            case 0:
                // A target of the wrong class for the selector makes the cast throw
                // ClassCastException.
                MainViewPagePreviewStateCallback.unBlurAfterFirstPreview((MainViewPagePreviewStateCallback) target);
                break;
            default:
                MainViewPage.playFrontCameraRing((MainViewPage) target);
                break;
        }
    }
}
