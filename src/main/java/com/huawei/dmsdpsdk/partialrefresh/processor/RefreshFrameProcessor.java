/*
 * Receives encoded partial-refresh frames, queues them by play time, and draws them through an
 * attached RefreshProcessor on a dedicated thread. onDataReceived decodes each buffer, adds the
 * frame to a priority queue and opens drawSyncCond. Each time FrameProcessThread wakes, it drains
 * the frames whose base time matches currentbaseTime: it maps each rectangle from video to window
 * coordinates with a scale matrix, assembles it and invalidates it. A HandlerThread attaches
 * processors and sends delayed wakeups. startFrameProcess must run before frames are accepted,
 * setCurrentbaseTime lets drawing proceed, and stopFrameProcess ends the thread. The lock guards
 * the processor, matrix and thread, while atomics hold sizes, status and times.
 */
package com.huawei.dmsdpsdk.partialrefresh.processor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.huawei.dmsdpsdk.HwLog;
import com.huawei.dmsdpsdk.partialrefresh.constant.RefreshStatus;
import com.huawei.dmsdpsdk.partialrefresh.decoder.RefreshFrameDecoder;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RefreshFrameProcessor {
    /**
     * The holder class is initialized only on the first getInstance call, and Java class
     * initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final RefreshFrameProcessor instance = new RefreshFrameProcessor();
    }

    /**
     * Runs on the HandlerThread started in the constructor, so processor attachment and delayed
     * wakeups run off the caller's thread and off the draw thread.
     */
    private class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            HwLog.d("RefreshMsgHandler", "handleMessage:" + msg.what);
            switch (msg.what) {
                case MSG_SET_PROCESSOR:
                    // A null or non-RefreshProcessor object fails instanceof, so it is logged and
                    // the current processor is kept.
                    if (msg.obj instanceof RefreshProcessor) {
                        RefreshProcessor processor = (RefreshProcessor) msg.obj;
                        setProcessorInner(processor);
                    } else {
                        HwLog.e("RefreshMsgHandler", "setProcessorInner: processor is invalid");
                    }
                    break;
                case MSG_NOTIFY_FRAME_PROCESS:
                    // Delayed wakeup scheduled by the draw loop; opening the condition makes the
                    // loop retry the frame it held back.
                    drawSyncCond.open();
                    break;
                default: break;
            }
        }

        /**
         * Swaps the processor, window size, video size and matrix under one lock hold, so the draw
         * loop never sees a new processor with the old scale. The video size is taken from the
         * processor, which overrides any size set earlier by updateVideoSize.
         */
        private void setProcessorInner(RefreshProcessor processor) {
            synchronized (lock) {
                RefreshFrameProcessor.getInstance().refreshProcessor = processor;
                setWindowSize();
                videoWidth.set(processor.getVideoWidth());
                videoHeight.set(processor.getVideoHeight());
                setMatrixScale();
            }
            HwLog.d("RefreshMsgHandler", "setProcessorInner: winWidth "
                    + winWidth.get() + " ,winHeight " + winHeight.get()
                    + "videoWidth " + videoWidth.get()
                    + ", videoHeight " + videoHeight.get());
        }
    }

    /**
     * Loops until the status is STOP or PAUSE, and on each wake drains every frame that is ready.
     */
    private class FrameProcessThread implements Runnable {
        @Override
        public void run() {
            HwLog.i(TAG, "FrameProcess thread in");
            while (!isNeedStop()) {
                // Closing right after block lets any number of opens before this point merge into
                // one pass. Opens that arrive during a pass trigger one more pass.
                drawSyncCond.block();
                drawSyncCond.close();

                // Checked again after waking, because stopFrameProcess opens the condition
                // precisely to let this loop see STOP and exit.
                if (isNeedStop()) {
                    break;
                }

                // base time update, need clear all buffered frames
                if (isVideoUpdate.get()) {
                    // A new base time makes the processor's buffered content stale, so it is
                    // cleared once before any frame of the new base is drawn.
                    HwLog.d(TAG, "base time update, clearBufferFrames");
                    synchronized (lock) {
                        if (refreshProcessor == null) {
                            HwLog.d(TAG, "clearBufferFrames: refreshProcessor is null");
                        } else {
                            refreshProcessor.clear();
                        }
                    }
                    isVideoUpdate.set(false);
                }

                // In WAIT_BASE, frames stay queued untouched until setCurrentbaseTime moves the
                // status back to START.
                if (currentStatus.get() == RefreshStatus.STATUS_WAIT_BASE.getStatus()) {
                    HwLog.i(TAG, "currentStatus is " + currentStatus.get() + ", do not process frames");
                    continue;
                }

                while (true) {
                    // The head is the frame with the earliest play time. A frame with a newer base
                    // time stops the pass and stays queued for a later base update.
                    RefreshFrame frame = dataQueue.peek();
                    if (frame == null || frame.getBaseTime() > currentbaseTime.get()) {
                        break;
                    }

                    // frame base time older than current base time, drop it
                    if (frame.getBaseTime() != currentbaseTime.get()) {
                        // A base time below the current one can never match again, so the frame is
                        // removed and its bitmaps are recycled without drawing.
                        HwLog.d(TAG, "Drop Partial refresh frame: " + frame);
                        dataQueue.poll();
                        frame.addBitMapToCache();
                        continue;
                    }

                    // check whether need delay process
                    long nowTime = SystemClock.elapsedRealtime();

                    // Holds drawing for about one 60 Hz frame (16 ms in integer math) after a base
                    // update. For example, 5 ms after an update it waits 16 - 5 + 1 = 12 ms, and
                    // the handler then reopens drawSyncCond.
                    if (nowTime - baseUpdateTime.get() < 1000 / 60) {
                        long nextProcessTime = 1000 / 60 - (nowTime - baseUpdateTime.get()) + 1;
                        HwLog.d(TAG, "process frame " + nextProcessTime + " ms later");
                        refreshMsgHandler.sendMessageDelayed(
                                refreshMsgHandler.obtainMessage(MSG_NOTIFY_FRAME_PROCESS), nextProcessTime);
                        break;
                    }

                    // start process frames in queue immediately
                    frame = dataQueue.poll();
                    // A null result means another thread emptied the queue after the peek.
                    if (frame == null) {
                        break;
                    }
                    HwLog.d(TAG, "Process Partial refresh frame: " + frame);

                    // A frame whose size differs from the current video size is not drawn, because
                    // the matrix only fits the current size; its bitmaps are still recycled below.
                    synchronized (lock) {
                        // check video size of the frame is same as current
                        if (frame.getVideoWidth() != videoWidth.get()
                                || frame.getVideoHeight() != videoHeight.get()) {
                            HwLog.e(TAG, "invalid videoSize, "
                                    + "frame videoWidth " + frame.getVideoWidth()
                                    + " ,frame videoHeight " + frame.getVideoHeight()
                                    + "current videoWidth " + videoWidth.get()
                                    + " ,current videoHeight " + videoHeight.get());
                        } else {
                            for (RefreshFrame.RectData rectData : frame.getRectDataList()) {
                                if (refreshProcessor == null) {
                                    HwLog.d(TAG, "assembleFrame: refreshProcessor is null");
                                    continue;
                                }

                                // With a scale of 2 on both axes, video rect (10,10,20,20) maps to
                                // (20,20,40,40). roundOut widens fractional edges so the
                                // invalidated area fully covers the scaled rectangle.
                                RectF dstRect = new RectF(rectData.rect.left, rectData.rect.top,
                                        rectData.rect.right, rectData.rect.bottom);
                                matrix.mapRect(dstRect);
                                Rect destCanvasRect = new Rect();
                                dstRect.roundOut(destCanvasRect);

                                // assemble gets the rectangle in video coordinates, while
                                // invalidateRect gets the window rectangle mapped above.
                                refreshProcessor.assemble(rectData.bitmap, rectData.rect);
                                refreshProcessor.invalidateRect(destCanvasRect);

                                HwLog.d(TAG, "postInvalidate: " + rectData.rect + " to " + dstRect);
                            }
                        }
                    }

                    // The bitmaps are recycled after assemble has been called with each of them.
                    frame.addBitMapToCache();
                }
            }

            HwLog.i(TAG, "FrameProcess thread out");
            // Lets stopFrameProcess's timed wait return early.
            drawThreadExitCond.open();
        }
    }

    private static final String TAG = "RefreshFrameProcessor";
    private static final int MSG_SET_PROCESSOR = 1;
    private static final int MSG_NOTIFY_FRAME_PROCESS = 2;
    /**
     * Guards refreshProcessor, matrix and drawThread; reads and writes of these happen inside
     * synchronized blocks, except the null check in setWindowSize.
     */
    private final Object lock = new Object();
    private AtomicInteger winWidth = new AtomicInteger(0);
    private AtomicInteger winHeight = new AtomicInteger(0);
    private AtomicInteger videoWidth = new AtomicInteger(0);
    private AtomicInteger videoHeight = new AtomicInteger(0);
    /**
     * Starts as STOP, so onDataReceived ignores data until startFrameProcess runs.
     */
    private AtomicInteger currentStatus = new AtomicInteger(RefreshStatus.STATUS_STOP.getStatus());
    private AtomicLong currentbaseTime = new AtomicLong(0);
    /**
     * Time of the last base update on the elapsedRealtime clock, used for the post-update delay in
     * the draw loop.
     */
    private AtomicLong baseUpdateTime = new AtomicLong(0);
    /**
     * Set by each base update and cleared by the draw loop once it has cleared the processor's
     * buffers.
     */
    private AtomicBoolean isVideoUpdate = new AtomicBoolean(false);
    private RefreshProcessor refreshProcessor;
    private Matrix matrix = new Matrix();
    private Thread drawThread;
    /**
     * Opened by new data, base updates, delayed handler messages and stop, then closed by the draw
     * loop after each wake.
     */
    private ConditionVariable drawSyncCond = new ConditionVariable(false);
    private ConditionVariable drawThreadExitCond = new ConditionVariable(false);
    /**
     * Orders frames by ascending converted play time; 100 is only the initial capacity and the
     * queue grows beyond it.
     */
    private PriorityBlockingQueue<RefreshFrame> dataQueue = new PriorityBlockingQueue<RefreshFrame>(100,
        new Comparator() {
            @Override
            public int compare(Object p1, Object p2) {
                RefreshFrame frame1 = (RefreshFrame) p1;
                RefreshFrame frame2 = (RefreshFrame) p2;
                return (int) (frame1.getPlayTime() - frame2.getPlayTime());
            }
        }
    );

    private MessageHandler refreshMsgHandler;

    /**
     * The handler's looper thread is started here and runs for the life of the singleton.
     */
    private RefreshFrameProcessor() {
        HandlerThread processorThread = new HandlerThread(MessageHandler.class.getSimpleName());
        processorThread.start();
        refreshMsgHandler = new MessageHandler(processorThread.getLooper());
    }

    public static RefreshFrameProcessor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * check the thread need stop, or not
     * @return true: need stop
     *         false: need not stop
     */
    private boolean isNeedStop() {
        // PAUSE ends the draw loop and blocks incoming data just as STOP does.
        return currentStatus.get() == RefreshStatus.STATUS_STOP.getStatus()
                || currentStatus.get() == RefreshStatus.STATUS_PAUSE.getStatus();
    }

    /**
     * set matrix scale from video size to window size
     */
    private void setMatrixScale() {
        // With any size still zero, the previous matrix is kept, since a zero size would leave the
        // ratio undefined.
        if (winWidth.get() == 0 || winHeight.get() == 0
                || videoWidth.get() == 0 || videoHeight.get() == 0) {
            HwLog.e(TAG, "setMatrixScale failed: "
                    + "winWidth " + winWidth.get()
                    + " ,winHeight " + winHeight.get()
                    + " ,videoWidth " + videoWidth.get()
                    + " , videoHeight " + videoHeight.get());
            return;
        }

        synchronized (lock) {
            // For example, a 1920x1080 window and 960x540 video give a scale of 2.0 on both axes.
            matrix.setScale((float) winWidth.get() / videoWidth.get(),
                    (float) winHeight.get() / videoHeight.get());
            HwLog.d(TAG, "setMatrixScale to " + matrix);
        }
    }

    /**
     * set window size(width and height) from refreshProcessor
     */
    private void setWindowSize() {
        // Without a processor, the window size keeps its old values, so setMatrixScale then uses
        // the old window size.
        if (refreshProcessor == null) {
            HwLog.e(TAG, "setWindowSize: processor is null");
            return;
        }
        winWidth.set(refreshProcessor.getWindowWidth());
        winHeight.set(refreshProcessor.getWindowHeight());
        HwLog.d(TAG, "setWindowSize: set winWidth to "
                + winWidth.get() + " ,winHeight to " + winHeight.get());
    }

    /**
     * get current base time
     * @return current base time
     */
    long getCurrentbaseTime() {
        return currentbaseTime.get();
    }

    /**
     * get current refresh status
     * @return current refresh status
     */
    public RefreshStatus getRefreshStatus() {
        return RefreshStatus.getStatus(currentStatus.get());
    }

    /**
     * get current video height
     * @return video height
     */
    public int getVideoHeight() {
        return videoHeight.get();
    }

    /**
     * get current video width
     * @return videoWidth
     */
    public int getVideoWidth() {
        return videoWidth.get();
    }

    /**
     * handle received frame data
     * @param dataBuffer the data receive from stream
     */
    public void onDataReceived(byte[] dataBuffer) {
        // Data is discarded while stopped or paused, so nothing is queued between stop and the
        // next start.
        if (isNeedStop()) {
            HwLog.e(TAG, "onDataReceived: currentStatus is "
                    + currentStatus.get() + " ,no data need processed");
            return;
        }

        RefreshFrame frame = RefreshFrameDecoder.decodeFrame(dataBuffer);
        if (frame == null) {
            HwLog.e(TAG, "onDataReceived: decodeFrame failed");
            return;
        }

        // put frame to data queue and wake up the frame process thread
        dataQueue.add(frame);
        // Opening here wakes the draw loop. If the frame's base time is newer than the current
        // one, it simply waits in the queue.
        drawSyncCond.open();
        HwLog.d(TAG, "onDataReceived: " + frame);
    }

    /**
     * set current base time and wake up frame processing
     * @param baseTime = current base time
     */
    public void setCurrentbaseTime(long baseTime) {
        HwLog.d(TAG, "set Current base Time " + baseTime);
        // The value stored here is compared directly with each frame's converted base time.
        currentbaseTime.set(baseTime);
        baseUpdateTime.set(SystemClock.elapsedRealtime());
        isVideoUpdate.set(true);
        // compareAndSet only changes WAIT_BASE to START, so a base update never restarts a stopped
        // or paused processor.
        currentStatus.compareAndSet(RefreshStatus.STATUS_WAIT_BASE.getStatus(), RefreshStatus.STATUS_START.getStatus());
        drawSyncCond.open();
    }

    /**
     * attach RefreshProcessor
     * @param processor refresh processor
     */
    public void setRefreshProcessor(RefreshProcessor processor) {
        // Replacing an existing processor puts the status in WAIT_BASE, which pauses drawing until
        // the next setCurrentbaseTime. The first attachment keeps the current status.
        if (refreshProcessor != null) {
            currentStatus.set(RefreshStatus.STATUS_WAIT_BASE.getStatus());
            HwLog.d(TAG, "updateProcessor: set currentStatus to STATUS_WAIT_BASE");
        }
        // The handler applies the processor later, so getters can return old sizes until that
        // message runs.
        refreshMsgHandler.sendMessage(refreshMsgHandler.obtainMessage(MSG_SET_PROCESSOR, processor));
    }

    /**
     * start thread to process frames
     */
    public void startFrameProcess() {
        HwLog.i(TAG, "startFrameProcess");
        synchronized (lock) {
            // The status must be START before the thread starts, or the thread's first isNeedStop
            // check would end it at once.
            currentStatus.set(RefreshStatus.STATUS_START.getStatus());

            drawThreadExitCond.close();
            // At most one thread is created, and a later start reuses it while the reference is
            // non-null.
            if (drawThread == null) {
                HwLog.d(TAG, "start FrameProcess thread");
                drawThread = new Thread(new FrameProcessThread());
                drawThread.start();
            }
        }
    }

    /**
     * set currentStatus STATUS_STOP
     * stop signal sent to FrameProcessThread
     */
    public void stopFrameProcess() {
        HwLog.i(TAG, "stopFrameProcess begin");
        synchronized (lock) {
            // Setting STOP first makes both the draw loop and onDataReceived stop before the queue
            // is cleared.
            currentStatus.set(RefreshStatus.STATUS_STOP.getStatus());

            if (drawThread != null) {
                drawSyncCond.open();
                // Waits at most 20 ms for the thread's exit signal. The reference is cleared
                // either way, so the next start creates a new thread.
                drawThreadExitCond.block(20);
                drawThreadExitCond.close();
                drawThread = null;
            }

            // Cleared frames leave the queue without a call to addBitMapToCache.
            dataQueue.clear();
        }
        HwLog.i(TAG, "stopFrameProcess end");
    }

    /**
     * update video size from frame
     * @param frame = RefreshFrame
     */
    public void updateVideoSize(RefreshFrame frame) {
        // If the size is unchanged, the call returns early and keeps the window size and matrix as
        // they are.
        if (videoWidth.get() == frame.getVideoWidth() && videoHeight.get() == frame.getVideoHeight()) {
            return;
        }
        videoWidth.set(frame.getVideoWidth());
        videoHeight.set(frame.getVideoHeight());

        // The window size is re-read from the processor before the matrix is rebuilt for the new
        // video size. This happens outside the lock, though setMatrixScale takes it for the matrix
        // update.
        setWindowSize();
        setMatrixScale();
        HwLog.d(TAG, "Update videoWidth to " + videoWidth.get() + " ,videoHeight to " + videoHeight.get());
    }
}
