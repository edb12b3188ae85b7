package com.huawei.controlcenter.continuity;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Interface to transfer binder message.
 */

public interface IBinderPool extends IInterface {

    /**
     * Get a service binder by type.
     * @param binderType
     *            service type
     * @return the binder of the requested service
     */
    IBinder queryBinder(int binderType);
}
