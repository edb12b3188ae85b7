package com.renrirel.ttlimageprocessing

/**
 * Settings of a preflash round.
 *
 * @property intensityDiff allowed range of the preflash to main flash intensity difference.
 * @property pxToMxDiff preflash to main flash intensity difference of this round.
 */
data class PreflashSettings(val intensityDiff: FlashIntensityDiff, val pxToMxDiff: Double)
