/*
 * Subscribes to the transport and passes each received frame to the decoder, delivering the
 * decoded messages in order. Decoding failures that carry a counter go to onCorruptedMessage so
 * that counter can be nacked; other failures are only logged.
 */
package com.renrirel.pup

import com.renrirel.bluetooth.IncomingMessage
import com.renrirel.log.Logger

class PupReceiver(
    private val transport: MessageTransport,
    private val decoder: PupMessageDecoder = PupMessageDecoder(),
    private val logger: Logger
) : MessageReceiver {

    override fun subscribe(
        onMessage: (IncomingMessage) -> Unit,
        onCorruptedMessage: (counter: Int) -> Unit
    ) {
        // If the transport is unavailable at this moment, no callback is registered and nothing
        // here retries later.
        if (transport.isAvailable()) {
            transport.subscribe {
                onReceive(it, onMessage, onCorruptedMessage)
            }
        }
    }

    private fun onReceive(
        value: ByteArray,
        onMessage: (IncomingMessage) -> Unit,
        onCorruptedMessage: (counter: Int) -> Unit
    ) {
        try {
            decoder.decode(value).forEach(onMessage)
        } catch (e: MessageIdException) {
            logger.w(e)
            logger.w(e.wrappedException)
            onCorruptedMessage(e.counter)
        } catch (e: MessageException) {
            logger.w(e)
            logger.w(e.wrappedException)
            onCorruptedMessage(e.counter)
        } catch (e: Exception) {
            // This also catches exceptions thrown by onMessage, which drops that frame's remaining
            // messages.
            logger.w(e)
        }
    }

}
