package unnamed;

/**
 * A theme sticker as its theme.xml and description.xml describe it: the sticker's size and
 * centre (a fraction of the screen), its style ("sticker" or "flowertext"), and for flower text
 * the text box (pixels inside the sticker), text, colour and display mode ("1" vertical).
 */
public final class StickerTheme {
    public String version;
    public String protocolVersion;
    public String stickerStyle;
    public String textColor;
    /**
     * The centre is a fraction of the screen, while textStartX through textEndY are pixels inside
     * the sticker; the two units must not be mixed.
     */
    public float centerX;
    public float centerY;
    public int stickerWidth;
    public int stickerHeight;
    public int textStartX;
    public int textStartY;
    public int textEndX;
    public int textEndY;
    public String display;
    public String text;
}
