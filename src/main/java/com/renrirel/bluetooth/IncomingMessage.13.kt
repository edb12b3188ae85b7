package com.renrirel.bluetooth

/**
 * Closed set of messages the peer can send; a `when` over it needs no else branch, so adding a
 * subclass makes every exhaustive `when` fail to compile until it is handled.
 */
sealed class IncomingMessage {
    abstract val ackable: Boolean
    abstract val incomingMsgCounter: Int

    /**
     * Only blob messages default to ackable = true; every other request defaults to false unless
     * the caller passes otherwise.
     */
    data class BlobRequest(
        override val incomingMsgCounter: Int,
        val type: Int,
        val version: Int,
        val size: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Carries only the counter, so the blob payload has to travel separately from this object.
     */
    data class BlobData(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class LedFlashEnergyRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class LedFlashColorRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirSyncEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirGroupRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirChannelRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirHssEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirHssPulseLengthRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirHssLengthRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()
}
