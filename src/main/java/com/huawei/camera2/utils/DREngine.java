/*
 * Wraps one static ScannerSDK instance, created once when the class loads. If creation fails
 * because of an SDK exception, a missing native library or a missing class, sSDK stays null,
 * isDRSupported reports false, and every other method returns -1, null or nothing without touching
 * the SDK. detectBoundByYuv expects a context from initThreadContext, which the caller later frees
 * with destroyThreadContext. detectAndTrimImage manages its own context: it decodes the JPEG,
 * detects the border, trims to it and re-encodes, and releases the image and context on each exit
 * path.
 */
package com.huawei.camera2.utils;

import com.intsig.scanner.ScannerSDK;

public class DREngine {
    private static final String TAG = DREngine.class.getSimpleName();

    /**
     * Set only by the static block below, so null means the SDK could not be created for this
     * process.
     */
    static ScannerSDK sSDK = null;

    public static boolean isDRSupported() {
        return (sSDK != null);
    }

    static {
        // The listed errors are caught so that class loading still succeeds; an error escaping a
        // static initializer would leave the whole class unusable.
        try {
            sSDK = new ScannerSDK(AppUtil.getApplicationContext());
        } catch (ScannerSDK.IllegalAppException e) {
            Log.e(TAG, "sdk exception : " + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load library exception : " + e.getMessage());
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError exception : " + e.getMessage());
        }
    }

    public static int initThreadContext() {
        if (sSDK == null) {
            // -1 signals that no context exists.
            return -1;
        }

        int threadContext = sSDK.initThreadContext();
        Log.i(TAG, "initThreadContext threadContext == " + threadContext);
        return threadContext;
    }

    public static void destroyThreadContext(int threadContext) {
        if (sSDK == null) {
            return;
        }

        Log.i(TAG, "destroyThreadContext ");
        sSDK.destroyContext(threadContext);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("PZLA_PREFER_ZERO_LENGTH_ARRAYS")
    public static int[] detectBoundByYuv(int threadContext, byte[] imgBufYuv, int width, int height) {
        if (sSDK == null) {
            return null;
        }
        return sSDK.detectBorderFromYuvImage(threadContext, imgBufYuv, 7, width, height);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("PZLA_PREFER_ZERO_LENGTH_ARRAYS")
    public static byte[] detectAndTrimImage(byte[] imgBufJpeg, int quality) {
        byte[] imageData = null;
        if (sSDK == null) {
            return imageData;
        }

        long begin = System.currentTimeMillis();
        // Each call creates its own context, so separate calls do not share SDK thread state.
        int threadContext = sSDK.initThreadContext();
        Log.i(TAG, "start threadContext == " + threadContext);
        int image = sSDK.decodeImageData(imgBufJpeg, 2);
        long end = System.currentTimeMillis();
        Log.i(TAG, "decode cost : " + (end - begin));
        begin = end;

        int[] bound = sSDK.detectBorder(threadContext, image);
        end = System.currentTimeMillis();
        Log.i(TAG, "detect cost : " + (end - begin));
        begin = end;

        // No border was found, so the decoded image and the context are freed before returning
        // null.
        if (bound == null) {
            sSDK.releaseImage(image);
            sSDK.destroyContext(threadContext);
            return imageData;
        }

        boolean trimResult = sSDK.trimImage(threadContext, image, bound);
        end = System.currentTimeMillis();
        Log.i(TAG, "trim cost : " + (end - begin));
        begin = end;
        // A failed trim also frees both handles, so no exit leaks the native image.
        if (!trimResult) {
            sSDK.releaseImage(image);
            sSDK.destroyContext(threadContext);
            return imageData;
        }

        imageData = sSDK.saveImageToBytes(image, quality);
        end = System.currentTimeMillis();
        Log.i(TAG, "save cost : " + (end - begin));
        // Release happens after saving, because the bytes are produced from this image handle.
        sSDK.releaseImage(image);
        sSDK.destroyContext(threadContext);

        return imageData;
    }
}
