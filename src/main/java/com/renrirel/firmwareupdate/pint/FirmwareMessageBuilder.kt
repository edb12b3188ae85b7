/*
 * Encodes little-endian control commands that begin with an opcode byte: restart (sizes and
 * version), CRC check, and install.
 */
package com.renrirel.firmwareupdate.pint

import java.nio.ByteBuffer
import java.nio.ByteOrder

internal class FirmwareMessageBuilder {
    fun buildRestartCmd(fwSize: Int, segmentSize: Int, version: Long): ByteArray {
        val cmd = allocateBuffer(13)

        cmd.put(0x04)
        cmd.putInt(fwSize)
        cmd.putInt(segmentSize)
        // Only the low 32 bits of the version are sent, so a major part shifted above them is
        // dropped.
        cmd.putInt(version.toInt())

        return cmd.array()
    }

    fun buildCheckCrcCmd(crc: Long): ByteArray {
        val cmd = allocateBuffer(5)

        cmd.put(0x02)
        cmd.putInt(crc.toInt())

        return cmd.array()
    }

    private fun allocateBuffer(size: Int): ByteBuffer =
        ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    fun buildInstallCmd(): ByteArray = byteArrayOf(0x05)
}
