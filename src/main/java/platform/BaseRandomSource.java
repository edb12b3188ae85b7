package platform;

import kotlin.random.Random;

import random.FallbackRandomSource;

/**
 * Chooses the source of Kotlin's default random numbers on this platform. The base choice is the
 * fallback source, which works everywhere; a platform that knows its thread-local random can be
 * relied on overrides {@link #provideRandom}.
 */
public class BaseRandomSource {
    /**
     * Returns the random source to use by default.
     *
     * @return the fallback source
     */
    public Random provideRandom() {
        // A new source on every call; a caller that wants one shared source must keep the
        // instance.
        return new FallbackRandomSource();
    }
}
