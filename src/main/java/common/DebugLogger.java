package common;

import com.huawei.camera2.utils.AppUtil;

/**
 * Layout size helpers outlined from the sticker page.
 */
public final class DebugLogger {
    /**
     * The space left after the items is split in two halves, one at each side.
     */
    private static final int SIDES = 2;

    private DebugLogger() {
    }

    /**
     * Returns the size left over on each side when the given number of items of the given width
     * resource are laid out over the total width: (total - width * count) / 2.
     *
     * @param itemWidthResId dimension resource of one item's width
     * @param count number of items
     * @param totalWidth total width in pixels
     * @return the size in pixels
     */
    public static int getItemSize(int itemWidthResId, int count, int totalWidth) {
        // Example: total 1080 px, 4 items of 200 px gives (1080 - 800) / 2 = 140. Integer division
        // drops an odd pixel, and the result is negative when the items are wider than the total.
        return (totalWidth - AppUtil.getDimensionPixelSize(itemWidthResId) * count) / SIDES;
    }
}
