package helper;

import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * Screen checks outlined from the camera module.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * Whether a touch point is limited by the screen height rather than by the bottom controls:
     * landscape products keep their controls at the side.
     *
     * @return true when the screen height is the bottom limit
     */
    public static boolean useScreenHeight() {
        // Only the product type decides this, so turning the device at run time does not change
        // it.
        return ProductTypeUtil.isLandScapeProduct();
    }
}
