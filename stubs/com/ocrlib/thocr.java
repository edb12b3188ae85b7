/*
 * Stand-in for com.ocrlib.thocr of the OCR engine library: the native text recognition engine.
 */
package com.ocrlib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

/**
 * The text recognition engine. Its native library is not present here: it is not supported, it does not start (0)
 * and recognises no text.
 */
public class thocr {
    private static final String TAG = "thocr";

    /**
     * Returns whether the engine can run here.
     *
     * @return false: no native engine
     */
    public static boolean isThocrSupported() {
        return false;
    }

    /**
     * Starts the engine.
     *
     * @param mode the start mode
     * @return 0: not started, no native engine
     */
    public int EngineStart(int mode) {
        Log.w(TAG, "no text recognition engine");
        return 0;
    }

    /**
     * Stops the engine.
     */
    public void EngineEnd() {
    }

    /**
     * Interrupts a recognition in progress; with no native engine none is ever in progress.
     */
    public void SendInterruptSignal() {
        Log.i(TAG, "no recognition to interrupt");
    }

    /**
     * Recognises the text of an image.
     *
     * @param bitmap the image
     * @param mode the recognition mode
     * @param layout the layout analysis mode
     * @param language the language
     * @param option the options
     * @return no lines: no native engine
     */
    public textLineInfo[] RecognizeBmpImageEx(Bitmap bitmap, int mode, int layout, int language, int option) {
        return new textLineInfo[0];
    }

    /**
     * Recognises the text of a part of an image.
     *
     * @param bitmap the image
     * @param roi the part
     * @param mode the recognition mode
     * @param layout the layout analysis mode
     * @param language the language
     * @param option the options
     * @return no lines: no native engine
     */
    public textLineInfo[] RecognizeBmpImageRoiEx(Bitmap bitmap, Rect roi, int mode, int layout, int language,
            int option) {
        return new textLineInfo[0];
    }
}
