/*
 * Predicate that keeps non-null sizes whose width and height both exceed 730.
 */
package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

import java.util.function.Predicate;

final class SizeThresholdFilter implements Predicate<Size> {
    @Override
    public boolean test(Size size) {
        // Strict comparison: 731x731 passes, 730x1000 fails.
        return size != null && size.getWidth() > 730 && size.getHeight() > 730;
    }
}
