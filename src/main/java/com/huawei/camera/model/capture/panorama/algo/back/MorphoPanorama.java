/*
 * Runs a panorama capture by combining camera requests, a MorphoAlgo instance and a state machine
 * of AlgoState objects. Capture, interrupt, orientation, saved, exception and similar events are
 * passed under the object lock to the current state, which changes state through
 * onAlgoStateChanged. Save, end, finish and add-still calls go to an AlgoProcessor created by
 * startAlgo, while doEndAlgo, doSave, doFinishAlgo and algoAddStillImage perform those steps
 * directly on MorphoAlgo. Counts of requested and received pictures show when every requested
 * still has arrived.
 */
package com.huawei.camera.model.capture.panorama.algo.back;

import android.hardware.Camera;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SimpleCaptureRequest;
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
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.SoundParameter;
import com.huawei.camera.model.parameter.menu.MuteParameter;
import com.huawei.camera.model.parameter.menu.PanoramaDirectionParameter;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;

/**
 * Panorama implementation based on Morpho.
 */
public class MorphoPanorama implements PanoramaInterface, AlgoInterface {

    private static final String TAG = "CAMERA3_"
            + MorphoPanorama.class.getSimpleName();
    private CameraContext mCameraContext;
    private AlgoProcessor mAlgoProcessor;

    private MorphoAlgo mMorphoAlgo;

    /**
     * Starts in IdleState and is replaced only through onAlgoStateChanged.
     */
    private AlgoState mAlgoState = new IdleState(this);

    private PanoramaEventListener mPanoramaListener;

    private boolean mIsHorizontalShot = false;
    /**
     * takePicture raises the request count, onPictureTaken raises the taken count, and
     * doFinishAlgo resets both; allRequestHasBeenTaken compares them.
     */
    private int mPictureHasBeenTakenNum = 0;
    private int mPictureRequestNum = 0;

    public MorphoPanorama(CameraContext cameraContext,
            PanoramaEventListener listener) {
        mCameraContext = cameraContext;
        mMorphoAlgo = new MorphoAlgo(mCameraContext, this);
        mPanoramaListener = listener;
    }

    @Override
    public synchronized void onAlgoStateChanged(AlgoState algoState) {
        Log.d(TAG, String.format("AlgoState: %s -> %s",
                mAlgoState.getClass().getSimpleName(), algoState.getClass()
                        .getSimpleName()));
        // The old state's onPause runs before the swap and the new state's onResume after it, so a
        // state such as SaveState does its work on entry; Java locks are reentrant, so a state
        // change started from within onResume on the same thread does not block.
        mAlgoState.onPause();
        mAlgoState = algoState;
        mAlgoState.onResume();
    }

    @Override
    public synchronized boolean onCapture() {
        // The direction setting is read on every capture, so isHorizontalShot reflects the current
        // menu choice before the state handles the capture.
        setIsHorizontalShot(mCameraContext.getParameter(
                PanoramaDirectionParameter.class).isHorizontalShot());
        return mAlgoState.onCapture();
    }

    @Override
    public void registerPreviewCallback() {
        mMorphoAlgo.registerPreviewCallback();
    }

    @Override
    public void save() {
            // Needs startAlgo to have succeeded first, since mAlgoProcessor is only assigned
            // there.
            mAlgoProcessor.save();
    }

    public void savePanoramaPicture(){
        mMorphoAlgo.savePanoramaPicture();
    }

    @Override
    public void finishAlgo() {
        mAlgoProcessor.finishAlgo();
    }

    @Override
    public  boolean startAlgo() {

        // Returns false without touching the processor when MorphoAlgo.start fails; otherwise the
        // processor is created once and initialized again on every start.
        boolean ret = true;

        // Initialize
        if (!mMorphoAlgo.start()) {
            ret = false;
        } else {
            initializeAlgoProcessor();
        }
        return ret;
    }

    @Override
    public void endAlgo() {
        mAlgoProcessor.endAlgo();
    }

    public synchronized void onException() {
        mAlgoState.onException();
    }

    public synchronized void onCaptureEnabled(StillImageData data) {
            mAlgoState.onCaptureEnabled(data);
    }

    @Override
    public void addStillImage(StillImageData data) {
        mAlgoProcessor.addStillImage(data);
    }

    @Override
    public void algoAddStillImage(StillImageData data) {
        mMorphoAlgo.addStillImage(data);
    }

    private void initializeAlgoProcessor() {
        if (mAlgoProcessor == null) {
            mAlgoProcessor = new AlgoProcessor(this);
        }
        mAlgoProcessor.initialize();
    }

    @Override
    public void onPanoramaStopped() {
        // Play the stitch sound when ZSL is on and not muted
        if (!mCameraContext.getParameter(MuteParameter.class).getIsMute()
                && CameraUtil.isZslON(mCameraContext)) {
            mCameraContext.getParameter(SoundParameter.class).playSound(7);
        }
        // The listener is told in every case, whether or not the sound played.
        mPanoramaListener.onPanoramaStopped();
    }

