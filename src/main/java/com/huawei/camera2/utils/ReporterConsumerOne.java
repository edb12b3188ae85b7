/*
 * Adapts a Consumer to two ReporterWrap$1 handlers picked by the fixed id: 0 passes the value to
 * onSwitchToVideo, and any other id to onScrollModeMenu.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

/**
 * Forwards the consumed value to a ReporterWrap$1 handler chosen by id.
 */
public final class ReporterConsumerOne implements Consumer {
    public final int id;

    public ReporterConsumerOne(int id) {
        this.id = id;
    }

    @Override
    public final void accept(Object param) {
        switch (this.id) {
            case 0:
                ReporterWrap$1.onSwitchToVideo(param);
                return;
            default:
                ReporterWrap$1.onScrollModeMenu(param);
                return;
        }
    }
}
