package com.renrirel.bluetooth

/**
 * Every incoming message carries the counter it arrived with, so a reply or acknowledgement can
 * refer back to that exact message.
 */
sealed class IncomingMessage {

    abstract val incomingMsgCounter: Int
    /**
     * Tells whether this message expects an acknowledgement; every request type defaults to false.
     */
    abstract val ackable: Boolean

    data class FirmwareVersionGitRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class FirmwareVersionA6Request(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class SerialNumberRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class HardwareIdRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class DeviceElectronicSignatureRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class BatteryIndicatorRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class HardwareRevisionRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class LedShowKelvinMetadataAllowedRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    /**
     * The only message type that is ackable by default; it carries a bias byte and a group number.
     */
    data class AirPxBias(override val incomingMsgCounter: Int, val bias: Byte, val group: Int, override val ackable: Boolean = true) : IncomingMessage()
}
