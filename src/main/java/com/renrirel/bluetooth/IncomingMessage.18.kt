package com.renrirel.bluetooth

// Incoming message types; each subtype is a data class that carries its own fields.
sealed class IncomingMessage {
    /**
     * Counter of the received message; every subtype must supply it, so code handling any
     * IncomingMessage can read it without matching on the subtype.
     */
    abstract val incomingMsgCounter: Int
    /**
     * Defaults differ by subtype: requests and adjust commands default to false, while responses
     * and on-state reports default to true.
     */
    abstract val ackable: Boolean

    data class CanAdjustAirMxEnergyRequest(override val incomingMsgCounter: Int, val amount: Byte, val group: Int, override val ackable: Boolean = false) :
        IncomingMessage()

    data class CanAdjustAirMxEnergy(override val incomingMsgCounter: Int, val amount: Byte, val canAdjust: Boolean, override val ackable: Boolean = true) :
        IncomingMessage()

    data class AdjustAirMxEnergy(override val incomingMsgCounter: Int, val amount: Byte, val group: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class AdjustAirMxEnergyIfAble(override val incomingMsgCounter: Int, val amount: Byte, val group: Int, override val ackable: Boolean = false) :
        IncomingMessage()

    data class AdjustAirMxEnergyResponse(override val incomingMsgCounter: Int, val success: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    /**
     * Bitmap of heads that are on, packed into one Int.
     */
    data class AirHeadOn(override val incomingMsgCounter: Int, val headsOnBitmap: Int, override val ackable: Boolean = true) :
        IncomingMessage()

    data class AirModelLightOn(override val incomingMsgCounter: Int, val modelLightsOnBitmap: Int, override val ackable: Boolean = true) :
        IncomingMessage()
}
