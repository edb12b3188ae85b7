package res;

import com.huawei.camera.R;

/**
 * Attribute arrays of the rotating text and switcher views.
 */
public final class AfFrameState {
    /**
     * Rotate180TextView's attributes: 0 whether to offset, 1 landscape offset, 2 portrait offset.
     */
    public static final int[] portraitFocusView = R.styleable.Rotate180TextView;

    /**
     * RotateSwitcherView's attributes: 0 corner radius, 1 shape type.
     */
    public static final int[] ROTATE_SWITCHER_VIEW_ATTRS = R.styleable.RotateSwitcherView;

    /**
     * The fields are the R arrays themselves, not copies, so writing an element also changes R's
     * array.
     */
    private AfFrameState() {
    }
}
