/*
 * Accumulates TTL results from successive pre-flashes and lets a calibration calculator pick the
 * next action until the cap is reached. After that, it selects the result on which to base the
 * final exposure.
 */
package com.renrirel.ttlimageprocessing

import com.renrirel.imageprocessing.TTLResult
import com.renrirel.imageprocessing.Usefulness

private const val MAX_PRE_FLASH_COUNT = 4

class TTLResultsAnalyzer(private val preflashCalibrationCalculator: PreflashCalibrationCalculator) {
    /**
     * Grows with each submission and is never cleared, so one analyzer serves one pre-flash
     * sequence.
     */
    private val ttlResults = mutableListOf<TTLResult>()

    fun submitResultAndCalculateAction(ttlResult: TTLResult, pxToMxDiff: Double): CalibrationAction {
        ttlResults.add(ttlResult)
        // A fifth submission is added to the list and then fails this check with
        // IllegalStateException.
        check(ttlResults.size <= MAX_PRE_FLASH_COUNT)
        // Results one to three go to the calculator, while the fourth skips it and ends
        // calibration.
        return if (ttlResults.size == MAX_PRE_FLASH_COUNT) {
            CalibrationAction.CalculateFinalExposure
        } else {
            preflashCalibrationCalculator.calibratePreflashIntensity(ttlResult, pxToMxDiff)
        }
    }

    // Prefers a good last result, then the brightest low result, the darkest high result,
    // the first dark-high result, and finally falls back to the last result.
    fun getBestResult(): TTLResult {
        // Requires at least one prior submission; otherwise it throws IllegalStateException.
        check(ttlResults.isNotEmpty())

        val lastResult = ttlResults.last()
        if (lastResult.usefulness is Usefulness.Good) return lastResult
        val pxLowResult = ttlResults.filter { it.usefulness is Usefulness.PxLow }.maxByOrNull { it.pxCenter }
        if (pxLowResult != null) return pxLowResult

        val pxHighResult = ttlResults.filter { it.usefulness is Usefulness.PxHigh }.minByOrNull { it.pxCenter }
        if (pxHighResult != null) return pxHighResult

        val darkHigh = ttlResults.find { it.usefulness is Usefulness.DarkHigh }
        if (darkHigh != null) return darkHigh

        return lastResult
    }
}
