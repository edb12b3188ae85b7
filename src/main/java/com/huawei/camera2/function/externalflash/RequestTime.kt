/*
 * Holds a target Duration: ExactImage matches times within a precision, and NextImage carries
 * zero.
 */
package com.huawei.camera2.function.externalflash

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.nanoseconds

sealed class RequestTime(val timestamp: Duration) {
    class ExactImage(expectedTime: Duration, private val precision: Duration = 2.milliseconds) : RequestTime(expectedTime) {
        fun isCloseEnough(time: Duration) : Boolean {
            // With timestamp 100 ms and time 101.5 ms, the gap of 1.5 ms is within the default 2
            // ms, so this returns true.
            return (timestamp - time).absoluteValue <= precision
        }

        fun isSmallerThen(time: Duration) : Boolean {
            // True when timestamp is earlier than time.
            return (timestamp - time).isNegative()
        }
    }
    object NextImage: RequestTime(0.nanoseconds)
}
