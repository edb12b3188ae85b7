package com.renrirel.bluetooth

import com.renrirel.pup.PupMsgCounter
import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.preparePacketBuffer

/**
 * Every construction takes a new value from PupMsgCounter, so build a message only when it is
 * about to be sent. The singleton objects below take theirs once, on first use, and reuse it on
 * every send.
 */
sealed class OutgoingMessage(
    internal val responseType: ResponseType,
    internal val msgCounter: Int = PupMsgCounter.getAndIncrease()
) : RetransmitMessage {

    internal abstract fun encode(): ByteArray

    object InvalidMessage : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode() = preparePacketBuffer(0x0, msgCounter, 0).array()
    }

    /**
     * msgCounter is not in the primary constructor, so two Acks with the same counter are equal
     * even though their msgCounter values differ.
     */
    data class Ack(val counter: Int) : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode() = preparePacketBuffer(0x1, msgCounter, 1).apply {
            // Only the low byte is sent, e.g. a counter of 300 goes out as 44.
            put(counter.toByte())
        }.array()
    }

    data class Nack(val counter: Int) : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode() = preparePacketBuffer(0x2, msgCounter, 1).apply {
            put(counter.toByte())
        }.array()
    }

    object Ping : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x6F, msgCounter, 0).array()
    }

    data class ProtocolVersion(val version: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x3, msgCounter, 1).apply {
            put(version.toByte())
        }.array()
    }

    object ProtocolVersionRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.ProtocolVersion::class)) {
        override fun encode() = preparePacketBuffer(0x4, msgCounter, 0).array()
    }

    data class LedFlashEnergyRange(
        val min: Short,
        val max: Short
    ) : OutgoingMessage(ResponseType.Ack) {
        /**
         * The payload length of 4 must match the two shorts written below.
         */
        override fun encode() = preparePacketBuffer(0x5, msgCounter, 4).apply {
            putShort(min)
            putShort(max)
        }.array()
    }

    data class LedFlashColorRange(
        val min: Int,
        val max: Int
    ) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x6, msgCounter, 4).apply {
            // toShort keeps the low 16 bits, so 70000 is sent as 4464. Callers must keep the
            // values within the Short range.
            putShort(min.toShort())
            putShort(max.toShort())
        }.array()
    }

    data class LedFlashEnable(val enable: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x7, msgCounter, 1).apply {
            put(if (enable) 1 else 0)
        }.array()
    }

    data class LedFlashSettings(
        val power: Short,
        val color: Short,
        val length: Int
    ) : OutgoingMessage(ResponseType.Ack) {
        /**
         * The length of 8 covers two shorts and one int.
         */
        override fun encode() = preparePacketBuffer(0x8, msgCounter, 8).apply {
            putShort(power)
            putShort(color)
            putInt(length)
        }.array()
    }

    data class LedFlashDuration(val duration: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x71, msgCounter, 4).apply {
            putInt(duration)
        }.array()
    }

    data class LedFlashTintOffsetRequest(
        val temperature: Int,
        val intensity: Short
    ) : OutgoingMessage(ResponseType.Reply(IncomingMessage.LedFlashTintOffset::class)) {
        override fun encode() = preparePacketBuffer(0x98, msgCounter, 4).apply {
            // The temperature is narrowed to 16 bits, the same as in LedFlashTintOffset.
            putShort(temperature.toShort())
            putShort(intensity)
        }.array()
    }

    data class LedFlashTintOffset(
        val tintOffset: Short,
        val temperature: Int,
        val intensity: Short
    ) : OutgoingMessage(ResponseType.Ack) {
        /**
         * The length of 6 covers three shorts.
         */
        override fun encode() = preparePacketBuffer(0x99, msgCounter, 6).apply {
            putShort(tintOffset)
            putShort(temperature.toShort())
            putShort(intensity)
        }.array()
    }
}
