package unnamed;

/**
 * One drawable part of a watermark sticker view (a bitmap or a text). Components sort by their
 * z-order, so a higher zorder is drawn later, on top.
 */
public abstract class StickerComponent implements Comparable<StickerComponent> {
    /**
     * Position of the component among the sticker's components; text edits are addressed by it.
     */
    public int index;

    /**
     * Drawing order, lower first.
     */
    public int zorder;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setZorder(int zorder) {
        this.zorder = zorder;
    }

    @Override
    public int compareTo(StickerComponent other) {
        // Integer.compare cannot overflow, as subtracting two z-orders could. Equal z-orders
        // compare as 0.
        return Integer.compare(zorder, other.zorder);
    }
}
