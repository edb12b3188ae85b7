/*
 * Contract for turning a camera exposure and a flash group's diff range into a starting preflash
 * intensity diff.
 */
package com.renrirel.ttlimageprocessing

interface PreflashCalculator {
  fun estimatePreflashIntensity(
      cameraExposure: Exposure,
      cameraCharacteristics: CameraCharacteristics,
      groupDiff: FlashIntensityDiff
  ): Double
}
