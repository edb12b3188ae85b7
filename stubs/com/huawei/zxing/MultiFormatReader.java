/*
 * Stand-in for com.huawei.zxing.MultiFormatReader of the maker's barcode library (the ZXing fork of the phone's
 * system): decodes a code in an area of a camera preview frame. The decoding is ZXing's (com.google.zxing:core).
 */
package com.huawei.zxing;

import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Reads the codes of all the formats that ZXing knows.
 */
public class MultiFormatReader {
    private final com.google.zxing.MultiFormatReader reader = new com.google.zxing.MultiFormatReader();

    /**
     * Decodes the code in an area of a preview frame (NV21: the luminance plane first).
     *
     * @param data the frame
     * @param width the frame's width
     * @param height the frame's height
     * @param rect the area to look in, in the frame's pixels
     * @return the code, or null where the area holds none
     */
    public Result decode(byte[] data, int width, int height, Rect rect) {
        Rect area = new Rect(rect);
        if (!area.intersect(0, 0, width, height)) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, area.left, area.top,
                area.width(), area.height(), false);
        try {
            com.google.zxing.Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return new Result(result.getText(), result.getBarcodeFormat());
        } catch (ReaderException e) {
            return null;
        }
    }
}
