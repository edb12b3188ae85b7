package foldstate;

import com.huawei.camera2.utils.AppUtil;

/**
 * Fold state checks outlined from the effect scroll bars.
 */
public final class FoldStateUtil {
    /**
     * The fold state value that AppUtil reports while the screen is half folded.
     */
    private static final int FOLD_STATE_HALF_FOLDED = 3;

    private FoldStateUtil() {
    }

    /**
     * Whether the device is half folded now.
     *
     * @return true in the half fold state
     */
    public static boolean isHalfFolded() {
        // Only the half-folded value counts; any other fold state value gives false.
        return AppUtil.getFoldState() == FOLD_STATE_HALF_FOLDED;
    }
}
