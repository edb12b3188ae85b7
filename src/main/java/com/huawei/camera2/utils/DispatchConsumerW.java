/*
 * Adapts a Consumer to two static ReporterWrap$1 calls chosen by the mode fixed at construction:
 * mode 0 calls onMaterialUsedTime, any other value calls onMivoViaModeValue.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

public final class DispatchConsumerW implements Consumer {
    public final int mode;

    public DispatchConsumerW(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onMaterialUsedTime(param);
                return;
            default:
                ReporterWrap$1.onMivoViaModeValue(param);
                return;
        }
    }
}
