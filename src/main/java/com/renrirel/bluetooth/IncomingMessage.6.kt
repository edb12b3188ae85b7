package com.renrirel.bluetooth

/**
 * Sealed, so a when over incoming messages must cover every subclass below; adding a subclass
 * breaks each exhaustive when until it is handled.
 */
sealed class IncomingMessage {

    /**
     * Every subclass defaults ackable to true, so a message counts as ackable unless the sender
     * builds it with false.
     */
    data class VideoLightColorTemperature(
        override val incomingMsgCounter: Int,
        val temperature: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    /**
     * Carries both bounds in one message; nothing here checks that minTemperature is at most
     * maxTemperature.
     */
    data class VideoLightColorRange(
        override val incomingMsgCounter: Int,
        val minTemperature: Int,
        val maxTemperature: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    data class VideoLightEnableCapture(
        override val incomingMsgCounter: Int,
        val enable: Boolean,
        override val ackable: Boolean = true) : IncomingMessage()

    data class VideoLightPowerModeCapture(
        override val incomingMsgCounter: Int,
        val mode: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    data class VideoLightIntensityCapture(
        override val incomingMsgCounter: Int,
        val intensity: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    data class VideoLightIntensityRangeCapture(
        override val incomingMsgCounter: Int,
        val minIntensity: Int,
        val maxIntensity: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    data class VideoLightColorTemperatureCapture(
        override val incomingMsgCounter: Int,
        val temperature: Int,
        override val ackable: Boolean = true) : IncomingMessage()
}
