/*
 * Defers one of three static calls to a later run, usually posted to the main thread. Each
 * instance holds a function, a boolean and a kind number, and run sends the boolean to the static
 * method that the kind selects. The caller must pair each kind with the matching function type, or
 * the cast throws a ClassCastException.
 */
package meltezo;

import app.camera.focus.SuperMacroController;

import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.function.beauty.BeautyPortraitFunction;

public final class ToggleRunnable implements Runnable {
    public final int kind;
    public final FunctionBase function;
    public final boolean enabled;

    public ToggleRunnable(FunctionBase function, boolean enabled, int kind) {
        this.kind = kind;
        this.function = function;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean enabled = this.enabled;
        FunctionBase function = this.function;
        // kind selects which function type receives the callback
        switch (kind) {
            case 0:
                MelteZoModeFunction.showToast((MelteZoModeFunction) function, enabled);
                break;
            case 1:
                BeautyPortraitFunction.refreshScrollBar((BeautyPortraitFunction) function, enabled);
                break;
            default:
                // Any kind other than 0 or 1 ends here, so the function must be a
                // SuperMacroController.
                SuperMacroController.setSuperMacroEntryEnabled((SuperMacroController) function, enabled);
        }
    }
}
