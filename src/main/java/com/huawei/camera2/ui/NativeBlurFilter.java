/*
 * Java entry point to a native iterative box blur; the static block loads the blurfilter library
 * when the class is first used, before any native call.
 */
package com.huawei.camera2.ui;

import android.graphics.Bitmap;

import com.huawei.camera2.utils.Util;

public class NativeBlurFilter {
    static {
        Util.loadLibrary("blurfilter");
    }

    public static void iterativeBoxBlur(Bitmap bitmap, int radius) {
        nativeIterativeBoxBlur(bitmap, radius);
    }

    private static native void nativeIterativeBoxBlur(Bitmap bitmap, int radius);
}
