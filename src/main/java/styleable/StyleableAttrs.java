package styleable;

import com.huawei.camera.R;

/**
 * Attribute arrays of the functional image and text views.
 */
public final class StyleableAttrs {
    /**
     * Attributes read by index: 0 anti colour, 1 auto rotate, 2 rotation, 3 press alpha, 4 rotate only
     * in 180 degree steps, 5 shadow colour, 6 shadow radius.
     */
    public static final int[] ATTRS = R.styleable.FunctionalView;

    /**
     * Holds the constant only. The array is shared, so callers must not write into it.
     */
    private StyleableAttrs() {
    }
}
