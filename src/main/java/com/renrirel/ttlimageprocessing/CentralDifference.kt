/*
 * Numerically differentiates a function by symmetric difference with step 1e-6: (f(x+h) - f(x-h))
 * / 2h.
 */
package com.renrirel.ttlimageprocessing

class CentralDifference(private val getIsoDiff: (Double) -> Double, startPoint: Double) : (Double) -> Double {
    private val h = 0.000001
    override fun invoke(p1: Double): Double {
        return (getIsoDiff(p1 + h) - getIsoDiff(p1 - h)) / (2 * h)
    }
}
