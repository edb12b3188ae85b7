/*
 * Base for the live-photo buffers, carrying a frame number, a timestamp and a use counter.
 * setUse(true) increments the counter and setUse(false) decrements it, and isInUse reports true
 * while the count is above zero. All counter methods synchronize on the instance.
 */
package com.huawei.camera2.mode.livephoto;

import com.huawei.camera2.utils.Log;

public class RawBuffer implements IBuffer {
    protected long mFrameNum;
    protected int mInUse;
    protected long mTimestamp;

    @Override
    public long getFrameNum() {
        return this.mFrameNum;
    }

    @Override
    public long getTimeStamp() {
        return this.mTimestamp;
    }

    @Override
    public synchronized boolean isInUse() {
        boolean inUse = true;
        synchronized (this) {
            Log.i("RawBuffer", "isInUse : " + this.mInUse + " , " + hashCode());
            // A count of zero or below counts as free, so extra releases still report the buffer
            // as unused.
            if (this.mInUse <= 0) {
                inUse = false;
            }
        }
        return inUse;
    }

    @Override
    public synchronized void setUse(boolean out) {
        if (out) {
            this.mInUse++;
            Log.i("RawBuffer", "setUse true : " + this.mInUse + " , " + hashCode());
        } else {
            this.mInUse--;
            Log.i("RawBuffer", "setUse false : " + this.mInUse + " , " + hashCode());
        }
    }

    public synchronized void resetUse() {
        this.mInUse = 0;
    }
}
