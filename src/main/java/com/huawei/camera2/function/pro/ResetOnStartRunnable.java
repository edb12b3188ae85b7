package com.huawei.camera2.function.pro;

/**
 * Task run on the UI thread by the pro shutter button drawable.
 * When the countdown animation starts:
 * the ring is drawn full and the zoom bar is hidden while the exposure runs.
 */
final class ResetOnStartRunnable implements Runnable {
    private final ProShutterButtonCircleDrawable drawable;

    ResetOnStartRunnable(ProShutterButtonCircleDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void run() {
        drawable.resetArc(true);
        // Without a zoom service only the ring changes, and the zoom bar stays visible.
        if (drawable.zoomService != null) {
            drawable.zoomService.hide();
        }
    }
}
