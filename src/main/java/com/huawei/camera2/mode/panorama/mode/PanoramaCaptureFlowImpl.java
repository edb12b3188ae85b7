/*
 * Drives panorama still capture on top of the generic capture flow. A shutter call through
 * capture(CaptureParameter) resets the per-shot counter and lock flags. The two-argument capture
 * then runs the pre-capture handlers on the first call (captureNumber 0) and goes to doCapture on
 * later calls. When the handlers finish, onPreCaptureHandlersFinished closes a ConditionVariable
 * and notifies the registered callback, and setStartFrontPanoramaAlgoConditionOpen reopens it.
 * Capture size and image format are paired under mSyncObject, and AE/AWB locks go to both the
 * preview flow and this flow's request.
 */
package com.huawei.camera2.mode.panorama.mode;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.mode.panorama.IPanoramaInterface;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC")
public class PanoramaCaptureFlowImpl extends CaptureFlowImpl {
    private static final String TAG = "OSGI_NCAM_" + PanoramaCaptureFlowImpl.class.getSimpleName();
    protected IPanoramaModeContext iPanoramaModeContext;
    protected IPanoramaInterface mPanoramaInterface;
    public PreCaptureHandlersFinishedCallback mPreCaptureHandlersFinishedCallback;
    public ShowCaptureCallback mShowCaptureCallback;
    /**
     * Format handed to setCaptureSize when a CONTROL_SIZE parameter arrives; read and written
     * under mSyncObject.
     */
    protected int imageFormat = ImageFormat.YUV_420_888;
    /**
     * When true, capture(CaptureParameter) only posts onStopCapture instead of starting a shot,
     * and the two-argument capture skips the availability check.
     */
    protected boolean startTakePicture = false;
    protected boolean onPreCaptureHandlersFinished = false;
    /**
     * 0 means the next two-argument capture runs the pre-capture handlers; any higher value makes
     * it call doCapture directly. It is reset only in capture(CaptureParameter) when no capture is
     * in progress.
     */
    protected int captureNumber = 0;
    protected Object mSyncObject = new Object();
    protected boolean isShowCaptureView = false;
    protected boolean isBackpressNotShowCaptureView = false;
    protected Context context;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected boolean startFrontPanoramaAlgoSuccess = false;
    /**
     * Bound to the looper of the thread that builds this object; Handler() throws there if that
     * thread has no Looper.
     */
    protected Handler mHandler = new Handler();
    /**
     * Starts open, so a block() before the first pre-capture pass returns at once; closed in
     * onPreCaptureHandlersFinished and reopened by setStartFrontPanoramaAlgoConditionOpen.
     */
    protected ConditionVariable mStartFrontPanoramaAlgoCondition = new ConditionVariable(true);
    protected boolean isAeLocked = false;
    protected boolean isAwbLocked = false;

    public PanoramaCaptureFlowImpl(Context context, IPanoramaModeContext iPanoramaModeContext,
            CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        super(context, cameraService, startPreviewInterface);
        this.context = context;
        this.iPanoramaModeContext = iPanoramaModeContext;
        synchronized (mSyncObject) {
            imageFormat = ImageFormat.YUV_420_888;
            Log.d(TAG, "PanoramaCaptureFlowImpl imageFormat = " + imageFormat);
        }
    }

    public void setPanoramaInterface(IPanoramaInterface mPanoramaInterface) {
        this.mPanoramaInterface = mPanoramaInterface;
    }

    public void setStartTakePicture(boolean start) {
        startTakePicture = start;
    }

    /**
     * Skips the counter and flag reset of capture(CaptureParameter), so after a first shot
     * captureNumber is nonzero and this goes straight to doCapture.
     */
    public void panoramaCapture() {
        capture(preCaptureHandlers, captureParameter);
    }

    public boolean getPreCaptureHandlersFinished() {
        return onPreCaptureHandlersFinished;
    }

    public void setImageFormat(int format) {
        synchronized (mSyncObject) {
            Log.d(TAG, "imageFormat = " + format);
            imageFormat = format;
        }
    }

