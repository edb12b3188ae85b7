/*
 * Defines each message the app can send over the link as a subclass of one sealed type, and each
 * subclass knows how to turn itself into packet bytes. Every subclass chooses a ResponseType:
 * NoResponse, Ack, or Reply naming the IncomingMessage class expected back. Each also implements
 * encode, which asks preparePacketBuffer for a buffer with its id, msgCounter and payload size,
 * writes its fields in a fixed order, and returns the backing array. The msgCounter is drawn from
 * PupMsgCounter when an instance is built. A few subclasses override the RetransmitMessage
 * properties retransmissionCount or timeoutMs.
 */
package com.renrirel.bluetooth

import com.renrirel.pup.PupMsgCounter
import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.byteLength
import com.renrirel.pup.preparePacketBuffer
import com.renrirel.pup.putString

/**
 * Base of all outgoing packets; because it is sealed, a when over OutgoingMessage can be
 * exhaustive. The msgCounter default calls PupMsgCounter.getAndIncrease() once per construction. A
 * data class instance therefore takes a fresh number each time it is built, and copy also draws a
 * new one because it runs the constructor again. An object subclass takes its number once, when it
 * is first initialized, and reuses it on every later encode. msgCounter is not a data class
 * constructor property, so it plays no part in equals or hashCode.
 */
