/*
 * Stand-in for com.intsig.scanner.ScannerSDK of IntSig's document scanner SDK: the native engine that finds a
 * document's border in a photo and straightens it.
 */
package com.intsig.scanner;

import android.content.Context;

/**
 * The document scanner engine. Its native library is not present here, so the engine cannot be created: the
 * constructor throws {@link IllegalAppException}, and the app runs without document correction.
 */
public class ScannerSDK {
    private static final String NO_ENGINE = "no document scanner engine";

    /**
     * Creates the engine.
     *
     * @param context the app's context
     * @throws IllegalAppException always: no native engine
     */
    public ScannerSDK(Context context) throws IllegalAppException {
        throw new IllegalAppException(NO_ENGINE);
    }

    /**
     * Creates a thread context of the engine.
     *
     * @return the context handle
     */
    public int initThreadContext() {
        throw new IllegalStateException(NO_ENGINE);
    }

    /**
     * Destroys a thread context.
     *
     * @param threadContext the context handle
     */
    public void destroyContext(int threadContext) {
        throw new IllegalStateException(NO_ENGINE);
    }

    /**
     * Finds the document's border in a YUV image.
     *
     * @param threadContext the context handle
     * @param yuv the image
     * @param format the YUV format
     * @param width the width
     * @param height the height
     * @return the border's corners
     */
    public int[] detectBorderFromYuvImage(int threadContext, byte[] yuv, int format, int width, int height) {
        throw new IllegalStateException(NO_ENGINE);
    }

    /**
     * Decodes an image.
     *
     * @param data the encoded image
     * @param sampleSize the decoding sample size
     * @return the image handle
     */
    public int decodeImageData(byte[] data, int sampleSize) {
        throw new IllegalStateException(NO_ENGINE);
    }

    /**
     * Finds the document's border in an image.
     *
     * @param threadContext the context handle
     * @param image the image handle
     * @return the border's corners
     */
    public int[] detectBorder(int threadContext, int image) {
        throw new IllegalStateException(NO_ENGINE);
    }

    /**
     * Cuts and straightens the document in an image.
     *
     * @param threadContext the context handle
     * @param image the image handle
     * @param bound the border's corners
     * @return true when done
     */
    public boolean trimImage(int threadContext, int image, int[] bound) {
        throw new IllegalStateException(NO_ENGINE);
    }

    /**
     * Encodes an image as JPEG.
     *
     * @param image the image handle
     * @param quality the JPEG quality
     * @return the JPEG
     */
    public byte[] saveImageToBytes(int image, int quality) {
        throw new IllegalStateException(NO_ENGINE);
    }

    /**
     * Releases an image.
     *
     * @param image the image handle
     */
    public void releaseImage(int image) {
        throw new IllegalStateException(NO_ENGINE);
    }

    /**
     * Thrown when the engine cannot be created for the app.
     */
    public static class IllegalAppException extends Exception {
        private static final long serialVersionUID = 1L;

        /**
         * Creates the exception.
         *
         * @param message the reason
         */
        public IllegalAppException(String message) {
            super(message);
        }
    }
}
