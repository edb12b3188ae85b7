/*
 * Loads the native library "frontBeauty" and wraps its face-beauty start and end calls.
 * isFrontPanoramaBeautySupported retries the load on each call until it succeeds, then reports the
 * result.
 */
package com.huawei.camera.model.capture.panorama.algo.front;

import java.nio.ByteBuffer;

public class FrontPanoramaBeautyAlgo {

    /**
     * Shared across all instances; it stays false while the library is unavailable.
     */
    private static boolean mPanoramaBeautyLoaded = false;
    public long mNative = 0;

    static {
        loadFrontPanoramaBeautyLib();
    }

    public static class OutputFaceInfo {
        ByteBuffer yuvBeautyImage;
    }

    private static void loadFrontPanoramaBeautyLib() {
        if (mPanoramaBeautyLoaded == false) {
            try {
                System.loadLibrary("frontBeauty");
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

    public native int nativestartFaceBeauty(byte[] yvuBeforeBeauty, int inwidth, int inheight, int beautylevel,
            OutputFaceInfo outFaceInfo);

    public int startFaceBeauty(byte[] yvuBeforeBeauty, int inwidth, int inheight, int beautylevel,
            OutputFaceInfo outFaceInfo) {
        // Returns the native result code unchanged.
        int ret = nativestartFaceBeauty(yvuBeforeBeauty, inwidth, inheight, beautylevel, outFaceInfo);
        return ret;
    }

    public void endFaceBeauty() {
        nativeendFaceBeauty();
    }

    public native int nativeendFaceBeauty();

}
