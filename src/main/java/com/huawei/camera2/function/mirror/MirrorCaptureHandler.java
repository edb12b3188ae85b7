/*
 * Reacts to the mirror tip dialog for one capture. Dismissing the dialog completes the capture's
 * promise. Choosing to mirror flips the capture data, rebuilds its thumbnail and registers a
 * listener for the saved JPEG. That listener mirrors the bytes before they are written when it is
 * given them, and otherwise mirrors the saved file afterwards. It then asks the media scanner to
 * rescan the file.
 */
package com.huawei.camera2.function.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.QuickThumbnailUtil;

public final class MirrorCaptureHandler implements MirrorTipDialog.OnDialogResultListener {
    public static final int DEFAULT_INT = 0;

    private CaptureData captureData;

    /**
     * A single listener instance belongs to each handler, so its mirrored flag carries over
     * between the JPEGs it receives unless it is reset.
     */
    private final PostPictureProcessNewCallback.ProcessNormalJpegListener jpegListener = new MirrorJpegListener(this);

    private Promise promise;

    final Context context;

    public MirrorCaptureHandler(CaptureData captureData, Promise promise, Context context) {
        this.captureData = captureData;
        this.promise = promise;
        this.context = context;
    }

    @Override // com.huawei.camera2.function.mirror.MirrorTipDialog.OnDialogResultListener
    public void onDismiss() {
        // The promise is optional; without one, dismissing the dialog does nothing.
        if (this.promise != null) {
            this.promise.done();
        }
    }

    @Override // com.huawei.camera2.function.mirror.MirrorTipDialog.OnDialogResultListener
    public void onShouldDoMirror() {
        this.captureData.mirror(true);

        if (this.captureData != null) {
            // The old thumbnail was built from unmirrored data, so it is recycled and cleared
            // before a 540 by 540 one is rebuilt from the capture's JPEG bytes and orientation.
            Bitmap bitmap = this.captureData.getThumbnailBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            this.captureData.setThumbnailBitmap(null);
            QuickThumbnailUtil.ThumbnailBitmapInfo config = new QuickThumbnailUtil.ThumbnailBitmapInfo();
            config.setWidth(540);
            config.setHeight(540);
            this.captureData.setThumbnailBitmap(QuickThumbnailUtil.createThumbnailBitmap(
                    this.captureData.getData(), this.captureData.getJpegOrientation(), true, config, false));
        }

        // Registers the listener against this capture's JPEG file name, passing the value 10000,
        // and then closes the shared callback instance.
        PostPictureProcessNewCallback.getInstance().acquireJpeg(this.captureData.getJpegFileName(), this.jpegListener,
                10000);
        PostPictureProcessNewCallback.getInstance().close();
    }

    /**
     * jpeg writing complete listener.
     */
    final class MirrorJpegListener extends PostPictureProcessNewCallback.ProcessNormalJpegListener {

        /** mark if the jpeg data is already mirror processed, to avoid duplicate mirror processing. */
        private boolean jpegMirrored = false;

        final MirrorCaptureHandler captureHandler;

        MirrorJpegListener(MirrorCaptureHandler handler) {
            this.captureHandler = handler;
        }

        @Override
        public byte[] onJpegSavingData(byte[] jpegData) {
            // Recording that the bytes were mirrored in memory stops onJpegSavedPath from
            // mirroring the saved file a second time.
            this.jpegMirrored = true;
            return ExifUtil.getMirroredJpegData(jpegData);
        }

        @Override // com.huawei.camera2.utils.PostPictureProcessNewCallback.ProcessNormalJpegListener
        public void onJpegSavedPath(final String path, final Uri uri) {
            // File work runs on the shared single-thread executor. If the bytes were not mirrored
            // before saving and a context exists, the file itself is mirrored first, so the scan
            // that follows sees the final content.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
                if (!this.jpegMirrored && this.captureHandler.context != null) {
                    ExifUtil.mirrorJpeg(path, uri, this.captureHandler.context.getContentResolver());
                }
                Log.debug("h", "onJpegSavedPath should rescan file: " + path
                        + ", uri: " + uri);
                MediaScannerConnection.scanFile(this.captureHandler.context, new String[]{path},
                    null, new MediaScanClient());
                // Resetting the flag readies the listener for the next saved JPEG, which must
                // again decide whether its file still needs mirroring.
                this.jpegMirrored = false;
            });
        }
    }
}
