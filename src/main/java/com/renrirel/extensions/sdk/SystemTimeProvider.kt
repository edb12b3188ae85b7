/*
 * Supplies TimeProvider durations from the platform clocks.
 */
package com.renrirel.extensions.sdk

import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.nanoseconds

class SystemTimeProvider : TimeProvider {

    override fun currentTime(): Duration {
        // Wall-clock time since the Unix epoch, which can jump if the device clock is changed.
        return System.currentTimeMillis().milliseconds
    }

    override fun elapsedRealtime(): Duration {
        return SystemClock.elapsedRealtimeNanos().nanoseconds
    }

}
