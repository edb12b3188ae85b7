/*
 * Outcomes of sending a message. Only TransmissionError and Timeout have success false, and
 * SuccessReply carries the reply.
 */
package com.renrirel.api

import com.renrirel.bluetooth.IncomingMessage

sealed class Response(internal val success: Boolean) {
    object TransmissionError : Response(false)
    object Timeout : Response(false)
    object SuccessNoResponse : Response(true)
    object SuccessAck : Response(true)
    object SuccessNack : Response(true)
    class SuccessReply(val reply: IncomingMessage) : Response(true)
}
