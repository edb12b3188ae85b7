package com.renrirel.tripleshot

/**
 * The device's answer to one triple shot, read from the PDC5 characteristic: the peripheral time,
 * in microseconds, of the connection event that carried shot A (all bytes but the last two,
 * little-endian), and for each shot the number of connection events after that one at which it
 * arrived (3-bit fields of the last two bytes).
 */
class PKC5(private val data: ByteArray) : Unpackable {
    val timestampMicros: Long
        get() = data.copyOfRange(0, (data.size - EVENT_BYTES).coerceAtLeast(0)).getLongValue()

    val eventOffsets: IntArray
        get() = data.copyOfRange((data.size - EVENT_BYTES).coerceAtLeast(0), data.size)
            .splitIntoIntArrayWithChunksSize3()

    /**
     * Returns a copy, so callers cannot change the bytes the getters read.
     */
    override fun getData(): ByteArray = data.copyOf()

    companion object {
        private const val EVENT_BYTES = 2
    }
}
