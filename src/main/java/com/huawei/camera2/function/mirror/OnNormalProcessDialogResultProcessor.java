/*
 * Handles the two outcomes of the mirror tip dialog for a normal save. A dismiss completes the
 * promise. A mirror request calls captureData.mirror(true), rebuilds the quick thumbnail, and asks
 * the shared PostPictureProcessNewCallback for the JPEG by file name, passing the
 * mirrorJpegOnJpegReturned listener. The listener either mirrors the bytes before they are
 * written, or mirrors the saved file afterwards and asks the media scanner to rescan it.
 */
package com.huawei.camera2.function.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.QuickThumbnailUtil;

import java.io.OutputStream;

/**
 * normal save process dialog result processor.
 */
public class OnNormalProcessDialogResultProcessor implements MirrorTipDialog.OnDialogResultListener {

    private static final String TAG = OnNormalProcessDialogResultProcessor.class.getSimpleName();

    private static final int THUMBNAIL_SIZE = 540;
    /**
     * 10 * 1000 gives 10000 ms, the ten-second timeout passed to acquireJpeg in onShouldDoMirror.
     */
    private static final int ACQUIRE_JPEG_TIMEOUT_MS = 10 * 1000;

    private CaptureData captureData;

    /**
     * process result promise.
     * {@link Promise#done()}
     */
    private Promise promise;

    private final Context mContext;
    /**
     * One listener instance serves every acquireJpeg call from this processor, so its
     * mirrorDataPending flag carries state from a saving callback to the following saved-path
     * callback.
     */
    private final PostPictureProcessNewCallback.ProcessNormalJpegListener mirrorJpegOnJpegReturned = new PostPictureProcessNewCallback.ProcessNormalJpegListener() {
        // This is true only between onJpegSavingData and the next onJpegSavedPath. It stops a JPEG
        // that was already mirrored in memory from being mirrored a second time on disk.
        private boolean mirrorDataPending = false;
        @Override
        public void onJpegSavedPath(String path, Uri imageUri) {
            // With a null mContext, neither the file mirror nor the rescan happens, but the flag
            // is still reset below.
            if (!mirrorDataPending && null != mContext) {
                // The data was not mirrored before saving, so mirror the saved file through the output stream
                ExifUtil.mirrorJpeg(path, imageUri, mContext.getContentResolver());
                Log.debug(TAG, "onJpegSavedPath should rescan file: " + path + ", uri" + imageUri);
                galleryAddPic(path);
            }
            // The reset means the next JPEG starts in the "not yet mirrored" state whichever
            // branch ran.
            mirrorDataPending = false;
        }

        @Override
        public byte[] onJpegSavingData(byte[] data) {
            // The data is mirrored before saving, so the saved file needs no further mirroring
            mirrorDataPending = true;
            return ExifUtil.getMirroredJpegData(data);
        }

    };

    /**
     * constructor.
     * @param captureData captureData
     * @param promise promise
     * @param context context
     */
    public OnNormalProcessDialogResultProcessor(CaptureData captureData, Promise promise, Context context) {
        this.captureData = captureData;
        this.promise = promise;
        mContext = context;
    }

    /**
     * The recycle call is skipped for an already recycled bitmap, and the reference is cleared
     * afterwards so captureData never keeps a recycled bitmap.
     */
    private void clearThumbnailBitmap() {
        Bitmap thumbnailBitmap = captureData.getThumbnailBitmap();
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            thumbnailBitmap.recycle();
        }
        captureData.setThumbnailBitmap(null);
    }

    private void updateBitmapForMirror() {
        if (captureData == null) {
            return;
        }
        // The old thumbnail is released before the new one is decoded, so both are not held at
        // once.
        clearThumbnailBitmap();
        QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
        // Set width, height
        thumbnailInfo.setWidth(THUMBNAIL_SIZE);
        thumbnailInfo.setHeight(THUMBNAIL_SIZE);
        // The bitmap is decoded from captureData's current JPEG bytes and orientation at 540 by
        // 540.
        captureData.setThumbnailBitmap(QuickThumbnailUtil.createThumbnailBitmap(
                captureData.getData(), captureData.getJpegOrientation(), true, thumbnailInfo, false));
    }

    @Override
    public void onDismiss() {
        // The promise may be null, and then a dismiss does nothing.
        if (promise != null) {
            promise.done();
        }
    }

    @Override
    public void onShouldDoMirror() {
        // This runs before updateBitmapForMirror, so the thumbnail is rebuilt after
        // captureData.mirror(true) has been called.
        captureData.mirror(true);
        updateBitmapForMirror();
        // The JPEG is looked up by the capture's file name. The listener then decides whether to
        // mirror the data before saving or the file after saving.
        PostPictureProcessNewCallback.getInstance().acquireJpeg(this.captureData.getJpegFileName(), mirrorJpegOnJpegReturned, ACQUIRE_JPEG_TIMEOUT_MS);
        PostPictureProcessNewCallback.getInstance().close();
    }

    /**
     * notify Media Scanner to scan the new picture.
     * @param currentPicturePath path of the picture to scan
     */
    private void galleryAddPic(String currentPicturePath) {
        String[] picPath = new String[] {currentPicturePath};

        // scanFile takes an array of paths and a null MIME type. Both client callbacks only log.
        MediaScannerConnection.scanFile(mContext,
                picPath, null, new MediaScannerConnection.MediaScannerConnectionClient() {

                    @Override
                    public void onMediaScannerConnected() {
                        Log.debug(TAG,"onMediaScannerConnected");
                    }
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.debug(TAG,"onScanCompleted " + uri);

                    }
                });
    }

}
