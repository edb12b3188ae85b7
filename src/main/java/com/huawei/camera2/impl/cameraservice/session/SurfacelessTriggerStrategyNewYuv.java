/*
 * Supplies a trigger surface by creating a fresh YUV_420_888 ImageReader at the preview size and
 * dropping each frame it receives. initTrigger first detaches the previous reader, if any, and
 * then builds a new one. addTriggerSurface2Request adds that reader's surface to the preview
 * request, and removeTargetFromRequest takes it off both builders. A reader that is replaced or
 * removed is not closed here; it is handed to the camera internal's list of readers to close.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.ICameraInternal;
import com.huawei.camera2.impl.cameraservice.utils.Log;

class SurfacelessTriggerStrategyNewYuv implements ISurfacelessTriggerStrategy {

    private static final String TAG = SurfacelessTriggerStrategyNewYuv.class.getSimpleName();

    /**
     * Static, so all instances share it. Each frame is acquired and closed at once, so the
     * reader's small image pool never fills and stalls delivery. A failure in close is logged and
     * swallowed.
     */
    private static ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.info(TAG, "mImageReaderForYuvRequest capture receive image");
            Image image = reader.acquireNextImage();
            if (image != null) {
                try {
                    image.close();
                } catch (Exception e) {
                    Log.error(TAG, "exception message is " + e.getMessage());
                }
            }
        }
    };

    /**
     * Null before initTrigger and again after removal. Both the add and remove methods treat null
     * as nothing to do.
     */
    private ImageReader mImageReaderForYuvRequest = null;

    private ICameraInternal mCameraInternal;

    public SurfacelessTriggerStrategyNewYuv(ICameraInternal cameraInternal){
        this.mCameraInternal = cameraInternal;
    }

    @Override
    public Surface initTrigger(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Size previewSize) {
        // to prevent reuse the old yuv surface, remove the surface first;
        removeImageReaderForYuvRequest(previewBuilder, captureBuilder);
        // 3 is the most images this reader may hold at one time. The listener's immediate close
        // keeps that limit from being reached.
        mImageReaderForYuvRequest = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                ImageFormat.YUV_420_888, 3);
        Log.debug(TAG, "update yuv image reader surface: " + Integer.toHexString(mImageReaderForYuvRequest.getSurface().hashCode()));
        // Frames arrive on the camera dependency's image callback handler, which is the same
        // handler whose queued work is cleared on removal.
        mImageReaderForYuvRequest.setOnImageAvailableListener(imageAvailableListener,
                mCameraInternal.getCameraDependency().getImageCallbackHandler());
        // Only the surface is returned; the reader stays in the field so that later removal can
        // find it.
        return mImageReaderForYuvRequest.getSurface();
    }

    @Override
    public void addTriggerSurface2Request(CaptureRequestBuilder previewBuilder) {
        // Called before initTrigger or after removal, this adds no target.
        if (previewBuilder == null || mImageReaderForYuvRequest == null) {
            return;
        }
        Log.begin(TAG,"addTriggerSurface2Request");
        previewBuilder.addTarget(mImageReaderForYuvRequest.getSurface());
        Log.end(TAG,"addTriggerSurface2Request");
    }

    @Override
    public void removeTargetFromRequest(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        removeImageReaderForYuvRequest(previewBuilder, captureBuilder);
    }

    @Override
    public void destroy() {
        // Only drops the reference. Detaching from requests and queuing for closing happen only in
        // initTrigger and removeTargetFromRequest.
        mImageReaderForYuvRequest = null;
    }

    /**
     * Either builder may be null and is then skipped, but the reader is still handed off.
     */
    private void removeImageReaderForYuvRequest(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        if (mImageReaderForYuvRequest == null) {
            return;
        }
        Log.begin(TAG,"removeYuvSurfaceFromRequest");
        Surface surface = mImageReaderForYuvRequest.getSurface();
        if (previewBuilder != null) {
            previewBuilder.removeTarget(surface);
        }
        if (captureBuilder != null) {
            captureBuilder.removeTarget(surface);
        }
        mImageReaderForYuvRequest.setOnImageAvailableListener(null, null);
        // Removes all pending callbacks and messages on the image callback handler, not only those
        // queued for this reader.
        mCameraInternal.getCameraDependency().getImageCallbackHandler().removeCallbacksAndMessages(null);
        if (mCameraInternal != null) {
            Log.info(TAG,"add image reader to ImageReadersToClose");
            // The reader is queued with the camera internal to be closed later instead of being
            // closed in this method.
            mCameraInternal.addClosedImageReader(mImageReaderForYuvRequest);
        }
        // Cleared so that a repeated call returns early instead of handing the same reader off
        // twice.
        mImageReaderForYuvRequest = null;
        Log.end(TAG,"removeYuvSurfaceFromRequest");
    }
}
