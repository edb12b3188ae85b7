package unnamed;

/**
 * The text of a sticker the user is editing: which sticker and which of its texts, the kind of
 * text (as WmLayoutView.getTagType gives it: 1 altitude, 2 steps, 4 location, 5 custom text) and
 * the text itself.
 */
public final class StickerInfo {
    /**
     * The fields are public and not final, so an editor can change the text or indices on this
     * same instance.
     */
    public int stickerIndex;
    public int componentIndex;
    public int type;
    public String text;

    /**
     * Creates the info.
     *
     * @param stickerIndex index of the sticker view
     * @param componentIndex index of the text among the sticker's components
     * @param type kind of the text
     * @param text the text
     */
    public StickerInfo(int stickerIndex, int componentIndex, int type, String text) {
        this.stickerIndex = stickerIndex;
        this.componentIndex = componentIndex;
        this.type = type;
        this.text = text;
    }
}