sealed class OutgoingMessage(
    internal val responseType: ResponseType,
    internal val msgCounter: Int = PupMsgCounter.getAndIncrease()
) : RetransmitMessage {

    /**
     * Returns the full packet bytes. Every override passes preparePacketBuffer a length equal to
     * the bytes it then writes: 1 per Byte put, 2 per putShort, 4 per putInt and 8 per putLong.
     * Keep the two in step when adding or changing a field.
     */
    internal abstract fun encode(): ByteArray

    /**
     * Has no payload, so the packet holds only what preparePacketBuffer builds; with NoResponse
     * the sender waits for nothing after it.
     */
    object InvalidMessage : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode() = preparePacketBuffer(0x0, msgCounter, 0).array()
    }

    /**
     * Echoes a received counter in one byte. counter.toByte() keeps only the low 8 bits, so 257
     * goes out as 1 and 200 as -56. It is declared NoResponse, so sending it waits for no
     * acknowledgement in return.
     */
    data class Ack(val counter: Int) : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode() = preparePacketBuffer(0x1, msgCounter, 1).apply {
            put(counter.toByte())
        }.array()
    }

    /**
     * Same one-byte layout and the same toByte truncation as Ack, sent under id 2 instead of 1.
     */
    data class Nack(val counter: Int) : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode() = preparePacketBuffer(0x2, msgCounter, 1).apply {
            put(counter.toByte())
        }.array()
    }

    /**
     * Has an empty payload but, unlike InvalidMessage, declares Ack, so the sender expects an
     * acknowledgement. Being an object, it carries the same msgCounter on every send.
     */
    object Ping : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x6F, msgCounter, 0).array()
    }

    /**
     * The version is cut to one byte, so only values 0 to 255 (or -128 to 127 signed) survive
     * unchanged.
     */
    data class ProtocolVersion(val version: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x3, msgCounter, 1).apply {
            put(version.toByte())
        }.array()
    }

    /**
     * Reply names IncomingMessage.ProtocolVersion::class as the incoming type that answers this
     * request.
     */
    object ProtocolVersionRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.ProtocolVersion::class)) {
        override fun encode() = preparePacketBuffer(0x4, msgCounter, 0).array()
    }

    /**
     * The 4-byte payload is min followed by max, each a Short written without conversion; nothing
     * checks that min is not above max.
     */
    data class LedFlashEnergyRange(
        val min: Short,
        val max: Short
    ) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x5, msgCounter, 4).apply {
            putShort(min)
            putShort(max)
        }.array()
    }

    /**
     * Takes Ints but writes each one as a Short, so only the low 16 bits survive. For example,
     * 70000 becomes 4464 (70000 - 65536), and 40000 becomes -25536 when read back as signed.
     */
    data class LedFlashColorRange(
        val min: Int,
        val max: Int
    ) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x6, msgCounter, 4).apply {
            putShort(min.toShort())
            putShort(max.toShort())
        }.array()
    }

    /**
     * Sends one byte, 1 for true and 0 for false.
     */
    data class LedFlashEnable(val enable: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x7, msgCounter, 1).apply {
            put(if (enable) 1 else 0)
        }.array()
    }

    /**
     * The payload size of 8 is 2 for power, 2 for color and 4 for length, written in that order.
     */
    data class LedFlashSettings(
        val power: Short,
        val color: Short,
        val length: Int
    ) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x8, msgCounter, 8).apply {
            putShort(power)
            putShort(color)
            putInt(length)
        }.array()
    }

    /**
     * Id 0x71 is 113 in decimal; duration is written as a full 4-byte Int with no truncation.
     */
    data class LedFlashDuration(val duration: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x71, msgCounter, 4).apply {
            putInt(duration)
        }.array()
    }

    /**
     * Expects IncomingMessage.LedFlashTintOffset as its reply. The payload is two Shorts:
     * temperature, cut to its low 16 bits, then intensity.
     */
    data class LedFlashTintOffsetRequest(
        val temperature: Int,
        val intensity: Short
    ) : OutgoingMessage(ResponseType.Reply(IncomingMessage.LedFlashTintOffset::class)) {
        override fun encode() = preparePacketBuffer(0x98, msgCounter, 4).apply {
            putShort(temperature.toShort())
            putShort(intensity)
        }.array()
    }

    /**
     * Six bytes as three Shorts, with tintOffset first and then temperature and intensity in the
     * same order the request uses. temperature is truncated to 16 bits here as well.
     */
    data class LedFlashTintOffset(
        val tintOffset: Short,
        val temperature: Int,
        val intensity: Short
    ) : OutgoingMessage(ResponseType.Ack) {
        override fun encode() = preparePacketBuffer(0x99, msgCounter, 6).apply {
            putShort(tintOffset)
            putShort(temperature.toShort())
            putShort(intensity)
        }.array()
    }


    /**
     * Uses named arguments to preparePacketBuffer, but writes the same 1/0 byte as the positional
     * forms elsewhere in this file.
     */
    data class AirSyncEnable(val enabled: Boolean): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 9, counter = msgCounter, length = 1).apply {
            put(if (enabled) 1 else 0)
        }.array()
    }

    /**
     * group is cut to its low byte, so 256 would be sent as 0.
     */
    data class AirGroup(val group: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 10, counter = msgCounter, length = 1).apply {
            put(group.toByte())
        }.array()
    }

    /**
     * channel is cut to one byte just as AirGroup cuts group.
     */
    data class AirChannel(val channel: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 11, counter = msgCounter, length = 1).apply {
            put(channel.toByte())
        }.array()
    }

    /**
     * Boolean flag sent as 1 or 0 under id 12.
     */
    data class AirHssEnable(val enabled: Boolean): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 12, counter = msgCounter, length = 1).apply {
            put(if (enabled) 1 else 0)
        }.array()
    }

    /**
     * pulseLength keeps all 32 bits, unlike AirHssLengthRange, which narrows its bounds to Shorts.
     */
    data class AirHssPulseLength(val pulseLength: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 13, counter = msgCounter, length = 4).apply {
            putInt(pulseLength)
        }.array()
    }

    /**
     * Both Int bounds are narrowed to Shorts, so the payload is 2 + 2 = 4 bytes and any value
     * beyond 16 bits wraps.
     */
    data class AirHssLengthRange(val min: Int, val max: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 14, counter = msgCounter, length = 4).apply {
            putShort(min.toShort())
            putShort(max.toShort())
        }.array()
    }

    /**
     * The apply block is empty, matching length 0, so the packet carries only the header from
     * preparePacketBuffer.
     */
    object AirHssFstopOffsets: OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 15, counter = msgCounter, length = 0).apply {
        }.array()
    }

    /**
     * Two single bytes, low channel first. Each is truncated with toByte, and nothing here checks
     * their order.
     */
    data class AirChannelRange(val lowChannel: Int, val highChannel: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 16, counter = msgCounter, length = 2).apply {
            put(lowChannel.toByte())
            put(highChannel.toByte())
        }.array()
    }

    /**
     * Same two-byte layout as AirChannelRange, under id 17.
     */
    data class AirGroupRange(val lowGroup: Int, val highGroup: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 17, counter = msgCounter, length = 2).apply {
            put(lowGroup.toByte())
            put(highGroup.toByte())
        }.array()
    }

    /**
     * Takes a Byte, so the value is sent as is with no narrowing; the range is -128 to 127.
     */
    data class MxEnergy(val mxEnergy: Byte): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 18, counter = msgCounter, length = 1).apply {
            put(mxEnergy)
        }.array()
    }

    /**
     * minEnergy and then maxEnergy, one raw byte each.
     */
    data class MxEnergyRange(val minEnergy: Byte, val maxEnergy: Byte): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 19, counter = msgCounter, length = 2).apply {
            put(minEnergy)
            put(maxEnergy)
        }.array()
    }

    /**
     * Sends its single byte, held in a field named mxEnergy, under id 20 rather than MxEnergy's id
     * 18.
     */
    data class PxEnergy(val mxEnergy: Byte): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(id = 20, counter = msgCounter, length = 1).apply {
            put(mxEnergy)
        }.array()
    }

    /**
     * Same two-byte min/max layout as MxEnergyRange, under id 21.
     */
    data class PxEnergyRange(val min: Byte, val max: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // msg data = BYTE min, BYTE max
            val buff = preparePacketBuffer(21, msgCounter, 2)
            buff.put(min)
            buff.put(max)
            return buff.array()
        }
    }

    data class FreezeEnable(val freezeOn: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // msg data = BYTE freezeOnOffByte
            val dataBuffer = preparePacketBuffer(22, msgCounter, 1)
            // The flag becomes 1 or 0; any other byte value is never produced here.
            dataBuffer.put(if (freezeOn) 1 else 0)

            return dataBuffer.array()
        }
    }

    data class HeadOn(val headOn: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // Builds the same one-byte boolean payload as FreezeEnable, under id 23.
            val dataBuffer = preparePacketBuffer(23, msgCounter, 1)
            dataBuffer.put(if (headOn) 1 else 0)

            return dataBuffer.array()
        }
    }

    //For ID_DIM_DURING_RECHARGE(24)
    data class DimDuringRecharge(val dim: Boolean): OutgoingMessage(ResponseType.Ack) {
        /**
         * One 1/0 byte from dim, under id 24.
         */
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(24, msgCounter, 1)
            dataBuffer.put(if (dim)  1 else 0)
            return dataBuffer.array()
        }
    }

    //For ID_SOUND_ENABLE_READY(25)
    data class SoundEnableReady(val enable: Boolean): OutgoingMessage(ResponseType.Ack) {
        /**
         * One 1/0 byte from enable, under id 25.
         */
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(25, msgCounter, 1)
            dataBuffer.put(if (enable)  1 else 0)
            return dataBuffer.array()
        }
    }

    //For ID_CMD_IR_SLAVE_ENABLE(26)
    data class IrSlaveEnable(val enable: Boolean): OutgoingMessage(ResponseType.Ack) {
        /**
         * One 1/0 byte from enable, under id 26.
         */
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(26, msgCounter, 1)
            dataBuffer.put(if (enable)  1 else 0)
            return dataBuffer.array()
        }
    }

    /**
     * Waits for IncomingMessage.AllSettingsV2End as its reply. The reply type names the end
     * marker, so any settings messages that arrive before it are not what completes this request.
     */
    object AllSettingsRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.AllSettingsV2End::class)) {
        override fun encode(): ByteArray = preparePacketBuffer(27, msgCounter, 0).array()
        /**
         * Overrides the RetransmitMessage count with 7, the highest override in this file;
         * BlobData lowers it to 1.
         */
        override val retransmissionCount: Int get() = 7

    }

    /**
     * Empty payload that is acknowledged, under id 28, the id right after AllSettingsRequest's 27.
     */
    object AllSettings : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(28, msgCounter, 0).array()
    }

    /**
     * Expects IncomingMessage.PostFlashInfo in reply; id 29 is followed by the plain PostFlashInfo
     * at 30.
     */
    object PostFlashInfoRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.PostFlashInfo::class)) {
        //data is empty for post flash info request
        override fun encode(): ByteArray = preparePacketBuffer(29, msgCounter, 0).array()
    }

    /**
     * Ack-typed counterpart of PostFlashInfoRequest, sent with no payload.
     */
    object PostFlashInfo : OutgoingMessage(ResponseType.Ack) {
        //data is empty for post flash info
        override fun encode(): ByteArray = preparePacketBuffer(30, msgCounter, 0).array()
    }

    /**
     * One 1/0 byte under id 31.
     */
    data class VideoLightEnable(val enable: Boolean): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(31, msgCounter, 1)
            dataBuffer.put(if (enable)  1 else 0)
            return dataBuffer.array()
        }
    }

    /**
     * mode is truncated to one byte, so 257 would be sent as 1.
     */
    data class VideoLightPowerMode(val mode: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val dataBuffer = preparePacketBuffer(32, msgCounter, 1)
            dataBuffer.put(mode.toByte())
            return dataBuffer.array()
        }
    }

    data class VideoLightIntensity(val intensity: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // msg data = 16-bit intensity
            val dataBuffer = preparePacketBuffer(33, msgCounter, 2)
            // toShort keeps the low 16 bits, so 65537 would be sent as 1.
            dataBuffer.putShort(intensity.toShort())
            return dataBuffer.array()
        }
    }

    /**
     * Uses id 35. The payload is minimum then maximum, each narrowed from Int to Short.
     */
    data class VideoLightIntensityRange(val minIntensity: Int, val maxIntensity: Int): OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // msg data = 16-bit min intensity, 16-bit max intensity
            val dataBuffer = preparePacketBuffer(35, msgCounter, 4)
            dataBuffer.putShort(minIntensity.toShort())
            dataBuffer.putShort(maxIntensity.toShort())
            return dataBuffer.array()
        }
    }

  // Video Light
  data class VideoLightColorTemperature(val temperature: Int) : OutgoingMessage(ResponseType.Ack) {
    /**
     * The temperature is narrowed to a Short, so values above 32767 read back as negative when the
     * receiver treats them as signed; 40000 gives -25536.
     */
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(36, msgCounter, 2)
      buffer.putShort(temperature.toShort())
      return buffer.array()
    }
  }

  /**
   * Two Shorts, minimum then maximum, with the same 16-bit truncation as
   * VideoLightColorTemperature.
   */
  data class VideoLightColorRange(val minTemperature: Int, val maxTemperature: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(37, msgCounter, 4)
      buffer.putShort(minTemperature.toShort())
      buffer.putShort(maxTemperature.toShort())
      return buffer.array()
    }
  }

  /**
   * The capture variants repeat the payload layouts of their non-capture counterparts under ids
   * 0x02db to 0x02e1. 0x02db is 731, above what one byte can hold. The explicit toByte produces
   * the same 1/0 byte as the implicit form used elsewhere.
   */
  data class VideoLightEnableCapture(val enable: Boolean) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02db, msgCounter, 1)
      buffer.put((if (enable) 1 else 0).toByte())
      return buffer.array()
    }
  }

  /**
   * Like VideoLightPowerMode, mode is cut to one byte, here under id 0x02dc (732).
   */
  data class VideoLightPowerModeCapture(val mode: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02dc, msgCounter, 1)
      buffer.put(mode.toByte())
      return buffer.array()
    }
  }

  /**
   * A 16-bit intensity under id 0x02dd (733), truncated as in VideoLightIntensity.
   */
  data class VideoLightIntensityCapture(val intensity: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02dd, msgCounter, 2)
      buffer.putShort(intensity.toShort())
      return buffer.array()
    }
  }

  /**
   * Under id 0x02df (735), two Shorts in min-then-max order, as in VideoLightIntensityRange.
   */
  data class VideoLightIntensityRangeCapture(val minIntensity: Int, val maxIntensity: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02df, msgCounter, 4)
      buffer.putShort(minIntensity.toShort())
      buffer.putShort(maxIntensity.toShort())
      return buffer.array()
    }
  }

  /**
   * A 16-bit temperature under id 0x02e0 (736).
   */
  data class VideoLightColorTemperatureCapture(val temperature: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02e0, msgCounter, 2)
      buffer.putShort(temperature.toShort())
      return buffer.array()
    }
  }

  /**
   * Two 16-bit temperatures under id 0x02e1 (737), minimum first.
   */
  data class VideoLightColorRangeCapture(val minTemperature: Int, val maxTemperature: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02e1, msgCounter, 4)
      buffer.putShort(minTemperature.toShort())
      buffer.putShort(maxTemperature.toShort())
      return buffer.array()
    }
  }

  // Control & Sounds
  data class ControlSoundsEnable(val enabled: Boolean) : OutgoingMessage(ResponseType.Ack) {
    /**
     * One 1/0 byte under id 38.
     */
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(38, msgCounter, 1)
      buffer.put((if (enabled) 1 else 0).toByte())
      return buffer.array()
    }
  }

  // Display
  data class DisplayBrightness(val brightness: Int) : OutgoingMessage(ResponseType.Ack) {
    /**
     * brightness is narrowed to one byte, so 300 would be sent as 44.
     */
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(39, msgCounter, 1)
      buffer.put(brightness.toByte())
      return buffer.array()
    }
  }

  // Auto Standby
  data class AutoStandbyTimeout(val timeout: Int) : OutgoingMessage(ResponseType.Ack) {
    /**
     * The timeout fits one byte, so 256 becomes 0 and 300 becomes 44 after toByte.
     */
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(40, msgCounter, 1)
      buffer.put(timeout.toByte())
      return buffer.array()
    }
  }

    data class AutoOffTimeout(val timeout: Int) :
        OutgoingMessage(ResponseType.Ack) {
        /**
         * Same one-byte truncation as AutoStandbyTimeout, under id 41.
         */
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                41,
                msgCounter,
                length = 1
            )

            buffer.put(timeout.toByte())
            return buffer.array()
        }
    }

    data class ExposureWarningSoundsEnable(val enabled: Boolean) :
        OutgoingMessage(ResponseType.Ack) {
        /**
         * Boolean flag under id 42, encoded as 1 or 0.
         */
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                42,
                msgCounter,
                length = 1
            )

            buffer.put(if (enabled) 1 else 0) // bool
            return buffer.array()
        }
    }

    data class TtlAutoEnabled(val enabled: Boolean) :
        OutgoingMessage(ResponseType.Ack) {
        /**
         * Boolean flag under id 43, encoded as 1 or 0.
         */
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                43,
                msgCounter,
                length = 1
            )

            buffer.put(if (enabled) 1 else 0) // bool
            return buffer.array()
        }
    }

    data class TtlExposureWarningEnabled(val enabled: Boolean) :
        OutgoingMessage(ResponseType.Ack) {
        /**
         * Boolean flag under id 44, encoded as 1 or 0.
         */
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                44,
                msgCounter,
                length = 1
            )

            buffer.put(if (enabled) 1 else 0) // bool
            return buffer.array()
        }
    }

    /**
     * Empty payload with NoResponse, so the sender waits for no acknowledgement.
     */
    object TestSync :
        OutgoingMessage(ResponseType.NoResponse) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                45,
                msgCounter,
                length = 0
            )

            return buffer.array()
        }
    }

    /**
     * Empty payload, but declared Ack, so the sender expects an acknowledgement for it.
     */
    object PowerOff :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                46,
                msgCounter,
                length = 0
            )

            return buffer.array()
        }
    }

    data class Timestamp(val timestamp: Long) :
        OutgoingMessage(ResponseType.Ack) {
        /**
         * putLong writes all 64 bits of timestamp, which is why the length is 8.
         */
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                47,
                msgCounter,
                length = 8 // int64
            )

            buffer.putLong(timestamp) // int64
            return buffer.array()
        }
    }

    /**
     * Uses id 154 and an empty payload that is acknowledged.
     */
    object ArmFirmwareUpdate :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                154,
                msgCounter,
                length = 0
            )

            return buffer.array()
        }
    }

    /**
     * duration is narrowed to a Short, so 70000 would be sent as 4464.
     */
    data class FanForceFullSpeed(val duration: Int) :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                48,
                msgCounter,
                length = 2
            )

            buffer.putShort(duration.toShort())
            return buffer.array()
        }
    }

    /**
     * Empty, acknowledged payload under id 49, the id after FanForceFullSpeed's 48.
     */
    object FanRestoreNormal :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                49,
                msgCounter,
                length = 0
            )

            return buffer.array()
        }
    }

    /**
     * Uses id 114; fanSpeed is cut to one byte.
     */
    data class FanSpeed(val fanSpeed: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                114,
                msgCounter,
                length = 1
            )

            buffer.put(fanSpeed.toByte())
            return buffer.array()
        }
    }

    /**
     * Has no payload; declared Ack, so the device is expected to acknowledge it.
     */
    object CapacitorOvervoltageDetected :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                51,
                msgCounter,
                length = 0
            )

            return buffer.array()
        }
    }

    /**
     * Same empty, acknowledged form as CapacitorOvervoltageDetected, under id 52.
     */
    object ChargerShortDetected :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                52,
                msgCounter,
                length = 0
            )

            return buffer.array()
        }
    }

    /**
     * Same empty, acknowledged form, under id 53.
     */
    object OverheatDetected :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                53,
                msgCounter,
                length = 0
            )

            return buffer.array()
        }
    }

    /**
     * Unlike OverheatDetected, this carries a 1/0 byte telling whether the condition is active.
     */
    data class Underheat(val active: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                145,
                msgCounter,
                length = 1
            )

            buffer.put(if (active) 1 else 0) // bool
            return buffer.array()
        }
    }

    /**
     * Empty and NoResponse, so the sender waits for nothing.
     */
    object BleClientDisconnect :
        OutgoingMessage(ResponseType.NoResponse) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                57,
                msgCounter,
                length = 0
            )

            return buffer.array()
        }
    }

    /**
     * Empty payload, acknowledged, under id 63.
     */
    object BleFirmwareUpgradeComplete :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                63,
                msgCounter,
                length = 0
            )

            return buffer.array()
        }
    }

    /**
     * The length adds one byte to name.byteLength for what putString writes after the text; a name
     * whose byteLength is 10 gives an 11-byte payload.
     */
    data class BleDeviceName(val name: String) :
        OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(
                64,
                msgCounter,
                length = 1 + name.byteLength
            )

            buffer.putString(name)
            return buffer.array()
        }
    }


    /**
     * Empty, acknowledged payload under id 123.
     */
    object BleModuleUpgradeImminent : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(123, msgCounter, 0).array()
    }

    /**
     * The calls chain because ByteBuffer.putInt returns the same buffer, and array then returns
     * its backing bytes.
     */
    data class UserButtonDown(val timestamp: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(65, msgCounter, 4)
            .putInt(timestamp)
            .array()
    }

    /**
     * Same 4-byte timestamp layout as UserButtonDown, under id 66.
     */
    data class UserButtonUp(val timestamp: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(66, msgCounter, 4)
            .putInt(timestamp)
            .array()
    }

    /**
     * The 6 bytes are 1 for btnType, 1 for btnAction and 4 for timestamp; both Bytes are written
     * as is.
     */
    data class UserButton(
        val btnType: Byte,
        val btnAction: Byte,
        val timestamp: Int
    ) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(151, msgCounter, 6)
            .put(btnType)
            .put(btnAction)
            .putInt(timestamp)
            .array()
    }

    /**
     * Empty, acknowledged payload under id 67.
     */
    object Temperature : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(67, msgCounter, 0).array()
    }

    /**
     * Expects IncomingMessage.Temperature as its reply.
     */
    object TemperatureRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.Temperature::class)) {
        override fun encode(): ByteArray = preparePacketBuffer(68, msgCounter, 0).array()
    }

    /**
     * voltage is narrowed to a Short, so only its low 16 bits are sent.
     */
    data class BatteryVoltage(val voltage: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(69, msgCounter, 2)
            .putShort(voltage.toShort())
            .array()
    }

    /**
     * Uses id 115, and its Reply type is IncomingMessage.BatteryVoltageRequest, as named.
     */
    object BatteryVoltageRequest : OutgoingMessage(ResponseType.Reply(IncomingMessage.BatteryVoltageRequest::class)) {
        override fun encode(): ByteArray = preparePacketBuffer(115, msgCounter, 0).array()
    }

    /**
     * indicatorBars is a Byte and is sent without conversion.
     */
    data class BatteryIndicator(val indicatorBars: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(70, msgCounter, 1)
            .put(indicatorBars)
            .array()
    }

    /**
     * Uses id 112; the flag is sent as an explicit 1 or 0 byte.
     */
    data class BatteryChargerConnected(val connected: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(112, msgCounter, 1)
            .put((if (connected) 1 else 0).toByte())
            .array()
    }

    /**
     * The 5 bytes are the full 4-byte gitHash and then buildNumber cut to one byte, so build 300
     * is sent as 44.
     */
    data class FirmwareVersionGit(val gitHash: Int, val buildNumber: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(71, msgCounter, 5)
            .putInt(gitHash)
            .put(buildNumber.toByte())
            .array()
    }

    /**
     * Sized as byteLength plus one before putString writes the revision.
     */
    data class FirmwareVersionA6(val revision: String) : OutgoingMessage(ResponseType.Ack) {
        // The payload holds the string plus one terminating byte.
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(72, msgCounter, revision.byteLength + 1)
            buffer.putString(revision)
            return buffer.array()
        }
    }

    /**
     * Same string-plus-one-byte sizing as FirmwareVersionA6, under id 73.
     */
    data class SerialNumber(val serialNumber: String) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(73, msgCounter, serialNumber.byteLength + 1)
            buffer.putString(serialNumber)
            return buffer.array()
        }
    }

    /**
     * hardwareId is cut to a single byte.
     */
    data class HardwareId(val hardwareId: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray = preparePacketBuffer(74, msgCounter, 1)
            .put(hardwareId.toByte())
            .array()
    }


    /**
     * Device electronic signature message (payload = empty).
     */
    internal object DeviceElectronicSignature : OutgoingMessage(ResponseType.Ack) {
        /**
         * Only the header is sent, and the message declares Ack.
         */
        override fun encode(): ByteArray = preparePacketBuffer(75, msgCounter, 0).array()
    }

    /**
     * Notify device that overheat cancel is requested (payload = empty).
     */
    internal object OverheatCancel : OutgoingMessage(ResponseType.Ack) {
        /**
         * Empty, acknowledged payload under id 116.
         */
        override fun encode(): ByteArray = preparePacketBuffer(116, msgCounter, 0).array()
    }

    /**
     * Enables or disables capture mode.
     */
    internal data class CaptureMode(val enabled: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(117, msgCounter, 1)
            // The enabled flag becomes 1 or 0.
            buf.put(if (enabled) 1 else 0)
            return buf.array()
        }
    }

    /**
     * Set hardware revision.
     */
    internal data class HardwareRevision(val revision: String) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            // The extra byte beyond revision.byteLength leaves room for what putString writes
            // after the text, so a revision of 5 bytes needs a 6-byte payload.
            val buf = preparePacketBuffer(118, msgCounter, revision.byteLength + 1)
            buf.putString(revision)
            return buf.array()
        }
    }

    /**
     * Allows or disallows Kelvin metadata during LED show.
     */
    internal data class LedShowKelvinMetadataAllowed(val enabled: Boolean) : OutgoingMessage(ResponseType.Ack) {
        /**
         * One 1/0 byte under id 120.
         */
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(120, msgCounter, 1)
            buf.put(if (enabled) 1 else 0)
            return buf.array()
        }
    }

    /**
     * This is used to set the bleMX mode.
     */
    internal data class BleMxMode(val mode: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * mode keeps only its low 8 bits.
         */
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(122, msgCounter, 1)
            buf.put(mode.toByte())
            return buf.array()
        }
    }

    /**
     * Ask the firmware to recalibrate its HSS counter.
     * Payload: the HSS offset as a 4-byte int.
     */
    internal data class HssRuntimeRecalibration(val offset: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * offset is written as a full Int with no narrowing.
         */
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(130, msgCounter, 4)
            buf.putInt(offset)
            return buf.array()
        }
    }

    /**
     * This is used to tell whether the camera wireless mode is required.
     */
    internal data class CameraWirelessModeRequired(val required: Boolean) : OutgoingMessage(ResponseType.Ack) {
        /**
         * One 1/0 byte under id 143.
         */
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(143, msgCounter, 1)
            buf.put(if (required) 1 else 0)
            return buf.array()
        }
    }

    /**
     * This is used to set the remote mode.
     */
    internal data class RemoteMode(val mode: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * mode is narrowed to one byte, like BleMxMode, under id 144.
         */
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(144, msgCounter, 1)
            buf.put(mode.toByte())
            return buf.array()
        }
    }

    /**
     * Notify the device which triple shot version is used
     */
    internal data class TripleShotVersion(val number: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * number is cut to one byte, so 256 would be sent as 0.
         */
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(146, msgCounter, 1)
            buf.put(number.toByte())
            return buf.array()
        }
    }

    /**
     * Request the unread log entries; the reply is [IncomingMessage.LogEntriesUnread]
     */
    internal object LogEntriesUnreadRequest :
        OutgoingMessage(ResponseType.Reply(IncomingMessage.LogEntriesUnread::class)) {
        /**
         * Empty payload under id 125.
         */
        override fun encode(): ByteArray = preparePacketBuffer(125, msgCounter, 0).array()
    }

    /**
     * Send the range of unread log entries
     */
    internal data class LogEntriesUnread(val first: Int, val last: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * The 8 bytes are first then last, each a full Int; the same layout is used by
         * LogEntriesRead under id 129.
         */
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(126, msgCounter, 8)
            buf.putInt(first)
            buf.putInt(last)
            return buf.array()
        }
    }

    /**
     *  Request the log entry at the given index
     */
    internal data class LogEntryRequest(val index: Int) :
        OutgoingMessage(ResponseType.Reply(IncomingMessage.LogEntry::class)) {
        /**
         * index is sent as 4 bytes, and the reply expected is IncomingMessage.LogEntry.
         */
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(127, msgCounter, 4)
            buf.putInt(index)
            return buf.array()
        }
    }

    /**
     * Application accepts log entry.
     */
    internal object LogEntry : OutgoingMessage(ResponseType.Ack) {
        /**
         * Empty, acknowledged message under id 128, following the request at 127.
         */
        override fun encode(): ByteArray = preparePacketBuffer(128, msgCounter, 0).array()
    }

    /**
     * Notify firmware what log entries was successfully read by application
     */
    internal data class LogEntriesRead(val first: Int, val last: Int) : OutgoingMessage(ResponseType.Ack) {
        /**
         * Reports a range as first then last, two 4-byte Ints.
         */
        override fun encode(): ByteArray {
            val buf = preparePacketBuffer(129, msgCounter, 8)
            buf.putInt(first)
            buf.putInt(last)
            return buf.array()
        }
    }

    // tag: 0x8D, 141
    data class BlobRequest(val type: Int, val version: Int, val size: Int) :
            OutgoingMessage(ResponseType.Ack) {

        /**
         * 9 is 1 byte for type (truncated with toByte), then 4 for version and 4 for size, in that
         * order.
         */
        override fun encode(): ByteArray {
            val payloadSize = 9
            val buffer = preparePacketBuffer(0x8D, msgCounter, payloadSize)
            buffer.put(type.toByte())
            buffer.putInt(version)
            buffer.putInt(size)
            return buffer.array()
        }
    }

    /**
     * Sends length bytes taken from data, starting at offset. ByteBuffer.put throws
     * IndexOutOfBoundsException when offset or length is negative or offset + length exceeds
     * data.size. With a 100-byte array, offset 80 and length 20 copy the last 20 bytes, but length
     * 30 throws.
     */
    data class BlobData(val data: ByteArray, val offset: Int, val length: Int) :
            OutgoingMessage(ResponseType.Ack) {

        /**
         * Overridden to 1, the lowest retransmissionCount set in this file.
         */
        override val retransmissionCount: Int
            get() = 1

        override fun encode(): ByteArray {
            // The payload size is taken from length, so it must match the count of bytes put
            // below.
            val buffer = preparePacketBuffer(0x8E, msgCounter, length)
            buffer.put(data, offset, length)
            return buffer.array()
        }
    }

    /**
     * Declared NoResponse, so unlike the Reply-typed requests it names no incoming class to wait
     * for. The request ids in this run go from 0x4C to 0x64 (76 to 100), one per object, and the
     * decimal ones continue from 101 to 110.
     */
    object LedFlashEnergyRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x4C, msgCounter, 0)
            return buffer.array()
        }
    }

    /**
     * Empty request under id 0x4D (77), sent with NoResponse.
     */
    object LedFlashColorRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x4D, msgCounter, 0)
            return buffer.array()
        }
    }

    /**
     * Empty request under id 0x4E (78), with NoResponse.
     */
    object AirSyncEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x4E, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirGroupRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x4F, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirChannelRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x50, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirHssEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x51, msgCounter, 0)
            return buffer.array()
        }
    }

    /**
     * Empty request under id 0x52 (82).
     */
    object AirHssPulseLengthRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x52, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirHssLengthRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x53, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirChannelRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x54, msgCounter, 0)
            return buffer.array()
        }
    }

    object AirGroupRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x55, msgCounter, 0)
            return buffer.array()
        }
    }

    /**
     * Empty request under id 0x56 (86).
     */
    object MxEnergyRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x56, msgCounter, 0)
            return buffer.array()
        }
    }

    object MxEnergyRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x57, msgCounter, 0)
            return buffer.array()
        }
    }

    object PxEnergyRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x58, msgCounter, 0)
            return buffer.array()
        }
    }

    object PxEnergyRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x59, msgCounter, 0)
            return buffer.array()
        }
    }

    /**
     * Empty request under id 0x5A (90).
     */
    object FreezeEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5A, msgCounter, 0)
            return buffer.array()
        }
    }

    object HeadOnRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5B, msgCounter, 0)
            return buffer.array()
        }
    }

    object DimDuringRechargeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5C, msgCounter, 0)
            return buffer.array()
        }
    }

    object SoundEnableReadyRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5D, msgCounter, 0)
            return buffer.array()
        }
    }

    object IrSlaveEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5E, msgCounter, 0)
            return buffer.array()
        }
    }

    /**
     * Empty request under id 0x5F (95).
     */
    object VideoLightEnableRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x5F, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightPowerModeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x60, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightIntensityRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x61, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightIntensityRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x62, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightColorTemperatureRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x63, msgCounter, 0)
            return buffer.array()
        }
    }

    object VideoLightColorRangeRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x64, msgCounter, 0)
            return buffer.array()
        }
    }

    /**
     * 0x31B is 795, so the capture requests that follow continue in decimal from 796 to 800.
     */
    object VideoLightEnableCaptureRequest : OutgoingMessage(ResponseType.NoResponse) {

        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(0x31B, msgCounter, 0)
            return buffer.array()
        }
    }

    /**
     * Same empty NoResponse form as the request before it, under id 796.
     */
    object VideoLightPowerModeCaptureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode() = preparePacketBuffer(796, msgCounter, 0).array()
    }

    object VideoLightIntensityCaptureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode() = preparePacketBuffer(797, msgCounter, 0).array()
    }

    object VideoLightIntensityRangeCaptureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode() = preparePacketBuffer(798, msgCounter, 0).array()
    }

    object VideoLightColorTemperatureCaptureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode() = preparePacketBuffer(799, msgCounter, 0).array()
    }

    object VideoLightColorRangeCaptureRequest : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode() = preparePacketBuffer(800, msgCounter, 0).array()
    }

    /**
     * Id 101 follows 0x64 (100), which VideoLightColorRangeRequest uses.
     */
    object ControlSoundsEnableRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(101, msgCounter, 0).array()
    }

    object DisplayBrightnessRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(102, msgCounter, 0).array()
    }

    object AutoStandbyTimeoutRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(103, msgCounter, 0).array()
    }

    object AutoOffTimeoutRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(104, msgCounter, 0).array()
    }

    object ExposureWarningSoundsEnableRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(105, msgCounter, 0).array()
    }

    /**
     * Empty request under id 106.
     */
    object FirmwareVersionGitRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(106, msgCounter, 0).array()
    }

    object FirmwareVersionA6Request : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(107, msgCounter, 0).array()
    }

    object SerialNumberRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(108, msgCounter, 0).array()
    }

    object HardwareIdRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(109, msgCounter, 0).array()
    }

    object DeviceElectronicSignatureRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(110, msgCounter, 0).array()
    }

    /**
     * Uses id 200, outside the 101 to 110 run around it.
     */
    object BatteryIndicatorRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(200, msgCounter, 0).array()
    }

    /**
     * Uses id 119, just after HardwareRevision's 118.
     */
    object HardwareRevisionRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(119, msgCounter, 0).array()
    }

    /**
     * Uses id 121, just after LedShowKelvinMetadataAllowed's 120.
     */
    object LedShowKelvinMetadataAllowedRequest : OutgoingMessage(ResponseType.NoResponse){
        override fun encode(): ByteArray = preparePacketBuffer(121, msgCounter, 0).array()
    }

    /**
     * bias is sent as a raw Byte, and group is truncated to its low byte.
     */
    data class AirPxBias(
        val bias: Byte,
        val group: Int
    ) : OutgoingMessage(ResponseType.Ack){
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(131, msgCounter, 2)
            buffer.put(bias)
            buffer.put(group.toByte())
            return buffer.array()
        }
    }

    /**
     * Expects IncomingMessage.CanAdjustAirMxEnergy in reply. The payload is amount and then group,
     * one byte each.
     */
    data class CanAdjustAirMxEnergyRequest(
        val amount: Byte,
        val group: Int
    ) : OutgoingMessage(ResponseType.Reply(IncomingMessage.CanAdjustAirMxEnergy::class)) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(132, msgCounter, 2)
            buffer.put(amount)
            buffer.put(group.toByte())
            return buffer.array()
        }

        /**
         * Overrides the RetransmitMessage timeoutMs with 600; AdjustAirMxEnergyIfAble sets the
         * same value.
         */
        override val timeoutMs: Int
            get() = 600
    }

    /**
     * Two bytes: the raw amount and then canAdjust as 1 or 0.
     */
    data class CanAdjustAirMxEnergy(
        val amount: Byte,
        val canAdjust: Boolean
    ) : OutgoingMessage(ResponseType.Ack){
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(133, msgCounter, 2)
            buffer.put(amount)
            buffer.put((if (canAdjust) 1 else 0).toByte())
            return buffer.array()
        }
    }

    /**
     * Same two-byte payload as CanAdjustAirMxEnergyRequest, but declared NoResponse, so the sender
     * waits for nothing.
     */
    data class AdjustAirMxEnergy(
        val amount: Byte,
        val group: Int
    ) : OutgoingMessage(ResponseType.NoResponse) {
        override fun encode(): ByteArray {
            val buffer = preparePacketBuffer(134, msgCounter, 2)
            buffer.put(amount)
            buffer.put(group.toByte())
            return buffer.array()
        }
    }

    /**
     * Same payload as AdjustAirMxEnergy, but waits for IncomingMessage.AdjustAirMxEnergyResponse
     * within the overridden timeoutMs.
     */
    data class AdjustAirMxEnergyIfAble(val amount: Byte, val group: Int) : OutgoingMessage(ResponseType.Reply(IncomingMessage.AdjustAirMxEnergyResponse::class)) {
        override val timeoutMs: Int
            get() = 600

        override fun encode(): ByteArray {
            val b = preparePacketBuffer(135, msgCounter, 2)
            b.put(amount)
            b.put(group.toByte())
            return b.array()
        }
    }

    /**
     * One 1/0 byte carrying success, under id 136.
     */
    data class AdjustAirMxEnergyResponse(val success: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(136, msgCounter, 1)
            b.put((if (success) 1 else 0).toByte())
            return b.array()
        }
    }

    /**
     * Only the low 16 bits of the bitmap are sent; 0x10003 becomes 3, while bit 15 (0x8000) still
     * fits.
     */
    data class AirHeadOn(val headsOnBitmap: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(137, msgCounter, 2)
            b.putShort(headsOnBitmap.toShort())
            return b.array()
        }
    }

    /**
     * Same 16-bit bitmap narrowing as AirHeadOn, under id 138.
     */
    data class AirModelLightOn(val modelLightsOnBitmap: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(138, msgCounter, 2)
            b.putShort(modelLightsOnBitmap.toShort())
            return b.array()
        }
    }

    /**
     * amount is a Byte and is sent as is.
     */
    data class AirTtlEvComp(val amount: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(139, msgCounter, 1)
            b.put(amount)
            return b.array()
        }
    }

    /**
     * syncMode is cut to one byte.
     */
    data class SyncMode(val syncMode: Int) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(140, msgCounter, 1)
            b.put(syncMode.toByte())
            return b.array()
        }
    }

    /**
     * Sends one raw Byte under id 147.
     */
    data class RmiRfPower(val rmiRfPower: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(147, msgCounter, 1)
            b.put(rmiRfPower)
            return b.array()
        }
    }

    /**
     * min then max, each one raw Byte.
     */
    data class RmiRfPowerRange(val min: Byte, val max: Byte) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(148, msgCounter, 2)
            b.put(min)
            b.put(max)
            return b.array()
        }
    }

    /**
     * One 1/0 byte under id 149.
     */
    data class CanEnableXSync(val canEnable: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(149, msgCounter, 1)
            b.put((if (canEnable) 1 else 0).toByte())
            return b.array()
        }
    }

    /**
     * One 1/0 byte under id 150.
     */
    data class CanControlCurtain(val canControl: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(150, msgCounter, 1)
            b.put((if (canControl) 1 else 0).toByte())
            return b.array()
        }
    }

    /**
     * One 1/0 byte under id 155, the highest id used in this file below 0x02db.
     */
    data class CanEnableAutoFp(val canEnable: Boolean) : OutgoingMessage(ResponseType.Ack) {
        override fun encode(): ByteArray {
            val b = preparePacketBuffer(155, msgCounter, 1)
            b.put((if (canEnable) 1 else 0).toByte())
            return b.array()
        }
    }
}
