/*
 * Forwards a capture to flashListener only while isScheduleFlashAvailable is true, and otherwise
 * does nothing.
 */
package com.huawei.camera2.function.externalflash

class CaptureButtonAction(private val flash: RenrirelFlashKt) {
    /**
     * Capture button
     */
    suspend fun capture() {
        if (flash.isScheduleFlashAvailable) {
            flash.flashListener.capture()
        }
    }
}
