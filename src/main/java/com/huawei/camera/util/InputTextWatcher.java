/*
 * Watches an EditText and caps its length at 70 characters while the text contains a CJK unified
 * ideograph, and at 140 otherwise. The filter is replaced only when that state flips.
 */
package com.huawei.camera.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputTextWatcher implements TextWatcher {
    private EditText mImputtextView;
    /**
     * Starts as true, so this watcher installs no filter until the first change whose text has no
     * such ideograph; that change sets the 140 limit.
     */
    private boolean mOldIsChinees = true;

    public InputTextWatcher(EditText aImputtextView) {
        mImputtextView = aImputtextView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isChines = false;
        String text = s.toString();

        // Steps by code point, so a surrogate pair counts as one character; only the basic
        // CJK_UNIFIED_IDEOGRAPHS block matches, not its extension blocks.
        for (int index = 0; index < text.length();) {
            final int codepoint = text.codePointAt(index);
            index += Character.charCount(codepoint);

            final Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(codepoint);
            if (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                isChines = true;
                break;
            }
        }

        if (mOldIsChinees != isChines) {
            if (isChines) {
                mImputtextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(70)});
                mOldIsChinees = true;
            } else {
                mImputtextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(140)});
                mOldIsChinees = false;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
