/*
 * Holds the frames lent by a buffer queue for one encode pass and marks each as in use while held.
 * It is filled by getPreBuffers and, as a queue listener, by onDataUpdated for frames arriving
 * after the lock frame. returnAllBuffer clears the in-use marks so the source queue can trim them.
 */
package com.huawei.camera2.mode.livephoto;

import com.huawei.camera2.utils.Log;

import java.util.ArrayList;

public abstract class AbstractWorkBufferQueue implements IBufferQueue.IBufferQueueUpdateListener,IWorkBufferQueue {
    private long mLockFrameNum;
    protected ArrayList<IBuffer> mBufferList = new ArrayList<IBuffer>();

    protected abstract long elapsed(IBuffer buffer1, IBuffer buffer2);

    @Override
    public void addBuffer(IBuffer buffer) {
        Log.i("AbstractWorkBufferQueue","addBuffer : "+buffer.getFrameNum());
        mBufferList.add(buffer);
        buffer.setUse(true);
    }

    @Override
    public IBuffer getBuffer(int index) {
        // An out-of-range index returns null, which the encoder takes as the end of input.
        if(index >= mBufferList.size() || index < 0){
            Log.e("AbstractWorkBufferQueue","getBuffer overflow : "+index);
            return null;
        }
        return mBufferList.get(index);
    }

    @Override
    public void returnAllBuffer() {
        int sizeValue = mBufferList.size();
        for (int i = 0; i < sizeValue; i++) {
            mBufferList.get(i).setUse(false);
        }
    }

    @Override
    public int getBufferCount() {
        return mBufferList.size();
    }

    @Override
    public void setLockFrameNum(long lockFrameNum) {
        mLockFrameNum = lockFrameNum;
    }

    @Override
    public IBuffer getLockFrame() {
        int sizeValue = mBufferList.size();
        for(int i = 0; i < sizeValue; i++){
            if(mBufferList.get(i).getFrameNum() == mLockFrameNum)
                return mBufferList.get(i);
        }
        return null;
    }

    @Override
    public void onDataUpdated(IBuffer buffer) {
        // Only frames within 1100000000 of the lock frame are added. For example, with
        // AudioWorkBufferQueue and lock frame 100, frame 117 is accepted (1088000000) but frame
        // 118 is not (1152000000).
        if(elapsed(buffer,getLockFrame()) < 1100000000L){
            addBuffer(buffer);
        }
    }
}
