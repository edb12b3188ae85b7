package com.renrirel.bluetooth

import com.renrirel.pup.ResponseType
import com.renrirel.pup.RetransmitMessage
import com.renrirel.pup.preparePacketBuffer

/*
 * Messages sent to the device: the nested message classes for video light,
 * control sounds, display brightness and auto standby.
 * Each one holds its parameters and encodes itself into a packet.
 */
sealed class OutgoingMessage(
  override val responseType: ResponseType,
  internal val msgCounter: Int = COUNTER_GENERATOR.respKey(),
) : RetransmitMessage {
  // Video Light
  data class VideoLightColorTemperature(val temperature: Int) : OutgoingMessage(ResponseType.Ack) {
    /**
     * msgCounter is not a constructor property of the data class, so equals and copy() ignore it,
     * and each copy() draws a fresh value from the generator.
     */
    override fun encode(): ByteArray {
      // The last argument is the payload size and must equal the bytes written below: one two-byte
      // short here.
      val buffer = preparePacketBuffer(36, msgCounter, 2)
      // toShort keeps only the low 16 bits, so 70000 is sent as 4464 (70000 - 65536).
      buffer.putShort(temperature.toShort())
      return buffer.array()
    }
  }

  data class VideoLightColorRange(val minTemperature: Int, val maxTemperature: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      // The payload is 4 bytes because it holds two shorts.
      val buffer = preparePacketBuffer(37, msgCounter, 4)
      // Min goes first and max second; swapping these lines changes what is sent without any
      // error.
      buffer.putShort(minTemperature.toShort())
      buffer.putShort(maxTemperature.toShort())
      return buffer.array()
    }
  }

  data class VideoLightEnableCapture(val enable: Boolean) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02db, msgCounter, 1)
      // The Boolean is sent as one byte, 1 or 0.
      buffer.put((if (enable) 1 else 0).toByte())
      return buffer.array()
    }
  }

  data class VideoLightPowerModeCapture(val mode: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02dc, msgCounter, 1)
      // toByte keeps only the low 8 bits, so 256 is sent as 0.
      buffer.put(mode.toByte())
      return buffer.array()
    }
  }

  data class VideoLightIntensityCapture(val intensity: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02dd, msgCounter, 2)
      buffer.putShort(intensity.toShort())
      return buffer.array()
    }
  }

  data class VideoLightIntensityRangeCapture(val minIntensity: Int, val maxIntensity: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02df, msgCounter, 4)
      buffer.putShort(minIntensity.toShort())
      buffer.putShort(maxIntensity.toShort())
      return buffer.array()
    }
  }

  data class VideoLightColorTemperatureCapture(val temperature: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(0x02e0, msgCounter, 2)
      buffer.putShort(temperature.toShort())
      return buffer.array()
    }
  }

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
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(38, msgCounter, 1)
      buffer.put((if (enabled) 1 else 0).toByte())
      return buffer.array()
    }
  }

  // Display
  data class DisplayBrightness(val brightness: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(39, msgCounter, 1)
      // Brightness is truncated to one byte, so 300 is sent as 44.
      buffer.put(brightness.toByte())
      return buffer.array()
    }
  }

  // Auto Standby
  data class AutoStandbyTimeout(val timeout: Int) : OutgoingMessage(ResponseType.Ack) {
    override fun encode(): ByteArray {
      val buffer = preparePacketBuffer(40, msgCounter, 1)
      // Timeouts above 127 keep their bit pattern but become negative as a Byte; 200 is sent as
      // 0xC8.
      buffer.put(timeout.toByte())
      return buffer.array()
    }
  }

}
