/*
 * Calls the work that kind selects: 0 runs applyHide on a SuperMacroCallbackImpl target, 1 passes
 * a TabContainer target to showExternalContainer, and any other value passes a TipScreenArea
 * target to updateCollaborateButtonVisibility. The target must have the type its kind expects, or
 * the cast throws ClassCastException.
 */
package app.ui.container;

/** Posted task; kind selects which target's work is run. */
public final class HideRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public HideRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: ((IntelligenceSceneArea.SuperMacroCallbackImpl) this.target).applyHide();
                break;
            case 1: TabContainer.showExternalContainer((TabContainer) this.target);
                break;
            default: TipScreenArea.updateCollaborateButtonVisibility((TipScreenArea) this.target);
                break;
        }
    }
}
