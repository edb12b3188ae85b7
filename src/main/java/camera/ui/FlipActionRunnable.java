/*
 * Runnable that runs one of three static UI actions chosen by kind, passing the stored int to a
 * target cast to the class that kind expects.
 */
package camera.ui;

import app.ui.container.TipScreenArea;

import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.uiservice.controller.LowBatteryLowTempExecutor;

public final class FlipActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int start;

    public FlipActionRunnable(int start, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.start = start;
    }

    @Override
    public final void run() {
        // Kind 0 updates the fold UI type, 1 sets the tip area's Y translation, and any other
        // value shows the flash-disable dialog. A target of the wrong class throws
        // ClassCastException.
        switch (kind) {
            case 0:
                FlipController.updateUiTypeForFold((FlipController) target, start);
                return;
            case 1:
                TipScreenArea.setTipScreenTranslationY((TipScreenArea) target, start);
                return;
            default:
                LowBatteryLowTempExecutor.showDisableFlashDialog((LowBatteryLowTempExecutor) target, start);
        }
    }
}
