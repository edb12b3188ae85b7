package unnamed;

/**
 * A theme sticker package unpacked on disk; its preview images lie under dirPath/preview/ and its
 * sticker resources under dirPath/res/.
 */
public class ThemeInfoBean {
    /**
     * The folder of the unpacked theme.
     */
    public String dirPath;
}
