/*
 * Adapts a Consumer to two static ReporterWrap$1 calls chosen by the constructor mode: mode 0
 * calls onCosplayMuteMusic, any other value calls onBackPressed.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

public final class DispatchConsumerZ implements Consumer {
    public final int mode;

    public DispatchConsumerZ(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onCosplayMuteMusic(param);
                return;
            default:
                ReporterWrap$1.onBackPressed(param);
                return;
        }
    }
}
