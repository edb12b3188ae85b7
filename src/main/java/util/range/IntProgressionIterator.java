/*
 * Walks the values first, first+step and so on, and stops after yielding a value equal to last.
 */
package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean remaining;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean hasElements = true;
        // An empty progression, such as a positive step with first > last, starts with remaining
        // false.
        if (step <= 0 ? first < last : first > last) {
            hasElements = false;
        }
        remaining = hasElements;
        next = !hasElements ? last : first;
    }

    @Override
    public final int nextInt() {
        int n = next;
        // Reaching end yields that value once and clears remaining; for example, 1, 7, 3 yields 1,
        // 4, 7.
        if (n == end) {
            if (!remaining) {
                throw new NoSuchElementException();
            }
            remaining = false;
        } else {
            next = step + n;
        }
        return n;
    }

    @Override
    public final boolean hasNext() {
        return remaining;
    }
}
