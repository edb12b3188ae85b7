/*
 * Splits a little-endian firmware blob into back-to-back sections, each a header followed by as
 * many payload bytes as the header states. One ByteBuffer is shared, and its position advances
 * section by section. Running short anywhere becomes IllegalArgumentException.
 */
package com.renrirel.firmwareupdate

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder

class FirmwareParser {
    /**
     * Parse given firmware blob.
     *
     * @return a list of parsed firmware containers.
     */
    fun parseFirmware(data: ByteArray): List<FirmwareContainer> {
        val blob = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        val result = ArrayList<FirmwareContainer>()
        // Empty input gives an empty list; a truncated last section throws rather than returning
        // partial results.
        while (blob.hasRemaining()) {
            val container = parseNextFirmware(blob)
            result.add(container)
        }
        return result
    }

    private fun parseNextFirmware(blob: ByteBuffer): FirmwareContainer {
        try {
            val baseType = blob.get()
            // Only 0x04 uses the 16-byte layout with a trailing minor version; every other byte
            // uses the 12-byte layout.
            val header = if (baseType == FirmwareHeader.silabApploaderType) {
                parseSilabApploaderHeader(baseType, blob)
            } else {
                parseBlobHeader(baseType, blob)
            }
            // Checked before allocation so a negative size is reported as corruption.
            if (header.size < 0) {
                throw IllegalArgumentException("Corrupted firmware: size is ${header.size}")
            }
            val data = ByteArray(header.size)
            blob.get(data)
            return FirmwareContainer(header, data)
        } catch (e: BufferUnderflowException) {
            throw IllegalArgumentException("Corrupted firmware file", e)
        }
    }

    private fun parseBlobHeader(baseType: Byte, blob: ByteBuffer): FirmwareHeader {
        val subType = blob.getUByte()
        blob.getShort() // skip unused sub-type
        val version = blob.getUInt()
        val size = blob.getInt()
        return FirmwareHeader(baseType, subType, version, size)
    }

    private fun parseSilabApploaderHeader(baseType: Byte, blob: ByteBuffer): FirmwareHeader {
        val subType = blob.getUByte()
        blob.getShort() // skip unused sub-type
        val version_major = blob.getUInt()
        val size = blob.getInt()
        val version_minor = blob.getUInt()

        val version_tmp = version_major
        // Major in the high 32 bits, minor in the low: major 2, minor 5 gives 8589934597.
        val version = (version_tmp shl 32) or version_minor
        // The payload is four bytes shorter than the stored size: stored 1028 gives 1024 bytes,
        // and stored values below 4 go negative and are rejected.
        return FirmwareHeader(baseType, subType, version, size - 4)
    }

    private fun ByteBuffer.getUByte(): Int = get().toInt().and(0xFF)

    /**
     * Masking keeps the value unsigned: stored -1 becomes 4294967295.
     */
    private fun ByteBuffer.getUInt(): Long = getInt().toLong().and(0xFFFFFFFF)
}
