package com.huawei.camera2.arvector.vectordownload;

import com.huawei.camera2.ui.container.modeswitch.view.ModeIndicator;

import java.util.function.Consumer;

/**
 * Turns the mode indicator's text for a new orientation, in the way of one UI type: kind 0 (OTG) as a
 * landscape layout, kind 1 (TAH_NORMAL) as the tah layout, and any other kind as the normal layout.
 */
public final class ConsumerDispatcher implements Consumer<Integer> {
    private final ModeIndicator modeIndicator;
    /**
     * Fixed for the dispatcher's life, so every accept turns the indicator the same way.
     */
    private final int kind;

    /**
     * Creates the dispatcher.
     *
     * @param modeIndicator the mode indicator to turn
     * @param kind 0 for landscape, 1 for tah, others for normal orientation
     */
    public ConsumerDispatcher(ModeIndicator modeIndicator, int kind) {
        this.modeIndicator = modeIndicator;
        this.kind = kind;
    }

    @Override
    public void accept(Integer orientation) {
        // Only 0 and 1 have their own layout; any other value, negative ones included, gets the
        // normal layout.
        switch (kind) {
            case 0:
                modeIndicator.setLandOrientation(orientation);
                break;
            case 1:
                modeIndicator.setTahTypeOrientation(orientation);
                break;
            default:
                ModeIndicator.applyNormalOrientation(modeIndicator, orientation);
                break;
        }
    }
}
