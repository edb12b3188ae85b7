package helper;

import app.shortcut.ViewAnimUtil;

/**
 * Display mode checks outlined from the camera module.
 */
public final class DisplayModeUtil {
    private DisplayModeUtil() {
    }

    /**
     * Whether the Bali product shows the camera in its own display mode.
     *
     * @return true in the Bali display mode
     */
    public static boolean isBaliDisplayMode() {
        // The answer comes only from the view animation helper; this class adds no check of its
        // own.
        return ViewAnimUtil.isBaliDisplayMode();
    }

    /**
     * Whether the mode-switch snapshot may stand in for a missing blur bitmap: the round display
     * of the Bali display mode uses it.
     *
     * @return true when the mode-switch bitmap is used as the fallback
     */
    public static boolean useModeSwitchBitmap() {
        // The mode-switch fallback is tied to the Bali display mode, so both methods always give
        // the same answer.
        return isBaliDisplayMode();
    }
}
