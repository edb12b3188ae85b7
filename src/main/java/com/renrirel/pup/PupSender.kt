/*
 * Sends outgoing messages one at a time: send() queues each message on an unlimited channel, and
 * one coroutine started at construction drains it, finishing all retries for a message before
 * taking the next. Each attempt encodes the message, hands it to the transport and suspends until
 * a send failure, an immediate success for messages expecting no response, or resumption through
 * the ResponseWaiter that handleMessage feeds. The caller's deferred receives the final Response.
 */
package com.renrirel.pup

import com.renrirel.api.Response
import com.renrirel.bluetooth.IncomingMessage
import com.renrirel.bluetooth.OutgoingMessage
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlin.coroutines.resume

/**
 * Resuming a continuation twice throws, so a late resume after a timeout or an earlier resume is
 * dropped here.
 */
private fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (this.isActive) resume(value)
}

class PupSender(private val scope: CoroutineScope, private val transport: MessageTransport) : MessageSender, CoroutineScope by scope {
    private val channel = Channel<PendingMessage>(Channel.UNLIMITED)
    /**
     * Replaced on every attempt, so incoming messages reach only the latest attempt's waiter.
     */
    private var handleMessageCallback: ResponseWaiter? = null

    init {
        launch {
            for (pending in channel) {
                doSend(pending)
            }
        }
    }

    override suspend fun send(msg: OutgoingMessage): CompletableDeferred<Response> {
        val ret = CompletableDeferred<Response>()
        channel.send(PendingMessage(msg, ret))
        return ret
    }

    private suspend fun doSend(pending: PendingMessage) {
        // A count of 3 allows three transmits; 0 or less completes with Timeout without sending.
        // Once attempts run out, the result is Timeout even if the last failure was
        // TransmissionError.
        var attempts = pending.message.retransmissionCount
        do {
            if (!isActive || attempts <= 0) {
                pending.deferred.complete(Response.Timeout)
                return
            }

            val status = transmit(pending.message)
            attempts--
            if (status.success) {
                pending.deferred.complete(status)
                return
            }
        } while (true)
    }

    private suspend fun transmit(msg: OutgoingMessage): Response {
        // For messages that expect a response, only the waiter can resume this; otherwise the
        // timeout yields null, mapped to Timeout below.
        val result = withTimeoutOrNull(msg.timeoutMs.toLong()) {
            suspendCancellableCoroutine<Response?> {
                handleMessageCallback = ResponseWaiter(it, msg)
                launch {
                    val data = msg.encode()
                    val ok = transport.send(data)
                    if (ok) {
                        // Unblock transmit for messages which do not expect responses.
                        when (msg.responseType) {
                            ResponseType.NoResponse -> it.resumeIfActive(Response.SuccessNoResponse)
                            else -> {
                            }
                        }
                    } else {
                        it.resumeIfActive(Response.TransmissionError)
                    }
                }
            }
        }
        return result ?: Response.Timeout
    }

    override fun handleMessage(msg: IncomingMessage) {
        handleMessageCallback?.onMessage(msg)
    }

    override fun ack(counter: Int) {
        // send suspends, so the ack is queued from a new coroutine and goes out after messages
        // already waiting.
        launch {
            send(OutgoingMessage.Ack(counter))
        }
    }

    override fun nack(counter: Int) {
        launch {
            send(OutgoingMessage.Nack(counter))
        }
    }
}
