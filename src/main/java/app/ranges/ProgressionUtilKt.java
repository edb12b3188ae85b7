/*
 * Computes the last value that a stepped integer progression from start toward end actually
 * reaches, so a loop can stop on it. Positive and negative steps are handled symmetrically with
 * non-negative remainders.
 */
package app.ranges;

import kotlin.PublishedApi;

public final class ProgressionUtilKt {
    @PublishedApi
    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                // Java's % keeps the sign of the dividend, so a negative result is shifted up by
                // step into 0..step-1. For example, start 0, end 10, step 3 gives remainders 1 and
                // 0, a difference of 1, and a last element of 9.
                int positiveEnd = end % step < 0 ? end % step + step : end % step;
                int positiveStart = start % step < 0 ? start % step + step : start % step;
                int positiveRemainder = (positiveEnd - positiveStart) % step < 0 ? ((positiveEnd - positiveStart) % step) + step : (positiveEnd - positiveStart) % step;
                return end - positiveRemainder;
            }
            // When start >= end there is nothing to trim, and end is returned as is.
            return end;
        } else if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        } else {
            // Mirror of the positive case: start 10, end 0, step -3 gives remainders 1 and 0, a
            // difference of 1, and a last element of 0 + 1 = 1.
            if (start > end) {
                int positiveStart2 = start % (-step) < 0 ? start % (-step) + (-step) : start % (-step);
                int positiveEnd2 = end % (-step) < 0 ? end % (-step) + (-step) : end % (-step);
                int positiveRemainder2 = (positiveStart2 - positiveEnd2) % (-step) < 0 ? ((positiveStart2 - positiveEnd2) % (-step)) + (-step) : (positiveStart2 - positiveEnd2) % (-step);
                return end + positiveRemainder2;
            }
            return end;
        }
    }
}
