package com.huawei.camera2.function.storage;

import android.app.Activity;
import android.content.Context;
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
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * Storage3rdPhotoExtension
 *
 */
public class Storage3rdPhotoExtension extends StorageBase {

    static String TAG = "Storage3rdPhotoExtension";

    ReviewPage reviewPage;

    /**
     * Constructor - default
     *
     * @param context context of app
     * @param config Interface with function configuration function
     */
    Storage3rdPhotoExtension(Context context, FunctionConfiguration config) {
        super(context, config);
    }

    /**
     * whether the camera was started from the cyberverse app
     *
     * @return true if started from the cyberverse app, false otherwise
     */
    final boolean isShowPostProcess() {
        return ActivityUtil.isFromCyberVerse((Activity) context);
    }

    /**
     * attach extension. create the review page and listen for custom jpeg data when started from the cyberverse app.
     *
     * @param mode mode instance passed by
     */
    @Override
    public void attach(@NonNull final Mode mode) {
        super.attach(mode);
        // The review page is created once and kept across attaches, and only when the context is
        // an Activity.
        if (reviewPage == null && context instanceof Activity) {
            reviewPage = new ReviewPage((Activity) context, platformService.getService(UiController.class));
        }
        if (context instanceof Activity && ActivityUtil.isFromCyberVerse((Activity) context)) {
            Log.info(TAG, "starting camera from the cyberverse App");
            PostPictureProcessCallback.getInstance().addProcessCustomJpegListener(new PostPictureProcessCallback.ProcessCustomJpegListener() {
                @Override
                public void onCustomJpegData(@NonNull final byte[] bitmapData) {
                    // Decoded and rotated on the delivering thread; the rotated bitmap only
                    // supplies the width and height of the review data.
                    final Bitmap captureResultBitmap = BitmapUtil.rotate(BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, null), orientation);
                    Log logThumbnail = Log.begin(TAG, "reviewpage show");
                    final Activity activity = (Activity) context;
                    // The review page is built and shown on the UI thread; logThumbnail.end() runs
                    // right after posting, so the timing does not include the UI work.
                    ActivityUtil.runOnUiThread(activity, () -> {
                        ReviewData reviewData = new ReviewData();
                        Bitmap thumbnial = create3rdThumbnail(bitmapData, captureResultBitmap.getWidth());
                        reviewData.setThumbnial(thumbnial);
                        reviewData.setData(bitmapData);
                        reviewData.setUri(ActivityUtil.getExtraOutput(activity));
                        reviewData.setCropValue(ActivityUtil.getCropValue(activity));
                        reviewData.setMimeType("image/*");
                        reviewData.setShouldSaveOutput(ActivityUtil.shouldSaveOutput(activity));
                        reviewData.setWidth(captureResultBitmap.getWidth());
                        reviewData.setHeight(captureResultBitmap.getHeight());
                        // reviewPage stays null when the context was not an Activity at attach.
                        if (Storage3rdPhotoExtension.this.reviewPage != null) {
                            reviewPage.show(reviewData, storageService.getCameraPreferStoragePath());
                        }
                    });
                    logThumbnail.end();
                }
            });
        }
    }

    /**
     * detach extension and reset the cyberverse capture state
     *
     */
    @Override
    public void detach() {
        bus.unregister(this);
        // reset the cyberverse capture parameter and remove the callback listener
        if (context instanceof Activity && ActivityUtil.isFromCyberVerse((Activity) context)) {
            Log.info(TAG, "remove the post process listener");
            // Resets to 0 the same flag preAttach sets to 1, on both preview and capture flows,
            // before the listener is removed.
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HW_MODE_CYBER_VERSE_CAPTURE, (byte) 0);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HW_MODE_CYBER_VERSE_CAPTURE, (byte) 0);
            PostPictureProcessCallback.getInstance().removeProcessCustomJpegListener();
        }
        super.detach();
    }

    /**
     * Preload the mode attach()
     *
     * @param mode The mode is preloaded
     */
    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // Post-process is opened or closed only on devices that support it; elsewhere the
        // cyberverse flag is never set here.
        if (PostProcessUtil.isPostProcessSupported(cameraService.getCameraCharacteristics())) {
            // set the cyberverse capture parameter on and open the post process
            if (context instanceof Activity && ActivityUtil.isFromCyberVerse((Activity) context)) {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HW_MODE_CYBER_VERSE_CAPTURE, (byte) 1);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HW_MODE_CYBER_VERSE_CAPTURE, (byte) 1);
                PostProcessUtil.openImagePostProcess(mode);
            } else {
                // otherwise close the image post process
                PostProcessUtil.closeImagePostProcess(mode);
            }
        }
        // Buffer capture mode is cleared on every preAttach, whatever the launch source.
        mode.getCaptureFlow().setParameter(Key.BUFFER_CAPTURE_MODE, (byte) 0);
        bus.register(this);
    }

    /**
     * Return the storage request
     *
     * @return the storage request
     */
    @Override
    protected Mode.Request prepareStorageRequest() {
        // Each time the request runs it adds a new post-capture handler bound to this extension.
        return mode -> mode.getCaptureFlow().addPostCaptureHandler(new Storage3rdPostCaptureHandler(this));
    }
}