    private void hideTipsForJiongJiong() {
        Log.d(TAG, "hideTipsForJiongJiong");
        if (iPanoramaModeContext.getFrontPanoramaGuideBar() != null) {
            // The guide bar is hidden on the UI thread; the mode context must be an Activity for
            // this cast.
            ActivityUtil.runOnUiThread((Activity) iPanoramaModeContext.getContext(), new Runnable() {
                @Override
                public void run() {
                    (iPanoramaModeContext.getFrontPanoramaGuideBar()).hide();
                }
            });
        }
    }

    @Override
    public int capture(CaptureParameter captureParameter) {
        // -2 is returned on the stop and too-fast paths; the start path returns what the
        // two-argument capture gives, -1 or -2.
        int result = -2;
        Log.begin(TAG, "capture");
        if (startTakePicture) {
            // onStopCapture runs on the main thread; the callback must have been set through
            // setPreCaptureHandlersFinishedback, since it is used without a null check.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPreCaptureHandlersFinishedCallback.onStopCapture();
                }
            });
            Log.d(TAG, "capture startTakePicture == true");
        } else if (!isInCaptureProcessing) {
            captureNumber = 0;
            Log.d(TAG, "capture captureNumber == " + captureNumber);
            hideTipsForJiongJiong();
            isAeLocked = false;
            isAwbLocked = false;
            isShowCaptureView = false;
            isBackpressNotShowCaptureView = false;
            // A null parameter is replaced by a fresh CaptureParameter so the field the
            // two-argument capture fills is set.
            if (captureParameter != null) {
                this.captureParameter = captureParameter;
            } else {
                this.captureParameter = new CaptureParameter();
            }
            // The overload works on the field set just above rather than on its own parameter
            // argument.
            result = capture(preCaptureHandlers, captureParameter);
        } else {
            Log.d(TAG, "push shutterbutton too fast than panorama algo start capture captureNumber == "
                            + captureNumber);
        }
        return result;
    }

    @Override
    public int capture(List<Mode.CaptureFlow.PreCaptureHandler> preCaptureHandlers, CaptureParameter captureParameter) {
        Log.begin(TAG, "capture 2");
        // While startTakePicture is true the availability check is skipped; otherwise an
        // unavailable camera notifies every process callback and returns -1 without setting
        // isInCaptureProcessing.
        if (!startTakePicture && !isCaptureAvailable()) {
            for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                callback.onCaptureProcessPrepareFailed();
            }
            return -1;
        }
        Log.begin(TAG, "capture isInCaptureProcessing == " + isInCaptureProcessing);
        // Set before the handlers run, so another shutter call to capture(CaptureParameter) lands
        // in its too-fast branch.
        isInCaptureProcessing = true;
        for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCaptureProcessPrepare();
        }
        // Attaches the current request builder and the camera service's capture image reader for
        // the handlers or doCapture to use.
        this.captureParameter.setRequestBuilder(request);
        this.captureParameter.setExtraObject(cameraService.getCaptureImageReader());
        // Example: a first shot sees captureNumber 0, runs handlePreCapture and leaves 1; a
        // following panoramaCapture sees 1 and calls doCapture.
        if (captureNumber == 0) {
            Log.d(TAG, "capture handlePreCapture captureNumber == " + captureNumber);
            handlePreCapture(preCaptureHandlers, this.captureParameter);
            captureNumber++;
        } else {
            Log.d(TAG, "capture doCapture captureNumber == " + captureNumber);
            doCapture(this.captureParameter.getRequestBuilder());
        }
        Log.end(TAG, "capture 2");
        return -2;
    }

    protected void setStartFrontPanoramaAlgoBlock() {
    }

    public void doNormalCapture() {
        doCapture(captureParameter.getRequestBuilder());
    }

    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder request) {
        Log.begin(TAG, "onPreCaptureHandlersFinished");
        onPreCaptureHandlersFinished = true;
        startFrontPanoramaAlgoSuccess = false;
        // Closed before the callback runs, so a waiter on the condition blocks until
        // setStartFrontPanoramaAlgoConditionOpen, with startFrontPanoramaAlgoSuccess false until
        // then.
        mStartFrontPanoramaAlgoCondition.close();
        mPreCaptureHandlersFinishedCallback.onPreCaptureHandlersFinished();
        setStartFrontPanoramaAlgoBlock();
        Log.end(TAG, "onPreCaptureHandlersFinished");
    }

    public void setStartFrontPanoramaAlgoConditionOpen() {
        startFrontPanoramaAlgoSuccess = true;
        mStartFrontPanoramaAlgoCondition.open();
    }

    public void setPreCaptureHandlersFinishedback(PreCaptureHandlersFinishedCallback callback) {
        mPreCaptureHandlersFinishedCallback = callback;
    }

    public void setShowCaptureViewCallback(ShowCaptureCallback callback) {

    }

    /**
     * This version only logs and returns -1; doNormalCapture and the two-argument capture both
     * route through it.
     */
    protected synchronized int doCapture(CaptureRequestBuilder request) {
        Log.begin(TAG, "doCapture");
        return -1;
    }

    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key,T value) {
        if (key != null) {
            if (!CaptureRequest.JPEG_GPS_LOCATION.equals(key)) {
                Log.d(TAG, "setParameter[" + key.getName() + "," + value + "]");
            }
            if (Key.CONTROL_SIZE.equals(key)) {
                Log.d(TAG, "setParameter [" + key.getName() + "," + value + "]");
                synchronized (mSyncObject) {
                    // CONTROL_SIZE is not put on the request; the value must be a Size, or this
                    // cast throws.
                    cameraService.setCaptureSize((Size) value, imageFormat);
                }
            } else {
                if (request != null) {
                    // A key the device rejects is logged and dropped instead of propagating.
                    try {
                        request.set(key, value);
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "[HAL unsupport]set parameter(" + key.getName() + ", " + value
                                        + ") IllegalArgumentException: " + e.getMessage());
                    }
                } else {
                    Log.w(TAG, "builder is null");
                    Util.printIgnoredMethod(getClass().getSimpleName(), "setParameter");
                }
            }
        }
    }

    public void reportCaptureProcessCompleted() {
    }

    public void reportCaptureProcessCancelled() {
    }

    public interface ShowCaptureCallback {
        void onShowCapture();
    }

    /**
     * Both methods are called without null checks: the first when the pre-capture handlers
     * complete, onStopCapture when a shutter call arrives while startTakePicture is set.
     */
    public interface PreCaptureHandlersFinishedCallback {
        boolean onPreCaptureHandlersFinished();

        void onStopCapture();
    }

    public boolean getisInCaptureProcessing() {
        Log.d(TAG, "isInCaptureProcessing == " + isInCaptureProcessing);
        return isInCaptureProcessing;
    }

    protected void setAELock(boolean lock) {
        // Without a mode nothing changes, isAeLocked included.
        if (null == iPanoramaModeContext.getMode()) {
            return;
        }
        isAeLocked = lock;
        Log.d(TAG, "setAELock locked == " + lock);
        // The lock goes to the preview request and to this flow's request, then a preview
        // capture(null) sends it to the camera; setAWBLock follows the same order.
        iPanoramaModeContext.getMode().getPreviewFlow().setParameter(
                CaptureRequest.CONTROL_AE_LOCK, lock);
        setParameter(CaptureRequest.CONTROL_AE_LOCK, lock);
        iPanoramaModeContext.getMode().getPreviewFlow().capture(null);
    }

    protected void setAWBLock(boolean lock) {
        if (null == iPanoramaModeContext.getMode()) {
            return;
        }
        isAwbLocked = lock;
        Log.d(TAG, "setAWBLock locked == " + lock);
        iPanoramaModeContext.getMode().getPreviewFlow().setParameter(
                CaptureRequest.CONTROL_AWB_LOCK, lock);
        setParameter(CaptureRequest.CONTROL_AWB_LOCK, lock);
        iPanoramaModeContext.getMode().getPreviewFlow().capture(null);
    }

    public void cancelShowCaptureForBackpress(boolean isshowcapture) {
        Log.begin(TAG, "isBackpressNotShowCaptureView isshow " + isshowcapture);
        // Reset to false at the start of each new shot in capture(CaptureParameter).
        isBackpressNotShowCaptureView = isshowcapture;
        Log.end(TAG, "isBackpressNotShowCaptureView isshow " + isshowcapture);
    }
}
