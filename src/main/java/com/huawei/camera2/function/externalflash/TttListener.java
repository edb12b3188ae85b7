package com.huawei.camera2.function.externalflash;

import android.graphics.Rect;
import android.media.Image;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

/**
 * Callbacks a capture flow implements for building preview requests, saving images, and focus and
 * face data.
 */
public interface TttListener {
    /**
     * setup the preview request.
     *
     * @return the preview request
     */
    CaptureRequestBuilder initPreviewRequest();

    /**
     * reset the picture data of saving.
     */
    void reset();

    /**
     * save the picture from Image.
     *
     * @param image the image to save .
     */
    void savePicture(Image image);

    /**
     * unlock the focus.
     *
     * @param isFocused boolean focus state.
     */
    void unlockFocus(boolean isFocused);

    /**
     * get the face rectangle.
     *
     * @return the face rectangle
     */
    Rect getFaceRect();
}
