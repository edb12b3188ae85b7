/*
 * Stand-in for com.intsig.scanner.ScannerSDK of IntSig's document scanner SDK: the native engine that finds a
 * document's border in a photo and straightens it. The engine is not rebuilt: this one is present and takes the
 * whole picture as the document: a preview frame's border is the frame's edge, and in a photo it finds no border
 * (the app then keeps the capture as it is).
 */
package com.intsig.scanner;

import android.content.Context;

/**
 * The document scanner engine: present, taking the whole picture as the document.
 */
public class ScannerSDK {
    /**
     * Creates the engine.
     *
     * @param context the app's context
     * @throws IllegalAppException never here
     */
    public ScannerSDK(Context context) throws IllegalAppException {
    }

    /**
     * Creates a thread context of the engine.
     *
     * @return the context handle
     */
    public int initThreadContext() {
        return 1;
    }

    /**
     * Destroys a thread context.
     *
     * @param threadContext the context handle
     */
    public void destroyContext(int threadContext) {
    }

    /**
     * Finds the document's border in a YUV image.
     *
     * @param threadContext the context handle
     * @param yuv the image
     * @param format the YUV format
     * @param width the width
     * @param height the height
     * @return the border's corners as x, y pairs: the frame's own corners
     */
    public int[] detectBorderFromYuvImage(int threadContext, byte[] yuv, int format, int width, int height) {
        return new int[] {0, 0, width - 1, 0, width - 1, height - 1, 0, height - 1};
    }

    /**
     * Decodes an image.
     *
     * @param data the encoded image
     * @param sampleSize the decoding sample size
     * @return the image handle
     */
    public int decodeImageData(byte[] data, int sampleSize) {
        return 1;
    }

    /**
     * Finds the document's border in an image.
     *
     * @param threadContext the context handle
     * @param image the image handle
     * @return the border's corners: none found, null
     */
    public int[] detectBorder(int threadContext, int image) {
        return null;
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
        return false;
    }

    /**
     * Encodes an image as JPEG.
     *
     * @param image the image handle
     * @param quality the JPEG quality
     * @return the JPEG
     */
    public byte[] saveImageToBytes(int image, int quality) {
        return null;
    }

    /**
     * Releases an image.
     *
     * @param image the image handle
     */
    public void releaseImage(int image) {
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
