/*
 * Post-capture step that turns each captured JPEG into an on-screen review. It orients the size,
 * mirrors the bytes when the capture asks for it, and posts a ReviewDataRunnable to the activity's
 * UI thread. The promise completes once the runnable is posted, before the page appears.
 */
package com.huawei.camera2.function.storage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.Log;

final class ReviewPostCaptureHandler implements Mode.CaptureFlow.PostCaptureHandler {
    final ReviewStorageFunction outer;

    ReviewPostCaptureHandler(ReviewStorageFunction reviewStorageFunction) {
        this.outer = reviewStorageFunction;
    }

    @Override
    public final int getRank() {
        return 35;
    }

    @Override
    public final void handle(@NonNull CaptureData data, @NonNull Promise promise) {
        byte[] jpegData = data.getData();
        // At a JPEG orientation of 90 or 270 the sides swap, so a 4000x3000 capture is reviewed as
        // 3000 wide and 4000 high.
        int width = data.getJpegOrientation() % 180 == 0 ? data.getWidth() : data.getHeight();
        int height = data.getJpegOrientation() % 180 == 0 ? data.getHeight() : data.getWidth();
        byte[] reviewBytes = jpegData;
        if (data.isShouldMirror()) {
            reviewBytes = ExifUtil.getMirroredJpegData(jpegData);
        }
        // Without an activity there is no UI thread to post to, so the capture is cancelled.
        if (!(this.outer.context instanceof Activity)) {
            Log.error("c", "context is not activity");
            promise.cancel();
            return;
        }
        Activity activity = (Activity) this.outer.context;
        ActivityUtil.runOnUiThread(activity, new ReviewDataRunnable(this, reviewBytes, width, activity, height));
        promise.done();
    }
}
