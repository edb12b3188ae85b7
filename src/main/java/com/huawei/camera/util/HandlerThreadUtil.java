package com.huawei.camera.util;

import android.os.HandlerThread;
import android.os.Looper;

public class HandlerThreadUtil {
    private static HandlerThread mHanderThread;

    /**
     * Get a looper from system hander thread for not need to free.
     * @return Return a looper from system hander thread.
     */
    synchronized public static Looper getLooper() {
        if (mHanderThread == null) {
            mHanderThread = new HandlerThread("HandlerThreadUtil");
            mHanderThread.start();
        }
        return mHanderThread.getLooper();
    }
}
