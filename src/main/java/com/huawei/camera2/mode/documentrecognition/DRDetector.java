/*
 * Runs document edge detection on preview frames and passes the found corners to the outline view.
 * Frames arrive through a post-capture handler on the mode's preview flow. Each frame is copied
 * out of its Image and its promise released before detection starts. Detection then runs on the
 * handler's looper, using an engine thread context that init creates and unInit frees, and the
 * results go to the UI thread and into DRBackground.showDetectBounds. The flags mPaused, mStopped
 * and mAutoDetectorButtonOpen, locked on the class object, decide at each step whether a frame is
 * still wanted.
 */
package com.huawei.camera2.mode.documentrecognition;

import android.app.Activity;
import android.content.Context;
import android.media.Image;
import android.os.Handler;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DREngine;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

public class DRDetector {
    private static final String TAG = "OSGI_NCAM_" + DRDetector.class.getSimpleName();

    protected Context mContext;
    private IDocumentRecognitionContext mDocumentRecognitionContext;
    /**
     * Every runnable here goes to this one looper, so context setup, detection and teardown run
     * one at a time in the order posted.
     */
    private  Handler mHandler;

    private boolean mPaused = false;
    private boolean mStopped = false;
    /**
     * Engine handle, where -1 means none; repeated init or unInit calls therefore do nothing
     * extra.
     */
    private int mThreadContext = -1;
    private int mStableCount = 0;
    private boolean mIsCapturing = false;
    private boolean mDelayTimeArriveToNextCapture = true;
    /**
     * Auto detection switch: when false, incoming frames are dropped and finished results are not
     * drawn.
     */
    private boolean mAutoDetectorButtonOpen = true;

    public DRDetector(Context context, IDocumentRecognitionContext documentRecognitionContext) {
        mContext = context;
        mDocumentRecognitionContext = documentRecognitionContext;
        mHandler = new Handler(HandlerThreadUtil.getLooper());
    }

