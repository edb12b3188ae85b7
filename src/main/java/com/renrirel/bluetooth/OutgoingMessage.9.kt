package com.renrirel.bluetooth

import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.ResponseType
import com.renrirel.pup.preparePacketBuffer

/**
 * msgCounter is not a constructor property of the data subclasses, so their equals and hashCode
 * compare only their own fields, and two messages with different counters can still compare equal.
 */
sealed class OutgoingMessage(override val expectedResponseType: ResponseType, internal val msgCounter: Int = 0) :
    RetransmitMessage {

    /**
     * Every subclass shares this msgNum and the priority below; neither can vary per message.
     */
    override val msgNum: Short = 2
    val priority = 2

    // Builds the raw packet bytes for this message.
    internal abstract fun encode(): ByteArray

    /**
     * Objects always take the default msgCounter of 0, so every send of the same request encodes
     * identical bytes.
     */
    object VideoLightPowerModeCaptureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode() = preparePacketBuffer(796, msgCounter, 0).array()
    }

    object VideoLightIntensityCaptureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode() = preparePacketBuffer(797, msgCounter, 0).array()
    }

    object VideoLightIntensityRangeCaptureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode() = preparePacketBuffer(798, msgCounter, 0).array()
    }
    object VideoLightColorTemperatureCaptureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode() = preparePacketBuffer(799, msgCounter, 0).array()
    }

    object VideoLightColorRangeCaptureRequest : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode() = preparePacketBuffer(800, msgCounter, 0).array()
    }

    object ControlSoundsEnableRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(101, msgCounter, 0).array()
    }

    object DisplayBrightnessRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(102, msgCounter, 0).array()
    }

    object AutoStandbyTimeoutRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(103, msgCounter, 0).array()
    }

    object AutoOffTimeoutRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(104, msgCounter, 0).array()
    }

    object ExposureWarningSoundsEnableRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(105, msgCounter, 0).array()
    }

    object FirmwareVersionGitRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(106, msgCounter, 0).array()
    }

    object FirmwareVersionA6Request : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(107, msgCounter, 0).array()
    }

    object SerialNumberRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(108, msgCounter, 0).array()
    }

    object HardwareIdRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(109, msgCounter, 0).array()
    }

    object DeviceElectronicSignatureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(110, msgCounter, 0).array()
    }

    object BatteryIndicatorRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(200, msgCounter, 0).array()
    }

    object HardwareRevisionRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(119, msgCounter, 0).array()
    }

    object LedShowKelvinMetadataAllowedRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(121, msgCounter, 0).array()
    }

    /**
     * Both payload bytes are written in order, bias then group; the Ack response type means the
     * sender expects only an acknowledgement.
     */
    data class AirPxBias(
        val bias: Byte,
        val group: Int
    ) : OutgoingMessage(ResponseType.Ack){
        override fun encode(): ByteArray {
            // The third argument is the payload length and must match the bytes put below: two
            // here, zero for the request objects.
            val buffer = preparePacketBuffer(131, msgCounter, 2)
            buffer.put(bias)
            // Only the low 8 bits of group are sent, so 257 goes out as 1 and -1 as 255; callers
            // must keep group within one byte.
            buffer.put(group.toByte())
            return buffer.array()
        }
    }

    data class CanAdjustAirMxEnergyRequest(
        val amount: Byte,
        val group: Int
    ) : OutgoingMessage(ResponseType.Reply(IncomingMessage.CanAdjustAirMxEnergy::class)) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(132, msgCounter, 2)
            buffer.put(amount)
            buffer.put(group.toByte())
            return buffer.array()
        }

        /**
         * This request waits for a CanAdjustAirMxEnergy reply, so it overrides the timeout with
         * 600 ms.
         */
        override val timeoutMs: Int
            get() = 600
    }

    data class CanAdjustAirMxEnergy(
        val amount: Byte,
        val canAdjust: Boolean
    ) : OutgoingMessage(ResponseType.Ack){
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(133, msgCounter, 2)
            buffer.put(amount)
            // A Boolean goes out as one byte, 1 for true and 0 for false.
            buffer.put((if (canAdjust) 1 else 0).toByte())
            return buffer.array()
        }
    }

    /**
     * Unlike CanAdjustAirMxEnergyRequest, this sends the same amount and group layout but expects
     * no response.
     */
    data class AdjustAirMxEnergy(
        val amount: Byte,
        val group: Int
    ) : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(134, msgCounter, 2)
            buffer.put(amount)
            buffer.put(group.toByte())
            return buffer.array()
        }
    }
}
