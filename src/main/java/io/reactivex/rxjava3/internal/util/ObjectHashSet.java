package io.reactivex.rxjava3.internal.util;

/**
 * Open addressing Object HashSet.
 * @param <T> the value type
 */
public final class ObjectHashSet<T> {

    /**
     * Linear-probing slots; null marks a free slot, so null values cannot be stored.
     */
    T[] table;

    int mask;

    int count;

    int threshold;

    /**
     * Constructs with the default capacity of 16.
     */
    @SuppressWarnings("unchecked")
    public ObjectHashSet() {
        int c = 16;
        // Rounds up to a power of two: c = 16 gives n = 16, mask 15, threshold 12.
        int n = 1 << (32 - Integer.numberOfLeadingZeros(c - 1));
        this.mask = n - 1;
        this.threshold = (int) (n * 0.75f);
        this.table = (T[])new Object[n];
    }

    /**
     * Add the value to the set if not present already.
     * @param value the value to add
     */
    public void add(T value) {
        T[] a = table;
        int m = mask;

        // spread the hash bits before masking
        int h = value.hashCode() * 0x9E3779B9;
        // Folding the high half into the low bits before masking keeps keys that differ only in
        // high bits from sharing a slot.
        int pos = (h ^ (h >>> 16)) & m;
        T e = a[pos];

        // Probes forward, wrapping via the mask, until an equal value or a free slot is found;
        // duplicates are ignored.
        if (e != null) {
            if (e.equals(value)) {
                return;
            }
            for (;;) {
                pos = (pos + 1) & m;
                e = a[pos];
                if (e == null) {
                    break;
                }
                if (e.equals(value)) {
                    return;
                }
            }
        }

        a[pos] = value;
        int c = count + 1;
        count = c;

        // Doubles once the load reaches 75%, so probing always finds a free slot.
        if (c >= threshold) {
            int length = table.length;
            int newCap = length << 1;
            m = newCap - 1;
            T[] t = (T[])new Object[newCap];

            // Walks the old table from the end, skipping free slots, until all c entries are
            // reinserted.
            for (;c != 0; ) {
                T v;
                do {
                    length--;
                    v = table[length];
                } while (v == null);
                int vh = v.hashCode() * 0x9E3779B9;
                int idx = (vh ^ (vh >>> 16)) & m;
                // Reinsertion needs no equality check because entries are already distinct.
                if (t[idx] != null) {
                    for (;;) {
                        idx = (idx + 1) & m;
                        if (t[idx] == null) {
                            break;
                        }
                    }
                }
                t[idx] = table[length];
                c--;
            }

            mask = m;
            threshold = (int) (newCap * 0.75f);
            table = t;
        }
    }

    /**
     * Returns the array holding the values which might contain null entries
     * indicating the free slots.
     * @return the array holding the values
     */
    public Object[] toArray() {
        // Returns the live table, not a copy: callers must skip null slots and must not modify it.
        return table;
    }

    /**
     * Remove the value from the set if present.
     * @param value the value to remove
     * @return true if the value was present in the set and has been removed
     */
    public boolean remove(T value) {
        T[] a = table;
        int m = mask;

        int h = value.hashCode() * 0x9E3779B9;
        int pos = (h ^ (h >>> 16)) & m;
        T e = a[pos];

        if (e == null) {
            return false;
        }

        if (e.equals(value)) {
            backShift(pos, m, a);
            return true;
        }

        for (;;) {
            pos = (pos + 1) & m;
            e = a[pos];
            if (e == null) {
                return false;
            }
            if (e.equals(value)) {
                backShift(pos, m, a);
                return true;
            }
        }
    }

    /**
     * Deletes without tombstones by pulling later entries of the same probe run back into the gap,
     * so lookups never stop early at a hole.
     */
    void backShift(int pos, int m, Object[] a) {
        count--;

        int last = pos;
        pos = (pos + 1) & m;

        for (;;) {
            T next = (T)a[pos];
            if (next == null) {
                a[last] = null;
                return;
            }
            int hn = next.hashCode() * 0x9E3779B9;
            int k = (hn ^ (hn >>> 16)) & m;

            // An entry moves only if its home slot k is not cyclically within (last, pos]. With
            // mask 7, last = 2, pos = 3 and k = 2, it moves to slot 2; with k = 3 it stays.
            if ((last <= pos) ? ((last >= k) || (k > pos)) : ((last >= k) && (k > pos))) {
                a[last] = next;
                last = pos;
            }
            pos = (pos + 1) & m;
        }
    }

    /**
     * Returns the number of elements in this set.
     * @return the number of elements in this set
     */
    public int size() {
        return count;
    }
}
