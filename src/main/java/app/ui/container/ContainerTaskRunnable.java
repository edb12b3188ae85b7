/*
 * Runnable that runs one container task chosen by kind. Kind 0 updates the held CameraContainer;
 * any other kind recomputes the TreasureBoxArea landscape translation through refreshUiType, so
 * target must match that cast.
 */
package app.ui.container;

import com.huawei.camera2.uiservice.Container;

public final class ContainerTaskRunnable implements Runnable {
    public final int kind;
    public final Container target;

    public ContainerTaskRunnable(Container obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CameraContainer.updateContainer((CameraContainer) this.target);
                return;
            default:
                TreasureBoxArea.refreshUiType((TreasureBoxArea) this.target);
                return;
        }
    }
}
