package com.renrirel.bluetooth

import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.preparePacketBuffer

/**
 * Default msgCounter is drawn from getNextMsgCounter() once per instance, so a data class copy()
 * keeps the same counter unless one is passed explicitly.
 */
abstract class OutgoingMessage(
    override val responseType: ResponseType,
    internal val msgCounter: Int = getNextMsgCounter(),
) : RetransmitMessage {

    /**
     * Each subclass passes its payload length to preparePacketBuffer and must put exactly that
     * many bytes before returning array().
     */
    internal abstract fun encode(): ByteArray

    /**
     * Expects an AdjustAirMxEnergyResponse reply rather than a plain Ack, with a 600 ms timeout.
     */
    data class AdjustAirMxEnergyIfAble(val amount: Byte, val group: Int) : OutgoingMessage(ResponseType.Reply(IncomingMessage.AdjustAirMxEnergyResponse::class)) {
        override fun getTimeoutMs(): Int = 600

        override fun encode(): ByteArray {
            val b = preparePacketBuffer(135, msgCounter, 2)
            b.put(amount)
            // Only the low 8 bits of group are sent, so for example a group of 257 goes out as 1.
            b.put(group.toByte())
            return b.array()
        }
    }

    data class AdjustAirMxEnergyResponse(val success: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(136, msgCounter, 1)
            // Booleans are sent as a single byte, 1 for true and 0 for false.
            b.put((if (success) 1 else 0).toByte())
            return b.array()
        }
    }

    data class AirHeadOn(val headsOnBitmap: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(137, msgCounter, 2)
            // toShort() keeps only the low 16 bits of the bitmap, so at most 16 heads can be
            // addressed; higher bits are dropped.
            b.putShort(headsOnBitmap.toShort())
            return b.array()
        }
    }

    data class AirModelLightOn(val modelLightsOnBitmap: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(138, msgCounter, 2)
            b.putShort(modelLightsOnBitmap.toShort())
            return b.array()
        }
    }

    data class AirTtlEvComp(val amount: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(139, msgCounter, 1)
            b.put(amount)
            return b.array()
        }
    }

    data class SyncMode(val syncMode: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(140, msgCounter, 1)
            // Only the low 8 bits of syncMode are sent.
            b.put(syncMode.toByte())
            return b.array()
        }
    }

    data class RmiRfPower(val rmiRfPower: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(147, msgCounter, 1)
            b.put(rmiRfPower)
            return b.array()
        }
    }

    data class RmiRfPowerRange(val min: Byte, val max: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // Two-byte payload with min first, then max.
            val b = preparePacketBuffer(148, msgCounter, 2)
            b.put(min)
            b.put(max)
            return b.array()
        }
    }

    data class CanEnableXSync(val canEnable: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(149, msgCounter, 1)
            b.put((if (canEnable) 1 else 0).toByte())
            return b.array()
        }
    }

    data class CanControlCurtain(val canControl: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(150, msgCounter, 1)
            b.put((if (canControl) 1 else 0).toByte())
            return b.array()
        }
    }

    data class CanEnableAutoFp(val canEnable: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(155, msgCounter, 1)
            b.put((if (canEnable) 1 else 0).toByte())
            return b.array()
        }
    }

}
