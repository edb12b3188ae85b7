package com.renrirel.bluetooth

import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.getByteLength
import com.renrirel.pup.preparePacketBuffer
import com.renrirel.pup.putString

internal sealed class OutgoingMessage : RetransmitMessage {

    /**
     * Device electronic signature message (payload = empty).
     */
    internal object DeviceElectronicSignature : OutgoingMessage(ResponseType.Ack) {
        /**
         * Every message passes its opcode, the current msgCounter and the payload length to
         * preparePacketBuffer; a zero length here means the packet carries the header only.
         */
        override fun encode(): ByteArray = preparePacketBuffer(75, msgCounter, 0).array()
    }

    /**
     * Notify device that overheat cancel is requested (payload = empty).
     */
    internal object OverheatCancel : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(116, msgCounter, 0).array()
    }

    /**
     * Enables or disables capture mode.
     */
    internal data class CaptureMode(val enabled: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(117, msgCounter, 1)
            buf.put(if (enabled) 1 else 0)
            return buf.array()
        }
    }

    /**
     * Set hardware revision.
     */
    internal data class HardwareRevision(val revision: String) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // The extra byte beyond getByteLength(revision) leaves room for what putString writes
            // after the text, so a revision of 5 bytes needs a 6-byte payload.
            val buf = preparePacketBuffer(118, msgCounter, getByteLength(revision) + 1)
            putString(buf, revision)
            return buf.array()
        }
    }

    /**
     * Allows or disallows Kelvin metadata during LED show.
     */
    internal data class LedShowKelvinMetadataAllowed(val enabled: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(120, msgCounter, 1)
            buf.put(if (enabled) 1 else 0)
            return buf.array()
        }
    }

    /**
     * This is used to set the bleMX mode.
     */
    internal data class BleMxMode(val mode: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(122, msgCounter, 1)
            // Only the low 8 bits of mode are sent, so 256 goes out as 0 and 255 as -1.
            buf.put(mode.toByte())
            return buf.array()
        }
    }

    /**
     * Ask the firmware to recalibrate its HSS counter.
     * Payload: the HSS offset as a 4-byte int.
     */
    internal data class HssRuntimeRecalibration(val offset: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(130, msgCounter, 4)
            // The offset fills exactly the 4 declared payload bytes; negative offsets are written
            // as-is in two's complement.
            buf.putInt(offset)
            return buf.array()
        }
    }

    /**
     * This is used to tell whether the camera wireless mode is required.
     */
    internal data class CameraWirelessModeRequired(val required: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(143, msgCounter, 1)
            buf.put(if (required) 1 else 0)
            return buf.array()
        }
    }

    /**
     * This is used to set the remote mode.
     */
    internal data class RemoteMode(val mode: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(144, msgCounter, 1)
            // As with BleMxMode, values outside a byte are truncated to their low 8 bits.
            buf.put(mode.toByte())
            return buf.array()
        }
    }

    /**
     * Notify the device which triple shot version is used
     */
    internal data class TripleShotVersion(val number: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(146, msgCounter, 1)
            // number is truncated to its low 8 bits.
            buf.put(number.toByte())
            return buf.array()
        }
    }

    /**
     * Request the unread log entries; the reply is [IncomingMessage.LogEntriesUnread]
     */
    internal object LogEntriesUnreadRequest :
        OutgoingMessage(ResponseType.Reply(IncomingMessage.LogEntriesUnread::class)) {
        override fun encode(): ByteArray = preparePacketBuffer(125, msgCounter, 0).array()
    }

    /**
     * Send the range of unread log entries
     */
    internal data class LogEntriesUnread(val first: Int, val last: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // Payload is two 4-byte ints, first then last, totalling the declared 8 bytes.
            val buf = preparePacketBuffer(126, msgCounter, 8)
            buf.putInt(first)
            buf.putInt(last)
            return buf.array()
        }
    }

    /**
     *  Request the log entry at the given index
     */
    internal data class LogEntryRequest(val index: Int) :
        OutgoingMessage(ResponseType.Reply(IncomingMessage.LogEntry::class)) {
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(127, msgCounter, 4)
            buf.putInt(index)
            return buf.array()
        }
    }

    /**
     * Application accepts log entry.
     */
    internal object LogEntry : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(128, msgCounter, 0).array()
    }

    /**
     * Notify firmware what log entries was successfully read by application
     */
    internal data class LogEntriesRead(val first: Int, val last: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // Same layout as LogEntriesUnread: first then last, 4 bytes each, so reordering the
            // puts swaps the range on the wire.
            val buf = preparePacketBuffer(129, msgCounter, 8)
            buf.putInt(first)
            buf.putInt(last)
            return buf.array()
        }
    }

}
