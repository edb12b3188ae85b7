package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

import java.util.Comparator;

/**
 * To sort Size, in the order of Area from large to small
 */
public final class SizeAreaComparator implements Comparator<Size> {
    @Override
    public final int compare(Size lhs, Size rhs) {
        // Sorts by descending area; products beyond int range would overflow and misorder.
        return (rhs.getWidth() * rhs.getHeight()) - (lhs.getWidth() * lhs.getHeight());
    }
}
