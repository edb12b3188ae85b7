/*
 * Forwards an accepted value to one of two ReporterWrap$1 handlers chosen by kind: 0 calls
 * onUnFoldScrollBar, and any other value calls onLensCovered.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

public final class ReporterWrapConsumer implements Consumer {

    public final int kind;

    public ReporterWrapConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object param) {
        switch(this.kind) {
            case 0:
                ReporterWrap$1.onUnFoldScrollBar(param);
                break;
            default:
                ReporterWrap$1.onLensCovered(param);
                break;
        }
    }
}
