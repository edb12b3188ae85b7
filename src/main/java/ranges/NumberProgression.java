package ranges;

/**
 * A progression of ints from a first to a last value, both inclusive, with step 1.
 */
public class NumberProgression {
    /**
     * The step is always 1, and no step is stored.
     */
    private final int first;

    private final int last;

    /**
     * Creates the progression.
     *
     * @param first the first value
     * @param last the last value
     */
    public NumberProgression(int first, int last) {
        // There is no check that first <= last; the values are kept as given.
        this.first = first;
        this.last = last;
    }

    /**
     * Returns the first value.
     *
     * @return the first value
     */
    public int first() {
        return first;
    }

    /**
     * Returns the last value.
     *
     * @return the last value
     */
    public int last() {
        return last;
    }
}
