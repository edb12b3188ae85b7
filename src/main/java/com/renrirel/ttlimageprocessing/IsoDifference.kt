/*
 * Function of shutter speed in nanoseconds returning how far the result's ISO for that duration
 * exceeds the target iso.
 */
package com.renrirel.ttlimageprocessing

import kotlin.time.Duration.Companion.nanoseconds

internal class IsoDifference(private val result: CalculatedTtlResult, private val iso: Int) : (Double) -> Double {
    override fun invoke(shutterSpeed: Double): Double {
        val isoForDuration = result.getIsoForDuration(shutterSpeed.nanoseconds)
        return isoForDuration - iso
    }
}
