package com.renrirel.api

import com.renrirel.bluetooth.IncomingMessage
import com.renrirel.bluetooth.OutgoingMessage

import kotlin.reflect.KClass

/** A handler for the pup protocol
 *  A pup listener can be registered
 */
abstract class PupHandler {
    /**
     * Send a message without expecting a reply
     */
    abstract fun send(msg: OutgoingMessage)

    /**
     * Suspends until we have a response to the [msg] sent
     */
    abstract suspend fun sendWithReply(msg: OutgoingMessage): Response


    /**
     * Add a callback that triggers for a message of type [T]
     */
    abstract fun <T : IncomingMessage> addListener(msgClass: KClass<T>, handler: (T) -> Unit)

    /**
     * Reified wrapper so callers write onMessage<Foo> { } instead of passing Foo::class.
     */
    inline fun <reified T : IncomingMessage> onMessage(noinline handler: (T) -> Unit) =
        addListener(T::class, handler)

    /**
     * True if pup is available for the protocol
     * */
    abstract val isPupAvailable: Boolean

    /**
     * Return the max payload size
     */
    abstract val maxPayloadSize: Int

}
