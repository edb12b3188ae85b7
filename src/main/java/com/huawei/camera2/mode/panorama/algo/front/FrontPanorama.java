/*
 * Drives the front-camera panorama flow by linking the mode's panorama interfaces with a FrontAlgo
 * native wrapper and an AlgoProcessor. Events from the mode, such as capture, interrupt and
 * orientation, are forwarded under the object lock to the current AlgoState object, which is
 * swapped by onAlgoStateChanged. Preview frames reach captureFrameHandle and are posted to a
 * shared handler thread, where the state current at run time handles them. startAlgo must run
 * first because it creates the AlgoProcessor and registers the preview callback. takePicture and
 * onPictureHasTaken count requests and results until doFinishAlgo resets both counts.
 */
package com.huawei.camera2.mode.panorama.algo.front;

import android.media.ImageReader;
import android.os.Handler;

import com.huawei.camera2.mode.panorama.IPanoramaEventListener;
import com.huawei.camera2.mode.panorama.IPanoramaInterface;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.algo.AlgoInterface;
import com.huawei.camera2.mode.panorama.algo.AlgoProcessor;
import com.huawei.camera2.mode.panorama.algo.AlgoState;
import com.huawei.camera2.mode.panorama.algo.CaptureState;
import com.huawei.camera2.mode.panorama.algo.IdleState;
import com.huawei.camera2.mode.panorama.algo.PrepareState;
import com.huawei.camera2.mode.panorama.algo.PreviewState;
import com.huawei.camera2.mode.panorama.algo.StillImageData;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaParameter;
import com.huawei.camera2.mode.panorama.mode.PanoramaCaptureFlowImpl;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

/**
 * <ul>
 * <li>front panorama</li>
 * </ul>
 */
@SuppressWarnings("IS2_INCONSISTENT_SYNC")
public class FrontPanorama implements IPanoramaInterface, AlgoInterface {
    /**
     * Tag for log
     */
    private final static String TAG = "OSGI_NCAM_" + FrontPanorama.class.getSimpleName();

    private IPanoramaModeContext mContext;
    private IPanoramaEventListener mPanoramaListener;

    /**
     * Every instance starts idle; the state changes only through onAlgoStateChanged.
     */
    private AlgoState mAlgoState = new IdleState(this);
    /**
     * Holds the latest capture state so that onPanoramaCanceled can clear its take-picture timeout
     * after the flow has moved to another state.
     */
    private AlgoState mCurrentCaptureState;

    private AlgoProcessor mAlgoProcessor;
    private FrontAlgo mFrontAlgo;

    /**
     * Incremented once per non-null result in onPictureHasTaken; reset with the request count in
     * doFinishAlgo.
     */
    private int mPictureHasBeenTakenNum = 0;
    private int mPictureRequestNum = 0;

    /**
     * Keeps startAlgo from adding the preview callback twice; deactive clears it so the next
     * startAlgo registers again.
     */
    private boolean hasRegisterDataHandle = false;
    /**
     * Frame work runs on the looper from HandlerThreadUtil rather than on the thread that delivers
     * the frame.
     */
    private Handler mHandler = new Handler(HandlerThreadUtil.getLooper());

    /**
     * instant
     *
     * @param context IPanoramaModeContext
     * @param listener IPanoramaEventListener
     */
    public FrontPanorama(IPanoramaModeContext context, IPanoramaEventListener listener) {
        this.mContext = context;
        this.mFrontAlgo = new FrontAlgo(context, this);
        this.mPanoramaListener = listener;
        hasRegisterDataHandle = false;
    }

    @Override
    public void deactive() {
        // The preview callback is removed before the flag is cleared; the processor is released
        // only when idle, so an active capture keeps its processor.
        unRealRegisterPreviewCallback();
        hasRegisterDataHandle = false;
        if (mAlgoProcessor != null && mAlgoState instanceof IdleState) {
            Log.d(TAG, "mAlgoProcessor != null && && mAlgoState instanceof IdleState");
            mAlgoProcessor.release();
        }
    }

    @Override
    public void destroy() {
        // destroy release
        Log.d(TAG, "destroy release");
        if (mAlgoProcessor != null) {
            mAlgoProcessor.release();
        }
    }

    @Override
    public synchronized void onAlgoStateChanged(AlgoState state) {
        Log.d(TAG, String.format("AlgoState: %s -> %s",
                mAlgoState.getClass().getSimpleName(), state.getClass().getSimpleName()));
        // switching to preview is only allowed from capture or prepare state
        if (state instanceof PreviewState) {
            if (!(mAlgoState instanceof CaptureState) && !(mAlgoState instanceof PrepareState)) {
                return;
            }
        }

        mAlgoState.onPause();
        mAlgoState = state;
        if (state instanceof CaptureState) {
            Log.d(TAG, "mCurrentCaptureState");
            mCurrentCaptureState = state;
        }
        mAlgoState.onResume();
    }

