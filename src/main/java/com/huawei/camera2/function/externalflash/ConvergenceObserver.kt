/*
 * Turns each hasConvergedFlow value into a connect or disconnect call and stores it in
 * isScheduleFlashAvailable, which CaptureButtonAction checks.
 */
package com.huawei.camera2.function.externalflash

import kotlinx.coroutines.flow.collect

class ConvergenceObserver(private val flash: RenrirelFlashKt) {
    suspend fun observe() {
        // If tripleShotModule is null, observe returns at once without collecting.
        flash.tripleShotModule?.hasConvergedFlow?.collect { hasConverged ->
            if (hasConverged) {
                flash.flashListener.deviceConnect()
            } else {
                flash.flashListener.deviceDisConnect()
            }
            flash.isScheduleFlashAvailable = hasConverged
        }
    }
}
