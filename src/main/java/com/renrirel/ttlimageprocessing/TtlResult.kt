package com.renrirel.ttlimageprocessing

/**
 * The image intensity that a TTL result aims at; not referenced by the interface below.
 */
internal const val DesiredEnergy = 136

interface TtlResult {

    fun getShutterSpeed(iso: Int): Double

    fun getIso(shutterSpeed: Double): Int

    fun getOptimalExposure(): Exposure

}
