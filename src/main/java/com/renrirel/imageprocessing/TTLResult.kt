/*
 * Holds both histogram centers of mass and the verdict drawn from them.
 */
package com.renrirel.imageprocessing

data class TTLResult(val darkCenter: Double, val pxCenter: Double, val usefulness: Usefulness)
