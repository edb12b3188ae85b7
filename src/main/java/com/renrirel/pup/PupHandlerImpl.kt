/*
 * Bridges a BLE connection's message traffic. The receiver feeds each decoded message into
 * onMessage, which lets the sender see it first. It then runs the listeners for that message's
 * class and acks or nacks its counter through the sender. Outgoing messages go through the sender,
 * either launched in the given scope or awaited for a Response.
 */
package com.renrirel.pup

import com.renrirel.api.RenrirelBleConnection
import com.renrirel.api.PupHandler
import com.renrirel.api.Response
import com.renrirel.bluetooth.IncomingMessage
import com.renrirel.bluetooth.OutgoingMessage
import com.renrirel.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

class PupHandlerImpl(
    private val connection: RenrirelBleConnection,
    private val scope: CoroutineScope,
    private val transport: MessageTransport = PupTransport(scope, connection),
    private val sender: MessageSender = PupSender(scope, transport),
    private val logger: Logger,
    receiver: MessageReceiver = PupReceiver(transport, logger = logger)
) : PupHandler(),
    CoroutineScope {

    /**
     * Keyed by exact runtime class, since lookups use msg::class, so a listener registered for a
     * supertype is not called for its subclasses.
     */
    private val handlers = mutableMapOf<KClass<out IncomingMessage>, MutableList<(IncomingMessage) -> Unit>>()

    init {
        // With the default PupReceiver, this subscribes only if the transport is available at
        // construction time.
        receiver.subscribe(::onMessage, ::onCorruptedMessage)
    }

    override val isPupAvailable get() = transport.isAvailable()
    /**
     * Three bytes below the MTU, e.g. an MTU of 23 gives 20.
     */
    override val maxPayloadSize get() = connection.mtu - 3

    private fun onMessage(msg: IncomingMessage) {
        logger.d("Received msg $msg")
        try {
            sender.handleMessage(msg)
            // An IncorrectMessageException from the sender or any listener skips the remaining
            // listeners and sends a nack instead of an ack; other exceptions reach the receiver's
            // callback.
            handlers[msg::class]?.forEach { it(msg) }
            ack(msg)
        } catch (e: IncorrectMessageException) {
            nack(msg)
        }
    }

    private fun onCorruptedMessage(counter: Int) {
        logger.d("Nack corrupted message $counter")
        sender.nack(counter)
    }

    override fun send(msg: OutgoingMessage) {
        launch {
            logger.d("Sending msg $msg")
            sender.send(msg)
        }
    }


    override suspend fun sendWithReply(msg: OutgoingMessage): Response {
        logger.d("Sending msg, awaiting reply $msg")
        return sender.send(msg).await()
    }

    override fun <T : IncomingMessage> addListener(msgClass: KClass<T>, handler: (T) -> Unit) {
        handlers.getOrPut(msgClass) { mutableListOf() }.add(handler as (IncomingMessage) -> Unit)
    }

    /**
     * Parts of an all-settings frame are decoded with counter -1, so they are never acked or
     * nacked one by one.
     */
    private fun needAck(message: IncomingMessage) = message.ackable && message.incomingMsgCounter != -1

    private fun ack(message: IncomingMessage) {
        if (needAck(message)) sender.ack(message.incomingMsgCounter)
    }

    private fun nack(message: IncomingMessage) {
        if (needAck(message)) sender.nack(message.incomingMsgCounter)
    }

    override val coroutineContext get() = scope.coroutineContext
}
