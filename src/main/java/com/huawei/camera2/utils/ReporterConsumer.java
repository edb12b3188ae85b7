/*
 * Adapts two static report calls to the Consumer interface, choosing between them by the int fixed
 * at construction.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

// Shared consumer; the type chooses which report action receives the value.
public final class ReporterConsumer implements Consumer {
    public final int type;

    public ReporterConsumer(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Object param) {
        switch (this.type) {
            case 0:
                ReporterWrap$1.onCosplaySelectEffect(param);
                return;
            // Every type other than 0, including negative ones, lands here.
            default:
                ReporterWrap$1.onGifGenerate(param);
                return;
        }
    }
}
