/*
 * Wraps an f-stop count as a Double, so arithmetic and ordering work directly on that value.
 */
package com.renrirel.api

data class FStop(val value: Double) {
    operator fun plus(rhs: FStop): FStop = FStop(value + rhs.value)
    operator fun minus(rhs: FStop): FStop = FStop(value - rhs.value)
    operator fun rem(rhs: FStop): FStop = FStop(value % rhs.value)
    operator fun compareTo(rhs: FStop): Int = value.compareTo(rhs.value)
}
