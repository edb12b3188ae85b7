package com.renrirel.ttlimageprocessing

/**
 * Private and not referenced by the interface below.
 */
private const val DesiredEnergy = 136

interface TtlResult {

    fun getShutterSpeed(iso: Int): Double

    fun getIso(shutterSpeed: Double): Int

    fun getOptimalExposure(): Exposure

}
