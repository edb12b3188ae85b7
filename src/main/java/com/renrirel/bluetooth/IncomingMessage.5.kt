package com.renrirel.bluetooth

/**
 * Each received message type carries its own counter and an ackable flag; only
 * PostFlashInfoRequest defaults ackable to false, all others default to true.
 */
sealed class IncomingMessage {
    abstract val ackable: Boolean
    abstract val incomingMsgCounter: Int

    data class PostFlashInfo(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Unlike the other subclasses, this one defaults ackable to false, so it is not acknowledged
     * unless a caller passes true.
     */
    data class PostFlashInfoRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AllSettingsV2(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class AllSettingsV2PartEnd(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class AllSettingsV2End(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class VideoLightEnable(
        override val incomingMsgCounter: Int,
        val enable: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class VideoLightPowerMode(
        override val incomingMsgCounter: Int,
        val mode: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class VideoLightIntensity(
        override val incomingMsgCounter: Int,
        val intensity: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Holds a minimum and a maximum intensity; no ordering between them is checked here.
     */
    data class VideoLightIntensityRange(
        override val incomingMsgCounter: Int,
        val minIntensity: Int,
        val maxIntensity: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()
}
