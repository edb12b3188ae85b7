package com.huawei.camera2.uiservice.controller;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;

import mivovia.material.OverTemperatureController;

/**
 * flash controller for the over temperature flash state
 *
 */
public final class FlashStateController {

    private final LowBatteryLowTempExecutor.FlashExecutor flashExecutor;

    /**
     * Constructor
     *
     * @param executor       flash state handler
     */
    public FlashStateController(@NonNull LowBatteryLowTempExecutor.FlashExecutor executor) {
        flashExecutor = executor;
    }

    /**
     * Enables or disables the flash according to the state from OverTemperatureController.
     */
    public void refreshFlashState() {
        // Flash-off state 0 turns the flash on and 1 turns it off; any other value leaves the
        // flash unchanged.
        int flashOffState = OverTemperatureController.getFlashOff();
        switch (flashOffState) {
            case 0:
                flashExecutor.enableFlash();
                break;
            case 1:
                flashExecutor.disableFlash();
                break;
            default:
                Log.pass();
                break;
        }
    }
}
