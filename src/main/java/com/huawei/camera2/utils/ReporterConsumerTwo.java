/*
 * Adapts a Consumer to two ReporterWrap$1 handlers picked by the fixed id: 0 passes the value to
 * onCosplayNetworkSuccess, and any other id to onRestoreExposureParams.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

/**
 * Forwards the consumed value to a ReporterWrap$1 handler chosen by id.
 */
public final class ReporterConsumerTwo implements Consumer {
    public final int id;

    public ReporterConsumerTwo(int id) {
        this.id = id;
    }

    @Override
    public final void accept(Object param) {
        switch (this.id) {
            case 0:
                ReporterWrap$1.onCosplayNetworkSuccess(param);
                return;
            default:
                ReporterWrap$1.onRestoreExposureParams(param);
                return;
        }
    }
}
