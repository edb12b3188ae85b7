package random;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Kotlin random over the platform's thread-local random, used where the platform's
 * ThreadLocalRandom can be relied on.
 */
public final class SystemRandomSource extends JavaRandomAdapter {
    @Override
    public java.util.Random getDelegate() {
        // current() is fetched on every call, so the random always belongs to the calling thread.
        return ThreadLocalRandom.current();
    }

    /**
     * Returns the given number of random upper bits of a random int.
     *
     * @param bitCount the number of bits, 0 to 32
     * @return the bits; 0 for a bit count of 0
     */
    @Override
    public int nextBits(int bitCount) {
        // For 8 bits, the shift is 24 and the mask is -1. For 0, the shift of 32 acts as 0 and the
        // mask 0 clears the result.
        return (getDelegate().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
