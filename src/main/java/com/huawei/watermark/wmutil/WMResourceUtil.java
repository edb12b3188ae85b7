package com.huawei.watermark.wmutil;

import android.content.Context;

import com.huawei.camera2.utils.AppUtil;

/**
 * Resource lookups of the watermark module, by resource name in the context's own package.
 */
public final class WMResourceUtil {
    private WMResourceUtil() {
    }

    /**
     * Returns the id of the view id resource of that name in the context's package.
     *
     * @param context the context whose package holds the resource
     * @param name the resource name
     * @return the id, 0 when there is none
     */
    public static int getId(Context context, String name) {
        // Takes the package from the context, so the id must belong to the running application's
        // package.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Whether the device is a tablet.
     *
     * @param context the context
     * @return true on a tablet
     */
    public static boolean isTabletProduct(Context context) {
        // Ignores the context; the answer depends only on AppUtil.
        return AppUtil.isTabletProduct();
    }
}
