package unnamed;

/**
 * A theme sticker package unpacked on disk; its preview images lie under dirPath/preview/ and its
 * sticker resources under dirPath/res/. Themes sort by descending priority.
 */
public class ThemeInfoBean implements Comparable<ThemeInfoBean> {
    /**
     * The folder of the unpacked theme.
     */
    public String dirPath;

    /**
     * Link of the theme in the theme app.
     */
    public String actionUrl;

    /**
     * Pay information "a|b" of the theme (see WmPreviewView.checkPayInfo).
     */
    public String description;

    /**
     * Resource id of the theme, reported as its id.
     */
    public int priority;

    /**
     * Title of the theme.
     */
    public String subtitle;

    /**
     * Label of the theme.
     */
    public String name;

    /**
     * Creates the bean of an unpacked theme.
     *
     * @param dirPath the folder of the theme
     */
    public ThemeInfoBean(String dirPath) {
        // Only the folder is set; the other fields stay null or 0 until filled in.
        this.dirPath = dirPath;
    }

    /**
     * Themes sort by descending priority, as the preview items do.
     */
    @Override
    public int compareTo(ThemeInfoBean other) {
        // The arguments are swapped for descending order: priorities 5 and 2 put 5 first.
        // Integer.compare avoids the overflow a subtraction could hit.
        return Integer.compare(other.priority, priority);
    }
}
