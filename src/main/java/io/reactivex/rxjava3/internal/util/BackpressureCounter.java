package io.reactivex.rxjava3.internal.util;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility methods to deal with backpressure-request tracking.
 */
public final class BackpressureCounter {

    /**
     * Adds {@code n} request amount atomically.
     *
     * @param requested the backpressure tracker
     * @param n the amount to request, positive
     */
    public static void addRequested(@NonNull AtomicLong requested, long n) {
        // Retries until the CAS wins, since another thread may change the counter between the read
        // and the write.
        for (;;) {
            long current = requested.get();
            // Long.MAX_VALUE means unbounded and is sticky: further requests leave it unchanged.
            if (current == Long.MAX_VALUE) {
                return;
            }
            long next = current + n;
            // A sum that overflows past Long.MAX_VALUE is clamped to unbounded.
            if (next < 0L) {
                next = Long.MAX_VALUE;
            }
            if (requested.compareAndSet(current, next)) {
                break;
            }
        }
    }

    /**
     * Atomically subtract the given value from the requested amount.
     * @param requested the backpressure tracker
     * @param n the produced amount, positive
     */
    public static void produced(@NonNull AtomicLong requested, long n) {
        for (;;) {
            long current = requested.get();
            // An unbounded counter is never decremented.
            if (current == Long.MAX_VALUE) {
                return;
            }
            long next = current - n;
            // Overproduction is reported to the global error handler and the counter floors at
            // zero instead of going negative.
            if (next < 0L) {
                RxJavaPlugins.onError(new IllegalStateException("More produced than requested: " + next));
                next = 0L;
            }
            if (requested.compareAndSet(current, next)) {
                return;
            }
        }
    }
}
