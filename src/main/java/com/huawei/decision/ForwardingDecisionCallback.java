/*
 * Wraps a caller's DecisionCallback so that a decision result first clears its category entry from
 * DecisionUtil.pendingCallbacks and then reaches the delegate set by executeDecision.
 */
package com.huawei.decision;

import android.os.RemoteException;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.Map;

/**
 * Removes its pending entry and forwards the result to its delegate.
 */
final class ForwardingDecisionCallback extends DecisionCallback {
    final String key;

    ForwardingDecisionCallback(String key) {
        this.key = key;
    }

    @Override
    public void onResult(Map fields) throws RemoteException {
        // Removal goes by key alone, so if a later executeDecision has already replaced the entry
        // for this category, that newer entry is removed as well.
        if (this.key != null) {
            DecisionUtil.pendingCallbacks.remove(this.key);
        }

        if (delegate != null) {
            Log log = Log.begin("DecisionUtil", "onResult");
            try {
                delegate.onResult(fields);
            } catch (RemoteException e) {
                // A RemoteException from the delegate is rethrown as a new RemoteException without
                // a message; any other exception is only logged.
                throw new RemoteException();
            } catch (Exception e) {
                Log.error("DecisionUtil",
                          "mReversed1.onResult exception message is " + CameraUtil.getExceptionMessage(e));
            } finally {
                log.end();
            }

        }
    }
}
