/*
 * Contract that maps master clock timestamps to peripheral time, refined per TripleShot.
 */
package com.renrirel.tripleshot

interface ClockSynchronizer {
    fun getPDTime_LRDsOJo(timestampCD: Double): Double
    val precision: Double
    fun update(tripleShot: TripleShot)
    fun reset()
}
