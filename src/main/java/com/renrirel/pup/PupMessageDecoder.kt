/*
 * Turns one received frame into messages by reading a counter byte and a little-endian 16-bit id.
 * It then decodes either one message that must use up the whole frame or, for id 0x7C, a run of
 * length-prefixed parts. The allSettingsStarted flag persists between frames, so a transfer spread
 * over several frames gets one Start and one End.
 */
package com.renrirel.pup

import com.renrirel.bluetooth.IncomingMessage
import com.renrirel.bluetooth.PUPDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder

class PupMessageDecoder {
    private val decoder = PUPDecoder()
    private var allSettingsStarted = false

    fun decode(data: ByteArray): List<IncomingMessage> {
        val input = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        val msgCounter = input.readU8()
        // Failures from here on are wrapped with the counter so the receiver can nack it; a
        // failure reading the counter byte itself is not wrapped.
        val msgId = try {
            input.readU16()
        } catch (e: Exception) {
            throw MessageIdException(e, msgCounter)
        }

        return try {
            if (msgId == 0x7C) {
                decodeAllSettingsV2Message(msgCounter, input)
            } else {
                listOf(decodeSimpleMessage(input, msgCounter, msgId))
            }
        } catch (e: Exception) {
            throw MessageException(e, msgCounter, msgId)
        }
    }

    private fun decodeSimpleMessage(
        input: ByteBuffer,
        msgCounter: Int,
        msgId: Int
    ): IncomingMessage {
        val msg = decoder.decode(input, msgCounter, msgId.toShort())
        // Unknown messages may leave bytes unread; for any other message, leftover bytes mean the
        // frame and decoder disagree.
        if (msg !is IncomingMessage.Unknown && !input.isAtEnd()) {
            val remaining = input.remaining()
            throw BadMessageException("Decoding error for msg $msg unread bytes $remaining")
        }
        return msg
    }

    /* Each part is a length byte, a 16-bit id and its payload; a zero length ends the sequence. */
    private fun decodeAllSettingsV2Message(
        msgCounter: Int,
        input: ByteBuffer
    ): List<IncomingMessage> {
        val result = mutableListOf<IncomingMessage>()
        if (!allSettingsStarted) {
            result.add(IncomingMessage.AllSettingsV2Start())
            allSettingsStarted = true
        }
        var partNumber = 0
        var isSettings = false
        while (!input.isAtEnd()) {
            val partLen = input.readU8()
            val endPosition = input.position() + partLen
            // The length covers the 16-bit id plus payload, so 1 cannot even hold an id.
            if (partLen == 1) {
                throw BadMessageException("len 1 in AllSettingsV2")
            }
            if (partLen == 0) {
                // Example: the frame 5, 0x49 0x00, three payload bytes, 0 yields the decoded part
                // and then PartEnd, since exactly one 0x49 part came before the terminator; any
                // other terminated frame ends the transfer and resets the flag.
                if (partNumber == 1 && isSettings) {
                    result.add(IncomingMessage.AllSettingsV2PartEnd(msgCounter))
                } else {
                    result.add(IncomingMessage.AllSettingsV2End(msgCounter))
                    allSettingsStarted = false
                }
                return result
            }
            val partId = input.readU16()
            partNumber++
            isSettings = isSettings || partId == 0x49
            val message = decoder.decode(input, -1, partId.toShort())
            // Moves to the declared end of the part, whatever the decoder consumed.
            input.position(endPosition)
            result.add(message)
        }
        // A frame with no zero terminator closes only this part, not the transfer.
        result.add(IncomingMessage.AllSettingsV2PartEnd(msgCounter))
        return result
    }

}
