package com.renrirel.bluetooth

/**
 * Sealed, so a when over these subtypes can be exhaustive and the compiler flags every branch when
 * a subtype is added. Each subtype carries the incoming message counter and an ackable flag.
 */
sealed class IncomingMessage() {

    /**
     * Every request here defaults ackable to false, so a sender must pass true explicitly. Data
     * class equality includes the counter, so repeats with different counters are unequal.
     */
    data class VideoLightIntensityCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
        ): IncomingMessage()

    data class VideoLightIntensityRangeCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

    data class VideoLightColorTemperatureCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

    data class VideoLightColorRangeCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

    data class ControlSoundsEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

    data class DisplayBrightnessRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AutoStandbyTimeoutRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AutoOffTimeoutRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class ExposureWarningSoundsEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

}
