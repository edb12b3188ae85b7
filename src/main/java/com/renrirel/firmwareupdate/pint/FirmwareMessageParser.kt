/*
 * Decodes fixed-size little-endian device replies whose first byte is a result code, rejecting any
 * packet whose length differs, and lists the known result-code values.
 */
package com.renrirel.firmwareupdate.pint

import java.nio.ByteBuffer
import java.nio.ByteOrder

internal class FirmwareMessageParser {
    fun parseInstallationState(data: ByteArray): ExistingInstallationState {
        if (data.size != 13) {
            throw IllegalArgumentException("Wrong installation state packet size ${data.size}")
        }

        val buffer = data.toByteBuffer()

        // Absolute reads leave the position untouched: the CRC sits at offset 5 and is read
        // unsigned, the uploaded byte count at offset 9, signed.
        return ExistingInstallationState(
            size = buffer.getInt(9),
            crc = buffer.getInt(5).asULong()
        )
    }

    fun parseInstallationProgress(data: ByteArray): Int {
        if (data.size != 5) {
            throw IllegalArgumentException("Wrong progress packet size ${data.size}")
        }

        val buffer = data.toByteBuffer()

        // Offset 1 follows the result-code byte; the value is returned as stored, signed.
        return buffer.getInt(1)
    }


    private fun ByteArray.toByteBuffer(): ByteBuffer =
        ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)

    /**
     * Keeps the CRC unsigned so it compares with CrcCalculator's Long result: stored -1 becomes
     * 4294967295.
     */
    private fun Int.asULong(): Long = toLong().and(0xFFFFFFFFL)


    internal object ResultCode {
        const val installProgress: Byte = 0x13.toByte()
        const val installRebooting: Byte = 0x46.toByte()
        const val crcError: Byte = 0x07.toByte()
        const val complete: Byte = 0x09.toByte()
        const val ok: Byte = 0x01.toByte()
        const val resume: Byte = 0x0e.toByte()
        const val new: Byte = 0x0f.toByte()
        const val installStarted: Byte = 0x11.toByte()
        const val resumeComplete: Byte = 0x10.toByte()
        const val installComplete: Byte = 0x14.toByte()
        const val ack: Byte = 0x08.toByte()
        const val unknownError: Byte = 0xff.toByte()
    }

}
