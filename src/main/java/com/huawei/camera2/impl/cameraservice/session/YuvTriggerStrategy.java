/*
 * Trigger strategy that owns a YUV ImageReader at preview size whose surface serves as the trigger
 * target. initTrigger first detaches any previous reader from the preview and still-capture
 * builders and passes it to the camera interface. It then creates a new reader, drained by a
 * shared ImageCloseListener, and registers its surface with SurfaceStreamConfigs.
 * addTriggerSurface2Request adds the current reader's surface to a request, so it does nothing
 * until initTrigger has run. destroy only clears the reference.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import camera.stream.SurfaceStreamConfigs;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.ArrayList;

/**
 * Session task helper, handle yuv trigger.
 */
final class YuvTriggerStrategy implements SurfaceLessTriggerStrategy
{
    /**
     * One instance serves every strategy; it keeps no state of its own.
     */
    private static ImageCloseListener closeListener = new ImageCloseListener();
    private CameraInternalInterface cameraInterface;
    /**
     * Current trigger reader; null before initTrigger, after destroy and after removal from the
     * requests.
     */
    private ImageReader imageReader;

    /**
     * Constructor
     * @param cameraInterface : camera internal interface.
     */
    YuvTriggerStrategy(CameraInternalInterface cameraInterface)
    {
        this.cameraInterface = cameraInterface;
    }

    @Override
    public void addTriggerSurface2Request(CaptureRequestBuilder request)
    {
        if (request == null)
        {
            Log.error("r", "builder is null.");
            return;
        }

        if (imageReader != null)
        {
            Log log = Log.begin("r", null, "addTriggerSurface2Request");
            request.addTarget(imageReader.getSurface());
            log.end();
        }
    }

    @Override
    public void destroy()
    {
        imageReader = null;
    }

    @Override
    public Surface initTrigger(CaptureRequestBuilder request, CaptureRequestBuilder stillCaptureBuilder, Size previewSize)
    {
        // With no preview size, the existing reader is left in place and no surface is returned.
        if (previewSize == null)
        {
            return null;
        }
        ArrayList<CaptureRequestBuilder> previewRequests = new ArrayList<>();
        previewRequests.add(request);
        previewRequests.add(stillCaptureBuilder);
        removeYuvSurfaceFromRequest(previewRequests);

        // Three buffers are enough because the listener closes each image as soon as it arrives.
        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                 ImageFormat.YUV_420_888, 3);
        Log.info("r", "update yuv image reader surface: " + Integer.toHexString(imageReader.getSurface().hashCode()));
        // Callbacks run on the dependency's image callback handler, the same handler whose pending
        // messages are cleared when this reader is removed.
        imageReader.setOnImageAvailableListener(closeListener, cameraInterface.getCameraDependency().getImageCallbackHandler());
        SurfaceStreamConfigs.addSurfaceLess(imageReader.getSurface());

        return imageReader.getSurface();
    }

    /**
     * Does nothing without a reader. Otherwise it detaches the reader's surface from each non-null
     * builder and stops its callbacks. The reader goes to the camera interface for closing rather
     * than being closed here, and the field is cleared even when the interface is null.
     */
    private void removeYuvSurfaceFromRequest(ArrayList<CaptureRequestBuilder> previewRequests)
    {
        if (imageReader != null)
        {
            Log log = Log.begin("r", null, "removeYuvSurfaceFromRequest");
            Surface surface = imageReader.getSurface();
            for (CaptureRequestBuilder builder : previewRequests)
            {
                if (builder != null)
                {
                    builder.removeTarget(surface);
                }
            }
            // Unregistered before hand-off so no further image callback reaches the shared
            // listener for this reader.
            imageReader.setOnImageAvailableListener(null, null);

            if (null != cameraInterface)
            {
                // Passing null removes every pending callback and message on that handler, not
                // only those for this reader.
                cameraInterface.getCameraDependency().getImageCallbackHandler().removeCallbacksAndMessages(null);
                Log.debug("r", "add image reader to ImageReadersToClose");
                cameraInterface.addClosedImageReader(imageReader, false);
            }
            imageReader = null;
            log.end();
        }
    }

    @Override
    public void removeTargetFromRequest(ArrayList<CaptureRequestBuilder> previewRequests)
    {
        removeYuvSurfaceFromRequest(previewRequests);
    }
}
