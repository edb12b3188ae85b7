/*
 * Image-available listener that empties an ImageReader by acquiring the next image and closing it
 * at once, so the frame data is never read. It is used where a reader's surface only has to
 * receive frames.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.media.Image;
import android.media.ImageReader;

import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

/**
 * Closes every image it receives.
 */
public final class ImageCloseListener implements ImageReader.OnImageAvailableListener
{
    @Override
    public final void onImageAvailable(ImageReader reader)
    {
        Log.debug("r", "imageReaderForYuvRequest capture receive image");
        // Returns null when no image is queued; each acquired image must be closed, or it keeps
        // counting against the reader's maxImages limit.
        Image image = reader.acquireNextImage();
        if (image == null)
        {
            return;
        }

        try
        {
            image.close();
        }
        catch (IllegalStateException e)
        {
            // Close failures are only logged; nothing is rethrown on the callback thread.
            Log.error("r", "close image exception." + ExceptionFormatter.getErrorMessage(e));
        }
        catch (Exception e)
        {
            Log.error("r", "exception message is " + ExceptionFormatter.getErrorMessage(e));
        }
    }
}
