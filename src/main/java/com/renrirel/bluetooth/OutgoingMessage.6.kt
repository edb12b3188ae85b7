package com.renrirel.bluetooth

import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.getByteLength
import com.renrirel.pup.preparePacketBuffer
import com.renrirel.pup.putString

// Nested message types of OutgoingMessage. Each passes its response type to the base class
// and encodes its packet from a message code, the message counter and the payload length.
// Members used here, declared in the class's other parts:
//   the constructor taking the response type, with a defaulted message counter
//   internal val msgCounter: Int
//   internal abstract fun encode(): ByteArray
sealed class OutgoingMessage : RetransmitMessage {

    object BleModuleUpgradeImminent : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(123, msgCounter, 0).array()
    }

    data class UserButtonDown(val timestamp: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * The payload is only the 4-byte timestamp, so its length is 4.
         */
        override fun encode(): ByteArray = preparePacketBuffer(65, msgCounter, 4)
            .putInt(timestamp)
            .array()
    }

    data class UserButtonUp(val timestamp: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(66, msgCounter, 4)
            .putInt(timestamp)
            .array()
    }

    data class UserButton(
        val btnType: Byte,
        val btnAction: Byte,
        val timestamp: Int
    ) : OutgoingMessage(ResponseType.Ack) {
        /**
         * The length of 6 is two single bytes plus a 4-byte timestamp. The put order fixes the
         * field layout, so it must not be reordered.
         */
        override fun encode(): ByteArray = preparePacketBuffer(151, msgCounter, 6)
            .put(btnType)
            .put(btnAction)
            .putInt(timestamp)
            .array()
    }

    object Temperature : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(67, msgCounter, 0).array()
    }

    /**
     * This expects an IncomingMessage.Temperature reply instead of a plain Ack, unlike the
     * Temperature message.
     */
    object TemperatureRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.Temperature::class)) {
        override fun encode(): ByteArray = preparePacketBuffer(68, msgCounter, 0).array()
    }

    data class BatteryVoltage(val voltage: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * Only the low 16 bits of voltage are sent, so values outside the Short range wrap: 70000
         * is sent as 4464 (70000 - 65536).
         */
        override fun encode(): ByteArray = preparePacketBuffer(69, msgCounter, 2)
            .putShort(voltage.toShort())
            .array()
    }

    /**
     * The expected reply is IncomingMessage.BatteryVoltageRequest, not
     * IncomingMessage.BatteryVoltage.
     */
    object BatteryVoltageRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.BatteryVoltageRequest::class)) {
        override fun encode(): ByteArray = preparePacketBuffer(115, msgCounter, 0).array()
    }

    data class BatteryIndicator(val indicatorBars: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(70, msgCounter, 1)
            .put(indicatorBars)
            .array()
    }

    data class BatteryChargerConnected(val connected: Boolean) : OutgoingMessage(ResponseType.Ack) {
        /**
         * The flag is sent as a single byte, 1 or 0.
         */
        override fun encode(): ByteArray = preparePacketBuffer(112, msgCounter, 1)
            .put((if (connected) 1 else 0).toByte())
            .array()
    }

    data class FirmwareVersionGit(val gitHash: Int, val buildNumber: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * The payload length of 5 is the 4-byte hash plus one byte. buildNumber keeps only its low
         * 8 bits, so 300 is sent as 44 (300 - 256).
         */
        override fun encode(): ByteArray = preparePacketBuffer(71, msgCounter, 5)
            .putInt(gitHash)
            .put(buildNumber.toByte())
            .array()
    }

    data class FirmwareVersionA6(val revision: String) : OutgoingMessage(ResponseType.Ack) {
        // The payload holds the string plus one terminating byte.
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(72, msgCounter, getByteLength(revision) + 1)
            buffer.putString(revision)
            return buffer.array()
        }
    }

    data class SerialNumber(val serialNumber: String) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // As in FirmwareVersionA6, the extra byte leaves room for the string's terminating
            // byte.
            val buffer = preparePacketBuffer(73, msgCounter, getByteLength(serialNumber) + 1)
            buffer.putString(serialNumber)
            return buffer.array()
        }
    }

    data class HardwareId(val hardwareId: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * Only the low byte of hardwareId is sent, so 256 and 0 encode the same.
         */
        override fun encode(): ByteArray = preparePacketBuffer(74, msgCounter, 1)
            .put(hardwareId.toByte())
            .array()
    }
}
