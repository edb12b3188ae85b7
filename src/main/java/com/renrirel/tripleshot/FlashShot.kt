package com.renrirel.tripleshot

import com.renrirel.api.FStop

/**
 * A flash scheduled at a peripheral time: time and duration in microseconds (4 bytes each),
 * intensity in tenths of an f-stop (2 bytes) and colour temperature in kelvin (2 bytes), all
 * little-endian.
 */
class FlashShot(
    private val peripheralTime: Double,
    private val duration: Double,
    private val intensity: FStop,
    private val temperature: Int
) : Packable {
    /**
     * Times are cut toward zero to whole microseconds. Intensity 1.5 f-stops packs as 15.
     */
    override fun pack(): ByteArray = ByteBufferHelper.allocateWith(SIZE)
        .putLong((peripheralTime * MICROS_PER_SECOND).toLong(), 4)
        .putLong((duration * MICROS_PER_SECOND).toLong(), 4)
        .putIntInSize((intensity.value * 10).toInt(), 2)
        .putIntInSize(temperature, 2)
        .array()

    companion object {
        // The size is 4 + 4 + 2 + 2 bytes for time, duration, intensity and temperature.
        private const val SIZE = 12
        private const val MICROS_PER_SECOND = 1_000_000.0
    }
}
