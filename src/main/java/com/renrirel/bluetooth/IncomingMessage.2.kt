package com.renrirel.bluetooth

/**
 * Opt-in marker for unsigned types; code touching these messages needs the same opt-in.
 */
@ExperimentalUnsignedTypes
sealed class IncomingMessage {
    /**
     * Counter value carried by the incoming message; a subclass cannot be built without one.
     */
    abstract val incomingMsgCounter: Int
    /**
     * Whether this message expects an acknowledgement back. Each subclass fixes a default here;
     * callers may override it per instance.
     */
    abstract val ackable: Boolean

    /**
     * An acknowledgement is not itself ackable by default, so acks never trigger further acks.
     */
    data class Acknowledge(override val incomingMsgCounter: Int,
                           override val ackable: Boolean = false) : IncomingMessage()

    /**
     * Settings and status messages below default to ackable.
     */
    data class LedFlashSettings(override val incomingMsgCounter: Int,
                                val power: Short,
                                val color: Short,
                                val length: Int,
                                override val ackable: Boolean = true) : IncomingMessage()

    data class LedFlashDuration(override val incomingMsgCounter: Int,
                                val duration: Int,
                                override val ackable: Boolean = true) : IncomingMessage()

    /**
     * A tint offset request defaults to not ackable, unlike the tint offset reply that carries the
     * same temperature and intensity.
     */
    data class LedFlashTintOffsetRequest(override val incomingMsgCounter: Int,
                                         val temperature: Int,
                                         val intensity: Short,
                                         override val ackable: Boolean = false) : IncomingMessage()

    data class LedFlashTintOffset(override val incomingMsgCounter: Int,
                                  val tintOffset: Short,
                                  val temperature: Int,
                                  val intensity: Short,
                                  override val ackable: Boolean = true) : IncomingMessage()

    // Air Group
    data class AirSyncEnable(override val incomingMsgCounter: Int,
                             val enabled: Boolean,
                             override val ackable: Boolean = true) : IncomingMessage()

    data class AirGroup(override val incomingMsgCounter: Int,
                        val group: Int,
                        override val ackable: Boolean = true) : IncomingMessage()

    data class AirChannel(override val incomingMsgCounter: Int,
                          val channel: Int,
                          override val ackable: Boolean = true) : IncomingMessage()

    data class AirHssEnable(override val incomingMsgCounter: Int,
                            val enabled: Boolean,
                            override val ackable: Boolean = true) : IncomingMessage()
}
