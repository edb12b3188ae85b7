/*
 * Uploads a byte array chunk by chunk, awaiting each reply before sending the next; any reply
 * other than SuccessAck aborts with BlobSendingException.
 */
package com.renrirel.pup

import com.renrirel.api.PupHandler
import com.renrirel.api.Response
import com.renrirel.bluetooth.OutgoingMessage
import kotlin.math.min

suspend fun PupHandler.sendBlobToDevice(blob: ByteArray) {
    var i = 0
    while (i < blob.size) {
        // Clearing the lowest bit keeps chunks even: 19 becomes 18, and a 45-byte blob at 20 goes
        // out as 20, 20, 5.
        val payloadLen = maxPayloadSize and 1.inv()
        val sendLen = min(payloadLen, blob.size - i)
        val response = sendWithReply(OutgoingMessage.BlobData(blob, i, sendLen))
        if (response !is Response.SuccessAck) {
            throw BlobSendingException
        }
        i += sendLen
    }
}
