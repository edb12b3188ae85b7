/*
 * Runs one of three reset tasks on an untyped target, chosen by action: 0 resets the tip manager's
 * hint view, 1 resets a camera container, and any other value clears a preview area's external
 * views.
 */
package app.ui.container;

import com.huawei.camera2.uiservice.container.PreviewArea;

public final class PreviewRunnable implements Runnable {
    /**
     * Must be of the class that matches action, since run() casts it without checking.
     */
    public final Object target;
    public final int action;

    public PreviewRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                TipHintManager.resetHintView((TipHintManager) target);
                return;
            case 1:
                CameraContainer.resetCameraContainer((CameraContainer) target);
                return;
            default:
                PreviewArea.clearExternalViews((PreviewArea) target);
        }
    }
}
