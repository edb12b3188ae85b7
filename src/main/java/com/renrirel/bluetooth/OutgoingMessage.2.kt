package com.renrirel.bluetooth

import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.preparePacketBuffer

/**
 * Each subclass fixes its own message id and payload size, and every one expects an Ack reply;
 * msgCounter comes from RetransmitMessage and is written into the header on each encode.
 */
sealed class OutgoingMessage(override val expectedResponse: ResponseType): RetransmitMessage {

    data class AirSyncEnable(val enabled: Boolean): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(msg = 9, msgCounter = msgCounter, payloadSize = 1).apply {
            put(if (enabled) 1 else 0)
        }.array()
    }

    data class AirGroup(val group: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(msg = 10, msgCounter = msgCounter, payloadSize = 1).apply {
            // toByte keeps only the low 8 bits, so a group above 255 or below 0 wraps rather than
            // failing.
            put(group.toByte())
        }.array()
    }

    data class AirChannel(val channel: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(msg = 11, msgCounter = msgCounter, payloadSize = 1).apply {
            put(channel.toByte())
        }.array()
    }

    data class AirHssEnable(val enabled: Boolean): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(msg = 12, msgCounter = msgCounter, payloadSize = 1).apply {
            put(if (enabled) 1 else 0)
        }.array()
    }

    data class AirHssPulseLength(val pulseLength: Int): OutgoingMessage(ResponseType.Ack) {
        /**
         * The full 32-bit length is sent, so payloadSize must stay 4 to match putInt.
         */
        override fun encode(): ByteArray = preparePacketBuffer(msg = 13, msgCounter = msgCounter, payloadSize = 4).apply {
            putInt(pulseLength)
        }.array()
    }

    data class AirHssLengthRange(val min: Int, val max: Int): OutgoingMessage(ResponseType.Ack) {
        /**
         * Two 16-bit values fill the 4-byte payload, min first then max; values outside the Short
         * range are truncated by toShort.
         */
        override fun encode(): ByteArray = preparePacketBuffer(msg = 14, msgCounter = msgCounter, payloadSize = 4).apply {
            putShort(min.toShort())
            putShort(max.toShort())
        }.array()
    }

    object AirHssFstopOffsets: OutgoingMessage(ResponseType.Ack) {
        /**
         * This request carries a header only; the empty apply block adds no payload bytes.
         */
        override fun encode(): ByteArray = preparePacketBuffer(msg = 15, msgCounter = msgCounter, payloadSize = 0).apply {
        }.array()
    }

    data class AirChannelRange(val lowChannel: Int, val highChannel: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * Order matters: the low bound goes in first, then the high bound, one byte each.
         */
        override fun encode(): ByteArray = preparePacketBuffer(msg = 16, msgCounter = msgCounter, payloadSize = 2).apply {
            put(lowChannel.toByte())
            put(highChannel.toByte())
        }.array()
    }

    data class AirGroupRange(val lowGroup: Int, val highGroup: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(msg = 17, msgCounter = msgCounter, payloadSize = 2).apply {
            put(lowGroup.toByte())
            put(highGroup.toByte())
        }.array()
    }

    data class MxEnergy(val mxEnergy: Byte): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(msg = 18, msgCounter = msgCounter, payloadSize = 1).apply {
            put(mxEnergy)
        }.array()
    }

    data class MxEnergyRange(val minEnergy: Byte, val maxEnergy: Byte): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(msg = 19, msgCounter = msgCounter, payloadSize = 2).apply {
            put(minEnergy)
            put(maxEnergy)
        }.array()
    }

    /**
     * The field name is mxEnergy, but this sends message 20, not the Mx message 18.
     */
    data class PxEnergy(val mxEnergy: Byte): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(msg = 20, msgCounter = msgCounter, payloadSize = 1).apply {
            put(mxEnergy)
        }.array()
    }

}
