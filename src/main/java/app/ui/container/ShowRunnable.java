/*
 * Calls the work that kind selects: 0 runs applyShow on a SuperMacroCallbackImpl target, 1 passes
 * a CameraContainer target to applyOrientationChange, and any other value passes a TipScreenArea
 * target to hideCollaborateButton. The target must have the type its kind expects, or the cast
 * throws.
 */
package app.ui.container;

/** Posted task; kind selects which target's work is run. */
public final class ShowRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ShowRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: ((IntelligenceSceneArea.SuperMacroCallbackImpl) this.target).applyShow();
                break;
            case 1: CameraContainer.applyOrientationChange((CameraContainer) this.target);
                break;
            default: TipScreenArea.hideCollaborateButton((TipScreenArea) target);
                break;
        }
    }
}
