/*
 * Drives back-camera panorama capture by routing camera frames, capture events and lifecycle calls
 * to a MorphoAlgo engine and an AlgoProcessor. Behaviour depends on mAlgoState, which
 * onAlgoStateChanged swaps by pausing the old state and resuming the new one; most event entry
 * points lock this object and delegate to that state. Preview frames posted through
 * captureFrameHandle run on a handler thread and reach the current state. A successful startAlgo
 * creates the AlgoProcessor that later calls such as save, finishAlgo and endAlgo dereference.
 */
package com.huawei.camera2.mode.panorama.algo.back;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.mode.panorama.IPanoramaEventListener;
import com.huawei.camera2.mode.panorama.IPanoramaInterface;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.algo.AlgoInterface;
import com.huawei.camera2.mode.panorama.algo.AlgoProcessor;
import com.huawei.camera2.mode.panorama.algo.AlgoState;
import com.huawei.camera2.mode.panorama.algo.CancelState;
import com.huawei.camera2.mode.panorama.algo.CaptureState;
import com.huawei.camera2.mode.panorama.algo.IdleState;
import com.huawei.camera2.mode.panorama.algo.StillImageData;
import com.huawei.camera2.mode.panorama.back.BackPanoramaParameter;
import com.huawei.camera2.mode.panorama.mode.PanoramaCaptureFlowImpl;
import com.huawei.camera2.mode.panorama.ui.back.BackPanoramaGuideBar;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

