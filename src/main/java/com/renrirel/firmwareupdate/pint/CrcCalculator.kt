/*
 * Computes CRC-32 over an array slice, resetting the one shared checksum first so calls never
 * accumulate.
 */
package com.renrirel.firmwareupdate.pint

import java.util.zip.CRC32

internal class CrcCalculator(private val crcCalculator: CRC32 = CRC32()) {
    fun calculate(data: ByteArray, offset: Int = 0, length: Int = data.size): Long =
        with(crcCalculator) {
            reset()
            update(data, offset, length)
            value
        }
}
