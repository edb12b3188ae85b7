/*
 * Runs one step of an iterative search for the preflash intensity diff and keeps every proposed
 * diff within the group's min and max. Each call classifies the latest result and either returns a
 * new diff to try or asks for the final exposure. The previous diff and the previous usefulness
 * are kept between calls. When the result flips between too high and too low, they let the step
 * shrink to half the last move. One instance therefore serves one sequence, with calls made in
 * capture order.
 */
package com.renrirel.ttlimageprocessing

import com.renrirel.imageprocessing.TTLResult
import com.renrirel.imageprocessing.Usefulness
import javax.inject.Inject
import kotlin.math.abs

class PreflashCalibrationCalculatorImpl @Inject constructor(
  private val groupFlashIntensityDiff: FlashIntensityDiff
) : PreflashCalibrationCalculator {

  /**
   * Diff tried before the current one; every adjusting branch sets it to the current diff before
   * returning, and the flip branches halve the distance to it.
   */
  private var pxToMxLastStepDiff = 0.0
  /**
   * Usefulness seen on the previous call, Undefined before the first; it is updated after every
   * call, whatever branch ran.
   */
  private var lastUsefulness: Usefulness = Usefulness.Undefined

  override fun calibratePreflashIntensity(
    ttlResult: TTLResult,
    pxToMxDiff: Double
  ): CalibrationAction {
    val usefulness = ttlResult.usefulness
    return when {
      // A Bad result below the max diff raises the diff by its coefficient times 3, capped at max.
      // For example, diff 2 with NotEnoughPixels at distance 0.5 gives 3.5, and any other reason
      // adds a full 3.
      usefulness is Usefulness.Bad && pxToMxDiff < groupFlashIntensityDiff.maxPxToMxDiff -> {
        val correctionCoef =
          (usefulness.reason as? Usefulness.Reason.NotEnoughPixels)?.distanceToTarget ?: 1.0
        pxToMxLastStepDiff = pxToMxDiff
        val newPxToMxDiff = (pxToMxDiff + correctionCoef * BAD_CORRECTION_STEP)
          .coerceAtMost(groupFlashIntensityDiff.maxPxToMxDiff)
        CalibrationAction.AdjustPreflashSettings(newPxToMxDiff)
      }
      // A Bad result at or above the max diff cannot be raised further, so the search stops.
      usefulness is Usefulness.Bad -> CalibrationAction.CalculateFinalExposure
      // DarkHigh stops the search whatever the diff.
      usefulness is Usefulness.DarkHigh -> CalibrationAction.CalculateFinalExposure
      // Overshot after being too low: step back by half of the last step
      (lastUsefulness is Usefulness.PxLow || lastUsefulness is Usefulness.Bad) &&
        usefulness is Usefulness.PxHigh -> {
        if (pxToMxDiff > groupFlashIntensityDiff.minPxToMxDiff) {
          // Example: last diff 2, current 5, now PxHigh gives 5 - 0.5 * 3 = 3.5, floored at min.
          val correctionDiff =
            pxToMxDiff - 0.5 * abs((pxToMxLastStepDiff - pxToMxDiff))

          val newPxToMxDiff = correctionDiff
            .coerceAtLeast(groupFlashIntensityDiff.minPxToMxDiff)
          pxToMxLastStepDiff = pxToMxDiff
          CalibrationAction.AdjustPreflashSettings(newPxToMxDiff)
        } else {
          CalibrationAction.CalculateFinalExposure
        }
      }
      usefulness is Usefulness.PxHigh -> {
        if (pxToMxDiff > groupFlashIntensityDiff.minPxToMxDiff) {
          // Example: diff 4 with overexposureRate 0.25 gives 4 - 6 * 0.25 = 2.5, floored at min; a
          // diff already at min stops the search.
          val correctionDiff: Double =
            pxToMxDiff - OVEREXPOSURE_COMPENSATION_SCALE * usefulness.overexposureRate
          val newPxToMxDiff = correctionDiff
            .coerceAtLeast(groupFlashIntensityDiff.minPxToMxDiff)
          pxToMxLastStepDiff = pxToMxDiff
          CalibrationAction.AdjustPreflashSettings(newPxToMxDiff)
        } else {
          CalibrationAction.CalculateFinalExposure
        }
      }
      // Undershot after being too high: step forward by half of the last step
      lastUsefulness is Usefulness.PxHigh &&
        (usefulness is Usefulness.PxLow || usefulness is Usefulness.Bad) -> {
        if (pxToMxDiff < groupFlashIntensityDiff.maxPxToMxDiff) {
          // Example: last diff 5, current 3.5, now PxLow gives 3.5 + 0.75 = 4.25, capped at max.
          val correctionDelta = 0.5 * abs((pxToMxLastStepDiff - pxToMxDiff))
          val maxPxToMxDiff =
            (pxToMxDiff + correctionDelta).coerceAtMost(groupFlashIntensityDiff.maxPxToMxDiff)
          pxToMxLastStepDiff = pxToMxDiff
          CalibrationAction.AdjustPreflashSettings(maxPxToMxDiff)
        } else {
          CalibrationAction.CalculateFinalExposure
        }
      }
      usefulness is Usefulness.PxLow -> {
        if (pxToMxDiff < groupFlashIntensityDiff.maxPxToMxDiff) {
          // Without a prior PxHigh, the diff rises by 2 times distanceToTarget, so 3 with distance
          // 0.5 becomes 4; a diff already at max stops the search.
          val correctionDelta =
            (MAX_PX_LOW_CORRECTION * usefulness.distanceToTarget)
          val maxPxToMxDiff =
            (pxToMxDiff + correctionDelta).coerceAtMost(groupFlashIntensityDiff.maxPxToMxDiff)
          pxToMxLastStepDiff = pxToMxDiff
          CalibrationAction.AdjustPreflashSettings(maxPxToMxDiff)
        } else {
          CalibrationAction.CalculateFinalExposure
        }
      }
      usefulness is Usefulness.Good ->
        CalibrationAction.CalculateFinalExposure
      else -> CalibrationAction.CalculateFinalExposure
    }.also {
      // Recorded only after the branch is chosen, so the flip checks compare against the previous
      // call.
      lastUsefulness = usefulness
    }
  }
}
