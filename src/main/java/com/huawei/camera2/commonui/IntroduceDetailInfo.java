package com.huawei.camera2.commonui;

import android.text.style.ClickableSpan;

/**
 * The clickable detail text shown after the contents of a mode introduce view, with the span that
 * handles a click on it.
 */
public class IntroduceDetailInfo {
    private static final String TAG = "IntroduceDetailInfo";

    /**
     * All fields are final, so a detail info never changes; make a new one for other text.
     */
    private final String detailText;
    private final ClickableSpan clickableSpan;

    /**
     * Creates the detail info.
     *
     * @param detailText text of the detail link
     * @param clickableSpan span called when the link is clicked
     */
    public IntroduceDetailInfo(String detailText, ClickableSpan clickableSpan) {
        // Neither value is checked, so a null text or span is returned as given.
        this.detailText = detailText;
        this.clickableSpan = clickableSpan;
    }

    /**
     * Gets the text of the detail link.
     *
     * @return the detail text
     */
    public String getDetailText() {
        return detailText;
    }

    /**
     * Gets the span that handles a click on the detail link.
     *
     * @return the clickable span
     */
    public ClickableSpan getClickableSpan() {
        return clickableSpan;
    }
}
