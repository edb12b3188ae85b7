package com.huawei.himie.vision.watermark.interfaces;

import com.huawei.himie.vision.watermark.views.WmIconView;
import com.huawei.himie.vision.watermark.views.WmLayoutView;
import com.huawei.himie.vision.watermark.views.WmPreviewView;

/**
 * What the camera that hosts the watermarks gives the watermark manager: its views, the folder of
 * the built-in watermarks, and a way to report events.
 */
public interface IControl {
    /**
     * Returns the root folder of the watermarks that come with the camera.
     *
     * @return the folder path
     */
    String getBuildinWatermarksRootPath();

    /**
     * Returns the layout the stickers are placed on.
     *
     * @return the layout view
     */
    WmLayoutView getWmLayoutView();

    /**
     * Returns the view that lists the watermarks to choose from.
     *
     * @return the preview view
     */
    WmPreviewView getWmPreviewView();

    /**
     * Returns the watermark icon of the camera's bar.
     *
     * @return the icon view
     */
    WmIconView getWmIconView();

    /**
     * Reports a user event.
     *
     * @param eventId the event id
     * @param message the event's text, may be null
     */
    void report(int eventId, String message);
}
