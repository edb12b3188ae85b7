/*
 * Hands each capture of a third-party photo request to the extension's review page, ranked 35
 * among post-capture handlers. handle mirrors the JPEG when the capture asks for it and swaps
 * width and height for rotated captures. It then completes the promise and posts showReview to the
 * UI thread. showReview either shows a loading page or fills a ReviewData from the activity and
 * the extension's thumbnail and shows it.
 */
package com.huawei.camera2.function.storage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.ui.element.ReviewData;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.Log;

/**
 * Post-capture handler of a third-party photo capture: sends each capture to the review page of
 * its Storage3rdPhotoExtension instead of storage.
 */
final class Storage3rdPostCaptureHandler implements Mode.CaptureFlow.PostCaptureHandler {
    private static final String TAG = "Storage3rdPostCaptureHandler";

    private final Storage3rdPhotoExtension extension;

    Storage3rdPostCaptureHandler(Storage3rdPhotoExtension extension) {
        this.extension = extension;
    }

    @Override
    public int getRank() {
        return 35;
    }

    @Override
    public void handle(@NonNull CaptureData data, @NonNull Promise promise) {
        final byte[] jpegData = data.isShouldMirror() ? ExifUtil.getMirroredJpegData(data.getData()) : data.getData();
        // For orientations of 90 or 270 the sides swap: a 4000x3000 capture at 90 gives width 3000
        // and height 4000, while 0 or 180 keeps 4000x3000.
        final int width = data.getJpegOrientation() % 180 == 0 ? data.getWidth() : data.getHeight();
        final int height = data.getJpegOrientation() % 180 == 0 ? data.getHeight() : data.getWidth();
        // The review has to be posted to an Activity's UI thread, so any other context cancels the
        // promise instead of completing it.
        if (!(extension.context instanceof Activity)) {
            Log.error(TAG, "context is not activity");
            promise.cancel();
            return;
        }
        final Activity activity = (Activity) extension.context;
        ActivityUtil.runOnUiThread(activity, () -> showReview(activity, jpegData, width, height));
        // The promise is completed right after posting, before the review has been shown.
        promise.done();
    }

    private void showReview(Activity activity, byte[] jpegData, int width, int height) {
        // showReview runs later on the UI thread, so it checks the review page again at that
        // point; when there is none, nothing is shown.
        if (extension.reviewPage == null) {
            return;
        }
        // Launches from the cyberverse app get the loading page; their image comes through the
        // custom JPEG listener of the extension.
        if (extension.isShowPostProcess()) {
            extension.reviewPage.showLoadingPage();
            return;
        }
        ReviewData reviewData = new ReviewData();
        // The thumbnail is built from the possibly mirrored JPEG bytes and the width after the
        // orientation swap.
        reviewData.setThumbnial(extension.create3rdThumbnail(jpegData, width));
        reviewData.setData(jpegData);
        reviewData.setUri(ActivityUtil.getExtraOutput(activity));
        reviewData.setCropValue(ActivityUtil.getCropValue(activity));
        reviewData.setMimeType("image/*");
        reviewData.setShouldSaveOutput(ActivityUtil.shouldSaveOutput(activity));
        reviewData.setWidth(width);
        reviewData.setHeight(height);
        extension.reviewPage.show(reviewData, extension.storageService.getCameraPreferStoragePath());
    }
}
