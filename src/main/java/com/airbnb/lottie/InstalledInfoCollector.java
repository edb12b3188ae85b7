package com.airbnb.lottie;

import app.camera.focus.SuperMacroController;

/**
 * A task posted to the main thread by the super macro controller; the action code picks what it
 * does to its target. Code 11 hides the super macro entry once the macro icon is no longer shown.
 */
public final class InstalledInfoCollector implements Runnable {
    private final Object target;
    private final int action;

    /**
     * Creates the task.
     *
     * @param target the object that the action works on
     * @param action the action code
     */
    public InstalledInfoCollector(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    /**
     * Runs the action on the target.
     */
    @Override
    public void run() {
        // Every other code is ignored without a log. The cast throws if code 11 is paired with a
        // target that is not a SuperMacroController.
        if (action == 11) {
            SuperMacroController.hideSuperMacroEntry((SuperMacroController) target);
        }
    }
}
