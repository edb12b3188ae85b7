/*
 * Holds one prioritized entry with public display and link fields. Sorting puts higher priority
 * first, and equality uses kind, code and groupKey.
 */
package unnamed;

import android.text.TextUtils;

public final class PriorityItem implements Comparable {
    public int priority;
    public int kind;
    public String code;
    public String colorHex;
    public String name;
    public String description;
    public String footer;
    public String iconPath;
    public String iconUrl;
    public String actionUrl;
    public long updatedAt;
    public boolean selected;
    public int id;
    public String groupKey;
    public String subtitle;

    /**
     * Items built from a code get kind 5; the no-argument constructor leaves kind at 0.
     */
    public PriorityItem(String code) {
        this.kind = 5;
        this.code = code;
    }

    public PriorityItem() {
    }

    @Override
    public final int compareTo(Object o) {
        // The arguments are reversed, so priorities 7 and 3 sort as 7 then 3. A non-PriorityItem
        // argument throws ClassCastException.
        return Integer.compare(((PriorityItem) o).priority, priority);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj
                || obj != null
                && obj instanceof PriorityItem
                && this.kind == ((PriorityItem) obj).kind
                && TextUtils.equals(this.code, ((PriorityItem) obj).code)
                && TextUtils.equals(this.groupKey, ((PriorityItem) obj).groupKey);
    }

    @Override
    public final int hashCode() {
        // groupKey is left out of the hash, which stays consistent with equals because equal items
        // share kind and code.
        int result = 17;
        result = result * 31 + kind;
        result = result * 31 + (code == null ? 0 : code.hashCode());
        return result;
    }
}
