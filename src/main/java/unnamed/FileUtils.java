package unnamed;

import java.io.File;

/**
 * File helpers of the watermark code: File objects for paths and the index in a resource file
 * name.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The file at a path.
     *
     * @param path the path
     * @return the file
     */
    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * A new File for a path, which need not exist yet.
     *
     * @param path the path
     * @return the file
     */
    public static File newFile(String path) {
        return new File(path);
    }

    /**
     * The number at the end of a file name, before its extension: "preview_sticker_12.png" gives
     * 12. A name without such a number gives -1, so it sorts first.
     *
     * @param name the file name
     * @return the index, or -1
     */
    public static int parseIndex(String name) {
        if (name == null) {
            return -1;
        }
        // Only the last extension is dropped: "a.tar.gz" leaves "a.tar".
        int dot = name.lastIndexOf('.');
        String base = dot >= 0 ? name.substring(0, dot) : name;
        int start = base.length();
        // This steps back over the digits at the end of the base name. "sticker_12" stops before
        // "12".
        while (start > 0 && Character.isDigit(base.charAt(start - 1))) {
            start--;
        }
        // There are no digits at the end, as in "sticker.png", so there is no index.
        if (start == base.length()) {
            return -1;
        }
        try {
            return Integer.parseInt(base.substring(start));
        } catch (NumberFormatException e) {
            // A run of digits too long for an int, such as "x99999999999", also gives -1.
            return -1;
        }
    }
}