    @Override
    public synchronized AlgoState getCurrentAlgoState() {
        return mAlgoState;
    }

    @Override
    public boolean startAlgo() {
        Log.d(TAG, "startAlgo");
        // The processor is created or re-initialized only when FrontAlgo.start reports success,
        // but the preview callback below is registered either way.
        boolean ret = mFrontAlgo.start();
        if (ret) {
            initializeAlgoProcessor();
        }
        if (!hasRegisterDataHandle) {
            // The handle-preview flag is cleared on FrontAlgo before the callback is attached.
            mFrontAlgo.setHandlePreviewFlag(false);
            Log.e(TAG, "hasRegisterDataHandle == false");
            realRegisterPreviewCallback();
            hasRegisterDataHandle = true;
        }
        return ret;
    }

    @Override
    public synchronized void endAlgo() {
        finishStillImageProcessor();
    }

    @Override
    public void finishAlgo() {
        mFrontAlgo.setIgnorPreview();
        if (mAlgoProcessor != null) {
            mAlgoProcessor.finishAlgo();
        }
    }

    @Override
    public void doEndAlgo() {
        // do nothing
    }

    @Override
    public boolean allRequestHasBeenTaken() {
        // Both counts start at 0, so this is false until at least one picture is taken; for
        // example, 2 requested and 2 taken gives true, and 2 requested and 1 taken gives false.
        return mPictureHasBeenTakenNum == mPictureRequestNum &&
                mPictureHasBeenTakenNum > 0;
    }

    @Override
    public void registerPreviewCallback() {
        mFrontAlgo.registerPreviewCallbackHandle();
    }

    @Override
    public void unRegisterPreviewCallBack() {
        mFrontAlgo.unRegisterPreviewCallbackHandle();
    }

    @Override
    public void save() {
        // Depends on startAlgo having created the processor, since there is no null check here.
        mAlgoProcessor.save();
    }

    @Override
    public void savePanoramaPicture() {
        // savePanoramaPicture and doSave lead to the same FrontAlgo call.
        mFrontAlgo.savePanoramaPicture();
    }

    @Override
    public void doSave() {
        mFrontAlgo.savePanoramaPicture();
    }

    @Override
    public void setSaveProgress(int progress) {

    }

    @Override
    public int getSaveProgress() {
        return 0;
    }

    @Override
    public void addStillImage(StillImageData data) {
        // Like save, this needs the processor created by a successful startAlgo.
        mAlgoProcessor.addStillImage(data);
    }

    @Override
    public void algoAddStillImage(StillImageData data) {
        mFrontAlgo.addStillImage(data);
    }

    @SuppressWarnings("BC_UNCONFIRMED_CAST")
    @Override
    public boolean onPictureHasTaken(StillImageData data) {
        // A null result returns false without counting it as taken.
        if (data == null) {
            return false;
        }
        mFrontAlgo.doWhenPictureTaken();
        // The cast assumes every result passed to this class is a FrontStillImageData.
        FrontStillImageData frontData = (FrontStillImageData) data;
        // The count rises before needFinishAndSave, so allRequestHasBeenTaken already includes
        // this picture when the algorithm decides to finish.
        mPictureHasBeenTakenNum++;
        return mFrontAlgo.needFinishAndSave(frontData);
    }

