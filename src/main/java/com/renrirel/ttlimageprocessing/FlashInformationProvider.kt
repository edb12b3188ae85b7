package com.renrirel.ttlimageprocessing

/**
 * Provides information about flashes.
 * */
interface FlashInformationProvider {
    /**
     * Calculates flash energy for provided [intensityShift] and [shutterSpeed].
     * */
    fun getFlashEnergy_kIfJnKk(intensityShift: Double, shutterSpeed: Double): Double
    /**
     * Allowed difference between lit and unlit image's POIs intensity.
     * */
    fun getIntensityDiff(): FlashIntensityDiff

}
