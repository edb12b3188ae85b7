/*
 * Holds four mutable int bounds, start, end, lower and upper, with plain accessors; reset sets all
 * four to -1.
 */
package app.mode2;

public final class IndexRange {
    /**
     * A new instance holds 0 in every field, not -1, until reset is called; the setters accept any
     * value and do not check ordering.
     */
    private int end;
    private int lower;
    private int start;
    private int upper;

    public final int getStart() {
        return this.start;
    }

    public final int getEnd() {
        return this.end;
    }

    public final int getUpper() {
        return this.upper;
    }

    public final int getLower() {
        return this.lower;
    }

    public final void reset() {
        this.start = -1;
        this.end = -1;
        this.lower = -1;
        this.upper = -1;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final void setEnd(int end) {
        this.end = end;
    }

    public final void setUpper(int upper) {
        this.upper = upper;
    }

    public final void setLower(int lower) {
        this.lower = lower;
    }
}
