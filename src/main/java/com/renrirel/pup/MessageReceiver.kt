package com.renrirel.pup

import com.renrirel.bluetooth.IncomingMessage

/**
 * Interface for listening to incoming pup messages.
 */
interface MessageReceiver {
    /**
     * Subscribe to incoming message events
     *
     * @param onMessage      Callback invoked when a new message is received
     * @param onCorruptedMessage Callback invoked when encountering corrupted data
     */
    fun subscribe(
        onMessage: (message: IncomingMessage) -> Unit,
        onCorruptedMessage: (messageId: Int) -> Unit
    )

}
