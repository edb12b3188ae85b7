package com.renrirel.bluetooth

/**
 * Every subtype defaults ackable to false, so a request counts as acknowledgeable only when
 * whoever builds it passes true explicitly. Because this class is sealed, a `when` over
 * IncomingMessage can cover all subtypes without an else branch, and adding a new request type
 * makes every such exhaustive `when` fail to compile until it handles the new case. Each subtype
 * is a data class holding only incomingMsgCounter and ackable, so two requests of the same type
 * with the same counter and flag are equal and share a hash code. A set or map keyed on them
 * therefore merges such duplicates into one entry. Requests of different types never compare
 * equal, even with identical field values.
 */
sealed class IncomingMessage {

    /**
     * Incoming IR slave enable request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class IrSlaveEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light enable request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light power mode request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightPowerModeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light intensity request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightIntensityRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light intensity range request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightIntensityRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light color temperature request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightColorTemperatureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light color range request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightColorRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light capture enable request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightEnableCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light capture power mode request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightPowerModeCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

}
