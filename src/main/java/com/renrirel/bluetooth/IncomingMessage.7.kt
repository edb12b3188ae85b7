package com.renrirel.bluetooth

// Sealed class IncomingMessage with its nested message variants for video light colour range
// capture, control sounds, display brightness, auto standby and auto off timeouts, exposure
// warning sounds, and TTL auto and exposure warning settings.
sealed class IncomingMessage {

    /** Video light color range capture */
    data class VideoLightColorRangeCapture(
        override val incomingMsgCounter: Int,
        val minTemperature: Int,
        val maxTemperature: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Control sounds enabled */
    data class ControlSoundsEnable(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Display brightness */
    data class DisplayBrightness(
        override val incomingMsgCounter: Int,
        val brightness: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Auto standby timeout */
    data class AutoStandbyTimeout(
        override val incomingMsgCounter: Int,
        val timeout: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Auto off timeout */
    data class AutoOffTimeout(
        override val incomingMsgCounter: Int,
        val timeout: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Exposure warning sounds enabled */
    data class ExposureWarningSoundsEnable(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** TTL auto enabled */
    data class TtlAutoEnabled(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** TTL exposure warning enabled */
    data class TtlExposureWarningEnabled(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

}
