/*
 * Runs backend steps on a dedicated HandlerThread, so still-image handoff, end, save, finish and
 * detect run one at a time in the order they were posted. mRequestNum counts still images
 * requested but not yet passed to the backend. waitAllStillImageProcessed blocks the caller until
 * that count reaches zero, so endAlgo posts its end step only after all pending images. initialize
 * must run before anything is posted, and the finish step releases the thread, so initialize must
 * run again before the next use.
 */
package com.huawei.camera.model.capture.panorama.algo;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Describer Class where the algorithm processed.
 * 
 */
public class AlgoProcessor {
    private HandlerThread mHandlerThread;
    private Handler mAlgoProcessHandler;
    /**
     * Still images requested but not yet handed to the algorithm. It is touched from more than one
     * thread; increments and decrements are synchronized on this processor.
     */
    private volatile int mRequestNum = 0;
    private ConditionVariable mStillImageCondition = new ConditionVariable();
    private AlgoInterface mAlgoInterface;

    public AlgoProcessor(AlgoInterface panoramaInterface) {
        mAlgoInterface = panoramaInterface;
    }

    public void addStillImage(final StillImageData imageData) {
        Runnable addStillImageRunnable = new Runnable() {
            @Override
            public void run() {
                mAlgoInterface.algoAddStillImage(imageData);
                synchronized (AlgoProcessor.this) {
                    --mRequestNum;
                }
                // Opens the condition when the count is zero or below, which wakes a waiter.
                // Example: two requests and two images added take the count 2, 1, 0, and the
                // condition opens after the second image.
                if (mRequestNum <= 0) {
                    mStillImageCondition.open();
                }
            }
        };
        mAlgoProcessHandler.post(addStillImageRunnable);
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
        // A second call while the thread exists keeps the existing thread and handler.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("AlgoProcessThread");
            mHandlerThread.start();
            mAlgoProcessHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    public void release() {
        // Quitting the looper discards messages still queued. Resetting the count lets any waiter
        // leave its loop.
        mHandlerThread.quit();
        mHandlerThread = null;
        mRequestNum = 0;
    }

    public synchronized void onStillImageRequested() {
        ++mRequestNum;
    }

    public void waitAllStillImageProcessed() {
        // Returns at once when nothing is pending or there is no thread. Otherwise it closes the
        // condition and re-checks every 100 ms, so a reset by release or clearStillImageData still
        // ends the wait within one period.
        if (mRequestNum > 0 && mHandlerThread != null) {
            mStillImageCondition.close();
            while (mRequestNum > 0) {
                mStillImageCondition.block(100L);
            }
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
                // Order on the worker thread: backend cleanup, then the finished callback, then
                // release. Release quits this thread once the runnable returns. After that come
                // the idle state, capture available and the panorama-finished callback.
                mAlgoInterface.doFinishAlgo();
                mAlgoInterface.onAlgoFinished();
                release();
                mAlgoInterface.onAlgoStateChanged(new IdleState(mAlgoInterface));
                mAlgoInterface.onCaptureAvailable();
                mAlgoInterface.onPanoramaFinished();
            }
        };
        mAlgoProcessHandler.post(finishRunnable);
    }

    public void clearStillImageData() {
        // Zeroes the pending count, which also ends any wait in waitAllStillImageProcessed.
        mRequestNum = 0;
    }

    public void doDetect() {
        Runnable detectRunnable = new Runnable() {
            @Override
            public void run() {
                int ret = mAlgoInterface.detectPreview();
                // Zero from detectPreview counts as success; any other value counts as failure.
                if (ret != 0) {
                    mAlgoInterface.onDetectFailed();
                } else {
                    mAlgoInterface.onDetectSuccess();
                }
            }
        };
        mAlgoProcessHandler.post(detectRunnable);
    }
}
