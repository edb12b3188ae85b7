/*
 * Bounds of the relative camera EV range used for interpolation; MIN_MAX_DELTA equals their span.
 */
@file:JvmName("PreflashCalculatorKt")

package com.renrirel.ttlimageprocessing

internal const val MAX_DEFINED_CAMERA_EV = 13.0

internal const val MIN_DEFINED_CAMERA_EV = 5.0

internal const val MIN_MAX_DELTA = 8.0
