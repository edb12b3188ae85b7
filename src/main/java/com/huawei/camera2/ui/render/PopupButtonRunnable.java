/*
 * Runs one of two actions, chosen by kind. Kind 0 leaves the switch and invalidates the smooth
 * zoom bar of a ZoomBarRenderer$2 target. Every other kind runs the hide timeout of a PopupButton
 * target.
 */
package com.huawei.camera2.ui.render;

public final class PopupButtonRunnable
implements Runnable {
    public final int kind;
    public final Object target;

    public PopupButtonRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                PopupButton.handleHideTimeout((PopupButton)this.target);
                return;
            }
            case 0: 
        }
        ZoomBarRenderer$2.invalidateSmoothZoomBarOf((ZoomBarRenderer$2)this.target);
    }
}
