package com.renrirel.bluetooth

/**
 * Closed set of decoded incoming messages, so a `when` over it can be exhaustive. Each subtype
 * fixes its own default for whether it should be acknowledged.
 */
sealed class IncomingMessage {
    abstract val incomingMsgCounter: Int

    /**
     * Ack, Nack and the version request default to not ackable. Their `counter` is a separate
     * field from `incomingMsgCounter`.
     */
    data class InvalidMessage(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class Ack(override val incomingMsgCounter: Int, val counter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class Nack(override val incomingMsgCounter: Int, val counter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class Ping(override val incomingMsgCounter: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class ProtocolVersion(override val incomingMsgCounter: Int, val version: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class ProtocolVersionRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class LedFlashEnergyRange(override val incomingMsgCounter: Int, val min: Short, val max: Short, override val ackable: Boolean = true) : IncomingMessage()
    data class LedFlashColorRange(override val incomingMsgCounter: Int, val min: Int, val max: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class LedFlashEnable(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    /**
     * Every subtype overrides this through a constructor parameter, so a caller can change the
     * default for a single instance.
     */
    abstract val ackable: Boolean
}
