/*
 * Turns camera preview frames into per-effect thumbnails. The preview callback counts each YUV
 * frame and hands it to a handler thread, which converts it once into a pooled RGB bitmap and fans
 * that bitmap out to every registered EffectViewItem on a fixed thread pool. While the group is
 * shown, frame buffers come from a static byte-array pool and a separate register thread gives
 * them back to the camera one at a time. The bitmap pool, buffer pool, executor and register
 * thread are static, so all instances share them. onShow must run before frames arrive because it
 * sizes the pools and creates the register handler, and onMenuFadeOut stops the callback and frees
 * the buffers.
 */
package com.huawei.camera.model.feature.coloreffect;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetPreviewCallbackWithBufferRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.feature.coloreffect.BitmapPool.BitmapWrap;
import com.huawei.camera.model.parameter.DisplayOrientationParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.opengl.CameraScreenNail.OnFrameDrawnListener;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.HandlerThreadUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EffectViewGroup implements ParameterChangedListener {

    private static final String TAG = "CAMERA3_"
            + EffectViewGroup.class.getSimpleName();

    /**
     * Effect item size in pixels, truncated to int; used only to derive the preview target ratio
     * and height.
     */
    private static final int EFFECT_VIEW_ITEM_WITH = (int) EffectAnimation.mEffectItemWidth;
    private static final int EFFECT_VIEW_ITEM_HEIGHT = (int) EffectAnimation.mEffectItemHeight;
    /**
     * Static and shared by every instance; created once in initializeThreads with eight workers
     * that run the per-item effect work.
     */
    private static volatile ExecutorService mThreadPool;
    /**
     * Pool of RGB bitmaps sized to the rotated preview; rebuilt when that size changes or when it
     * cannot hand out a bitmap.
     */
    private static volatile BitmapPool mBitmapPool;
    /**
     * Pool of YUV byte arrays sized to the preview; buffers given to the camera come from here and
     * go back through freeBuffer.
     */
    private static volatile BufferPool mBufferPool;
    private static volatile HandlerThread mRegisterThread;

    private List<EffectViewItem> mEffectViewItems;
    private CameraContext mCameraContext;
    private ColorEffects mColorEffects;
    private Handler mHandler;
    /**
     * Stays -1 until initEffectViewItemSize reads it; initBitmapPool asserts it has been set.
     */
    private int mDisplayOrientation = -1;
    private int mPhoneOrientaiont = -1;
    private Handler mRegisterHandler;

    // width/height of the input image
    private int mYuvWidth;
    private int mYuvHeight;

    // width/height of the output image(rgb image)
    private int mRgbWidth;
    private int mRgbHeight;

    /**
     * Aspect ratio and height requested for the reduced preview, derived from the item size and
     * display orientation.
     */
    private float mTargetRatio;
    private int mTargetHeight;

    // Time preparePreview started, used to log the delay until the first frame arrives
    private long mPrepareStart = 0;
    /**
     * Frames seen since preparePreview reset it; written on the camera callback thread and read on
     * the processing thread, hence the synchronized accessors.
     */
    private int mFrameCount = 0;
    /**
     * Pending first-frame listener; while set it lifts the 15-frame warm-up skip, and it is
     * cleared once notified.
     */
    private FirstFrameListener mFrameProcessedListener = null;
    private int mProcessedFrames = 0;

    /**
     * Runs on the shared register thread; message 1 hands one more buffer to the camera without
     * touching the listener.
     */
    private class RegisterHandler extends Handler {

        RegisterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                registerPreviewCallback(false, null);
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Logs latency, counts the frame, asks for a buffer to be queued again while shown, and moves
     * the conversion to mHandler so this callback returns quickly.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        private long mLastTime = 0;

        @Override
        public void onPreviewFrame(byte[] yuvData, Camera camera) {

            long currentTime = System.currentTimeMillis();
            if (mPrepareStart != 0) {
                Log.d(TAG, String.format(
                        "from preparePreview to first onPreviewFrame cost time: %d ms",
                        (currentTime - mPrepareStart)));
                mPrepareStart = 0;
            }
            setFrameCount(mFrameCount + 1);

            if (mLastTime != 0) {
                long timeInterval = currentTime - mLastTime;
                Log.d(TAG, String.format("onPreviewFrame frame interval is %d ms", timeInterval));
            }
            mLastTime = currentTime;

            // The hasMessages check keeps at most one request pending, so a burst of frames does
            // not queue duplicate re-registrations.
            if (mShown) {
                synchronized (this) {
                    if (!mRegisterHandler.hasMessages(1)) {
                        mRegisterHandler.sendEmptyMessage(1);
                    }
                }
            }

            // The buffer travels with the task; processPreviewFrame frees it back to mBufferPool
            // on every path.
            mHandler.post(new FrameProcessor(yuvData));
        }
    };

    private boolean mShown = false;
    private BitmapWrap mBitmapWrap;
    private String mSelectEffect;
    private String mOldEffect;

    public interface FirstFrameListener {
        void onFirstFrameProcessed();
    }

    /**
     * Parsed to the worker count of the effect thread pool.
     */
    private static final String THREADPOOLCOUNT = "8";

    public EffectViewGroup(CameraContext cameraContext) {
        mCameraContext = cameraContext;
        mEffectViewItems = new CopyOnWriteArrayList<EffectViewItem>();
        mHandler = new Handler(HandlerThreadUtil.getLooper());
        mColorEffects = ((CameraActivity) mCameraContext.getActivity()).getColorEffects();
    }

    /**
     * Registers an item only if no existing item uses effectValue and links the item back to this
     * group; returns false for a duplicate. effectValue must not be null.
     */
    public boolean add(EffectViewItem item, String effectValue) {
        boolean isAdd = false;
        if (!isValueExists(effectValue)) {
            mEffectViewItems.add(item);
            item.setEffectInfo(this, effectValue);
            isAdd = true;
        }
        return isAdd;
    }

    private boolean isValueExists(String value) {
        AssertUtil.Assert(value != null);
        for (EffectViewItem item : mEffectViewItems) {
            if (value.equals(item.getEffectName())) {
                return true;
            }
        }
        return false;
    }

    private class FrameProcessor implements Runnable {

        private byte[] mBuffer;

        public FrameProcessor(byte[] buffer) {
            mBuffer = buffer;
        }

        @Override
        public void run() {
            processPreviewFrame(mBuffer);
        }
    }

    /**
     * Frames are dropped when there are no items, on the first frame, and, while no first-frame
     * listener is pending, for every frame up to 15. Without a listener, frames 1 to 15 are
     * dropped and frame 16 is the first one processed; with a listener, frame 2 is. Every path
     * frees the YUV buffer.
     */
    private void processPreviewFrame(final byte[] yuvData) {
        int frameCount = getFrameCount();
        if ((mEffectViewItems.size() > 0) &&
            (frameCount != 1) &&
            ((mFrameProcessedListener != null) || (frameCount > 15))) {

            long start = System.currentTimeMillis();
            final BitmapWrap bitmapWrap = mBitmapPool.getBitmapWrap();
            if (bitmapWrap != null) {
                // Reference held by this method across the fan-out; the decRef below drops it.
                bitmapWrap.incRef();

                CameraIdParameter parameter = mCameraContext
                        .getParameter(CameraIdParameter.class);

                // hiddenFlag is 0 while shown and 1 after onHide; the camera flag is 1 for the
                // front camera.
                int hiddenFlag = mShown ? 0 : 1;
                mColorEffects.setBitmapPixelsByYuv(yuvData, mYuvWidth, mYuvHeight,
                        bitmapWrap.getBitmap(), mDisplayOrientation,
                        parameter.isFrontCamera() ? 1 : 0, hiddenFlag);

                Log.d(TAG, String
                        .format("setBitmapPixels(yuv[%d, %d]->rgb[%d, %d], rotate %d, mShown %b) cost time : %d",
                                mYuvWidth, mYuvHeight, mRgbWidth, mRgbHeight,
                                mDisplayOrientation, mShown, System.currentTimeMillis() - start));

                // Each item gets its own reference before its task is queued, and
                // EffectViewItem.onPreviewFrame drops it either at once when hidden or after
                // applying the effect. With three items the wrap gains this method's, three item
                // and one recent-bitmap reference, and the decRef below leaves four.
                for (final EffectViewItem item : mEffectViewItems) {
                    bitmapWrap.incRef();
                    synchronized (this) {
                        mThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                item.onPreviewFrame(bitmapWrap);
                            }
                        });
                    }
                }

                // Kept as the recent bitmap so items shown later can render it without waiting for
                // a new frame.
                setRecentBitmapWrap(bitmapWrap);

                // decRef here means that bitmapWrap can be used as recent bitmap after all of the
                // effects view item completes the applyEffect!!
                bitmapWrap.decRef();
                mBufferPool.freeBuffer(yuvData);

                // The listener fires on the first frame that reaches this point and is then
                // cleared, so it is notified once.
                if (mFrameProcessedListener != null) {
                    mProcessedFrames++;
                    if (mProcessedFrames >= 1) {
                        mFrameProcessedListener.onFirstFrameProcessed();
                        mFrameProcessedListener = null;
                    }
                }
            } else {
                Log.e(TAG, "Can not get BitmapWrap, drop frame.");
                mBufferPool.freeBuffer(yuvData);

                // BitmapPool can not allocate an available item, e.g. when effect items
                // did not give back their bitmaps; recreate the pool.
                Log.e(TAG, String.format(
                        "Fatal: bitmap pool can not alloc any items, try to recreate it.(%d, %d)",
                        mRgbWidth, mRgbHeight));
                mBitmapPool.release();
                mBitmapPool = new BitmapPool(mRgbWidth, mRgbHeight);
            }
        } else {
            // EffectViewGroup is reset, or some of EffectViewItems are animating.
            Log.e(TAG, "mEffectViewItems.size() <= 0 or animating, drop frame.");
            mBufferPool.freeBuffer(yuvData);
        }
    }

    public int getPhoneRotation() {
        return mPhoneOrientaiont;
    }

    /**
     * Order matters: preparePreview sets the orientation and initBufferPool the YUV size, both of
     * which initBitmapPool needs. The threads must also exist before buffers can be re-registered.
     * Clears any previous selection.
     */
    public void onShow(OnFrameDrawnListener firstFrameListener) {
        long start = System.currentTimeMillis();
        mShown = true;
        mSelectEffect = null;
        preparePreview(firstFrameListener);
        initializeMemory();
        initializeThreads();

        for (EffectViewItem item : mEffectViewItems) {
            item.onShow();
        }

        Log.d(TAG, "onShow cost: " + (System.currentTimeMillis() - start));
    }

    /**
     * Records orientation and target size, then requests a preview with the target ratio and
     * height; resetting the counters restarts the warm-up skip in processPreviewFrame.
     */
    private void preparePreview(OnFrameDrawnListener listener) {
        initEffectViewItemSize();
        PreviewSizeParameter parameter = mCameraContext
                .getParameter(PreviewSizeParameter.class);
        EffectAnimation.setAnimationParameters(parameter.get());

        mPrepareStart = System.currentTimeMillis();
        mCameraContext.setFirstFrameListener(listener);
        parameter.setPreviewSizeWithRatioHeight(mTargetRatio, mTargetHeight, 144);

        setFrameCount(0);
        mProcessedFrames = 0;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean immediately) {
        if (parameter instanceof CameraIdParameter) {
            initEffectViewItemSize();
            initializeMemory();
        }
    }

    /**
     * For 90 or 270 degrees width and height swap. A 160x120 item at 90 gives target height 160
     * and ratio 120/160 = 0.75; at 0 it gives height 120 and ratio 160/120 ≈ 1.33. If the
     * parameter is null, the previous values stay.
     */
    private void initEffectViewItemSize() {
        DisplayOrientationParameter parameter = mCameraContext
                .getParameter(DisplayOrientationParameter.class);
        if (parameter == null) {
            Log.e(TAG, "get DisplayOrientationParameter return null.");
        } else {
            mPhoneOrientaiont = ActivityUtil.getDisplayRotation(mCameraContext.getActivity());
            mDisplayOrientation = parameter.get();

            if (mDisplayOrientation == 90 || mDisplayOrientation == 270) {
                mTargetHeight = EFFECT_VIEW_ITEM_WITH;
                mTargetRatio = (float) EFFECT_VIEW_ITEM_HEIGHT / EFFECT_VIEW_ITEM_WITH;
            } else {
                mTargetHeight = EFFECT_VIEW_ITEM_HEIGHT;
                mTargetRatio = (float) EFFECT_VIEW_ITEM_WITH / EFFECT_VIEW_ITEM_HEIGHT;
            }
        }
    }

    /**
     * Takes the current preview size as the YUV size and keeps the static pool unless its size
     * differs, in which case the pool is released and rebuilt.
     */
    private void initBufferPool() {
        PreviewSizeParameter parameter = mCameraContext
                .getParameter(PreviewSizeParameter.class);

        if (parameter == null) {
            Log.e(TAG, "initBufferPool parameter is null");
        } else {
            Size previewSize = parameter.get();
            mYuvWidth = previewSize.width;
            mYuvHeight = previewSize.height;

            if (mBufferPool == null) {
                mBufferPool = createBufferPool();
            } else {
                if (mBufferPool.getWidth() != mYuvWidth
                        || mBufferPool.getHeight() != mYuvHeight) {
                    Log.d(TAG, String.format(
                            "Recreate BufferPool, (width,height) changed from (%d,%d) to (%d,%d).",
                            mBufferPool.getWidth(), mBufferPool.getHeight(), mYuvWidth, mYuvHeight));
                    mBufferPool.release();
                    mBufferPool = createBufferPool();
                }
            }
        }
    }

    private BufferPool createBufferPool() {
        return new ByteArrayPool(mYuvWidth, mYuvHeight);
    }

    /**
     * The RGB bitmap is the frame rotated to the display orientation: a 176x144 preview at 90
     * degrees gives 144x176 bitmaps, and at 0 degrees 176x144.
     */
    private void initBitmapPool() {
        AssertUtil.Assert(mDisplayOrientation != -1);
        AssertUtil.Assert(mYuvWidth != 0);

        if (mDisplayOrientation == 90 || mDisplayOrientation == 270) {
            mRgbWidth = mYuvHeight;
            mRgbHeight = mYuvWidth;
        } else {
            mRgbWidth = mYuvWidth;
            mRgbHeight = mYuvHeight;
        }

        if (mBitmapPool == null) {
            mBitmapPool = new BitmapPool(mRgbWidth, mRgbHeight);
        } else {
            if (mBitmapPool.getWidth() != mRgbWidth
                    || mBitmapPool.getHeight() != mRgbHeight) {
                Log.d(TAG, String.format(
                        "Recreate BitmapPool, (width,height) changed from (%d,%d) to (%d,%d).",
                        mBitmapPool.getWidth(), mBitmapPool.getHeight(), mRgbWidth, mRgbHeight));
                mBitmapPool.release();
                mBitmapPool = new BitmapPool(mRgbWidth, mRgbHeight);
            }
        }
    }

    private void initializeMemory() {
        initBufferPool();
        initBitmapPool();
    }

    /**
     * Creates the shared executor and register thread on first use, and this instance's handler on
     * that thread's looper; later calls keep the existing ones.
     */
    private void initializeThreads() {
        synchronized (this) {
            if (mThreadPool == null) {
                mThreadPool = Executors
                         .newFixedThreadPool(Integer.parseInt(THREADPOOLCOUNT));
            }

            if (mRegisterThread == null) {
                mRegisterThread = new HandlerThread("EffectRegisterCallback");
                mRegisterThread.start();
            }
            if (mRegisterHandler == null) {
                mRegisterHandler = new RegisterHandler(mRegisterThread.getLooper());
            }
        }
    }

    /**
     * Clears mShown, so the callback stops queuing buffers and remaining frames are converted with
     * the hidden flag, then restores the preview size changed in preparePreview. Buffers stay
     * registered until onMenuFadeOut.
     */
    public void onHide() {
        Log.d(TAG, "onHide");
        mShown = false;

        PreviewSizeParameter parameter = mCameraContext
                .getParameter(PreviewSizeParameter.class);
        parameter.restorePreviewSize();
    }

    /**
     * Register preview callback in order to receive original frame data from Android.
     * @param firstStart true means it's the first time to register callback;
     *                   false means callback has already been registered.
     * @param listener  The first frame event listener.
     */
    public void registerPreviewCallback(boolean firstStart, FirstFrameListener listener) {
        // Needs onShow to have created the buffer pool first.
        if (mBufferPool == null) {
            Log.e(TAG, "registerPreviewCallback mBufferPool is null.");
        } else {
            byte[] oneBuffer = mBufferPool.getBuffer();
            // With the pool exhausted, this retries in 10 ms on the register thread with at most
            // one retry pending. It relies on mRegisterHandler, so initializeThreads must have
            // run.
            if (oneBuffer == null) {
                Log.e(TAG, "registerPreviewCallback can not getBuffer, may drop frame.");
                synchronized (this) {
                    if (!mRegisterHandler.hasMessages(1)) {
                        mRegisterHandler.sendEmptyMessageDelayed(1, 10);
                    }
                }
            } else {
                List<byte[]> buffers = new ArrayList<byte[]>();
                buffers.add(oneBuffer);

                // On first start two buffers are queued, letting the camera fill one while the
                // other is being processed.
                if (firstStart) {
                    byte[] anotherBuffer = mBufferPool.getBuffer();
                    if (anotherBuffer != null) {
                        buffers.add(anotherBuffer);
                    } else {
                        Log.e(TAG, "Get one more buffer fail.");
                    }
                }

                // Only a non-null listener replaces the pending one, so re-registrations from the
                // register thread keep it.
                if (listener != null) {
                    mFrameProcessedListener = listener;
                }
                DeviceManager.instance().sendRequest(new SetPreviewCallbackWithBufferRequest(mPreviewCallback, buffers));
            }
        }
    }

    /**
     * Returns every buffer to the pool and clears the camera callback with a null request.
     */
    private void unregisterPreviewCallback() {
        if (mBufferPool == null) {
            Log.e(TAG, "unregisterPreviewCallback mBufferPool is null.");
        } else {
            mBufferPool.freeAllBuffers();
            DeviceManager.instance().sendRequest(new SetPreviewCallbackWithBufferRequest(null, null));
        }
    }

    /**
     * Increments the new wrap before releasing the old one, so passing the wrap that is already
     * recent never lets its count drop in between.
     */
    private synchronized void setRecentBitmapWrap(BitmapWrap bitmapWrap) {
        bitmapWrap.incRef();
        releaseRecentBitmapWrap();
        mBitmapWrap = bitmapWrap;
    }

    /**
     * Returns the recent wrap with an extra reference that the caller must drop, as EffectViewItem
     * does in applyEffectAndPost; returns null when no frame has been kept or after a release.
     */
    public synchronized BitmapWrap getRecentBitmapWrap() {
        BitmapWrap bitmapWrap = mBitmapWrap;
        if (bitmapWrap != null) {
            bitmapWrap.incRef();
        }
        return bitmapWrap;
    }

    private synchronized void releaseRecentBitmapWrap() {
        if (mBitmapWrap != null) {
            mBitmapWrap.decRef();
            mBitmapWrap = null;
        }
    }

    public void setSelect(String selectString) {
        mSelectEffect = selectString;
    }

    public String getOldEffect() {
        return mOldEffect;
    }

    /**
     * Hides every item, stops the preview callback and drops the recent-bitmap reference.
     */
    public void onMenuFadeOut() {
        for (EffectViewItem item : mEffectViewItems) {
            item.onHide();
        }

        unregisterPreviewCallback();
        releaseRecentBitmapWrap();
    }

    private synchronized void setFrameCount(int frameCount) {
        mFrameCount = frameCount;
    }

    private synchronized int getFrameCount() {
        return mFrameCount;
    }
}
