/*
 * Contract exposing the current master clock time and a method taking a target time.
 */
package com.renrirel.tripleshot

interface MasterClock {
    val masterClockTime: Double
    fun sleepUntil_LRDsOJo(time: Double)
}
