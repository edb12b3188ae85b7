/*
 * Builds a fresh calibration calculator for a group's diff range, so each one starts with empty
 * stepping history.
 */
package com.renrirel.ttlimageprocessing

import javax.inject.Inject

class PreflashCalibrationCalculatorFactory @Inject constructor() {

  fun create(groupFlashIntensityDiff: FlashIntensityDiff): PreflashCalibrationCalculator {
    return PreflashCalibrationCalculatorImpl(groupFlashIntensityDiff)
  }
}
