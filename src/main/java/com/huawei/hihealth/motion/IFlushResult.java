/*
 * Flush callback with three outcomes, each of which carries its result as a Bundle.
 */
package com.huawei.hihealth.motion;

import android.os.Bundle;

public interface IFlushResult {
    void onFailed(Bundle result);

    void onServiceException(Bundle result);

    void onSuccess(Bundle result);
}
