package com.renrirel.bluetooth

import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.getByteLength
import com.renrirel.pup.preparePacketBuffer
import com.renrirel.pup.putString

/**
 * Each subtype fixes its command number and whether a reply is expected. responseType comes from
 * the constructor, so it cannot vary per instance.
 */
sealed class OutgoingMessage(override val responseType: ResponseType) : RetransmitMessage {
    data class AutoOffTimeout(val timeout: Int) :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                41,
                msgCounter,
                payloadLen = 1
            )

            // toByte keeps only the low 8 bits, so a timeout above 255 wraps; 300 is sent as 44.
            buffer.put(timeout.toByte())
            // array() returns the whole backing array, so payloadLen must match the bytes put.
            // Otherwise the packet ends in unwritten bytes, or a put past the end throws.
            return buffer.array()
        }
    }

    data class ExposureWarningSoundsEnable(val enabled: Boolean) :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                42,
                msgCounter,
                payloadLen = 1
            )

            // A Boolean is sent as one byte, 1 for true and 0 for false.
            buffer.put(if (enabled) 1 else 0) // bool
            return buffer.array()
        }
    }

    data class TtlAutoEnabled(val enabled: Boolean) :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                43,
                msgCounter,
                payloadLen = 1
            )

            buffer.put(if (enabled) 1 else 0) // bool
            return buffer.array()
        }
    }

    data class TtlExposureWarningEnabled(val enabled: Boolean) :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                44,
                msgCounter,
                payloadLen = 1
            )

            buffer.put(if (enabled) 1 else 0) // bool
            return buffer.array()
        }
    }

    object TestSync :
        OutgoingMessage(ResponseType.NoResponse) {
        /**
         * As a singleton it holds no per-send state; msgCounter is read again on every encode
         * call.
         */
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                45,
                msgCounter,
                payloadLen = 0
            )

            return buffer.array()
        }
    }

    object PowerOff :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                46,
                msgCounter,
                payloadLen = 0
            )

            return buffer.array()
        }
    }

    data class Timestamp(val timestamp: Long) :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                47,
                msgCounter,
                payloadLen = 8 // int64
            )

            buffer.putLong(timestamp) // int64
            return buffer.array()
        }
    }

    object ArmFirmwareUpdate :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                154,
                msgCounter,
                payloadLen = 0
            )

            return buffer.array()
        }
    }

    data class FanForceFullSpeed(val duration: Int) :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                48,
                msgCounter,
                payloadLen = 2
            )

            // toShort keeps only the low 16 bits, so a duration of 70000 is sent as 4464, and
            // 40000 reads back as a negative short.
            buffer.putShort(duration.toShort())
            return buffer.array()
        }
    }

    object FanRestoreNormal :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                49,
                msgCounter,
                payloadLen = 0
            )

            return buffer.array()
        }
    }

    data class FanSpeed(val fanSpeed: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                114,
                msgCounter,
                payloadLen = 1
            )

            // Values outside 0..255 wrap the same way; 256 is sent as 0.
            buffer.put(fanSpeed.toByte())
            return buffer.array()
        }
    }

    object CapacitorOvervoltageDetected :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                51,
                msgCounter,
                payloadLen = 0
            )

            return buffer.array()
        }
    }

    object ChargerShortDetected :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                52,
                msgCounter,
                payloadLen = 0
            )

            return buffer.array()
        }
    }

    object OverheatDetected :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                53,
                msgCounter,
                payloadLen = 0
            )

            return buffer.array()
        }
    }

    data class Underheat(val active: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                145,
                msgCounter,
                payloadLen = 1
            )

            buffer.put(if (active) 1 else 0) // bool
            return buffer.array()
        }
    }

    object BleClientDisconnect :
        OutgoingMessage(ResponseType.NoResponse) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                57,
                msgCounter,
                payloadLen = 0
            )

            return buffer.array()
        }
    }

    object BleFirmwareUpgradeComplete :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                63,
                msgCounter,
                payloadLen = 0
            )

            return buffer.array()
        }
    }

    data class BleDeviceName(val name: String) :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                64,
                msgCounter,
                payloadLen = 1 + getByteLength(name)
            )

            buffer.putString(name)
            return buffer.array()
        }
    }

}
