package com.renrirel.bluetooth

// Nested message types that carry a counter and an ackable flag, with their data-class equality
// and string forms. The abstract ackable and incomingMsgCounter members are declared with the
// rest of the class.
sealed class IncomingMessage {
    /**
     * TestSync is the only type whose ackable defaults to false. Every other type defaults to
     * true, so adding a new type by copying this one would leave it unacknowledged.
     */
    data class TestSync(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class PowerOff(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * The counter and ackable flag are part of data-class equality, so two Timestamp messages with
     * the same timestamp but different counters compare unequal. Deduplicating on payload alone
     * needs an explicit comparison.
     */
    data class Timestamp(

        override val incomingMsgCounter: Int,
        val timestamp: Long,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class ArmFirmwareUpdate(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Duration is a plain Int with no range check here.
     */
    data class FanForceFullSpeed(
        override val incomingMsgCounter: Int,
        val duration: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class FanRestoreNormal(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class FanSpeed(
        override val incomingMsgCounter: Int,
        val fanSpeed: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class CapacitorOvervoltageDetected(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class ChargerShortDetected(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class OverheatDetected(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()
}
