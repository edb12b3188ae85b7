/*
 * Lowers currentLightLevel by 10, sends the new level only when it lies inside 20..100, then
 * clamps it to that range.
 */
package com.huawei.camera2.function.externalflash

import com.huawei.camera2.utils.Log

class DecreaseLightAction(private val flash: RenrirelFlashKt) {
    suspend fun decrease() {
        flash.currentLightLevel -= 10
        // At 20 the level drops to 10, so videoIntensity is not called and clamping restores 20.
        if (flash.currentLightLevel in 20..100) {
            flash.hasChangedFlashIntensity = true
            flash.videoIntensity(flash.currentLightLevel)
        }
        flash.currentLightLevel = when {
            flash.currentLightLevel > 100 -> 100
            flash.currentLightLevel < 20 -> 20
            else -> flash.currentLightLevel
        }
        Log.i(flash.TAG, "Decrease,  value = ${flash.currentLightLevel}")
    }
}
