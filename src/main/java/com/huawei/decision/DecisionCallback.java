/*
 * Base class for decision-service result callbacks; the delegate field lets one callback pass its
 * result on to another, as ForwardingDecisionCallback does.
 */
package com.huawei.decision;

import android.os.RemoteException;

import com.huawei.common.service.IDecisionCallback;

import java.util.Map;

/**
 * Decision service callback with an optional delegate.
 */
public abstract class DecisionCallback extends IDecisionCallback.Stub {
    protected DecisionCallback delegate;

    @Override
    public abstract void onResult(Map p0) throws RemoteException;
}
