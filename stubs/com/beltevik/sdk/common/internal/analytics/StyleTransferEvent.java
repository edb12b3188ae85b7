/*
 * Stand-in for com.beltevik.sdk.common.internal.analytics.StyleTransferEvent, part of the 3D capture SDK that no
 * registry serves: analytics event of the style transfer.
 */
package com.beltevik.sdk.common.internal.analytics;

/**
 * Analytics event of the style transfer: its key, and the style or frame count it concerns.
 */
public class StyleTransferEvent {
    /**
     * Key naming what happened.
     */
    public String key;

    /**
     * Alias of the style concerned, if any.
     */
    public String styleName;

    /**
     * Frames rendered in the session, for the close event.
     */
    public int frameCount;

    @Override
    public String toString() {
        return "StyleTransferEvent [key=" + key + ", styleName=" + styleName + ", frameCount=" + frameCount + "]";
    }
}
