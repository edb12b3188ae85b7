/*
 * Each method builds one StyleTransferEvent, sets a fixed key plus the style alias or frame count
 * where relevant, and records it through the shared Fyulytics instance. StyleTransfer calls most
 * of these when it opens, loads or applies a style, and releases.
 */
package com.beltevik.sdk.ext.styletransfer;

import com.beltevik.sdk.common.internal.analytics.Fyulytics;
import com.beltevik.sdk.common.internal.analytics.StyleTransferEvent;

/**
 * A helper class. Contains methods for data analytics calls.
 */
public class StyleTransferAnalytics {

    public static void registerLoadStyleEvent(StyleID styles) {

        StyleTransferEvent analyticsEvent = new StyleTransferEvent();
        analyticsEvent.key = "ST_LOAD_ST";
        // The display alias is recorded, not the key name.
        analyticsEvent.styleName = styles.alias();

        Fyulytics.sharedInstance().recordEvent(analyticsEvent);
    }

    public static void registerSingleFrameApplyStyleEvent(Style stile) {

        StyleTransferEvent analyticsEvent = new StyleTransferEvent();
        analyticsEvent.key = "ST_SF_APS";
        // The alias is read through the Style's styleID, so it must be set.
        analyticsEvent.styleName = stile.styleID.alias();

        Fyulytics.sharedInstance().recordEvent(analyticsEvent);
    }

    public static void registerSingleFrameStartEvent() {

        StyleTransferEvent analyticsEvent = new StyleTransferEvent();
        analyticsEvent.key = "ST_SF_OPEN";

        Fyulytics.sharedInstance().recordEvent(analyticsEvent);
    }

    public static void registerStopEvent(int frameCount) {

        StyleTransferEvent analyticsEvent = new StyleTransferEvent();
        analyticsEvent.key = "ST_CLOSE";
        // This is the count StyleTransfer gathered before release resets it to zero.
        analyticsEvent.frameCount = frameCount;

        Fyulytics.sharedInstance().recordEvent(analyticsEvent);
    }

    public static void registerStreamingQueueStyleEvent(Style stile) {

        StyleTransferEvent analyticsEvent = new StyleTransferEvent();
        analyticsEvent.key = "ST_STR_APS";
        // Records the same alias as single-frame apply, under a streaming key.
        analyticsEvent.styleName = stile.styleID.alias();

        Fyulytics.sharedInstance().recordEvent(analyticsEvent);
    }

    public static void registerStreamingStartEvent() {

        StyleTransferEvent analyticsEvent = new StyleTransferEvent();
        analyticsEvent.key = "ST_STR_OPEN";

        Fyulytics.sharedInstance().recordEvent(analyticsEvent);
    }
}
