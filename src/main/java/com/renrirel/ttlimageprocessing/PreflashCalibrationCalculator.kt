/*
 * Contract for one calibration step: given an analysed result and the current diff, choose the
 * next action.
 */
package com.renrirel.ttlimageprocessing

import com.renrirel.imageprocessing.TTLResult

interface PreflashCalibrationCalculator {
  fun calibratePreflashIntensity(
    ttlResult: TTLResult,
    pxToMxDiff: Double
  ): CalibrationAction
}
