/*
 * Relays burst progress from the burst extension to a single listener. Calls made while no
 * listener is set are only logged.
 */
package com.huawei.camera2.mode.underwater;

import com.huawei.camera2.utils.Log;

/**
 * <br> This is to track count for burst mode.
 */
public class BurstCounter {

    private static final String TAG = BurstCounter.class.getSimpleName();
    /**
     * Holds one listener only; setting a new one replaces the old one, and passing null detaches
     * it.
     */
    private OnBurstCountChangedListener mOnBurstCountListener;

    interface OnBurstCountChangedListener {
        void onBurstCountChanged(int burstCount);
        void onBurstFinished();
    }

    public void setBurstCountListener(OnBurstCountChangedListener listener) {
        this.mOnBurstCountListener = listener;
    }

    /**
     * The count is passed on unchanged; the burst extension sends 1, 2, 3 and so on.
     */
    public void onBurstCountChanged(int currentCount) {
        Log.d(TAG, "onBurstCountChanged " + currentCount);
        if (mOnBurstCountListener != null) {
            mOnBurstCountListener.onBurstCountChanged(currentCount);
        }
    }

    public void onBurstFinished() {
        Log.d(TAG, "onBurstFinished");
        if (mOnBurstCountListener != null) {
            mOnBurstCountListener.onBurstFinished();
        }
    }
}
