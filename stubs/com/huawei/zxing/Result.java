/*
 * Stand-in for com.huawei.zxing.Result of the maker's barcode library (the ZXing fork of the phone's system): a decoded
 * code, which the scanner hands to the system's code detail screen as a Serializable extra.
 */
package com.huawei.zxing;

import com.google.zxing.BarcodeFormat;

import java.io.Serializable;

/**
 * The text and the format of a decoded code.
 */
public final class Result implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String text;

    private final BarcodeFormat barcodeFormat;

    /**
     * Creates a result.
     *
     * @param text the decoded text
     * @param barcodeFormat the code's format
     */
    public Result(String text, BarcodeFormat barcodeFormat) {
        this.text = text;
        this.barcodeFormat = barcodeFormat;
    }

    public String getText() {
        return text;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
