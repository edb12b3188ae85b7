package com.renrirel.bluetooth

import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.preparePacketBuffer

/**
 * Base for every request sent to the device. Each subclass fixes the tag passed to
 * preparePacketBuffer and the response it expects, and encode() returns the whole backing array of
 * that buffer.
 */
sealed class OutgoingMessage(override val responseType: ResponseType) : RetransmitMessage {
    /**
     * Written into each encoded packet, so it must be set before encode() is called; the value in
     * force at that moment is the one sent. The object subclasses are singletons, so one counter
     * field is shared by every send of that request.
     */
    internal var msgCounter: Int = 0

    /**
     * Called again for each retransmission, so the bytes depend on msgCounter at the time of that
     * call.
     */
    internal abstract fun encode(): ByteArray

    // tag: 0x8D, 141
    data class BlobRequest(val type: Int, val version: Int, val size: Int) :
            OutgoingMessage(ResponseType.Ack) {

        override fun encode(): ByteArray {
            // 1 byte for type plus two 4-byte ints: 1 + 4 + 4 = 9. This must match the puts below.
            val payloadSize = 9
            val buffer = preparePacketBuffer(0x8D, msgCounter, payloadSize)
            // Only the low 8 bits of type are sent; for example 0x1FF goes out as 0xFF.
            buffer.put(type.toByte())
            buffer.putInt(version)
            buffer.putInt(size)
            return buffer.array()
        }
    }

    /**
     * Carries a slice of data, not the whole array. offset + length must lie within data, or put
     * throws. Being a data class with a ByteArray, equality compares the array by reference, not
     * by content.
     */
    data class BlobData(val data: ByteArray, val offset: Int, val length: Int) :
            OutgoingMessage(ResponseType.Ack) {

        /**
         * Blob chunks override the retransmission count with 1, unlike the other requests.
         */
        override val retransmissionCount: Int
            get() = 1

        override fun encode(): ByteArray {
            // The payload size is the slice length, so a chunk of 0 bytes yields a packet with an
            // empty payload.
            val buffer = preparePacketBuffer(0x8E, msgCounter, length)
            buffer.put(data, offset, length)
            return buffer.array()
        }
    }

    /**
     * The requests from here on carry no payload: the tag alone selects what is asked for, and
     * none of them waits for a response.
     */
    object LedFlashEnergyRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x4C, msgCounter, 0)
            return buffer.array()
        }
    }

    object LedFlashColorRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x4D, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirSyncEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x4E, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirGroupRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x4F, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirChannelRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x50, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirHssEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x51, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirHssPulseLengthRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x52, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirHssLengthRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x53, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirChannelRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x54, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirGroupRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x55, msgCounter, 0)
            return buffer.array()
        }
    }

    object MxEnergyRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x56, msgCounter, 0)
            return buffer.array()
        }
    }

    object MxEnergyRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x57, msgCounter, 0)
            return buffer.array()
        }
    }

    object PxEnergyRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x58, msgCounter, 0)
            return buffer.array()
        }
    }

    object PxEnergyRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x59, msgCounter, 0)
            return buffer.array()
        }
    }

    object FreezeEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5A, msgCounter, 0)
            return buffer.array()
        }
    }

    object HeadOnRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5B, msgCounter, 0)
            return buffer.array()
        }
    }

    object DimDuringRechargeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5C, msgCounter, 0)
            return buffer.array()
        }
    }

    object SoundEnableReadyRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5D, msgCounter, 0)
            return buffer.array()
        }
    }

    object IrSlaveEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5E, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5F, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightPowerModeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x60, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightIntensityRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x61, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightIntensityRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x62, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightColorTemperatureRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x63, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightColorRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x64, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightEnableCaptureRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            // This tag is larger than one byte, unlike the others, so it relies on
            // preparePacketBuffer accepting values above 0xFF.
            val buffer = preparePacketBuffer(0x31B, msgCounter, 0)
            return buffer.array()
        }
    }
}
