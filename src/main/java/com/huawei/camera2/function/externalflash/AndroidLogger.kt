package com.huawei.camera2.function.externalflash

import android.util.Log
import com.renrirel.log.Logger

/**
 * Routes the Renrirel library's log calls to Android logcat, all under one tag so its output can be
 * filtered together.
 */
internal class AndroidLogger : Logger {
    private val TAG = "Renrirel_TTL"

    override fun d(msg: String) {
        Log.d(TAG, msg)
    }

    override fun e(msg: String) {
        Log.e(TAG, msg)
    }

    override fun e(throwable: Throwable) {
        Log.e(TAG, "Error", throwable)
    }


    override fun w(msg: String) {
        Log.w(TAG, msg)
    }

    override fun w(e: Throwable) {
        Log.w(TAG, "Warn", e)
    }
}
