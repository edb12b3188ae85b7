/*
 * Builds the review data for a captured JPEG and shows it on the review page of the
 * ReviewStorageFunction reached through listener.outer. It decodes a thumbnail from the JPEG
 * bytes, downsampled by a power-of-two factor chosen from the bitmap width and the function's
 * preview width. The output URI, crop value and save-output flag are copied from the activity, and
 * the width and height from the bitmap. Nothing is shown when the function has no review page.
 */
package com.huawei.camera2.function.storage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.camera2.ui.element.ReviewData;
import com.huawei.camera2.utils.ActivityUtil;

/**
 * All inputs are fixed in final fields at construction, so run works only on the captured JPEG,
 * bitmap and activity.
 */
public final class StorageReviewRunnable implements Runnable {
    public final Activity activity;
    public final byte[] jpegData;
    public final Bitmap bitmap;
    public final ReviewStorageFunction.ReviewJpegListener listener;

    public StorageReviewRunnable(ReviewStorageFunction.ReviewJpegListener listener,
                                 byte[] jpeg,
                                 Bitmap bitmap,
                                 Activity activity) {
        this.listener = listener;
        jpegData = jpeg;
        this.bitmap = bitmap;
        this.activity = activity;
    }

    @Override
    public void run() {
        ReviewStorageFunction.ReviewJpegListener localthis = listener;

        ReviewData photoReviewData = new ReviewData();
        double bitmapWidth = bitmap.getWidth();
        double previewWidth = localthis.outer.previewWidth;
        // The factor is the largest power of two at or below the rounded-up width ratio. For
        // example, 4000/1080 = 3.70 rounds up to 4 and gives 4, while 3000/1080 = 2.78 rounds up
        // to 3 and gives 2. Bitmaps no wider than the preview get 1.
        int sampleSize = Integer.highestOneBit((int) Math.ceil(bitmapWidth / previewWidth));
        BitmapFactory.Options thumbnailOption = new BitmapFactory.Options();
        thumbnailOption.inSampleSize = sampleSize;
        photoReviewData.setThumbnial(BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, thumbnailOption));
        photoReviewData.setData(jpegData);
        photoReviewData.setUri(ActivityUtil.getExtraOutput(activity));
        photoReviewData.setCropValue(ActivityUtil.getCropValue(activity));
        photoReviewData.setMimeType("image/*");
        photoReviewData.setShouldSaveOutput(ActivityUtil.shouldSaveOutput(activity));
        // Width and height come from the full bitmap, not from the downsampled thumbnail.
        photoReviewData.setWidth(bitmap.getWidth());
        photoReviewData.setHeight(bitmap.getHeight());
        // Without a review page the prepared data is discarded. Otherwise it is shown together
        // with the camera's preferred storage path from storageService2.
        if (localthis.outer.reviewPage != null) {
            localthis.outer.reviewPage.show(photoReviewData, localthis.outer.storageService2.getCameraPreferStoragePath());
        }
    }
}
