package com.renrirel.bluetooth

// Incoming messages. The request types carry the counter of the incoming message
// and whether it has to be acknowledged.
sealed class IncomingMessage {
    /**
     * Subclasses default this to false, so a request is only acknowledged when the creator passes
     * true explicitly.
     */
    abstract val ackable: Boolean
    /**
     * Counter taken from the incoming message, kept so a reply or acknowledgement can refer back
     * to it.
     */
    abstract val incomingMsgCounter: Int

    /**
     * Every request type has the same two fields, so as data classes two requests with equal
     * counter and flag compare equal only if they are also the same type.
     */
    data class AirChannelRangeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class AirGroupRangeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class MxEnergyRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class MxEnergyRangeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class PxEnergyRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class PxEnergyRangeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class FreezeEnableRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class HeadOnRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class DimDuringRechargeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class SoundEnableReadyRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

}
