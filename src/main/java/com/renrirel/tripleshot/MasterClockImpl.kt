package com.renrirel.tripleshot

import android.os.SystemClock
import java.util.concurrent.locks.LockSupport

/**
 * The master clock is the phone's elapsed real time in seconds, the clock the camera stamps its
 * frames with.
 */
class MasterClockImpl : MasterClock {
    /**
     * elapsedRealtimeNanos keeps counting through deep sleep and never goes back.
     */
    override val masterClockTime: Double
        get() = SystemClock.elapsedRealtimeNanos() / NANOS_PER_SECOND

    /**
     * Blocks the calling thread until the master clock reaches [time].
     */
    override fun sleepUntil_LRDsOJo(time: Double) {
        var remaining = time - masterClockTime
        // parkNanos can return early or without cause, so the remaining time is checked again
        // until it is reached.
        while (remaining > 0) {
            LockSupport.parkNanos((remaining * NANOS_PER_SECOND).toLong())
            remaining = time - masterClockTime
        }
    }

    companion object {
        private const val NANOS_PER_SECOND = 1_000_000_000.0
    }
}
