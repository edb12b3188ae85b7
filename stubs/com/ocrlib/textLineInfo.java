/*
 * Stand-in for com.ocrlib.textLineInfo of the OCR engine library (thocr): one recognised line of text.
 */
package com.ocrlib;

import android.graphics.Rect;

/**
 * A recognised line of text and where its characters are.
 */
public class textLineInfo {
    /** The text of the line. */
    public String mStrTextLine;

    /** Where each character is. */
    public Rect[] mArrRectCharsPos;
}
