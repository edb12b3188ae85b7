/*
 * Supplies a trigger surface from a fresh ImageReader. initTrigger replaces any earlier reader
 * with a YUV_420_888 reader of the preview size, and a shared listener closes each image it
 * receives. The session task adds that surface as an extra output, and addTriggerSurface2Request
 * makes it a request target. removeTargetFromRequest strips the surface from both builders,
 * detaches the listener, clears pending messages on the image callback handler and hands the
 * reader to mCameraInternal for closing. destroy only drops the reference.
 */
package com.huawei.camera2.cameraservice.session;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.cameraservice.ICameraInternal;
import com.huawei.camera2.utils.Log;

/**
 * Use ImageReader to generate YUV
 */
class SurfacelessTriggerStrategyNewYuv implements ISurfacelessTriggerStrategy {
  /**
   * applicationTag
   */
  private static final String TAG = SurfacelessTriggerStrategyNewYuv.class.getSimpleName();

  /**
   * the ImageReader create for the capture 3a result image
   */
  private ImageReader mImageReaderForYuvRequest;

  /**
   * Instance of ICameraInternal
   */
  private ICameraInternal mCameraInternal;

  /**
   * callback that closes every received image right away
   */
  private static ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
    // Images are closed right away. The reader holds at most three images, and acquireNextImage
    // throws once that many are held open.
    @Override
    public void onImageAvailable(ImageReader reader) {
      Log.i(TAG, "mImageReaderForYuvRequest capture receive image");

      // acquireNextImage can return null when no new image is queued, and then nothing is done.
      Image image = reader.acquireNextImage();
      if (image == null) {
        return;
      }
      try {
        image.close();
      } catch (Exception e) {
        Log.e(TAG, "exception message is " + e.getMessage());
      }
    }
  };

  public SurfacelessTriggerStrategyNewYuv(ICameraInternal cameraInternal) {

    mCameraInternal = cameraInternal;
  }

  /**
   * @see ISurfacelessTriggerStrategy#initTrigger(CaptureRequestBuilder, CaptureRequestBuilder, Size)
   */
  @Override
  public Surface initTrigger(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder burstBuilder, Size previewSize) {
    // The earlier reader, if any, is removed first so neither builder keeps a stale target. For a
    // preview size of 1920x1080 the new reader is 1920x1080 and holds 3 images.
    removeImageReaderForYuvRequest(previewBuilder, burstBuilder);
    mImageReaderForYuvRequest =
        ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
            ImageFormat.YUV_420_888, 3);

    Log.d(TAG, "update yuv image reader surface: " + Integer.toHexString(mImageReaderForYuvRequest.getSurface().hashCode()));

    mImageReaderForYuvRequest.setOnImageAvailableListener(imageAvailableListener,
        BaseFlow.getImageCallbackHandler());

    return mImageReaderForYuvRequest.getSurface();
  }

  /**
   * @see ISurfacelessTriggerStrategy#addTriggerSurface2Request(CaptureRequestBuilder)
   */
  @Override
  public void addTriggerSurface2Request(CaptureRequestBuilder builder) {
    // Before initTrigger, or after removal, there is no reader and nothing is added.
    if (builder == null || mImageReaderForYuvRequest == null) {
      return;
    }
    Log.begin(TAG, "addTriggerSurface2Request");
    builder.addTarget(mImageReaderForYuvRequest.getSurface());
    Log.end(TAG, "addTriggerSurface2Request");
  }

  /**
   * @see ISurfacelessTriggerStrategy#removeTargetFromRequest(CaptureRequestBuilder, CaptureRequestBuilder)
   */
  @Override
  public void removeTargetFromRequest(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder burstBuilder) {
    removeImageReaderForYuvRequest(previewBuilder, burstBuilder);
  }

  /**
   * @see ISurfacelessTriggerStrategy#destroy()
   */
  @Override
  public void destroy() {
    // The reader is neither closed nor removed from the builders here. This method only drops the
    // reference.
    mImageReaderForYuvRequest = null;
  }

  /**
   * remove SurfaceFromRequest
   *
   * @param previewBuilder trigger's preview builder
   * @param burstBuilder   trigger's burst builder
   */
  private void removeImageReaderForYuvRequest(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder burstBuilder) {
    // The field is cleared at the end, so a second call finds no reader and returns.
    if (mImageReaderForYuvRequest == null) {
      return;
    }
    Log.begin(TAG, "removeYuvSurfaceFromRequest");
    Surface surface = mImageReaderForYuvRequest.getSurface();
    if (previewBuilder != null) {
      previewBuilder.removeTarget(surface);
    }
    if (burstBuilder != null) {
      burstBuilder.removeTarget(surface);
    }
    mImageReaderForYuvRequest.setOnImageAvailableListener(null, null);
    // This removes every pending callback and message on the shared image callback handler, not
    // only those from this reader.
    BaseFlow.getImageCallbackHandler().removeCallbacksAndMessages(null);
    if (surface != null) {
      Log.i(TAG, "release image reader  surface:" + Integer.toHexString(surface.hashCode()));
    }
    if (mCameraInternal != null) {
      Log.i(TAG, "add ImageReaderForYuvRequest to ImageReadersToClose");
      // The reader is not closed here. mCameraInternal receives it for closing, and only when
      // mCameraInternal is not null.
      mCameraInternal.addClosedImageReader(mImageReaderForYuvRequest);
    }
    mImageReaderForYuvRequest = null;
    Log.end(TAG, "removeYuvSurfaceFromRequest");
  }
}
