package com.renrirel.ttlimageprocessing

/**
 * Minimum and maximum allowed preflash intensity difference.
 */
data class FlashIntensityDiff(val minPxToMxDiff: Double, val maxPxToMxDiff: Double)
