/*
 * Step sizes the calibration calculator uses when raising or lowering the intensity diff.
 */
@file:JvmName("PreflashCalibrationCalculatorKt")

package com.renrirel.ttlimageprocessing

internal const val BAD_CORRECTION_STEP =  3.0

internal const val MAX_PX_LOW_CORRECTION = 2.0

internal const val OVEREXPOSURE_COMPENSATION_SCALE = 6.0
