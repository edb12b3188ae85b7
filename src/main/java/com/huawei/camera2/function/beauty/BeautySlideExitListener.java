/*
 * Forwards the end of a slide on the portrait scroll bar to BeautyPortraitLayout.resetHdr for the
 * layout given at construction.
 */
package com.huawei.camera2.function.beauty;

/**
 * Beauty slide exit listener.
 */
final class BeautySlideExitListener implements PortraitRangeValueScrollBar.OnSlideListener {
    final BeautyPortraitLayout layout;

    BeautySlideExitListener(BeautyPortraitLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void exitSlide() {
        BeautyPortraitLayout.resetHdr(this.layout);
    }
}
