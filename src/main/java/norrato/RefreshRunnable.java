/*
 * Posted work that reapplies the scene extension's scene list and card layout to its capture tip.
 */
package norrato;

/**
 * The runnable used to refresh the ui.
 */
final class RefreshRunnable implements Runnable {
    final NorraToScene2Extension parent;

    RefreshRunnable(NorraToScene2Extension sceneExtension) {
        parent = sceneExtension;
    }

    @Override
    public final void run() {
        // The fields are read when run executes rather than at construction, so it uses the latest
        // list and layout.
        parent.captureTip.setActionName(parent.sceneList, parent.sceneCardLayout);
    }
}
