package com.renrirel.bluetooth

import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.preparePacketBuffer

/**
 * Each message takes its counter once, at construction. So an object subclass keeps the same
 * counter for every send, and a data-class copy() draws a new one.
 */
sealed class OutgoingMessage(val responseType: ResponseType, internal val msgCounter: Int = nextMsgCounter()) : RetransmitMessage {
    companion object {
        // Current rolling message counter
        private var msgCounter: Int = 0

        private fun nextMsgCounter(): Int {
            // The counter wraps within 1..255 after the first call and never returns 0. Example:
            // 255 becomes (1 + 255) % 256 = 0, then the next call returns 1. The update is not
            // synchronized across threads.
            msgCounter = (1 + msgCounter) % 256
            return msgCounter
        }
    }

    /**
     * Returns the full packet built by preparePacketBuffer, with the message id, counter and data
     * bytes.
     */
    internal abstract fun encode(): ByteArray

    data class PxEnergyRange(val min: Byte, val max: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // msg data = BYTE min, BYTE max
            val buff = preparePacketBuffer(21, msgCounter, 2)
            buff.put(min)
            buff.put(max)
            return buff.array()
        }
    }

    data class FreezeEnable(val freezeOn: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // msg data = BYTE freezeOnOffByte
            val dataBuffer = preparePacketBuffer(22, msgCounter, 1)
            // Booleans are encoded as one byte: 1 for on, 0 for off.
            dataBuffer.put(if (freezeOn) 1 else 0)

            return dataBuffer.array()
        }
    }

    data class HeadOn(val headOn: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(23, msgCounter, 1)
            dataBuffer.put(if (headOn) 1 else 0)

            return dataBuffer.array()
        }
    }

    //For ID_DIM_DURING_RECHARGE(24)
    data class DimDuringRecharge(val dim: Boolean): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(24, msgCounter, 1)
            dataBuffer.put(if (dim)  1 else 0)
            return dataBuffer.array()
        }
    }

    //For ID_SOUND_ENABLE_READY(25)
    data class SoundEnableReady(val enable: Boolean): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(25, msgCounter, 1)
            dataBuffer.put(if (enable)  1 else 0)
            return dataBuffer.array()
        }
    }

    //For ID_CMD_IR_SLAVE_ENABLE(26)
    data class IrSlaveEnable(val enable: Boolean): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(26, msgCounter, 1)
            dataBuffer.put(if (enable)  1 else 0)
            return dataBuffer.array()
        }
    }

    object AllSettingsRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.AllSettingsV2End::class)) {
        override fun encode(): ByteArray = preparePacketBuffer(27, msgCounter, 0).array()
        /**
         * Gives this request 7 retransmissions. It completes only when AllSettingsV2End arrives,
         * not on a plain Ack.
         */
        override val retransmissionCount: Int get() = 7

    }

    object AllSettings : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(28, msgCounter, 0).array()
    }

    object PostFlashInfoRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.PostFlashInfo::class)) {
        //data is empty for post flash info request
        override fun encode(): ByteArray = preparePacketBuffer(29, msgCounter, 0).array()
    }

    object PostFlashInfo : OutgoingMessage(ResponseType.Ack) {
        //data is empty for post flash info
        override fun encode(): ByteArray = preparePacketBuffer(30, msgCounter, 0).array()
    }

    data class VideoLightEnable(val enable: Boolean): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(31, msgCounter, 1)
            dataBuffer.put(if (enable)  1 else 0)
            return dataBuffer.array()
        }
    }

    data class VideoLightPowerMode(val mode: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(32, msgCounter, 1)
            // toByte keeps only the low 8 bits. Example: 256 is sent as 0.
            dataBuffer.put(mode.toByte())
            return dataBuffer.array()
        }
    }

    data class VideoLightIntensity(val intensity: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // msg data = 16-bit intensity
            val dataBuffer = preparePacketBuffer(33, msgCounter, 2)
            // toShort keeps only the low 16 bits. Example: 70000 is sent as 4464.
            dataBuffer.putShort(intensity.toShort())
            return dataBuffer.array()
        }
    }

    data class VideoLightIntensityRange(val minIntensity: Int, val maxIntensity: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // msg data = 16-bit min intensity, 16-bit max intensity
            val dataBuffer = preparePacketBuffer(35, msgCounter, 4)
            dataBuffer.putShort(minIntensity.toShort())
            dataBuffer.putShort(maxIntensity.toShort())
            return dataBuffer.array()
        }
    }

    /**
     * Expects no response, so an Ack is never itself acknowledged.
     */
    data class Ack(val ackedMessageCounter: Int) : OutgoingMessage(ResponseType.None) {
        override fun encode(): ByteArray {
            // This passes the counter of the message being acknowledged, not this Ack's own
            // msgCounter. That is what ties the Ack to the packet it confirms.
            val buffer = preparePacketBuffer(20, this.ackedMessageCounter, 0)
            return buffer.array()
        }
    }
}
