/*
 * Declares a module that is fed raw bytes through onReceivedData and schedules flashes. It also
 * exposes a master clock and a flow reporting convergence.
 */
package com.renrirel.api

import com.renrirel.tripleshot.MasterClock

import kotlinx.coroutines.flow.Flow

import kotlin.time.Duration

interface TripleShotModule {
    fun start()
    fun onReceivedData(data: ByteArray)
    fun stop()
    suspend fun scheduleFlash(
        timestampCD: Double,
        duration: Double,
        intensity: FStop,
        temp: Int,
        offset: Duration = Duration.ZERO
    )

    val hasConvergedFlow: Flow<Boolean>
    val masterClock: MasterClock
}
