package com.renrirel.pup

import com.renrirel.api.Response
import com.renrirel.bluetooth.IncomingMessage
import com.renrirel.bluetooth.OutgoingMessage
import kotlinx.coroutines.CompletableDeferred

/**
 * Interface for sending and managing outgoing pup messages.
 */
interface MessageSender {
    /**
     * Send an outgoing message
     * @return deferred response to the message
     */
    suspend fun send(msg: OutgoingMessage): CompletableDeferred<Response>

    /**
     * Handle an incoming message
     */
    fun handleMessage(msg: IncomingMessage)

    /**
     * Signal acknowledgement of message
     */
    fun ack(counter: Int)

    /**
     * Signal negative acknowledgement of message
     */
    fun nack(counter: Int)

}