/**
 * Main class to call the Morpho panorama algorithm
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC")
public class MorphoPanorama implements IPanoramaInterface, AlgoInterface,
        BackPanoramaGuideBar.OnWindowFocusStatusListener {
    private static final String TAG = "OSGI_NCAM_" + MorphoPanorama.class.getSimpleName();
    /**
     * Set true by startAlgo and updated by guide-bar focus callbacks; endAlgo plays its sound only
     * while this is true.
     */
    private boolean hasFocus;
    private IPanoramaModeContext mContext;
    private IPanoramaEventListener mPanoramaListener;
    private MorphoAlgo  mMorphoAlgo;
    private AlgoProcessor mAlgoProcessor;
    /**
     * Starts in IdleState and is replaced only through onAlgoStateChanged.
     */
    private AlgoState mAlgoState = new IdleState(this);
    private boolean mIsHorizontalShot = false;
    /**
     * Results received, incremented by onPictureHasTaken; compared with mPictureRequestNum and
     * reset to zero by doFinishAlgo.
     */
    private int mPictureHasBeenTakenNum=0;
    /**
     * Stills requested, incremented at the end of takePicture.
     */
    private int mPictureRequestNum=0;
    /**
     * Makes startAlgo set canHandlePreview to false only on the first successful start after
     * construction or after deactive.
     */
    private boolean hasRegisterDataHandle = false;
    /**
     * The last CaptureState entered; it is kept after leaving that state so onPanoramaCanceled can
     * still clear its take-picture timeout.
     */
    private AlgoState mCurrentCaptureState;
    private SilentCameraCharacteristics cameraCharacteristics;
    /**
     * use handlerThread to process captured yuv frames
     */
    private Handler mHandler = new Handler(HandlerThreadUtil.getLooper());
    /**
     * passes a captured frame to the current algo state
     */
    private class FrameProcessor implements Runnable {

        private byte[] mBuffer;
        public FrameProcessor(byte[] buffer){
            mBuffer = buffer;
        }

        @Override
        public void run() {
            Log.d(TAG, "mCurrentCaptureState handlImageReaderData");
            // Reads whichever state is current when this task runs on the handler thread, which
            // can differ from the state at the time the frame was posted.
            mAlgoState.handlImageReaderData(mBuffer);
        }
    }

    /**
     * MorphoPanorama constructor
     */
    public MorphoPanorama(IPanoramaModeContext context,
                          IPanoramaEventListener listener,
                          SilentCameraCharacteristics cameraCharacteristics) {
        mContext = context;
        // The engine gets this object back as its callback target; isTakePicture starts false
        // because no still is pending yet.
        mMorphoAlgo = new MorphoAlgo(mContext,this);
        mMorphoAlgo.isTakePicture = false;
        mPanoramaListener = listener;
        this.cameraCharacteristics = cameraCharacteristics;
        // Registers the preview callback immediately, so frames can reach MorphoAlgo before
        // startAlgo; deactive removes it again.
        realRegisterPreviewCallback();
    }

    @Override
    public synchronized void onAlgoStateChanged(AlgoState algoState) {
        Log.d(TAG, String.format("AlgoState: %s -> %s", mAlgoState.getClass().getSimpleName(),
                algoState.getClass().getSimpleName()));
        // The old state is paused before the swap and the new one resumed after it, all under the
        // lock, so no synchronized event sees a half-finished switch.
        mAlgoState.onPause();
        mAlgoState = algoState;
        if (algoState instanceof CaptureState) {
            Log.d(TAG, "mCurrentCaptureState");
            mCurrentCaptureState = algoState;
        }
        mAlgoState.onResume();
    }

    @Override
    public synchronized AlgoState getCurrentAlgoState() {
        return mAlgoState;
    }

    @Override
    public synchronized boolean onCapture() {
        BackPanoramaParameter parameter = BackPanoramaParameter.instance();
        // The shot direction is read from BackPanoramaParameter on every capture start, so
        // isHorizontalShot reflects the latest capture.
        setIsHorizontalShot(parameter.isHorizontalShot(mContext));
        return mAlgoState.onCapture();
    }

    @Override
    public void registerPreviewCallback() {
        mMorphoAlgo.registerPreviewCallbackHandle();
    }

    @Override
    public void save() {
        mAlgoProcessor.save();
    }

    @Override
    public void savePanoramaPicture() {
        mMorphoAlgo.savePanoramaPicture();
    }

    @Override
    public void finishAlgo() {
        mAlgoProcessor.finishAlgo();
    }
    /**
     * it is called when panorama is ready
     *
     * @return the creating of panoramaProcessor is successful or not.
     */
    @Override
    public boolean startAlgo() {
        SoundUtil.playSound(mContext.getContext(), 4);
        hasFocus = true;
        if (mContext.getBackPanoramaGuideBar() != null) {
            mContext.getBackPanoramaGuideBar().setWindowFocusStatusListener(this);
        }
        // If start fails no processor is initialized and false is returned; on a first failed
        // start mAlgoProcessor stays null, so the processor-backed methods must not be called yet.
        boolean processorCreating = mMorphoAlgo.start();
        if (processorCreating) {
            initializeAlgoProcessor();
            if (!hasRegisterDataHandle) {
                mMorphoAlgo.canHandlePreview = false;
                hasRegisterDataHandle = true;
            }
        }
        return processorCreating;
    }

    @Override
    public void endAlgo() {
        boolean isCancelState;
        // Only the state check is done under the lock; the sound and the processor call run
        // outside it.
        synchronized (this) {
            isCancelState = mAlgoState instanceof CancelState;
        }
        if (!isCancelState && hasFocus) {
            SoundUtil.playSound(mContext.getContext(), 9);
        }
        mAlgoProcessor.endAlgo();
    }

    public synchronized void onException() {
        mAlgoState.onException();
    }

    public synchronized void onCaptureEnabled(StillImageData pictureData) {
        mAlgoState.onCaptureEnabled(pictureData);
    }

    @Override
    public void addStillImage(StillImageData pictureData) {
        mAlgoProcessor.addStillImage(pictureData);
    }

    @Override
    public void algoAddStillImage(StillImageData pictureData) {
        mMorphoAlgo.addStillImage(pictureData);
    }

    @Override
    public boolean onPictureHasTaken(StillImageData pictureData) {
        // The counter rises before the null check, so a null result still counts toward
        // allRequestHasBeenTaken while returning false.
        mPictureHasBeenTakenNum++;
        boolean finishFlag = false;
        if (pictureData == null) {
            return false;
        }
        // MorphoAlgo decides from the picture status whether enough images exist to end capture;
        // that answer is returned to the caller.
        finishFlag = needFinishByAlgo(pictureData.getStatus());
        restartPreview();
        // With ZSL off, the preview handle removed in takePicture is registered again here; with
        // ZSL on it stays unregistered.
        if (!CameraUtil.isZslON()) {
            registerPreviewCallback();
        }
        return finishFlag;
    }

    @Override
    public void takePicture() {
        if (mContext.getMode() != null &&mContext.getMode().getCaptureFlow() instanceof PanoramaCaptureFlowImpl
                && mContext.getMode() != null && mContext.getMode().getCaptureFlow() != null) {
            ((PanoramaCaptureFlowImpl) mContext.getMode().getCaptureFlow()).setStartTakePicture(true);
        }
        // Preview handling is removed before MorphoAlgo takes the still, then the processor is
        // told of the request, and only then is the request counted.
        unRegisterPreviewCallBack();
        mMorphoAlgo.takePicture();
        onStillImageRequested();
        mPictureRequestNum++;
    }

    private  void initializeAlgoProcessor(){
        // The processor is created once and reused, but initialize runs on every successful start.
        if (mAlgoProcessor == null) {
            mAlgoProcessor = new AlgoProcessor(this, mContext);
        }
        mAlgoProcessor.initialize();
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
        Log.d(TAG, "cleanTakePictureTimeOutMessage");
        // Null if capture state was never entered, in which case there is no timeout to clear.
        if(mCurrentCaptureState != null) {
            mCurrentCaptureState.cleanTakePictureTimeOutMessage();
        }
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
        mMorphoAlgo.unRegisterPreviewCallbackHandle();
    }

    public void restartPreview(){
    }

    public boolean needFinishByAlgo(int isPictureEnough) {
        return mMorphoAlgo.needFinishByAlgo(isPictureEnough);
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
    public synchronized void onOrientationChanged(int orientation) {
        mAlgoState.onOrientationChanged(orientation);
    }

    @Override
    public void deactive() {
        unRealRegisterPreviewCallback();
        hasRegisterDataHandle = false;
        // The processor is released only in IdleState; in any other state it is kept. Clearing
        // hasRegisterDataHandle lets the next startAlgo reset canHandlePreview.
        if (mAlgoProcessor != null && mAlgoState instanceof IdleState) {
            Log.d(TAG, "mAlgoProcessor != null && mAlgoState instanceof IdleState");
            mAlgoProcessor.release();
        }
    }
    @Override
    public void destroy() {
        Log.d(TAG, "destroy release");
        if (mAlgoProcessor != null) {
            mAlgoProcessor.release();
        }
    }

    private void setIsHorizontalShot(boolean isHorizontalShot) {
        mIsHorizontalShot = isHorizontalShot;
    }

    public boolean isHorizontalShot() {
        return mIsHorizontalShot;
    }

    @Override
    public boolean allRequestHasBeenTaken() {
        // Two requests and two results give true; zero and zero give false, so this stays false
        // before any picture arrives.
        return mPictureHasBeenTakenNum>0&&mPictureHasBeenTakenNum==mPictureRequestNum;
    }

    @Override
    public int detectPreview() {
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
        // Counters reset so the next panorama starts counting requests and results from zero.
        mPictureHasBeenTakenNum = 0;
        mPictureRequestNum = 0;
    }

    @Override
    public void onAlgoFinished() {
        mPanoramaListener.onCaptureAvailable();
    }

    @Override
    public void clearStillImageData() {
        if (mAlgoProcessor != null) {
            mAlgoProcessor.clearStillImageData();
        }
    }

    @Override
    public void setSaveProgress(int progress) {
        BackPanoramaParameter parameter = BackPanoramaParameter.instance();
        // Stores the progress in the shared parameter, then notifies listeners under the key
        // save_progress_parameter.
        parameter.setSaveProgress(progress);
        BackPanoramaParameter.instance().notifyParameterChanged(null, "save_progress_parameter");
    }

    @Override
    public int getSaveProgress() {
        return mMorphoAlgo.getSaveProgress();
    }

    @Override
    public void captureFrameHandle(byte[] yuvData) {
        // Moves frame work off the caller's thread onto the shared handler thread; frames posted
        // here run in posting order.
        mHandler.post(new FrameProcessor(yuvData));
    }

    public void realRegisterPreviewCallback() {
        if (mContext != null && mContext.getMode() != null && mContext.getMode().getPreviewFlow() != null) {
            // Adds MorphoAlgo's callback as a post-capture handler; nothing happens if the
            // context, mode or preview flow is missing.
            mContext.getMode().getPreviewFlow().addPostCaptureHandler(mMorphoAlgo.mPreviewCallback);
        }
    }

    public void unRealRegisterPreviewCallback() {
        if (mContext != null && mContext.getMode() != null && mContext.getMode().getPreviewFlow() != null) {
            mContext.getMode().getPreviewFlow().removePostCaptureHandler(mMorphoAlgo.mPreviewCallback);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }
    /**
     * Converts each image to bytes and passes them with the image size to MorphoAlgo; the finally
     * block closes the image even when conversion throws, returning its buffer to the reader.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener(){
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            Log.begin(TAG, "onImageAvailable");
            // acquireNextImage can return null when no image is queued, in which case nothing is
            // logged as ended.
            image = reader.acquireNextImage();
            if (image != null) {
                byte[] imageData = null;
                try{
                    imageData = CameraUtil.getDataFromImage(image);
                    mMorphoAlgo.handlePreviewDate(imageData, image.getWidth(), image.getHeight());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                } finally {
                    try{
                        image.close();
                    } catch (Exception e2) {
                        Log.e(TAG, "image close exception: " + e2.getMessage());
                    }
                }
                Log.end(TAG, "onImageAvailable");
            }
        }
    };

    @Override
    public ImageReader.OnImageAvailableListener getImageAvailableListener() {
        return imageAvailableListener;
    }
}
