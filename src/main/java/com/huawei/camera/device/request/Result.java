/*
 * Lets one thread wait until another signals that a request has finished, and carries the
 * request's success flag between them. open releases a thread waiting in block; a Result built
 * with block set to false never waits.
 */
package com.huawei.camera.device.request;

import android.os.ConditionVariable;

import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

/**
 * Result manages request's output
 */
public class Result {
    private static final String TAG = "CAMERA3_" + Result.class.getSimpleName();
    private ConditionVariable mConditionVariable;
    /**
     * Stays true unless setRequestResult says otherwise.
     */
    private boolean mResultSuccess = true;
    private boolean mBlock = true;

    public Result(boolean block) {
        mConditionVariable = new ConditionVariable();
        mBlock = block;
    }

    /**
     * open the result
     */
    public void open() {
        if (mConditionVariable != null) {
            mConditionVariable.open();
        }
    }

    /**
     * waiting for the result.
     */
    public void block() {
        if (mConditionVariable != null) {
            if (mBlock) {
                // On the UI thread the wait is capped at 1000 ms, so a missing open holds it for
                // at most one second; on other threads it waits until open is called.
                if (AppUtil.isUiThread()) {
                    Log.v(TAG, "don't interrupt in ui thread.");
                    mConditionVariable.block(1000L);
                } else {
                    Log.v(TAG, "can interrupt in non-ui thread.");
                    mConditionVariable.block();
                }
            } else {
                Log.v(TAG, "Not block because mBlock is false");
            }
        }
    }

    /**
     * Set the request's result
     *
     * @param success true if success
     */
    public void setRequestResult(boolean success) {
        // Set this before open, so the thread returning from block reads the final value.
        mResultSuccess = success;
    }

    /**
     * Gets the result
     *
     * @return true if success.
     */
    public boolean isSuccess() {
        return mResultSuccess;
    }
}
