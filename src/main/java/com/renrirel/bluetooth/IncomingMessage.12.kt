package com.renrirel.bluetooth

// Messages received from the device. Each one carries its incoming message counter and
// whether it has to be acknowledged.
sealed class IncomingMessage {

    /**
     * Defaults differ by subclass: the two request types default to false, every other message
     * defaults to true. Callers can override the default per instance.
     */
    abstract val ackable: Boolean

    abstract val incomingMsgCounter: Int


    /**
     * Being data classes, two messages with equal fields, counter included, compare equal.
     */
    data class CameraWirelessModeRequired constructor(
        override val incomingMsgCounter: Int,
        val required: Boolean,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    data class RemoteMode constructor(
        override val incomingMsgCounter: Int,
        val mode: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    data class TripleShotVersion constructor(
        override val incomingMsgCounter: Int,
        val number: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    /**
     * Defaults to not ackable, like LogEntryRequest, unlike the data-carrying messages.
     */
    data class LogEntriesUnreadRequest constructor(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) :
        IncomingMessage()


    /**
     * first and last are plain Ints with no ordering check, so first may exceed last.
     */
    data class LogEntriesUnread constructor(
        override val incomingMsgCounter: Int,
        val first: Int,
        val last: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    data class LogEntryRequest constructor(
        override val incomingMsgCounter: Int,
        val index: Int,
        override val ackable: Boolean = false
    ) :
        IncomingMessage()


    data class LogEntry constructor(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    data class LogEntriesRead constructor(
        override val incomingMsgCounter: Int,
        val first: Int,
        val last: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()
}
