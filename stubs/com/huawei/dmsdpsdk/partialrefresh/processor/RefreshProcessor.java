/*
 * Stand-in for com.huawei.dmsdpsdk.partialrefresh.processor.RefreshProcessor of the maker's distributed-device SDK
 * (DMSDP): the drawing side of a partial-refresh stream, which RefreshFrameProcessor draws the updated regions into.
 */
package com.huawei.dmsdpsdk.partialrefresh.processor;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Draws a partial-refresh stream: it holds the assembled video picture and shows it in a window.
 */
public interface RefreshProcessor {
    /**
     * Returns the width of the video.
     *
     * @return the width in pixels
     */
    int getVideoWidth();

    /**
     * Returns the height of the video.
     *
     * @return the height in pixels
     */
    int getVideoHeight();

    /**
     * Returns the width of the window the video is shown in.
     *
     * @return the width in pixels
     */
    int getWindowWidth();

    /**
     * Returns the height of the window the video is shown in.
     *
     * @return the height in pixels
     */
    int getWindowHeight();

    /**
     * Draws an updated region into the video picture.
     *
     * @param bitmap the region's picture
     * @param rect where it goes, in video coordinates
     */
    void assemble(Bitmap bitmap, Rect rect);

    /**
     * Asks for a region of the window to be drawn again.
     *
     * @param rect the region, in window coordinates
     */
    void invalidateRect(Rect rect);

    /**
     * Clears the video picture (when a new base picture starts).
     */
    void clear();
}
