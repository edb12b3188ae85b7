/*
 * Process-wide setup that opens the post-processing cameras PostCamera and PostCamera2 at
 * application start and routes the JPEG results they deliver to PostJpegPictureCallback.
 * PostCamera callbacks run through a Handler created with the application, while PostCamera2, when
 * supported, gets its own HandlerThread. On a qualifying PostCamera2 error, the camera is released
 * and a flag is set, so that a later openPostCamera2 call reopens it on that thread. onCreate also
 * initializes AppUtil and binds the media save service, and onTerminate releases the OCR engine,
 * unbinds the service and releases AppUtil.
 */
package com.huawei.camera.controller;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.camera.device.callback.PostJpegPictureCallback;
import com.huawei.camera.device.postcamera.PostCamera;
import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.model.capture.ocr.OcrEngineService;
import com.huawei.camera.model.storage.MediaSaveManager;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

public class CameraApplication extends Application {
    private static final String TAG = "CAMERA3_" + CameraApplication.class.getSimpleName();

    /**
     * Created during construction, so it uses the looper of the thread that builds the application
     * object.
     */
    private Handler mHandler = new Handler();
    private HandlerThread mCaptureDataThread = null;
    private Handler mHandler2 = null;
    /**
     * Set by the PostCamera2 error callback and cleared by openPostCamera2 once the camera has
     * been reopened.
     */
    private boolean mReopenPostCamera2 = false;

    private PostCamera.PostPictureCallback mPostPictureCallback = new PostCamera.PostPictureCallback() {
        public void onPictureTaken(final byte[] data) {
            // Null data is logged and dropped, so nothing reaches PostJpegPictureCallback.
            if (data == null) {
                Log.e(TAG, "Post picture call back receive null data");
            } else {
                Log.d(TAG, "PostPictureCallback.onPictureTaken called: date.length = " + data.length);

                PostJpegPictureCallback.onPostPictureTaken(data);
            }
        }
    };

    private PostCamera.PostErrorCallback mPostErrorCallback = new PostCamera.PostErrorCallback() {
        public void onError(int error) {
            Log.e(TAG, "PostErrorCallback.onError called: error = " + error);

            // Every PostCamera error resets the pending JPEG state, then releases PostCamera and
            // reopens it with the same handler and callbacks, so each further error repeats this
            // cycle.
            PostJpegPictureCallback.instance().reset();
            PostCamera.release();
            PostCamera.open(mHandler, mPostPictureCallback, mPostErrorCallback);
        }
    };

    private PostCamera2.PostPictureCallback mPostPictureCallback2 = new PostCamera2.PostPictureCallback() {
        public void onPictureTaken(final Bundle data) {
            if (data == null) {
                Log.e(TAG, "PostCamera2 picture call back receive null data");
            } else {
                int bestGrade = data.getInt("post_grade");
                // A nonzero "post_grade" is forwarded as the best photo index before the JPEG is
                // checked, so it is reported even when the image data is then rejected.
                if (bestGrade != 0) {
                    Log.i(TAG, "PostCamera2 picture call back bestGrade : " + bestGrade);
                    PostJpegPictureCallback.instance().onBestPhotoIndex(bestGrade);
                }
                int status = data.getInt("post_status");
                byte[] jpeg = data.getByteArray("post_data");
                // Data is delivered only when the status is 0 and the array holds at least 8
                // bytes; for example, status 0 with a 5-byte array is logged and dropped.
                if (isDataValid(status, jpeg)) {
                    Log.d(TAG, "PostCamera2 onPictureTaken called: status = " + status);
                    PostJpegPictureCallback.onPostPictureTaken(jpeg);
                }
            }
        }

        private boolean isDataValid(int status, byte[] jpeg) {
            boolean valid = true;

            if (status != 0) {
                valid = false;
                Log.e(TAG, "PostCamera2 data invalid, status = " + status);
            } else if (jpeg == null) {
                valid = false;
                Log.e(TAG, "PostCamera2 data invalid, jpeg = null");
            } else if (jpeg.length < 8) {
                valid = false;
                Log.e(TAG, "PostCamera2 data invalid, jpeg.length = " + jpeg.length);
            }

            return valid;
        }
    };

    private PostCamera2.PostErrorCallback mPostErrorCallback2 = new PostCamera2.PostErrorCallback() {
        public void onError(int error) {
            Log.e(TAG, "PostCamera2 PostErrorCallback.onError called: error = " + error);

            // HAL-level errors require reopening the post camera
            if (error >= 32769) {
                mReopenPostCamera2 = true;

                PostJpegPictureCallback.instance().reset();
                PostCamera2.release();
            }
        }
    };

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate!");
        super.onCreate();

        AppUtil.initialize(this);

        PostCamera.open(mHandler, mPostPictureCallback, mPostErrorCallback);

        // The thread and mHandler2 exist only when PostCamera2 is supported; otherwise mHandler2
        // stays null and openPostCamera2 does nothing.
        if (PostCamera2.isSupported()) {
            mCaptureDataThread = new HandlerThread("PostCamera2");
            mCaptureDataThread.start();
            mHandler2 = new Handler(mCaptureDataThread.getLooper());

            PostCamera2.open(mHandler2, mPostPictureCallback2, mPostErrorCallback2);
        }

        // Bound here, the save service is tied to the application's lifetime rather than to an
        // activity's.
        MediaSaveManager.instance().bindMediaSaveService(this);
    }

    @Override
    public void onTerminate() {
        Log.v(TAG, "onTerminate!");
        super.onTerminate();

        OcrEngineService.getInstance().releaseOcrEngine();
        MediaSaveManager.instance().unbindMediaSaveService();
        AppUtil.release();
    }

    public void openPostCamera2() {
        if (mHandler2 != null) {
            // The check and the reopen run on the PostCamera2 thread, after work already queued
            // there; if no reopen is pending, the posted runnable does nothing.
            mHandler2.post(new Runnable() {
                public void run() {
                    if (mReopenPostCamera2) {
                        PostCamera2.open(mHandler2, mPostPictureCallback2, mPostErrorCallback2);
                        // The flag is cleared after open, so a second queued call finds it false
                        // and does not open the camera again.
                        mReopenPostCamera2 = false;
                    }
                }
            });
        }
    }
}
