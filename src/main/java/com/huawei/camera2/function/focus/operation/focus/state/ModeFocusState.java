package com.huawei.camera2.function.focus.operation.focus.state;

import app.focus.FocusCallbackBase;
import app.focus2.FocusStateContext;

import com.huawei.camera2.function.focus.operation.ManualOperation;

/**
 * Focus state installed when the focus mode switches to AF-S or to manual focus. It behaves as a
 * NormalState; the flag is the capture-requested flag of that state, set for AF-S and cleared for
 * manual focus.
 */
public class ModeFocusState extends NormalState {
    /**
     * Creates the state.
     *
     * @param callback the focus callback
     * @param operation the focus operation
     * @param focusContext the focus context
     * @param captureRequested true for AF-S, false for manual focus
     */
    public ModeFocusState(FocusCallbackBase callback, ManualOperation<Float> operation, FocusStateContext focusContext,
            boolean captureRequested) {
        // The flag goes straight to the parent as its capture-requested flag, so AF-S and manual
        // focus differ only in that flag.
        super(callback, operation, focusContext, captureRequested);
    }
}
