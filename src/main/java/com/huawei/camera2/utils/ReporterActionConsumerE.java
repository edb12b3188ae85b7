/*
 * Forwards each value given to accept to one of two static ReporterWrap$1 methods, chosen once by
 * the mode fixed at construction, so one class can serve as two different Consumer callbacks.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

/**
 * Mode 0 reports a switch to photo; any other mode reports a mode switcher click.
 */
public final class ReporterActionConsumerE implements Consumer {
    public final int mode;

    /**
     * Creates the consumer for one of its two actions.
     *
     * @param mode 0 for the first action, any other value for the second
     */
    public ReporterActionConsumerE(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onSwitchToPhoto(param);
                return;
            // Every mode except 0, negatives included, lands here.
            default:
                ReporterWrap$1.onModeSwitcherClick(param);
                return;
        }
    }
}
