/*
 * Holds a typed, timestamped key-value entry that sorts ascending by order. Equality and hashing
 * use type, timestamp and key.
 */
package unnamed;

import android.text.TextUtils;

public class RankedEntry implements Comparable {
    public String key;
    public String label;

    public int type;
    public long timestamp;
    public String value;
    public int order;

    public RankedEntry(int type) {
        this.type = type;
    }

    @Override
    public final int compareTo(Object o) {
        // Only order is compared, so two unequal entries with the same order compare as 0.
        return Integer.compare(this.order, ((RankedEntry) o).order);
    }

    /**
     * Equality uses type, timestamp and key only, and hashCode is based on the same fields.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj
                || obj != null
                && obj instanceof RankedEntry
                && this.type == ((RankedEntry) obj).type
                && this.timestamp == ((RankedEntry) obj).timestamp
                && TextUtils.equals(this.key, ((RankedEntry) obj).key);
    }

    @Override
    public int hashCode() {
        int result = type;
        // The 64-bit timestamp is folded to 32 bits by XOR of its high and low halves, the same as
        // Long.hashCode.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (key == null ? 0 : key.hashCode());
        return result;
    }
}
