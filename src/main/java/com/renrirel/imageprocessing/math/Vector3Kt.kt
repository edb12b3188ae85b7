/*
 * Vararg factory, so callers can write Vector3(x, y, z).
 */
package com.renrirel.imageprocessing.math

fun Vector3(vararg values: Double) = Vector3(values)
