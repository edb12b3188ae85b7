/*
 * Adapts a Consumer to two static ReporterWrap$1 calls chosen by the mode fixed at construction:
 * mode 0 calls onCosplayEnterTtpic, any other value calls onMivoViaGotoDouyin.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

public final class DispatchConsumerY implements Consumer {
    public final int mode;

    public DispatchConsumerY(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onCosplayEnterTtpic(param);
                return;
            default:
                ReporterWrap$1.onMivoViaGotoDouyin(param);
                return;
        }
    }
}
