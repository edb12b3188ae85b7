/*
 * Stand-in for com.huawei.zxing.client.result.ParsedResult of the maker's barcode library (the ZXing fork of the
 * phone's system): what a decoded code holds (a link, a phone number, a Wi-Fi network...). The parsing is ZXing's
 * (com.google.zxing:core).
 */
package com.huawei.zxing.client.result;

import com.google.zxing.client.result.ParsedResultType;

/**
 * A decoded code's content, parsed.
 */
public class ParsedResult {
    private final com.google.zxing.client.result.ParsedResult parsed;

    /**
     * Wraps ZXing's parsed result.
     *
     * @param parsed the parsed result
     */
    public ParsedResult(com.google.zxing.client.result.ParsedResult parsed) {
        this.parsed = parsed;
    }

    public ParsedResultType getType() {
        return parsed.getType();
    }
}
