/*
 * Trims captured document JPEGs: onStart adds a post-capture handler to the mode's capture flow,
 * and onStop removes it. For each capture, the handler shows a progress bar on the UI thread,
 * copies the image bytes, starts a worker thread and completes the capture promise without
 * waiting. The worker trims the image, keeps the EXIF data, builds a preview shown on the UI
 * thread and saves the trimmed and original data through DRStorage. A class-wide lock guards a
 * busy flag that the worker sets, and the handler drops captures while the flag is set.
 */
package com.huawei.camera2.mode.documentrecognition;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.DREngine;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;

public class DRTrim {
    private static final String TAG = ("OSGI_NCAM_" + DRTrim.class.getSimpleName());
    private PostCaptureCallback captureCallback;
    protected Activity mActivity;
    protected Context mContext;
    private IDocumentRecognitionContext mDocumentRecognitionContext;
    /**
     * TrimThread sets this for its whole run, and the handler and isTriming read it; every access
     * happens under the DRTrim.class lock.
     */
    private boolean mIsTriming = false;

    private class TrimThread extends Thread {
        byte[] mBytes;

        private TrimThread(byte[] bytes) {
            super("trimThread");
            this.mBytes = bytes;
        }

        @Override
        public void run() {
            synchronized (DRTrim.class) {
                DRTrim.this.mIsTriming = true;
            }
            long now = System.currentTimeMillis();
            byte[] jpegResult = DREngine.detectAndTrimImage(this.mBytes, 100);
            Log.i(DRTrim.TAG, "trim cost : " + (System.currentTimeMillis() - now));
            HwMnoteInfo hwMnoteInfo = new HwMnoteInfo(false, 15);
            // When trimming returns nothing, the capture itself is kept with the note info added;
            // otherwise the capture's EXIF is copied onto the trimmed JPEG.
            if (jpegResult == null) {
                jpegResult = ExifUtil.addHwMnoteInfo(this.mBytes, hwMnoteInfo);
            } else {
                jpegResult = ExifUtil.copyJpegExif(this.mBytes, jpegResult, hwMnoteInfo);
            }
            now = System.currentTimeMillis();
            // The preview comes from jpegResult, which is the untrimmed capture when trimming
            // failed; a null preview is only logged and is still passed to showResult.
            Bitmap bigThumb = DRTrim.this.createBigThumb(jpegResult);
            Log.i(DRTrim.TAG, "trim thumb : " + (System.currentTimeMillis() - now));
            if (bigThumb == null) {
                Log.e(DRTrim.TAG, "bigThumb is null");
            }
            ActivityUtil.runOnUiThread((Activity) DRTrim.this.mContext, new Runnable() {
                @Override
                public void run() {
                    DRTrim.this.mDocumentRecognitionContext.getDRComponent().showResult(bigThumb);
                }
            });
            Log.d(DRTrim.TAG, "saveImage");
            // Saving runs on this worker after the preview is posted, and the capture bytes are
            // stored as the original behind the result.
            DRStorage.saveData(DRTrim.this.mContext, jpegResult, this.mBytes,
                    DRTrim.this.mDocumentRecognitionContext.getStorageService(),
                    DRTrim.this.mDocumentRecognitionContext.getThumbnailService(),
                    DRTrim.this.mDocumentRecognitionContext.getGpsLocation());
            // The flag is cleared only after the save, so captures stay rejected until the file is
            // written.
            synchronized (DRTrim.class) {
                DRTrim.this.mIsTriming = false;
            }
        }
    }

    class PostCaptureCallback implements Mode.CaptureFlow.PostCaptureHandler {
        PostCaptureCallback() {
        }

        @Override
        public void handle(CaptureData captureData, Promise promise) {
            Log.d(DRTrim.TAG, "JpegCaptureCallback start");
            synchronized (DRTrim.class) {
                // While a trim is running, the capture is dropped, but the promise is still
                // completed as on the normal path.
                if (DRTrim.this.mIsTriming) {
                    if (promise != null) {
                        promise.done();
                    }
                    return;
                }
            }
            ActivityUtil.runOnUiThread((Activity) DRTrim.this.mContext, new Runnable() {
                @Override
                public void run() {
                    DRTrim.this.mDocumentRecognitionContext.getDRComponent().showProgressBar();
                }
            });
            Image image = captureData.getImage();
            if (image == null) {
                if (promise != null) {
                    promise.done();
                }
            } else {
                // trim only starts the thread, so the promise below is done before trimming or
                // saving finishes.
                DRTrim.this.trim(CameraUtil.getDataFromImage(image));
                Log.d(DRTrim.TAG, "JpegCaptureCallback end");
                if (promise != null) {
                    promise.done();
                }
            }
        }

        @Override
        public int getRank() {
            return 65;
        }
    }

    /**
     * The context must be an Activity, since it is cast here and again whenever work is posted to
     * the UI thread.
     */
    public DRTrim(Context context, IDocumentRecognitionContext documentRecognitionContext) {
        this.mContext = context;
        this.mActivity = (Activity) context;
        this.mDocumentRecognitionContext = documentRecognitionContext;
    }

    public void onStart(Mode currentMode) {
        registerPostCallback(currentMode);
    }

    public void onStop(Mode currentMode) {
        removePostCallback(currentMode);
    }

    public void trim(byte[] data) {
        new TrimThread(data).start();
    }

    private Bitmap createBigThumb(byte[] data) {
        int width = this.mActivity.getResources().getDimensionPixelOffset(2131362516);
        // Height is three quarters of the width, with the division done first: a width of 1001
        // gives 250 * 3 = 750.
        return BitmapUtil.makeBitmap(data, width, (width / 4) * 3, 0);
    }

    public void registerPostCallback(Mode currentMode) {
        // Each call replaces the stored handler; when the mode or its capture flow is null, the
        // new handler is created but not added.
        this.captureCallback = new PostCaptureCallback();
        if (currentMode != null && currentMode.getCaptureFlow() != null) {
            currentMode.getCaptureFlow().addPostCaptureHandler(this.captureCallback);
        }
    }

    public void removePostCallback(Mode currentMode) {
        // Removal passes the handler that registerPostCallback added.
        if (currentMode != null && currentMode.getCaptureFlow() != null) {
            currentMode.getCaptureFlow().removePostCaptureHandler(this.captureCallback);
        }
    }

    public boolean isTriming() {
        boolean triming;
        synchronized (DRTrim.class) {
            triming = this.mIsTriming;
        }
        return triming;
    }
}
