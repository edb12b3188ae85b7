/*
 * Adapts a Consumer to two static ReporterWrap$1 calls chosen by the constructor mode: mode 0
 * calls onCosplayClearEffect, any other value calls onMivoViaShare.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

public final class DispatchConsumerX implements Consumer {
    public final int mode;

    public DispatchConsumerX(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onCosplayClearEffect(param);
                return;
            default:
                ReporterWrap$1.onMivoViaShare(param);
                return;
        }
    }
}
