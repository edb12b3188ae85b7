package com.renrirel.bluetooth

import com.renrirel.extensions.coroutines.ResumeOnceContinuation

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class CharacteristicNotificationSuspendListener : BluetoothLeConnection.NotificationCallback {
    private var currentContinuation : ResumeOnceContinuation<ByteArray>? = null

    /**
     * Notifications arriving while no one waits are dropped, and a continuation is resumed at most
     * once.
     */
    override fun onCharacteristicChanged(value: ByteArray) {
        currentContinuation?.resumeIfActive(value)
    }

    suspend fun waitForData(timeout: Long): ByteArray = withTimeout(timeout) {
        suspendCancellableCoroutine { continuation ->
            val accessed = ResumeOnceContinuation(continuation)

            // Should only ever be one listener suspended at a time
            check(currentContinuation?.isResumed != false) { "Only one client can be suspended at a time" }
            // On timeout or cancellation this field is cleared so a later wait can proceed.
            currentContinuation = accessed
            continuation.invokeOnCancellation {
                if (currentContinuation === accessed) currentContinuation = null
            }
        }
    }
}
