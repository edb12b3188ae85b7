/*
 * Panorama capture flow for the back camera. doCapture registers a listener on the capture image
 * reader, tells the callbacks that capture has started, and issues the request. Each image that
 * arrives locks AE and AWB if they are not yet locked, then hands the image's bytes to the
 * panorama interface. Completion and cancellation both release those locks, clear
 * isInCaptureProcessing, and deliver callbacks on the UI thread. Because the Context is cast to
 * Activity there, it must be an Activity.
 */
package com.huawei.camera2.mode.panorama.mode;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * BackPanoramaCaptureFlowImpl
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC")
public class BackPanoramaCaptureFlowImpl extends PanoramaCaptureFlowImpl {
    private static final String TAG = "OSGI_NCAM_" + BackPanoramaCaptureFlowImpl.class.getSimpleName();

    /**
     * Runs on the handler given at registration in doCapture. Exposure and white balance are
     * locked when the first image arrives and stay locked until completion or cancellation
     * releases them.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.begin(TAG,"onImageAvailable");
            if (!isAeLocked) {
                setAELock(true);
            }
            if (!isAwbLocked) {
                setAWBLock(true);
            }

            // acquireLatestImage keeps only the newest buffered image and drops older ones. It
            // returns null when no image is ready.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                Log.d(TAG,"image is null in image capture");
            } else {
                Log.d(TAG,"image getHeight == " + image.getHeight());
                Log.d(TAG,"image getWidth ==" + image.getWidth());

                try {
                    Log.begin(TAG,"captureFrameHandle");
                    // The byte array from CameraUtil.getDataFromImage goes straight to the
                    // panorama algorithm for per-frame handling.
                    byte[] nv21 = CameraUtil.getDataFromImage(image);
                    mPanoramaInterface.captureFrameHandle(nv21);
                    Log.end(TAG,"captureFrameHandle");
                } finally {
                    try {
                        image.close();
                    } catch (Exception e) {
                        Log.e(TAG, "image close exception.");
                    }
                }
                Log.end(TAG,"onImageAvailable");
            }
        }

    };

    /**
     * Constructor
     * @param context Activity environment
     * @param dataModuleContext pano Context
     * @param cameraProxy cameraPreview combination proxy
     */
    public BackPanoramaCaptureFlowImpl(Context context, IPanoramaModeContext dataModuleContext, CameraService cameraProxy,
            StartPreviewInterface startPreviewInterface) {
        super(context, dataModuleContext, cameraProxy, startPreviewInterface);
        imageFormat = ImageFormat.JPEG;  //256， yuv：35
    }

    /**
     * Posts a task that occupies mHandler's thread until startFrontPanoramaAlgoSuccess is true.
     * The flag is checked again after each timed wait, so later tasks on that handler are held
     * back until the algorithm reports that it has started.
     */
    @Override
    protected void setStartFrontPanoramaAlgoBlock(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // wait until the panorama algorithm has started
                while (!startFrontPanoramaAlgoSuccess) {
                    mStartFrontPanoramaAlgoCondition.block(100);
                }
            }
        });
    }

    @Override
    protected synchronized int doCapture(CaptureRequestBuilder requestBuilder) {
        Log.begin(TAG,"doCapture");
        // Without a capture reader it returns before any listener is registered or any callback is
        // fired.
        if (cameraService.getCaptureImageReader() == null) {
            Log.end(TAG,"doCapture");
            return -1;
        }
        // Sets this flow's listener on the reader and runs it on the capture callback handler, so
        // frames are processed there.
        cameraService.getCaptureImageReader().setOnImageAvailableListener(imageAvailableListener, getCaptureCallbackHandler());
        for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : this.captureProcessCallbacks) {
            captureProcessCallback.onCaptureProcessStarted(Mode.UserEventType.DisableAll);
        }
        Log.begin(TAG,"CaptureSession.capture");
        int statusCode = this.cameraService.capture(requestBuilder, this.captureCallback);
        // A capture status of -1 means no frame will be processed. Every callback is told of the
        // failure with a null argument, and the processing flag is cleared here instead of in
        // reportCaptureProcessCompleted.
        if (statusCode == -1) {
            Log.w(TAG,"capture image method returns wrong state.");
            for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : this.captureProcessCallbacks) {
                captureProcessCallback.onCaptureProcessFailed(null);
            }
            isInCaptureProcessing = false;
        }
        Log.end(TAG,"CaptureSession.capture");
        Log.end(TAG,"doCapture");
        return -1;
    }


    @Override
    public void reportCaptureProcessCompleted() {
        Log.d(TAG,"reportCaptureProcessCompleted begin");
        // Cleared on the calling thread, before the callbacks are posted to the UI thread.
        isInCaptureProcessing=false;
        if(isAeLocked){
            setAELock(false);
        }
        if(isAwbLocked){
            setAWBLock(false);
        }
        // All callbacks receive "completed" before any of them receives "post-process completed",
        // because the two loops run one after the other.
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {

            @Override
            public void run() {
                for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : BackPanoramaCaptureFlowImpl.this.captureProcessCallbacks) {
                    captureProcessCallback.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
                }
                Log.d(TAG,"[schedule] onCaptureProcessCompleted");

                for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : BackPanoramaCaptureFlowImpl.this.captureProcessCallbacks) {
                    captureProcessCallback.onCapturePostProcessCompleted();
                }
                Log.d(TAG,"[schedule] onCaptureProcessCompleted");

            }
        });
    }

    @Override
    public void reportCaptureProcessCancelled() {
        // The parent's cancellation runs first. Then the locks are released and the flag is
        // cleared, before the cancel callbacks are posted to the UI thread.
        super.reportCaptureProcessCancelled();
        if(isAeLocked){
            setAELock(false);
        }
        if(isAwbLocked){
            setAWBLock(false);
        }
        isInCaptureProcessing=false;
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {
            @Override
            public void run() {
                for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : BackPanoramaCaptureFlowImpl.this.captureProcessCallbacks) {
                    captureProcessCallback.onCaptureProcessCanceled();
                }
                Log.d(TAG,"[schedule] onCaptureProcessCanceled");
            }
        });

    }
}
