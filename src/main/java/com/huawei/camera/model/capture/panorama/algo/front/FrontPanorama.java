/*
 * Runs front-camera panorama capture: lifecycle and capture events go to the current AlgoState,
 * camera, preview and sensor work goes to a FrontAlgo, and still-image queueing goes to an
 * AlgoProcessor. All calls into the state object synchronize on this instance. onAlgoStateChanged
 * pauses the old state before resuming the new one. takePicture and onPictureTaken count requests
 * and completions, allRequestHasBeenTaken compares the two counts, and doFinishAlgo resets them.
 * The AlgoProcessor exists only after a successful startAlgo, so save and addStillImage, which
 * call it without a null check, must come after that.
 */
package com.huawei.camera.model.capture.panorama.algo.front;

import android.hardware.Camera;

import com.huawei.camera.R;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.StartPreviewRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.CameraErrorCallback;
import com.huawei.camera.model.capture.panorama.PanoramaEventListener;
import com.huawei.camera.model.capture.panorama.PanoramaInterface;
import com.huawei.camera.model.capture.panorama.algo.AlgoInterface;
import com.huawei.camera.model.capture.panorama.algo.AlgoProcessor;
import com.huawei.camera.model.capture.panorama.algo.AlgoState;
import com.huawei.camera.model.capture.panorama.algo.IdleState;
import com.huawei.camera.model.capture.panorama.algo.StillImageData;
import com.huawei.camera.model.parameter.FrontPanoramaParameter;
import com.huawei.camera.model.parameter.menu.MuteParameter;
import com.huawei.camera.util.Log;

public class FrontPanorama implements PanoramaInterface, AlgoInterface {
    private static final String TAG = "CAMERA3_" + FrontPanorama.class.getSimpleName();
    private FrontAlgo mFrontAlgo;
    private CameraContext mCameraContext;
    /**
     * Incremented once per onPictureTaken and reset to 0 in doFinishAlgo.
     */
    private int mPictureHasBeenTakenNum = 0;
    /**
     * Incremented once per takePicture and reset to 0 in doFinishAlgo.
     */
    private int mPictureRequestNum = 0;
    private PanoramaEventListener mPanoramaListener;
    private AlgoProcessor mAlgoProcessor;
    /**
     * The first state receives this instance as its AlgoInterface, so state callbacks route back
     * into the do* methods here.
     */
    private AlgoState mAlgoState = new IdleState(this);

    public FrontPanorama(CameraContext cameraContext, PanoramaEventListener listener) {
        mCameraContext = cameraContext;
        mFrontAlgo = new FrontAlgo(cameraContext, this);
        mPanoramaListener = listener;
    }

    @Override
    public synchronized void onAlgoStateChanged(AlgoState algoState) {
        Log.d(TAG,
                String.format("AlgoState: %s -> %s", mAlgoState.getClass().getSimpleName(), algoState.getClass()
                        .getSimpleName()));
        // The outgoing state is paused before the field changes, so at most one state is resumed
        // at any time.
        mAlgoState.onPause();
        mAlgoState = algoState;
        mAlgoState.onResume();
    }

    @Override
    public boolean startAlgo() {
        boolean ret = mFrontAlgo.start();
        if (ret) {
            // The processor is only built and initialized when FrontAlgo reports a successful
            // start, so a failed start leaves it untouched.
            initializeAlgoProcessor();
        }
        return ret;
    }

    @Override
    public synchronized void endAlgo() {
        // Does nothing if startAlgo never succeeded, because the processor is still null.
        finishStillImageProcessor();
    }

    @Override
    public void finishAlgo() {
        // Preview is marked as ignored in FrontAlgo before the processor is told to finish.
        mFrontAlgo.setIgnorPreview();
        if (null != mAlgoProcessor) {
            mAlgoProcessor.finishAlgo();
        }
    }

    @Override
    public boolean allRequestHasBeenTaken() {
        // With 3 requested and 3 taken this returns true; with 0 and 0 it returns false, because
        // at least one picture must have been taken.
        return (mPictureHasBeenTakenNum == mPictureRequestNum) && (mPictureHasBeenTakenNum > 0);
    }

    @Override
    public void registerPreviewCallback() {
        mFrontAlgo.registerPreviewCallback();
    }

    @Override
    public void unRegisterPreviewCallBack() {
        mFrontAlgo.unRegisterPreviewCallback();
    }

    @Override
    public void save() {
        // Requires a prior successful startAlgo, or this throws NullPointerException.
        mAlgoProcessor.save();
    }

    @Override
    public void addStillImage(StillImageData imageData) {
        mAlgoProcessor.addStillImage(imageData);
    }

    @Override
    public void algoAddStillImage(StillImageData imageData) {
        // Hands the image straight to FrontAlgo, while addStillImage routes it through the
        // processor.
        mFrontAlgo.addStillImage(imageData);
    }

