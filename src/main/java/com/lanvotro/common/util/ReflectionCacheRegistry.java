package com.lanvotro.common.util;

/**
 * Where the reflection caches look up classes: the class loader of the running test.
 */
public final class ReflectionCacheRegistry {
    private ReflectionCacheRegistry() {
    }

    /**
     * Returns the current thread's context class loader, or the loader of this library when the
     * thread has none.
     *
     * @return the class loader to resolve classes with
     */
    public static ClassLoader getContextClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // A thread's context loader may be null. The fallback ensures callers never get null.
        return loader != null ? loader : ReflectionCacheRegistry.class.getClassLoader();
    }
}
