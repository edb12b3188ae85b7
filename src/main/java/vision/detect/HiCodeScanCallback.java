/*
 * Receives the outcome of one HiCode detection and routes it either straight to the caller's
 * VisionCallback or, in the other mode, to waiting threads by signalling the shared condition. The
 * result object and the one-element resultCode array are the ones HiCodeScanDetector.detect
 * created and passed in, so writing into them is how this callback reports back.
 */
package vision.detect;

import android.os.Bundle;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.hicode.HiCodeResult;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import vision.log.LogUtil;

/**
 * Receives the HiCode detection result and passes it to the caller or wakes up the waiting thread.
 */
final class HiCodeScanCallback extends IHiAIVisionCallback.a {
    final HiCodeScanDetector detector;
    final HiCodeResult result;
    /**
     * A one-element array lets the callback write a status into storage its creator holds: 0 after
     * a result, the error code after an error.
     */
    final int[] resultCode;
    final boolean isSync;
    final VisionCallback callback;
    final Lock lock;
    final Condition condition;

    HiCodeScanCallback(HiCodeScanDetector detector, HiCodeResult result, int[] resultCode,
                       boolean isSync, VisionCallback callback, ReentrantLock lock,
                       Condition condition) {
        this.detector = detector;
        this.result = result;
        this.resultCode = resultCode;
        this.isSync = isSync;
        this.callback = callback;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public void onResult(Bundle bundle) {
        if (bundle != null) {
            LogUtil.debug("HiCodeScanDetector", "HiCodeScanDetector, onResult" + bundle.toString());
        }
        final HiCodeResult result =
                com.huawei.hiai.vision.common.a.d().fromJson(bundle.getString("hiCode"), HiCodeResult.class);
        HiCodeScanDetector.copyResultFields(this.result, result);
        resultCode[0] = 0;
        // In sync mode the caller is handed the freshly parsed object, not the shared copy;
        // otherwise only the lock's waiters are woken.
        if (isSync) {
            callback.onResult(result);
        } else {
            HiCodeScanDetector.notifyResultReady(detector, lock, condition);
        }
    }

    @Override
    public void onInfo(Bundle bundle) {
        LogUtil.debug("HiCodeScanDetector", "HiCodeScanDetector, onInfo");
        return;
    }

    @Override
    public void onError(int errorcode) {
        // The code is stored before either branch, so a thread woken by the signal finds it
        // already set.
        resultCode[0] = errorcode;
        LogUtil.debug("HiCodeScanDetector", "HiCodeScanDetector, onError " + errorcode);
        if (isSync) {
            callback.onError(errorcode);
        } else {
            HiCodeScanDetector.notifyErrorReady(detector, lock, condition);
        }
    }
}
