/*
 * Each call yields a fresh analyzer with an empty result list and a calculator built for the given
 * group intensity difference.
 */
package com.renrirel.ttlimageprocessing

import javax.inject.Inject

class TTLResultsAnalyzerFactory @Inject constructor(private val preflashCalibrationCalculatorFactory: PreflashCalibrationCalculatorFactory) {
    fun create(groupFlashIntensityDiff: FlashIntensityDiff): TTLResultsAnalyzer {
        return TTLResultsAnalyzer(preflashCalibrationCalculatorFactory.create(groupFlashIntensityDiff))
    }
}
