/*
 * Declares the contract for an external flash. Callers register a RenrirelFlashListener with a
 * CoroutineScope, read the connection state and the user intensity, and drive the video light
 * through suspend calls.
 */
package com.huawei.camera2.function.externalflash

import kotlinx.coroutines.CoroutineScope

interface ExternalFlashListener {
    fun setListener(renrirelFlashListener: RenrirelFlashListener?, coroutineScope: CoroutineScope)

    /**
     * init, disConnect and resetFlashIntensityState have empty default bodies, so implementers
     * override only the ones they need.
     */
    fun init() {}

    fun disConnect() {}

    fun resetFlashIntensityState() {}

    val ttlManager: TtlManagerListener

    val connectState: Boolean

    val userFlashIntensity: Double

    suspend fun videoIntensity(intensity: Int)

    suspend fun switchVideoLight(isOn: Boolean)

    interface RenrirelFlashListener {
        fun deviceConnect()

        fun deviceDisConnect()

        fun clickTorchButton()

        fun capture()
    }
}
