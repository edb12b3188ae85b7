package app.ui.container;

/**
 * Kind 0 deactivates the platform service of the container owning the callback, if it has one. Any
 * other kind refreshes a TipHintManager. The target must match the kind.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override 
    public final void run() {
        switch (this.kind) {
            case 0:
                CameraContainer cameraContainer = ((CameraContainer.ContainerCallback) this.target).cameraContainer;
                if (cameraContainer.platformService != null) {
                    cameraContainer.platformService.setActive(false);
                    return;
                }
                return;
            default:
                TipHintManager.refreshView((TipHintManager) this.target);
                return;
        }
    }
}
