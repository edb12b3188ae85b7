/*
 * Passes each accepted value, unchanged, to one of two static ReporterWrap$1 methods; the mode set
 * in the constructor is final, so a given instance always calls the same one.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

/**
 * Mode 0 reports an imported cosplay material; any other mode reports the restore-default dialog action.
 */
public final class ReporterActionConsumerF implements Consumer {
    public final int mode;

    /**
     * Creates the consumer for one of its two actions.
     *
     * @param mode 0 for the first action, any other value for the second
     */
    public ReporterActionConsumerF(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onCosplayMaterialImported(param);
                return;
            // Any mode other than 0, including negative values, takes this branch.
            default:
                ReporterWrap$1.onRestoreDefaultDialogAction(param);
                return;
        }
    }
}
