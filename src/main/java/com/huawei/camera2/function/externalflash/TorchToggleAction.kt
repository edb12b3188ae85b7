/*
 * Flips isVideoLightEnabled and then notifies flashListener, so the flag already holds the new
 * value when clickTorchButton runs.
 */
package com.huawei.camera2.function.externalflash

import com.huawei.camera2.utils.Log

class TorchToggleAction(private val flash: RenrirelFlashKt) {
    fun toggle() {
        flash.isVideoLightEnabled = !flash.isVideoLightEnabled
        flash.flashListener.clickTorchButton()
        Log.i(flash.TAG, "toggle = ${flash.isVideoLightEnabled}")
    }
}
