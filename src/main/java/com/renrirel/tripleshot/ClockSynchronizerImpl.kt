package com.renrirel.tripleshot

/**
 * Estimates the offset of the peripheral clock from the master clock over the last
 * [bufferSize] shots: transmission only delays a shot, so the smallest peripheral minus central
 * difference is the best estimate, and the spread of the differences is its precision.
 */
class ClockSynchronizerImpl(private val bufferSize: Int = DEFAULT_BUFFER_SIZE) : ClockSynchronizer {
    private var offsets = RingBuffer<Double>(bufferSize)

    /**
     * Spread, in seconds, of the buffered offsets; infinite until the buffer is full.
     */
    override val precision: Double
        @Synchronized get() {
            if (offsets.size < bufferSize) {
                return Double.POSITIVE_INFINITY
            }
            // The buffer is full here, so with a positive bufferSize both the minimum and the
            // maximum exist.
            return offsets.maxOrNull()!! - offsets.minOrNull()!!
        }

    @Synchronized
    override fun getPDTime_LRDsOJo(timestampCD: Double): Double {
        // The smallest offset is used because transmission delay only adds to each one. An empty
        // buffer throws, so update must run first.
        val offset = offsets.minOrNull() ?: throw IllegalStateException("Clock is not synchronised")
        return timestampCD + offset
    }

    @Synchronized
    override fun update(tripleShot: TripleShot) {
        // Each triple shot adds up to three offsets, one per shot pair in the lists.
        tripleShot.offsets.forEach { offsets.add(it) }
    }

    @Synchronized
    override fun reset() {
        // A new buffer drops every offset: precision becomes infinite again and the time
        // conversion throws until update runs.
        offsets = RingBuffer(bufferSize)
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 30
    }
}
