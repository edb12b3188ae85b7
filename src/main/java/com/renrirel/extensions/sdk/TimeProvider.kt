/*
 * Abstracts reading the wall-clock time and the elapsed realtime as Durations.
 */
package com.renrirel.extensions.sdk

import kotlin.time.Duration

interface TimeProvider {
    fun currentTime(): Duration
    fun elapsedRealtime(): Duration
}
