package styles;

import com.huawei.camera.R;

/**
 * Attribute arrays of the functional text view.
 */
public final class AfFrameState {
    /**
     * The functional view attributes; the text view reads 1 auto rotate and 4 rotate only in 180
     * degree steps.
     */
    public static final int[] fairLightLevels = R.styleable.FunctionalView;

    /**
     * Same array as StyleableAttrs.ATTRS, so the index meanings listed there apply.
     */
    private AfFrameState() {
    }
}
