/*
 * Keeps an ordered list of captured buffers that a producer appends to, lends a recent window of
 * them to a work queue, and drops old ones from the front. Producers call addBuffer and then
 * notifyDataUpdated. getPreBuffers copies buffers near the newest into the work queue, and
 * returnBuffers releases them and trims. Every age test relies on the subclass's elapsed. The list
 * is guarded by the object monitor, while listeners use their own lock.
 */
package com.huawei.camera2.mode.livephoto;

import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBufferQueue implements IBufferQueue {
    /**
     * While false, trimming and recycling also require a buffer to be far enough behind the newest
     * one; once set, only the in-use flag decides.
     */
    boolean mDynamicQueueStopped;

    private final Object listenerLock = new Object();

    private List<IBufferQueueUpdateListener> mUpdateListener = new ArrayList<IBufferQueueUpdateListener>();
    private ArrayList<IBuffer> mBufferList = new ArrayList<IBuffer>();

    /**
     * An empty queue gives false; otherwise the result is true for any timestamp less than
     * 30000000 past the newest buffer's timestamp, earlier timestamps included.
     */
    protected synchronized boolean isBufferInIntervalGap(final long timeStamp) {
        if (0 == mBufferList.size()) {
            return false;
        }

        final IBuffer lastBuffer = mBufferList.get(mBufferList.size() -1);
        final long lastTimestamp = lastBuffer.getTimeStamp();

        return (timeStamp - lastTimestamp) < 30000000L;
    }

    @Override
    public synchronized long getPreBuffers(long elapsedTime,
                                           IWorkBufferQueue currentBufferList) {
        int size = mBufferList.size();
        Log.i("BufferQueue","buffer size : "+size);
        long lockTimeStamp = 0;
        if (size > 0) {
            IBuffer lastBuffer = mBufferList.get(size- 1);
            // The returned value is the newest buffer's frame number, not a timestamp, and stays 0
            // when the queue is empty.
            lockTimeStamp = lastBuffer.getFrameNum();
            // add buffer to current list
            int sizeValue = mBufferList.size();
            for (int i = 0; i < sizeValue; i++) {
                IBuffer buffer = mBufferList.get(i);

                // elapsed(newest, buffer) grows with the buffer's age, so only buffers near the
                // newest are kept. For example, at 64000000 per frame with elapsedTime 1100000000,
                // buffers up to 17 frames behind qualify (17 × 64000000 = 1088000000).
                if (elapsed(lastBuffer, buffer) <= elapsedTime) {
                    currentBufferList.addBuffer(buffer);
                }
            }
        }
        return lockTimeStamp;
    }

    @Override
    public synchronized void returnBuffers(IWorkBufferQueue currentBufferList) {
        currentBufferList.returnAllBuffer();
        trimBuffer();
    }

    protected abstract long elapsed(IBuffer buffer1, IBuffer buffer2);

    /**
     * An out-of-range index gives false. While the queue runs, the buffer must be more than
     * 1100000000 behind the newest, which at 64000000 per frame means at least 18 frames. In every
     * case it must also not be in use.
     */
    protected synchronized boolean isBufferAvailable(int index) {
        if (index + 1 > mBufferList.size()) {
            return false;
        }
        boolean elapsed = true;
        if (!mDynamicQueueStopped) {
            IBuffer buffer = mBufferList.get(mBufferList.size() - 1);
            IBuffer targetBuffer = mBufferList.get(index);
            elapsed = (elapsed(buffer, targetBuffer) > 1100000000L);
        }
        return elapsed && !mBufferList.get(index).isInUse();
    }

    synchronized void setDynamicQueueStopped(boolean stopped) {
        mDynamicQueueStopped = stopped;
    }

    /**
     * Stops at the first head buffer that is in use or too recent, so removable buffers behind it
     * stay until a later trim.
     */
    synchronized void trimBuffer() {
        while (isBufferAvailable(0)) {
            mBufferList.remove(0);
        }
        Log.d("BufferQueue","after trimBuffer buffer size : "+mBufferList.size());
    }

    @Override
    public void addDataUpdateListener(IBufferQueueUpdateListener listener) {
        synchronized (listenerLock) {
            if(!mUpdateListener.contains(listener)&& null != listener){
                mUpdateListener.add(listener);
            }
        }
    }

    @Override
    public void removeDataUpdateListener(IBufferQueueUpdateListener listener) {
        synchronized (listenerLock) {
            if (mUpdateListener.contains(listener)) {
                mUpdateListener.remove(listener);
            }
        }
    }

    protected void notifyDataUpdated(IBuffer buffer) {
        synchronized (listenerLock) {
            for(IBufferQueueUpdateListener listener : mUpdateListener){
                if(null != listener){
                    listener.onDataUpdated(buffer);
                }
            }
        }
    }

    protected synchronized void addBuffer(IBuffer buffer) {
        mBufferList.add(buffer);
        Log.i("BufferQueue","buffer size : "+mBufferList.size());
    }

    /**
     * Get one buffer frame from queue
     */
    protected synchronized IBuffer getOneBuffer() {

        // Removes the head, and ArrayList throws on an empty list, so the caller in AudioBuffer
        // checks isBufferAvailable(0) first.
        return mBufferList.remove(0);
    }

    protected synchronized int getBufferSize() {
        return mBufferList.size();
    }
}
