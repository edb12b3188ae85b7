/*
 * Closed integer range with step 1, built on IntProgression. Membership, emptiness, equality and
 * hashing use only first and last, and a range is empty when first exceeds last. It also reports
 * its bounds as a boxed start, an inclusive end and an exclusive end.
 */
package util.range;

import kotlin.ranges.ClosedRange;
import kotlin.ranges.IntProgression;
import kotlin.ranges.OpenEndRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntRange extends IntProgression implements ClosedRange, OpenEndRange {
    @NotNull
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    public static final IntRange getEmpty() {
        return EMPTY;
    }

    @Override
    public final boolean contains(Comparable comparable) {
        // Casts the argument to Number, so a non-numeric Comparable throws ClassCastException. For
        // example, 3..5 contains 5 but not 6.
        int i = ((Number) comparable).intValue();

        if (getFirst() <= i && i <= getLast()) {
            return true;
        }

        return false;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (other instanceof IntRange) {
            // All empty ranges are equal whatever their bounds, so 5..1 equals 1..0, and hashCode
            // gives each of them -1.
            if (isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            }
            IntProgression intRange = (IntRange) other;
            if (getFirst() != intRange.getFirst() || getLast() != intRange.getLast()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final Comparable getEndExclusive() {
        if (getLast() != Integer.MAX_VALUE) {
            // last + 1 would overflow at MAX_VALUE, so that case throws instead.
            return getLast() + 1;
        }
        throw new IllegalStateException("Cannot return the exclusive upper bound of a range that includes MAX_VALUE.".toString());
    }

    @Override
    public final Comparable getEndInclusive() {
        return getLast();
    }

    @Override
    public final Comparable getStart() {
        return getFirst();
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (getFirst() * 31) + getLast();
    }

    @Override
    public final boolean isEmpty() {
        if (getFirst() <= getLast()) {
            return false;
        }
        return true;
    }

    @Override
    @NotNull
    public final String toString() {
        return getFirst() + ".." + getLast();
    }
}