    public void init() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mThreadContext == -1) {
                    mThreadContext = DREngine.initThreadContext();
                }
            }
        });
    }

    public void unInit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mThreadContext != -1) {
                    DREngine.destroyThreadContext(mThreadContext);
                    mThreadContext = -1;
                }
            }
        });
    }

    /**
     * Clears every stop flag before registering the handler, so the first frame delivered is
     * accepted.
     */
    public void onStartDetect() {
        synchronized (DRDetector.class) {
            mPaused = false;
            mStopped = false;
            mStableCount = 0;
            mIsCapturing = false;
            Log.d(TAG, "mPaused = false");
        }
        registerPreviewCallback();
    }

    /**
     * Setting mStopped as well makes a detection in progress leave mPaused true when it finishes.
     * The handler stays registered, and frames are dropped until onStartDetect or
     * removePreviewCallback.
     */
    public void onStopDetect() {
        synchronized (DRDetector.class) {
            mPaused = true;
            mStopped = true;
            mStableCount = 0;
            mDocumentRecognitionContext.getDRBackground().resetBounds();
            Log.d(TAG, "mPaused = ture");
        }
    }

    /**
     * Does nothing when the context, mode or preview flow is missing.
     */
    public void registerPreviewCallback() {
        if (mDocumentRecognitionContext != null && mDocumentRecognitionContext.getMode() != null
                && mDocumentRecognitionContext.getMode().getPreviewFlow() != null) {
            mDocumentRecognitionContext.getMode().getPreviewFlow().addPostCaptureHandler(imageAvailableListener);
        }
    }

    public void removePreviewCallback() {
        if (mDocumentRecognitionContext != null && mDocumentRecognitionContext.getMode() != null
                && mDocumentRecognitionContext.getMode().getPreviewFlow() != null) {
            mDocumentRecognitionContext.getMode().getPreviewFlow().removePostCaptureHandler(imageAvailableListener);
        }
    }

    private Mode.CaptureFlow.PostCaptureHandler imageAvailableListener =
            new Mode.CaptureFlow.PostCaptureHandler() {
                @Override
                public void handle(CaptureData data, Promise promise) {
                    Log.d(TAG, "onImageAvailable");

                    // Paused is checked first, then the auto switch; either one skips copying the
                    // image.
                    synchronized (DRDetector.class) {
                        if (mPaused) {
                            if (promise != null) {
                                promise.done();
                            }
                            return;
                        }
                    }
                    synchronized (DRDetector.class) {
                        if (!mAutoDetectorButtonOpen) {
                            if (promise != null) {
                                promise.done();
                            }
                            return;
                        }
                    }
                    Image image = data.getImage();
                    if (image == null) {
                        if (promise != null) {
                            promise.done();
                        }
                        return;
                    }
                    int width = image.getWidth();
                    int height = image.getHeight();

                    // The pixels are copied out here so that detection, which runs later from the
                    // handler, never reads the Image after its promise is done.
                    byte[] imageData = CameraUtil.getDataFromImage(image);
                    handlePreviewData(imageData, width, height);

                    if (promise != null) {
                        promise.done();
                    }
                }

                @Override
                public int getRank() {
                    return 20;
                }
            };

    /**
     * A frame already queued is dropped if detection was paused or stopped after it was posted,
     * and engine support is checked again for each frame.
     */
    private void handlePreviewData(final byte[] imageData, final int width, final int height) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (DRDetector.class) {
                    if (mPaused) {
                        return;
                    }
                }
                if (!DREngine.isDRSupported()) {
                    Log.e(TAG, "engine not initialized");
                    return;
                }

                // While this runs, detectBound keeps mPaused true, so any frame arriving meanwhile
                // is dropped and at most one detection is in flight. The flag is set back to false
                // afterwards only if onStopDetect was not called, so a stop issued mid-detection
                // is kept.
                final int[] Bounds = detectBound(imageData, width, height);
                // The pause flag and the auto switch are checked again on the UI thread, since
                // either may have changed during detection; null or all-zero corners then clear
                // the outline.
                ActivityUtil.runOnUiThread((Activity)mContext, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (DRDetector.class) {
                            if (mPaused) {
                                return;
                            }
                        }
                        synchronized (DRDetector.class) {
                            if (!mAutoDetectorButtonOpen) {
                                return;
                            }
                        }
                        DRBackground drBackground = mDocumentRecognitionContext.getDRBackground();
                        if (drBackground != null) {
                            drBackground.showDetectBounds(Bounds);
                        }
                    }
                });

                synchronized (DRDetector.class) {
                    if (mPaused) {
                        return;
                    }
                }
            }
        });
    }
    /**
     * Rotates the frame before detection. On a landscape product the angle is the display
     * orientation less 90, so 180 becomes 90, and width and height are passed unchanged. Otherwise
     * the full display orientation is used and width and height are passed swapped. The time spent
     * is logged.
     */
    private int[] detectBound(byte[] imageData, int width, int height) {
        synchronized (DRDetector.class) {
            mPaused = true;
        }
        int[] bounds;
        long now = System.currentTimeMillis();

        if (CustomConfigurationUtil.isLandScapeProduct()) {
            byte[] rotateYuvData = RotationUtil.rotateYuv(imageData, width, height, (mDocumentRecognitionContext.getDisplayOrientation()-90)%360);
            bounds = DREngine.detectBoundByYuv(mThreadContext, rotateYuvData,width,height);
        } else {
            byte[] rotateYuvData = RotationUtil.rotateYuv(imageData, width, height, mDocumentRecognitionContext.getDisplayOrientation());
            bounds = DREngine.detectBoundByYuv(mThreadContext, rotateYuvData, height, width);
        }
        Log.i(TAG, "detect bounds algo cost:" + (System.currentTimeMillis() - now));

        synchronized (DRDetector.class) {
            mPaused = mStopped;
        }
        return bounds;
    }

    /**
     * Clears any outline at once whenever the switch is set, in either direction.
     */
    public void setAutoDetectorButtonOpen(boolean flag) {
        synchronized (DRDetector.class) {
            mAutoDetectorButtonOpen = flag;
            mDocumentRecognitionContext.getDRBackground().resetBounds();
        }
    }
}
