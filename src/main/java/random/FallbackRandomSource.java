package random;

/**
 * Kotlin random over one java.util.Random per thread, used on older platforms instead of the
 * platform's ThreadLocalRandom.
 */
public final class FallbackRandomSource extends JavaRandomAdapter {
    /**
     * Each thread gets its own Random, so no Random is shared between threads.
     */
    private final ThreadLocal<java.util.Random> randoms = ThreadLocal.withInitial(java.util.Random::new);

    @Override
    public java.util.Random getDelegate() {
        return randoms.get();
    }

    /**
     * Returns the given number of random upper bits of a random int.
     *
     * @param bitCount the number of bits, 0 to 32
     * @return the bits; 0 for a bit count of 0
     */
    @Override
    public int nextBits(int bitCount) {
        // For 8 bits, the int shifts right by 24 and the mask -8 >> 31 is -1. For 0, Java shifts
        // by 32 mod 32, that is 0, and the mask 0 >> 31 is 0, so the result is 0.
        return (getDelegate().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
