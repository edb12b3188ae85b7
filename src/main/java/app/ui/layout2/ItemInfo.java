/*
 * Immutable holder for an item's code, position, flag and name, set once in the constructor and
 * read through getters.
 */
package app.ui.layout2;

/**
 * Holds an item's code, position, flag and name
 */
public final class ItemInfo {
    private final int position;

    private final String name;

    private final int code;

    private final byte flag;


    /**
     * The arguments run code, position, flag, name, which differs from the field order.
     */
    public ItemInfo(int code, int position, byte flag, String name) {
        this.code = code;
        this.position = position;
        this.flag = flag;
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public byte getFlag() {
        return flag;
    }
}
