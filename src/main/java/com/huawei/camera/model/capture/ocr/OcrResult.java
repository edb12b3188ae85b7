/*
 * One recognised text line paired with its bounding Rect, plus a translated text that stays null
 * until setTranslatedText is called.
 */
package com.huawei.camera.model.capture.ocr;

import android.graphics.Rect;

public class OcrResult {

    private Rect mPos;
    private String mText;
    private String mTranslatedText;

    public OcrResult(String textLine, Rect pos) {
        this.mPos = pos;
        this.mText = textLine;
    }

    public String getText() {
        return mText;
    }

    public void setTranslatedText(String translatedText) {
        this.mTranslatedText = translatedText;
    }

    public String getTranslatedText() {
        return mTranslatedText;
    }
}
