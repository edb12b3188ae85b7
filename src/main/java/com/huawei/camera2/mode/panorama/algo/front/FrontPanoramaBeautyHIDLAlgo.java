/*
 * Loads the native library for front panorama beauty and exposes its capability check and
 * per-frame beauty call. Loading is tried once, in the static initializer, with the result logged
 * and stored in a flag. The capability check asks native code only if that load succeeded. The
 * processing call hands the frame buffer and its format, size and beauty level straight to native
 * code.
 */
package com.huawei.camera2.mode.panorama.algo.front;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

public class FrontPanoramaBeautyHIDLAlgo {
    private static boolean mPanoramaBeautyHIDLLoaded = false;

    static {
        loadFrontPanoramaBeautyHIDLLib();
    }

    private static void loadFrontPanoramaBeautyHIDLLib() {
        // Runs only from the static initializer, so a failed load is not retried.
        if (!mPanoramaBeautyHIDLLoaded) {
            try {
                Util.loadLibrary("jni_front_panorama_beauty_hidl");
                Log.v("FrontPanoramaBeautyHIDLAlgo", "Succeed in loading library");
                mPanoramaBeautyHIDLLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                Log.v("FrontPanoramaBeautyHIDLAlgo", "Fail to load library, the detail is " + e.getMessage());
                mPanoramaBeautyHIDLLoaded = false;
            }
            Log.v("FrontPanoramaBeautyHIDLAlgo", "mPanoramaBeautyHIDLLoaded is " + mPanoramaBeautyHIDLLoaded);
        }
    }

    public static boolean isBeautyHIDLCapabilitySupported() {
        boolean beautyHIDLCapSupported = false;
        // When the library failed to load, the native query is skipped and false is returned.
        if (mPanoramaBeautyHIDLLoaded) {
            beautyHIDLCapSupported = nativeBeautyHIDLCapSupported();
            Log.v("FrontPanoramaBeautyHIDLAlgo", "beautyHIDLCapSupported is " + beautyHIDLCapSupported);
        }
        return beautyHIDLCapSupported;
    }

    /**
     * Synchronized on the instance, so concurrent calls on one object run one at a time.
     */
    public synchronized boolean processFrontPanoramaBeauty(byte[] data, int format, int width, int height, int beautyLevel) {
        return nativeProcessPanoramaBeauty(data, format, width, height, beautyLevel);
    }

    private native static boolean nativeBeautyHIDLCapSupported();

    private native boolean nativeProcessPanoramaBeauty(byte[] data, int format, int width, int height, int beautyLevel);
}
