/*
 * Closed set of calibration outcomes: compute final exposure, or adjust preflash settings carrying
 * a pxToMxDiff value.
 */
package com.renrirel.ttlimageprocessing

sealed class CalibrationAction {
    object CalculateFinalExposure : CalibrationAction()
    data class AdjustPreflashSettings(val pxToMxDiff: Double) : CalibrationAction()
}
