/*
 * Storage function that shows captured images on a review page. showReviewPage is reached from
 * ReviewDataRunnable on the UI thread, and the page is built in attach, so calls made before
 * attach do nothing. When isFromCyberVerse holds for the activity, preAttach turns a vendor
 * capture key on and detach turns it off. In the same case, attach registers a custom JPEG
 * listener that detach removes, so these steps must stay paired.
 */
package com.huawei.camera2.function.storage;

import app.ui.VendorKeys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.ui.element.ReviewData;
import com.huawei.camera2.ui.element.ReviewPage;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessCallback;
import com.huawei.camera2.utils.PostProcessUtil;

public final class ReviewStorageFunction extends StorageFunctionBase {
    public static final int DEFAULT_VALUE;
    /**
     * Created once, in the first attach that has an activity context, and kept across later
     * attaches.
     */
    ReviewPage reviewPage;

    static {
        DEFAULT_VALUE = 0;
    }

    ReviewStorageFunction(FunctionConfiguration configuration) {
        super(configuration);
    }

    static void showReviewPage(ReviewStorageFunction reviewStorageFunction, ReviewData data) {
        if (reviewStorageFunction.reviewPage != null) {
            // In this launch case only a loading page is shown, and the data passed in is not
            // used.
            if (ActivityUtil.isFromCyberVerse((Activity) reviewStorageFunction.context)) {
                reviewStorageFunction.reviewPage.showLoadingPage();
            } else {
                reviewStorageFunction.reviewPage.show(data, reviewStorageFunction.storageService2.getCameraPreferStoragePath());
            }
        }
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        super.attach(mode);
        if (this.reviewPage == null && (this.context instanceof Activity)) {
            this.reviewPage = new ReviewPage((Activity) this.context, platformService.getService(UiController.class));
        }
        if ((this.context instanceof Activity) && ActivityUtil.isFromCyberVerse((Activity) this.context)) {
            Log.info("c", "starting camera from the cyberverse App");
            // The anonymous listener stores this function in outer but reaches it through
            // ReviewStorageFunction.this.
            PostPictureProcessCallback.getInstance().addProcessCustomJpegListener(new ReviewJpegListener(this) {
                @Override
                public final void onCustomJpegData(@NonNull byte[] data) {
                    // The post-processed JPEG is decoded and rotated by the last orientation
                    // received from the event bus, then posted to the UI thread together with the
                    // raw bytes.
                    Bitmap bitmap = BitmapUtil.rotate(BitmapFactory.decodeByteArray(data, 0, data.length, null), ReviewStorageFunction.this.orientation);
                    Log time = Log.begin("c", "reviewpage show");
                    Activity activity = (Activity) ReviewStorageFunction.this.context;
                    ActivityUtil.runOnUiThread(activity, new StorageReviewRunnable(this, data, bitmap, activity));
                    time.end();
                }
            });
        }
    }

    @Override
    protected final Mode.Request createRequest() {
        return new StorageModeRequest(this);
    }

    @Override
    public final void detach() {
        this.bus.unregister(this);
        if ((this.context instanceof Activity) && ActivityUtil.isFromCyberVerse((Activity) this.context)) {
            Log.info("c", "remove the post process listener");
            // The vendor key is set back to 0 on both the preview and capture flows, undoing the 1
            // written in preAttach.
            this.mode.getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.hwModeCyberverseCapture, (byte) 0);
            this.mode.getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.hwModeCyberverseCapture, (byte) 0);
            PostPictureProcessCallback.getInstance().removeProcessCustomJpegListener();
        }
        super.detach();
    }

    @Override
    public final void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // Post-processing is opened only for that launch case and closed otherwise. Cameras
        // without post-processing support are left untouched.
        if (PostProcessUtil.isPostProcessSupported(this.cameraService.getCameraCharacteristics())) {
            if ((this.context instanceof Activity) && ActivityUtil.isFromCyberVerse((Activity) this.context)) {
                mode.getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.hwModeCyberverseCapture, (byte) 1);
                mode.getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.hwModeCyberverseCapture, (byte) 1);
                PostProcessUtil.openImagePostProcess(mode);
            } else {
                PostProcessUtil.closeImagePostProcess(mode);
            }
        }
        // Buffer capture mode is set to 0 for each mode this function joins, whatever the launch
        // case.
        mode.getCaptureFlow().setParameter(Key.BUFFER_CAPTURE_MODE, (byte) 0);
        // This bus registration is paired with the unregister at the start of detach.
        this.bus.register(this);
    }

    /**
     * Custom JPEG listener that keeps the function it shows the review page of.
     */
    abstract static class ReviewJpegListener extends PostPictureProcessCallback.ProcessCustomJpegListener {
        /**
         * The function whose review page shows the JPEG.
         */
        final ReviewStorageFunction outer;

        ReviewJpegListener(ReviewStorageFunction outer) {
            this.outer = outer;
        }
    }
}
