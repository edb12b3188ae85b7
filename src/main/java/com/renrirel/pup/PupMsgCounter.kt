package com.renrirel.pup

/**
 * This object is a Counter, to identify the message being sent.
 * The counter wraps around at 240.
 */
object PupMsgCounter {
    /**
     * Not synchronized, so concurrent callers may get the same value.
     */
    private var counter = 0

    fun getAndIncrease(): Int {
        val ret = counter
        // Values run 0 to 239, e.g. after 239 the next value is 0.
        counter = (counter + 1) % 240
        return ret
    }
}
