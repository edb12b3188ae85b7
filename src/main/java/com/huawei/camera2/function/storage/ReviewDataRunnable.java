/*
 * Builds the review data for a captured JPEG on the UI thread and hands it to the review page. The
 * decoded thumbnail is downsampled toward the preview width read from the owning function. The
 * full bytes, the size and the output extras taken from the activity are carried in the ReviewData
 * unchanged.
 */
package com.huawei.camera2.function.storage;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.huawei.camera2.ui.element.ReviewData;
import com.huawei.camera2.utils.ActivityUtil;

public final class ReviewDataRunnable implements Runnable {
    public final int imageHeight;
    public final int imageWidth;
    public final ReviewPostCaptureHandler owner;
    public final byte[] rotateData;
    public final Activity activity;

    public ReviewDataRunnable(ReviewPostCaptureHandler reviewPostCaptureHandler, byte[] data, int width, Activity activity, int height) {
        this.owner = reviewPostCaptureHandler;
        this.rotateData = data;
        this.imageWidth = width;
        this.activity = activity;
        this.imageHeight = height;
    }

    @Override
    public final void run() {
        ReviewData data = new ReviewData();
        int width = this.imageWidth;
        // The sample size is the power of two at or below the width ratio rounded up. A 4000-wide
        // image on a 1080-wide preview gives ceil(3.70) = 4, which stays 4; a 3000-wide image
        // gives ceil(2.78) = 3, which becomes 2.
        int higherBoundary = Integer.highestOneBit((int) Math.ceil((double) width / this.owner.outer.previewWidth));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = higherBoundary;
        byte[] bytes = this.rotateData;
        data.setThumbnial(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
        data.setData(this.rotateData);
        data.setUri(ActivityUtil.getExtraOutput(this.activity));
        data.setCropValue(ActivityUtil.getCropValue(this.activity));
        data.setMimeType("image/*");
        data.setShouldSaveOutput(ActivityUtil.shouldSaveOutput(this.activity));
        data.setOhosBackUri(ActivityUtil.shouldOhosBackUri(this.activity));
        data.setWidth(this.imageWidth);
        data.setHeight(this.imageHeight);
        ReviewStorageFunction.showReviewPage(this.owner.outer, data);
    }
}
