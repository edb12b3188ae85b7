/*
 * Loads the native frontBeauty library and passes face-beauty calls on a YUV frame to it. Loading
 * is tried in the static initializer and again on each support query until it succeeds, with the
 * flag recording the outcome.
 */
package com.huawei.camera2.mode.panorama.algo.front;

import com.huawei.camera2.utils.Util;

import java.nio.ByteBuffer;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

public class FrontPanoramaBeautyAlgo {

    private static boolean mPanoramaBeautyLoaded = false;
    /**
     * No Java code in this class assigns it.
     */
    public long mNative = 0;

    static {
        loadFrontPanoramaBeautyLib();
    }

    private static void loadFrontPanoramaBeautyLib() {
        // Once loading has succeeded it is never tried again; a failure leaves the flag false so
        // the next support check retries.
        if (!mPanoramaBeautyLoaded) {
            try {
                Util.loadLibrary("frontBeauty");
                mPanoramaBeautyLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                mPanoramaBeautyLoaded = false;
            }
        }
    }

    public static boolean isFrontPanoramaBeautySupported() {
        loadFrontPanoramaBeautyLib();
        return mPanoramaBeautyLoaded;
    }

    @SuppressWarnings({"UWF_UNWRITTEN_FIELD", "NP_UNWRITTEN_FIELD",
        "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
    public static class OutputFaceInfo {
        // The output slot filled by nativestartFaceBeauty; no Java code here writes it.
        public ByteBuffer yuvBeautyImage;
    }

    public int startFaceBeauty(byte[] yvuBeforeBeauty, int width, int hight, int gradeLevel, OutputFaceInfo faceBeauty) {
        // All arguments pass through unchanged, and the native return code is returned as is.
        return nativestartFaceBeauty(yvuBeforeBeauty, width, hight, gradeLevel, faceBeauty);

    }

    public void endFaceBeauty() {
        nativeendFaceBeauty();
    }

    public native int nativestartFaceBeauty(byte[] yvuBeforeBeauty, int width, int hight, int gradeLevel, OutputFaceInfo faceBeauty);

    public native int nativeendFaceBeauty();
}
