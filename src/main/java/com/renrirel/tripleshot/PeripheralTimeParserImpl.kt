package com.renrirel.tripleshot

/**
 * The peripheral time of a shot is the time of the answer's base connection event plus as many
 * connection intervals as the shot arrived after it, in seconds.
 */
class PeripheralTimeParserImpl : PeripheralTimeParser {
    override fun parse_4yMdhZY(shotIndex: Int, response: PKC5, connectionInterval: Double): Double {
        // A shot with no event field counts as arriving at the base event. Example: 2_000_000 µs
        // plus 3 events of 0.0075 s gives 2.0225 s.
        val events = response.eventOffsets.getOrElse(shotIndex) { 0 }
        return response.timestampMicros / MICROS_PER_SECOND + events * connectionInterval
    }

    companion object {
        private const val MICROS_PER_SECOND = 1_000_000.0
    }
}
