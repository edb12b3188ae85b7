package com.renrirel.bluetooth

/**
 * Closed set of decoded messages; a `when` over it can be exhaustive, so adding a subclass makes
 * every such `when` without an `else` fail to compile until handled.
 */
sealed class IncomingMessage {

    /**
     * Carried on every variant so a reply can be matched to the message it answers.
     */
    abstract val incomingMsgCounter: Int
    /**
     * Defaults to true in every variant, so a message is ackable unless the creator passes false.
     */
    abstract val ackable: Boolean

    data class SetFlashReadyLed(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    data class SetUsbPower(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    data class SetDualFuncBtn(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    data class SetAudibleBeep(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    data class SetMittDeviceMode(override val incomingMsgCounter: Int, val mode: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class SetMittSleepMode(override val incomingMsgCounter: Int, val mode: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class SetTtlProposedPwr(override val incomingMsgCounter: Int, val amount: Byte, override val ackable: Boolean = true) : IncomingMessage()
    data class AirTtlEvComp(override val incomingMsgCounter: Int, val amount: Byte, override val ackable: Boolean = true) : IncomingMessage()
    data class SyncMode(override val incomingMsgCounter: Int, val syncMode: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class RmiRfPower(override val incomingMsgCounter: Int, val rmiRfPower: Byte, override val ackable: Boolean = true) : IncomingMessage()
    /**
     * Range is held as a min and max pair.
     */
    data class RmiRfPowerRange(override val incomingMsgCounter: Int, val min: Byte, val max: Byte, override val ackable: Boolean = true) : IncomingMessage()
    data class CanEnableXSync(override val incomingMsgCounter: Int, val canEnable: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    data class CanControlCurtain(override val incomingMsgCounter: Int, val canControl: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    data class CanEnableAutoFp(override val incomingMsgCounter: Int, val canEnable: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    /**
     * Catch-all for an id with no dedicated variant; keeps the raw id and stays ackable by
     * default, so unrecognised messages can still be acknowledged.
     */
    data class Unknown(override val incomingMsgCounter: Int, val id: Short, override val ackable: Boolean = true) : IncomingMessage()
}
