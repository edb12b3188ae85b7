/*
 * Passes each accepted value to one of two static ReporterWrap$1 methods, selected by the final
 * mode field, letting a single class stand in for two Consumer callbacks.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

/**
 * Mode 0 reports an unauthenticated cosplay network request; any other mode reports folding the scroll bar.
 */
public final class ReporterActionConsumerK implements Consumer {
    public final int mode;

    /**
     * Creates the consumer for one of its two actions.
     *
     * @param mode 0 for the first action, any other value for the second
     */
    public ReporterActionConsumerK(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onNetworkUnauthentical(param);
                return;
            // Any non-zero mode, including negatives, goes to this call.
            default:
                ReporterWrap$1.onFoldScrollBar(param);
                return;
        }
    }
}
