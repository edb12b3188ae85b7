package com.renrirel.bluetooth

/**
 * Closed set of decoded incoming messages; a `when` over it must handle every subclass listed
 * here. Each one carries the counter it arrived with and whether it may be acknowledged.
 */
sealed class IncomingMessage {
    data class AirHssPulseLength(
        override val incomingMsgCounter: Int,
        val pulseLength: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class AirHssLengthRange(
        override val incomingMsgCounter: Int,
        val min: Int,
        val max: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class AirHssFstopOffsets(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class AirChannelRange(
        override val incomingMsgCounter: Int,
        val lowChannel: Int,
        val highChannel: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class AirGroupRange(
        override val incomingMsgCounter: Int,
        val lowGroup: Int,
        val highGroup: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class MxEnergy(
        override val incomingMsgCounter: Int,
        val mxEnergy: Byte,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class MxEnergyRange(
        override val incomingMsgCounter: Int,
        val minEnergy: Byte,
        val maxEnergy: Byte,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * The field keeps the name mxEnergy although the class is PxEnergy.
     */
    data class PxEnergy(
        override val incomingMsgCounter: Int,
        val mxEnergy: Byte,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Defaults to true in every subclass, so a message is acknowledged unless the code building it
     * passes false.
     */
    abstract val ackable: Boolean
    abstract val incomingMsgCounter: Int

}
