package com.huawei.camera2.function.pro;

/**
 * Task run on the UI thread by the pro shutter button drawable.
 * When the countdown animation is cancelled:
 * the ring is cleared and the zoom bar is shown again.
 */
final class ResetOnCancelRunnable implements Runnable {
    private final ProShutterButtonCircleDrawable drawable;

    ResetOnCancelRunnable(ProShutterButtonCircleDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void run() {
        drawable.resetArc(false);
        // Without a zoom service only the ring is reset.
        if (drawable.zoomService != null) {
            drawable.zoomService.show();
        }
    }
}
