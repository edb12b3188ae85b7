/*
 * Maps the camera's EV, measured relative to its minimum exposure, onto the group's diff range. A
 * relative EV below 5 yields maxPxToMxDiff, above 13 yields minPxToMxDiff, and values in between
 * are interpolated linearly.
 */
package com.renrirel.ttlimageprocessing

import javax.inject.Inject
import kotlin.math.log2

class PreflashCalculatorImpl @Inject constructor() : PreflashCalculator {

  override fun estimatePreflashIntensity(
      cameraExposure: Exposure,
      cameraCharacteristics: CameraCharacteristics,
      groupDiff: FlashIntensityDiff
  ): Double {
    return calculateCameraEV(cameraExposure, cameraCharacteristics.minCameraExposure).let {
      when {
        it < MIN_DEFINED_CAMERA_EV -> groupDiff.maxPxToMxDiff
        it > MAX_DEFINED_CAMERA_EV -> groupDiff.minPxToMxDiff
        else -> {
          // Linear interpolation from the max diff to the min diff across the defined EV range
          val coefficient = (it - MIN_DEFINED_CAMERA_EV)
              .coerceAtLeast(0.0)
              .coerceAtMost(MIN_MAX_DELTA)
          val delta = groupDiff.minPxToMxDiff - groupDiff.maxPxToMxDiff
          // Example: EV 9 with max 6 and min 2 gives coefficient 4, so the result is 6 + 4 * (2 -
          // 6) / 8 = 4.
          groupDiff.maxPxToMxDiff + coefficient * delta / MIN_MAX_DELTA
        }
      }
    }
  }

  private fun calculateCameraEV(
      cameraExposure: Exposure,
      minCameraExposure: Exposure
  ): Double {
    // Equal exposures give 0, which is below the defined range and therefore selects
    // maxPxToMxDiff.
    return log2(cameraExposure.exposureValue / minCameraExposure.exposureValue)
  }
}
