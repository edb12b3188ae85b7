/*
 * IntFunction that creates an empty Size array of the requested length, in the form that stream
 * toArray expects.
 */
package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

import java.util.function.IntFunction;

public final class SizeArrayFactory implements IntFunction<Size[]> {
    @Override
    public final Size[] apply(int length) {
        return new Size[length];
    }
}