    @Override
    public boolean onPictureTaken(StillImageData imageData) {
        // Restarts preview as soon as a shot arrives. The context must also be a CameraManager, or
        // the cast fails.
        StartPreviewRequest request = new StartPreviewRequest(new CameraErrorCallback((CameraManager) mCameraContext));
        DeviceManager.instance().sendRequest(request);
        mFrontAlgo.doWhenPictureTaken();
        // Callers must pass FrontStillImageData, or the cast throws.
        FrontStillImageData frontImageData = (FrontStillImageData) imageData;

        mPictureHasBeenTakenNum++;
        return mFrontAlgo.needFinishAndSave(frontImageData);
    }

    @Override
    public void takePicture(Camera.PictureCallback jpegPicCallback, boolean needShutterCallBack) {
        // Preview callbacks stop before the shot is taken. The shutter sound plays only when the
        // mute setting is off.
        unRegisterPreviewCallBack();
        MuteParameter parameter = mCameraContext.getParameter(MuteParameter.class);
        mFrontAlgo.takePicture(jpegPicCallback, !parameter.getIsMute());

        // The processor is notified before the request count rises.
        onStillImageRequested();
        mPictureRequestNum++;
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void doEndAlgo() {
    }

    @Override
    public void doSave() {
        mFrontAlgo.savePanoramaPicture();
    }

    @Override
    public void doFinishAlgo() {
        FrontPanoramaParameter parameter = mCameraContext.getParameter(FrontPanoramaParameter.class);
        // Resets the hint and clears the parameter, then applies it to the context.
        parameter.setHintID(R.string.panorama_moving_speed_out_of_range_front);
        parameter.clear();
        mCameraContext.setParameter(parameter, true);
        mFrontAlgo.finishAlgo();
        // Zeroing both counters makes the next session's allRequestHasBeenTaken start false.
        mPictureRequestNum = 0;
        mPictureHasBeenTakenNum = 0;
    }

    @Override
    public void onAlgoFinished() {
    }

    @Override
    public void clearStillImageData() {
        if (null != mAlgoProcessor) {
            mAlgoProcessor.clearStillImageData();
        }
    }

    private void onStillImageRequested() {
        if (null != mAlgoProcessor) {
            mAlgoProcessor.onStillImageRequested();
        }
    }

    @Override
    public synchronized void closeAlgo() {
        mAlgoState.onCloseAlgo();
    }

    @Override
    public synchronized boolean onCapture() {
        return mAlgoState.onCapture();
    }

    @Override
    public synchronized void onInterrupt() {
        mAlgoState.onInterrupt();
    }

    @Override
    public synchronized void onOrientationChanged(int degree) {
        mAlgoState.onOrientationChanged(degree);
    }

    @Override
    public void onPanoramaStopped() {
        mPanoramaListener.onPanoramaStopped();
    }

    @Override
    public void onPanoramaFinished() {
        mPanoramaListener.onPanoramaFinished();
    }

    @Override
    public void onPanoramaCanceled() {
        // Preview is restarted before the listener hears of the cancel.
        StartPreviewRequest request = new StartPreviewRequest(new CameraErrorCallback((CameraManager) mCameraContext));
        DeviceManager.instance().sendRequest(request);
        mPanoramaListener.onPanoramaCanceled();
    }

    @Override
    public void onCaptureAvailable() {
        mPanoramaListener.onCaptureAvailable();
    }

    public void registerSensor() {
        mFrontAlgo.registerSensor();
    }

    public void unRegisterSensor() {
        mFrontAlgo.unRegisterSensor();
    }

    public void startDetect() {
        if (null != mAlgoProcessor) {
            mAlgoProcessor.doDetect();
        }
    }

    @Override
    public int detectPreview() {
        return mFrontAlgo.detectPreview();
    }

    @Override
    public void onDetectSuccess() {
        mFrontAlgo.onDetectSuccess();
    }

    @Override
    public void onDetectFailed() {
        mFrontAlgo.onDetectFailed();
    }

    /**
     * Like the other state-forwarding methods, this is synchronized so it cannot interleave with a
     * state swap.
     */
    public synchronized void onCaptureEnabled(StillImageData imageData) {
        mAlgoState.onCaptureEnabled(imageData);
    }

    public synchronized void onPanoramaSaved() {
        mAlgoState.onPictureSaved();
    }

    public synchronized void onOutOfBounder() {
        mAlgoState.onOutOfBounder();
    }

    private void initializeAlgoProcessor() {
        // The processor is created once and reused, but it is initialized again on every
        // successful start.
        if (null == mAlgoProcessor) {
            mAlgoProcessor = new AlgoProcessor(this);
        }
        mAlgoProcessor.initialize();
    }

    private void finishStillImageProcessor() {
        if (null != mAlgoProcessor) {
            mAlgoProcessor.waitAllStillImageProcessed();
        }
    }
}
