/*
 * Unchecked encoding error whose message is logged as a warning when it is created.
 */
package com.huawei.camera2.mode.livephoto;

import com.huawei.camera2.utils.Log;

class LiveEncodeException extends RuntimeException {
    LiveEncodeException(String msg) {
        super(msg);
        Log.w("LiveEncodeException", msg);
    }
}
