/*
 * Runs panorama algorithm work on one background HandlerThread. initialize starts the thread, and
 * every later step (feeding stills, detecting, ending, saving, finishing) is posted to it as a
 * Runnable, so the steps run in posting order. Callers count requested stills with
 * onStillImageRequested, and each image that reaches the algorithm lowers that count. endAlgo
 * posts a wait that drains the queue before posting the end step, so the end runs only after the
 * count reaches zero. The posting methods need initialize to have run first, since the handlers
 * are created there.
 */
package com.huawei.camera2.mode.panorama.algo;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AlgoProcessor {
    private static final String TAG = "OSGI_NCAM_" + AlgoProcessor.class.getSimpleName();

    private HandlerThread mHandlerThread;
    private Handler mWaitProcessHandler;
    private Handler mAlgoProcessHandler;
    /**
     * Stills requested but not yet handed to the algorithm; clearStillImageData, release and the
     * finish runnable reset it to zero.
     */
    private int mRequestNum = 0;
    private AlgoInterface mAlgoInterface;
    private IPanoramaModeContext mContext;
    private Object mSyncObj = new Object();
    /**
     * Starts open; addStillImage closes it and processPendingImage reopens it once the count falls
     * to zero or below, waking a blocked wait loop.
     */
    private ConditionVariable mStillImageCondition = new ConditionVariable(true);
    /**
     * Filled on the caller's thread and polled on the processing thread.
     */
    private final ConcurrentLinkedQueue<StillImageData> mPendingImages = new ConcurrentLinkedQueue<>();

    public AlgoProcessor(AlgoInterface algoInterface, IPanoramaModeContext context) {
        mAlgoInterface = algoInterface;
        mContext = context;
    }

    /**
     * Closing the condition before queueing keeps the wait loop blocking until this image is
     * processed; either this runnable or the wait loop may poll the image first, and the other
     * then finds the queue empty.
     */
    public void addStillImage(final StillImageData data) {

        mStillImageCondition.close();
        mPendingImages.add(data);
        Runnable stillImageRunnable = new Runnable() {
            @Override
            public void run() {
                processPendingImage();
            }
        };
        mAlgoProcessHandler.post(stillImageRunnable);
    }

    /**
     * Hands the oldest queued image to the algorithm and lowers the count, returning false without
     * touching the count when the queue is empty; e.g. two requests give a count of 2, and after
     * two images it is 0 and the condition opens.
     */
    private boolean processPendingImage() {
        StillImageData data = mPendingImages.poll();
        if (data == null) {
            return false;
        }
        mAlgoInterface.algoAddStillImage(data);
        mRequestNum--;
        if (mRequestNum <= 0) {
            mStillImageCondition.open();
        }
        return true;
    }

    private void doEndAlgo() {
        Runnable endAlgoRunnable = new Runnable() {
            @Override
            public void run() {
                mAlgoInterface.doEndAlgo();
            }
        };
        mAlgoProcessHandler.post(endAlgoRunnable);
    }

    public void initialize() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("AlgoProcessThread");
            mHandlerThread.start();
            // Both handlers share one looper, so a wait runnable posted before an end runnable
            // finishes completely before the end runs.
            mWaitProcessHandler = new Handler(mHandlerThread.getLooper());
            mAlgoProcessHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * Quitting the looper drops runnables still queued; the queue and count are reset so a later
     * initialize starts from zero.
     */
    public void release() {
        synchronized (mSyncObj) {
            if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }
        }
        mPendingImages.clear();
        mRequestNum = 0;
    }

    public void onStillImageRequested() {
        mRequestNum += 1;
    }

    /**
     * Holds the processing thread until all requested still images have been handed to the algorithm.
     */
    public void waitAllStillImageProcessed() {
        // Nothing is posted when no still is outstanding or the thread is gone.
        if (mRequestNum != 0 && mHandlerThread != null) {
            mWaitProcessHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Hands queued images to the algorithm itself, else blocks in 100 ms slices,
                    // rechecking the count after each, so a missed open cannot hang the thread.
                    while (mRequestNum > 0) {
                        if (!processPendingImage()) {
                            mStillImageCondition.block(100);
                        }
                    }
                }
            });
        }
    }

    public void endAlgo() {
        waitAllStillImageProcessed();
        doEndAlgo();
    }

    public void save() {
        doSave();
    }

    private void doSave() {
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                mAlgoInterface.doSave();
            }
        };
        mAlgoProcessHandler.post(saveRunnable);
    }

    public void finishAlgo() {
        doFinishAlgo();
    }

    private void doFinishAlgo() {
        Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                // Finishes the algorithm, resets the count, reports capture availability and
                // panorama finish, and then returns to IdleState so a new sweep can start.
                mAlgoInterface.doFinishAlgo();
                mAlgoInterface.onAlgoFinished();
                mRequestNum = 0;
                mAlgoInterface.onCaptureAvailable();
                mAlgoInterface.onPanoramaFinished();
                mAlgoInterface.onAlgoStateChanged(new IdleState(mAlgoInterface));
            }
        };
        mAlgoProcessHandler.post(finishRunnable);
    }

    public void clearStillImageData() {
        mRequestNum = 0;
    }

    public void doDetect() {
        Runnable detectRunnable = new Runnable() {
            @Override
            public void run() {
                int detectResult = mAlgoInterface.detectPreview();
                // Zero from detectPreview counts as success; any other value counts as failure.
                if (detectResult != 0) {
                    mAlgoInterface.onDetectFailed();
                } else {
                    mAlgoInterface.onDetectSuccess();
                }
            }
        };
        mAlgoProcessHandler.post(detectRunnable);
    }
}