    @Override
    public void takePicture() {
        // The count grows after each accepted call, so calls proceed at counts 0 to 3, and the
        // fifth call onward returns until doFinishAlgo resets the count, giving at most four
        // requests.
        if (mPictureRequestNum > 3) {
            return;
        }
        if (mContext.getMode() != null
                && mContext.getMode().getCaptureFlow() instanceof PanoramaCaptureFlowImpl) {
            ((PanoramaCaptureFlowImpl) mContext.getMode().getCaptureFlow()).setStartTakePicture(true);
        }

        // The preview callback handle is unregistered before the still capture is requested, and
        // the request is counted only after the processor is told.
        unRegisterPreviewCallBack();
        mFrontAlgo.takePicture();
        onStillImageRequested();
        mPictureRequestNum++;
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void doFinishAlgo() {
        // Clears the front panorama UI parameters and notifies listeners before finishing the
        // native algorithm.
        FrontPanoramaParameter panoramaParameter = mContext.getFrontPanoramaParameter();
        panoramaParameter.setHintID(2131427395);
        panoramaParameter.clear();
        panoramaParameter.notifyParameterChanged(FrontPanoramaParameter.class, null);
        mFrontAlgo.finishAlgo();

        // Zeroing both counters re-enables takePicture and makes allRequestHasBeenTaken false for
        // the next round.
        mPictureRequestNum = 0;
        mPictureHasBeenTakenNum = 0;
    }

    @Override
    public void onAlgoFinished() {
        // do nothing
    }

    @Override
    public void clearStillImageData() {
        if (mAlgoProcessor != null) {
            mAlgoProcessor.clearStillImageData();
        }
    }

    private void onStillImageRequested() {
        if (mAlgoProcessor != null) {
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
    public synchronized void onOrientationChanged(int orientation) {
        mAlgoState.onOrientationChanged(orientation);
    }

    @Override
    public void onPanoramaStopped() {
        // The drawn success region is cleared before the listener hears of the stop.
        clearSuccessRect();
        mPanoramaListener.onPanoramaStopped();
    }

    @Override
    public void onPanoramaFinished() {
        mPanoramaListener.onPanoramaFinished();
    }

    @Override
    public void onPanoramaCanceled() {
        Log.d(TAG, "cleanTakePictureTimeOutMessage");
        // The capture state may be null if no capture state was ever entered, and then only the
        // listener is notified.
        if (mCurrentCaptureState != null) {
            mCurrentCaptureState.cleanTakePictureTimeOutMessage();
        }
        mPanoramaListener.onPanoramaCanceled();
    }

    @Override
    public void onCaptureAvailable() {
        mPanoramaListener.onCaptureAvailable();
    }

    /**
     * register sensor without detect
     */
    public void registerSensor() {
        mFrontAlgo.registerSensor();
    }

    /**
     * unregister sensor
     */
    public void unRegisterSensor() {
        mFrontAlgo.unRegisterSensor();
    }

    /**
     * <ul>
     * <li>processor do detect</li>
     * </ul>
     */
    public void startDetect() {
        if (mAlgoProcessor != null) {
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

    public synchronized void onCaptureEnabled(StillImageData stillImageData) {
        mAlgoState.onCaptureEnabled(stillImageData);
    }

    /**
     * [initialize AlgoProcessor]
     */
    private void initializeAlgoProcessor() {
        // One processor is kept across starts and is only re-initialized on later starts.
        if (mAlgoProcessor == null) {
            mAlgoProcessor = new AlgoProcessor(this, mContext);
        }
        mAlgoProcessor.initialize();
    }

    /**
     * [finish StillImage Processor]
     */
    private void finishStillImageProcessor() {
        if (mAlgoProcessor != null) {
            // Blocks until the processor reports every queued still image processed; it does
            // nothing when no processor exists.
            mAlgoProcessor.waitAllStillImageProcessed();
        }
    }

    @Override
    public ImageReader.OnImageAvailableListener getImageAvailableListener() {
        // This class supplies no ImageReader listener.
        return null;
    }

    public synchronized void onPanoramaSaved() {
        mAlgoState.onPictureSaved();
    }

    // front panorama
    public synchronized void onOutOfBounder() {
        mAlgoState.onOutOfBounder();
    }

    public void clearSuccessRect() {
        // Resets the region, animation info and animation flag, then notifies with no class and
        // the key clean_parameter.
        FrontPanoramaParameter panoramaParameter = mContext.getFrontPanoramaParameter();
        panoramaParameter.clear();
        panoramaParameter.setAnimationInfo(null);
        panoramaParameter.setNeedShowAnimation(false);
        panoramaParameter.notifyParameterChanged(null, "clean_parameter");
    }

    /**
     * Carries one frame buffer to the handler thread, keeping the array reference without copying
     * it.
     */
    private class FrameProcessor implements Runnable {
        private byte[] buffer;

        public FrameProcessor(final byte[] buffer) {
            this.buffer = buffer;
        }

        @Override
        public void run() {
            Log.d(TAG, "currentCaptureState handlImageReaderData");
            // The state is read when the task runs, not when it is posted, so a state change in
            // between sends the frame to the new state.
            mAlgoState.handlImageReaderData(buffer);
        }
    }

    /**
     * Send algorithm objects to send image data
     *
     * @param yuv byte[]
     */
    @Override
    public void captureFrameHandle(final byte[] yuv) {
        // Returns at once; each frame is queued on the handler in arrival order.
        mHandler.post(new FrameProcessor(yuv));
    }

    /**
     * real register preview callback
     */
    public void realRegisterPreviewCallback() {
        // Attaches FrontAlgo's preview callback object directly to the preview flow; it does
        // nothing if the context, mode or preview flow is null.
        if (mContext != null && mContext.getMode() != null
                && mContext.getMode().getPreviewFlow() != null) {
            mContext.getMode().getPreviewFlow().addPostCaptureHandler(mFrontAlgo.mPreviewCallback);
        }
    }

    /**
     * real unregister preview callback
     */
    public void unRealRegisterPreviewCallback() {
        if (mContext != null && mContext.getMode() != null
                && mContext.getMode().getPreviewFlow() != null) {
            // Removes the same callback object that realRegisterPreviewCallback added, under the
            // same null checks.
            mContext.getMode().getPreviewFlow().removePostCaptureHandler(mFrontAlgo.mPreviewCallback);
        }
    }

}
