/*
 * Pairs a target name with its index. Both are set once in the constructor and have no setters, so
 * they are only read afterward.
 */
package audiofeedback;

public final class LabelPair {
    /**
     * 目标名称索引.
     */
    private int index;
    /**
     * 目标名称.
     */
    private String name;

    public LabelPair(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
