package com.renrirel.pup

import com.renrirel.api.Response
import com.renrirel.bluetooth.IncomingMessage
import com.renrirel.bluetooth.OutgoingMessage
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Waits for the answer to the message in flight: an Ack or Nack carrying its counter, or, when a
 * reply is expected, the first incoming message of the expected class. Other messages are ignored.
 */
internal class ResponseWaiter(
    private val continuation: CancellableContinuation<Response?>,
    private val message: OutgoingMessage,
) {
    fun onMessage(msg: IncomingMessage) {
        val response = when (val expected = message.responseType) {
            is ResponseType.Reply -> when {
                // Any instance of the expected class counts as the reply. Its counter is not
                // checked.
                expected.clazz.isInstance(msg) -> Response.SuccessReply(msg)
                msg is IncomingMessage.Nack && msg.counter == message.msgCounter -> Response.SuccessNack
                else -> null
            }
            ResponseType.Ack -> when {
                msg is IncomingMessage.Ack && msg.counter == message.msgCounter -> Response.SuccessAck
                msg is IncomingMessage.Nack && msg.counter == message.msgCounter -> Response.SuccessNack
                else -> null
            }
            // A message that expects no response never resumes the continuation here.
            ResponseType.NoResponse -> null
        }
        // A continuation that is already resumed or cancelled is not resumed again; a second
        // resume would throw.
        if (response != null && continuation.isActive) {
            continuation.resume(response)
        }
    }
}
