package com.renrirel.bluetooth

import kotlinx.coroutines.CancellableContinuation

private const val LOG_TAG = "RenrirelBleConnection"
/**
 * 23 bytes is the default ATT MTU in Bluetooth Low Energy before any MTU exchange.
 */
private const val defaultMtu = 23
/**
 * Timeouts are in milliseconds: 500 ms for a single exchange, 1000 ms for disconnecting.
 */
private const val bleCommunicationTimeout = 500L
private const val defaultDisconnectionTimeout = 1000L

/**
 * Resuming a continuation that has already completed or been cancelled throws, so the value is
 * dropped unless it is still active.
 */
internal inline fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (isActive) resumeWith(Result.success(value))
}
