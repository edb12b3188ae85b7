package res;

import com.huawei.camera.R;

/**
 * Attribute arrays of the Lottie views.
 */
public final class Styleable {
    /**
     * LottieShadowView's attributes: 0 default padding, 1 rotation banned, 2 auto rotate.
     */
    public static final int[] LOTTIE_SHADOW_VIEW = R.styleable.LottieShadowView;

    /**
     * The field is R's array itself, so writing an element also changes R's array.
     */
    private Styleable() {
    }
}
