/*
 * JNI wrapper for native color filters. The static initializer tries to load three native
 * libraries. LIB_LOADED becomes true when jni_mrc_cg_filters_camera and at least one of the other
 * two load. init, destroy and setBitmapPixelsByYuv call native code only while that flag is true.
 */
package com.huawei.camera.model.feature.coloreffect;

import android.graphics.Bitmap;

import com.huawei.camera.util.Log;

public class ColorEffects {
    private static final String TAG = "CAMERA3_" + ColorEffects.class.getSimpleName();

    private static boolean LIB_LOADED = false;
    static {
        // Each load is tried separately, so one missing library does not stop the next attempt;
        // failures are only logged.
        boolean cameraFiltersLibLoaded = true;
        boolean mrc_cg_filtersLibLoaded = true ;
        try {
            System.loadLibrary("jni_mrc_cg_filters_camera");
        } catch (UnsatisfiedLinkError e) {
            cameraFiltersLibLoaded = false;
            Log.i(TAG, "can't loadLibrary "+e.getMessage());
        }

        try {
            System.loadLibrary("mrc_cg_filters");
        } catch (UnsatisfiedLinkError e) {
            mrc_cg_filtersLibLoaded = false;
            Log.i(TAG, "can't loadLibrary "+e.getMessage());
        }

        // The morpho effect library can stand in for mrc_cg_filters.
        try {
            System.loadLibrary("morpho_effect_library5");
            mrc_cg_filtersLibLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.i(TAG, "can't loadLibrary "+e.getMessage());
        }

        // Without jni_mrc_cg_filters_camera the flag stays false even when both other libraries
        // load.
        LIB_LOADED = cameraFiltersLibLoaded && mrc_cg_filtersLibLoaded;
    }

    private long mMem = 0;

    public static boolean isLiveFiltersSupported(){
        return LIB_LOADED;
    }

    public void init() {
        if(LIB_LOADED) {
            nativeInit();
        }
    }

    public void destroy() {
        if(LIB_LOADED) {
            nativeDestroy();
        }
    }

    /**
     * Forwards the frame, destination bitmap, rotation, mirror and blur to the native
     * setBitmapPixels and returns its result unchanged.
     */
    public int setBitmapPixelsByYuv(byte[] input_image, int src_width, int src_height,
            Bitmap dst_bmp, int rotation, int mirror, int blur){
        if (LIB_LOADED) {
            return setBitmapPixels(input_image, src_width, src_height, dst_bmp, rotation, mirror, blur);
        } else {
            Log.e(TAG, "zy effect lib jni wrapper not load, can not call setBitmapPixels().");
            // -1 tells callers the native conversion did not run.
            return -1;
        }
    }

    public native void nativeInit();
    public native void nativeDestroy();
    public native int nativeApply(Bitmap srcBitmap, Bitmap dstBitmap, String filterPath,
        int width, int height);
    public native int setBitmapPixels(byte[] input_image, int src_width, int src_height,
            Bitmap dst_bmp, int rotation, int mirror, int blur);
}
