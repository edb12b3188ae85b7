/*
 * Forwards each accepted value to one of two static report methods of ReporterWrap$1. The method
 * is chosen by the mode fixed at construction, so a single class can serve as either of two
 * callbacks.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

/**
 * Mode 0 reports a cosplay material import; any other mode reports a selected effect.
 */
public final class TaggedConsumer implements Consumer {
    public final int mode;

    /**
     * Creates the consumer for one of its two actions.
     *
     * @param mode 0 for the first action, any other value for the second
     */
    public TaggedConsumer(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onCosplayImportMaterial(param);
                return;
            // Every mode other than 0, negative ones included, takes this branch.
            default:
                ReporterWrap$1.onMivoViaSelectEffect(param);
                return;
        }
    }
}
