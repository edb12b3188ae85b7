/*
 * Forwards the end of a ruler slide to the owning PortraitRangeValueScrollBar's slide listener;
 * the start of a slide is ignored.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;

final class PortraitRulerSlideListener implements RulerSeekBar.OnSlideListener {
    final PortraitRangeValueScrollBar scrollBar;

    PortraitRulerSlideListener(PortraitRangeValueScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public final void onEnterSlide() {
    }

    @Override
    public final void onExitSlide() {
        // No listener may be set, in which case the event is dropped.
        if (this.scrollBar.slideListener != null) {
            this.scrollBar.slideListener.exitSlide();
        }
    }
}
