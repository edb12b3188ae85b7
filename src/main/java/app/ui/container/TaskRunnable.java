package app.ui.container;

/**
 * Refreshes a TipHintManager. Kind 0 named a platform-service deactivation that no platform service offers and no
 * caller posts; it was dropped.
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
            default:
                TipHintManager.refreshView((TipHintManager) this.target);
                return;
        }
    }
}
