package device;

import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * Device checks outlined from the menu items.
 */
public final class FoldableUtil {
    private FoldableUtil() {
    }

    /**
     * Whether the device is a foldable one, that is, it has a fold display configuration.
     *
     * @return true on foldable products
     */
    public static boolean isFoldable() {
        // Checks the product type, not the current posture; FoldStateUtil reads the current fold
        // state.
        return ProductTypeUtil.isFoldDispProduct();
    }
}
