package com.renrirel.bluetooth

// Incoming message types, each a data class that carries a message counter and an ackable flag.
sealed class IncomingMessage {
    /**
     * The ackable flag defaults to true, so callers override it only for messages that should not
     * be acknowledged.
     */
    data class Underheat(override val incomingMsgCounter: Int, val active: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    /**
     * Unlike every other type here, a client disconnect defaults to not ackable.
     */
    data class BleClientDisconnect(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class BleFirmwareUpgradeComplete(override val incomingMsgCounter: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class BleDeviceName(override val incomingMsgCounter: Int, val name: String, override val ackable: Boolean = true) : IncomingMessage()
    data class BleModuleUpgradeImminent(override val incomingMsgCounter: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class UserButtonDown(override val incomingMsgCounter: Int, val timestamp: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class UserButtonUp(override val incomingMsgCounter: Int, val timestamp: Int, override val ackable: Boolean = true) : IncomingMessage()
    /**
     * The button type and action are kept as raw bytes; this type adds them to the timestamp that
     * the separate down and up types carry.
     */
    data class UserButton(override val incomingMsgCounter: Int, val btnType: Byte, val btnAction: Byte, val timestamp: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class Temperature(override val incomingMsgCounter: Int, override val ackable: Boolean = true) : IncomingMessage()
}
