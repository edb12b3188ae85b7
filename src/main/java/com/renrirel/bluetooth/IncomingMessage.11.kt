package com.renrirel.bluetooth

// Nested data classes, one per incoming message kind, each carrying a message counter and an ackable flag.
sealed class IncomingMessage {
    /**
     * Equality and hashCode include incomingMsgCounter, so two messages with the same hardwareId
     * but different counters are not equal.
     */
    data class HardwareId(
        override val incomingMsgCounter: Int,
        val hardwareId: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Carries no payload besides the counter, so instances differ only by counter and ackable.
     */
    data class DeviceElectronicSignature(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class OverheatCancel(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class CaptureMode(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * ackable defaults to true in every kind, so a message is ackable unless the constructor call
     * passes false.
     */
    data class HardwareRevision(
        override val incomingMsgCounter: Int,
        val revision: String,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class LedShowKelvinMetadataAllowed(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class BleMxMode(
        override val incomingMsgCounter: Int,
        val mode: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * offset is a signed Int, so a negative value is representable.
     */
    data class HssRuntimeRecalibration(
        override val incomingMsgCounter: Int,
        val offset: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()
}