    @Override
    public void onPanoramaFinished() {
        mPanoramaListener.onPanoramaFinished();
    }

    @Override
    public void onPanoramaCanceled() {
        mPanoramaListener.onPanoramaCanceled();
    }

    @Override
    public void onCaptureAvailable() {
        mPanoramaListener.onCaptureAvailable();
    }

    public synchronized void onPanoramaSaved() {
        mAlgoState.onPictureSaved();
    }

    public void onStillImageRequested() {
        mAlgoProcessor.onStillImageRequested();
    }

    @Override
    public void unRegisterPreviewCallBack() {
        mMorphoAlgo.unregisterPreviewCallback();
    }

    public void restartPreview() {
        // The error callback casts the context to CameraManager, so the context passed to the
        // constructor must be one.
        StartPreviewRequest request = new StartPreviewRequest(
                new CameraErrorCallback((CameraManager) mCameraContext));
        DeviceManager.instance().sendRequest(request);
    }

    public boolean needFinishByAlgo(int status) {
        return mMorphoAlgo.needFinishByAlgo(status);
    }

    @Override
    public synchronized void onInterrupt() {
        mAlgoState.onInterrupt();
    }

    @Override
    public synchronized void closeAlgo() {
        mAlgoState.onCloseAlgo();
    }

    public synchronized void onOutOfBounder() {
        mAlgoState.onOutOfBounder();
    }

    @Override
    public synchronized void onOrientationChanged(int degrees) {
        mAlgoState.onOrientationChanged(degrees);
    }

    @Override
    public int detectPreview() {
        // Detection has no effect in this class: detectPreview always returns 0 and both detect
        // callbacks do nothing.
        return 0;
    }

    @Override
    public void onDetectSuccess() {

    }

    @Override
    public void onDetectFailed() {
    }

    @Override
    public void startPreview() {
        mMorphoAlgo.startPreview();
    }

    @Override
    public void takePicture(Camera.PictureCallback callback, boolean needRestart) {
        boolean isNeedSound = false;
        MuteParameter muteParameter = mCameraContext.getParameter(MuteParameter.class);

        if (CameraUtil.isZslON(mCameraContext)) {
            // With ZSL on, the shutter sound is played here
            if (!muteParameter.getIsMute() && needRestart) {
                mCameraContext.getParameter(SoundParameter.class).playSound(6);
            }
        } else {
            // Otherwise the capture request plays the shutter sound
            isNeedSound = !muteParameter.getIsMute();
        }
        // Request take picture
        SimpleCaptureRequest request = new SimpleCaptureRequest(callback,
                isNeedSound);
        DeviceManager.instance().sendRequest(request);

        // Each call notifies the processor and raises the request count that
        // allRequestHasBeenTaken compares against.
        onStillImageRequested();
        mPictureRequestNum += 1;
    }

    @Override
    public boolean onPictureTaken(StillImageData data) {
        boolean bForceFinish = false;
        mPictureHasBeenTakenNum += 1;
        // MorphoAlgo decides from the status whether the panorama must stop; the result is
        // returned so the caller can finish early.
        if (needFinishByAlgo(data.getStatus())) {
            bForceFinish = true;
        }

        // reset focus mode to auto for the first image
        if (data.getPictureID() == 0) {
            FocusParameter focusParam = mCameraContext
                    .getParameter(FocusParameter.class);
            focusParam.set("auto");
            mCameraContext.setParameter(focusParam, true);
        }
        restartPreview();

        // Without ZSL the preview callback is registered again after each still.
        if (!CameraUtil.isZslON(mCameraContext)) {
            registerPreviewCallback();
        }
        return bForceFinish;
    }

    @Override
    public boolean allRequestHasBeenTaken() {
        // Example: 3 requested and 3 taken gives true; 0 requested and 0 taken gives false, so a
        // session with no pictures never counts as complete.
        return mPictureHasBeenTakenNum > 0
                && (mPictureHasBeenTakenNum == mPictureRequestNum);
    }

    @Override
    public void doEndAlgo() {
        mMorphoAlgo.endAlgo();
    }

    @Override
    public void doSave() {
        savePanoramaPicture();
    }

    @Override
    public void doFinishAlgo() {
        mMorphoAlgo.finishAlgo();
        // Both counters are reset so the next panorama starts counting from zero.
        mPictureHasBeenTakenNum = 0;
        mPictureRequestNum = 0;
    }

    @Override
    public void onAlgoFinished() {
        onCaptureAvailable();

    }

    @Override
    public void clearStillImageData() {
        // May be called before startAlgo has created the processor, so a null processor is
        // skipped.
        if (null != mAlgoProcessor) {
            mAlgoProcessor.clearStillImageData();
        }
    }

    private void setIsHorizontalShot(boolean isHorizontalShot) {
        this.mIsHorizontalShot = isHorizontalShot;
    }

    /**
     * Check if horizontal shot.
     *
     * @return: true if horizontal shot, false just if vertical shot.
     */
    public boolean isHorizontalShot() {
        return mIsHorizontalShot;
    }
}
