package unnamed;

import android.text.TextUtils;

import java.io.File;

/**
 * Names of watermark stickers as the reports give them.
 */
public final class StickerInfoFormatter {
    private StickerInfoFormatter() {
    }

    /**
     * The report name of a sticker: "download" for a downloaded sticker (a title that is not a
     * built-in "wm_" name and a non-zero id), else the last segment of its root folder, else "".
     *
     * @param id the sticker id
     * @param root the sticker's root folder
     * @param title the sticker title
     * @return the name
     */
    public static String format(int id, String root, String title) {
        // A title without "wm_" and a non-zero id count as downloaded; a null or empty title skips
        // this test and falls back to the folder name.
        if (!TextUtils.isEmpty(title) && !title.contains("wm_") && id != 0) {
            return "download";
        }
        if (!TextUtils.isEmpty(root)) {
            // The separator is used as a regex, so a backslash needs escaping. "/a/b" splits into
            // "", "a", "b" and gives "b"; "a" or "a/" give one part and so "".
            String[] parts = root.split(File.separatorChar == '\\' ? "\\\\" : File.separator);
            if (parts.length >= 2) {
                return parts[parts.length - 1];
            }
        }
        return "";
    }
}
