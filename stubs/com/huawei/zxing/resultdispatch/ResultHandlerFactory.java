/*
 * Stand-in for com.huawei.zxing.resultdispatch.ResultHandlerFactory of the maker's barcode library (the ZXing fork of
 * the phone's system): tells what kind of content a decoded code holds. The parsing is ZXing's (com.google.zxing:core).
 */
package com.huawei.zxing.resultdispatch;

import com.google.zxing.client.result.ResultParser;
import com.huawei.zxing.Result;
import com.huawei.zxing.client.result.ParsedResult;

/**
 * Parses decoded codes.
 */
public final class ResultHandlerFactory {
    private ResultHandlerFactory() {
    }

    /**
     * Parses a decoded code's text into its content.
     *
     * @param result the decoded code
     * @return its content
     */
    public static ParsedResult parseResult(Result result) {
        return new ParsedResult(ResultParser.parseResult(
                new com.google.zxing.Result(result.getText(), null, null, result.getBarcodeFormat())));
    }
}
