package com.renrirel.bluetooth

sealed class IncomingMessage {

    // ///////////////////////////
    // Setting messages
    // ///////////////////////////
    data class FocusLightMode(

        override val incomingMsgCounter: Int,

        val mode: Mode,
    ) : IncomingMessage() {

        /**
         * A focus light mode is either Manual or Fx; a when over Mode needs no else branch.
         */
        sealed class Mode {
            class Manual(
                val auto: Boolean,
                val brightness: Byte,
                val color: Int,
                val count: Int,
            ) : Mode() {

                /**
                 * color is packed with blue in bits 16-23, green in 8-15 and red in 0-7, so
                 * 0x112233 gives blue 0x11, green 0x22, red 0x33; bits above 23 are ignored.
                 */
                val blue: Byte = ((color and 0xff0000) shr 0x10).toByte()
                val green: Byte = ((color and 0xff00) shr 0x8).toByte()
                val red: Byte = (color and 0xff).toByte()
            }

            class Fx(
                val speed: Byte,
                val patternMinSpeed: Byte,
                val patternMaxSpeed: Byte,
            ) : Mode()
        }
    }

    /**
     * min and max are raw signed bytes; nothing here checks that min is not above max.
     */
    data class PxEnergyRange(

        override val incomingMsgCounter: Int,

        val min: Byte,

        val max: Byte,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    data class FreezeEnable(

        override val incomingMsgCounter: Int,

        val freezeOn: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    data class HeadOn(

        override val incomingMsgCounter: Int,

        val headOn: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    data class DimDuringRecharge(

        override val incomingMsgCounter: Int,

        val dim: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    data class SoundEnableReady(

        override val incomingMsgCounter: Int,

        val enable: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    data class IrSlaveEnable(

        override val incomingMsgCounter: Int,

        val enable: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    /**
     * Unlike most setting messages, a request is not ackable by default.
     */
    data class AllSettingsRequest(

        override val incomingMsgCounter: Int,

        override val ackable: Boolean = false,

    ) : IncomingMessage()

    data class AllSettings(

        override val incomingMsgCounter: Int,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    /**
     * The counter defaults to -1, so this message can be built without a counter value.
     */
    data class AllSettingsV2Start(

        override val incomingMsgCounter: Int = -1,

        override val ackable: Boolean = false,

    ) : IncomingMessage()

}
