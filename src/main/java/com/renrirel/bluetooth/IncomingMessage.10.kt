package com.renrirel.bluetooth

/**
 * Sealed, so a `when` over IncomingMessage must cover all eight types to compile; adding a type
 * forces every such `when` to handle it.
 */
sealed class IncomingMessage {
    /**
     * Every message carries its own counter, so an acknowledgement can name the message it
     * answers.
     */
    abstract val incomingMsgCounter: Int
    /**
     * Default differs by type: the three request types default to false, every data-carrying type
     * to true. Callers can override it per instance.
     */
    abstract val ackable: Boolean

    data class TemperatureRequest(
            override val incomingMsgCounter: Int,
            override val ackable: Boolean = false
    ) : IncomingMessage()

    data class BatteryVoltage(
            override val incomingMsgCounter: Int,
            val voltage: Int,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    data class BatteryVoltageRequest(
            override val incomingMsgCounter: Int,
            override val ackable: Boolean = false
    ) : IncomingMessage()

    data class BatteryIndicator(
            override val incomingMsgCounter: Int,
            val indicatorBars: Byte,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    data class BatteryChargerConnected(
            override val incomingMsgCounter: Int,
            val connected: Boolean,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    data class FirmwareVersionGit(
            override val incomingMsgCounter: Int,
            val gitHash: Int,
            val buildNumber: Int,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    data class FirmwareVersionA6(
            override val incomingMsgCounter: Int,
            val revision: String,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    data class SerialNumber(
            override val incomingMsgCounter: Int,
            val serialNumber: String,
            override val ackable: Boolean = true
    ) : IncomingMessage()
}
