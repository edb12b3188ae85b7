/*
 * Sends each accepted value to one of two static ReporterWrap$1 methods, chosen by the mode given
 * at construction; because the field is final, an instance never switches between them.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

/**
 * Mode 0 reports a cosplay network server failure; any other mode reports an exposure ball adjustment.
 */
public final class ReporterActionConsumerJ implements Consumer {
    public final int mode;

    /**
     * Creates the consumer for one of its two actions.
     *
     * @param mode 0 for the first action, any other value for the second
     */
    public ReporterActionConsumerJ(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onNetworkServerFailed(param);
                return;
            // Every mode that is not 0, negative ones too, reaches this branch.
            default:
                ReporterWrap$1.onExposureBallAdjust(param);
                return;
        }
    }
}
