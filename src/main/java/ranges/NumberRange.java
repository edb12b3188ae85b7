package ranges;

/**
 * A closed range of ints, written as "first..last".
 */
public final class NumberRange extends NumberProgression {
    /**
     * Creates the range.
     *
     * @param start the first value
     * @param endInclusive the last value
     */
    public NumberRange(int start, int endInclusive) {
        super(start, endInclusive);
    }

    @Override
    public String toString() {
        // Prints a range from 1 to 5 as "1..5", and prints the values as they are even when first
        // exceeds last.
        return first() + ".." + last();
    }
}
