package com.huawei.controlcenter.featureability.sdk;

import android.os.IInterface;

/**
 * Interface for any callback which should be register in Remote services
 *
 */

public interface IAuthCallback extends IInterface {

    /**
     * Notify once the auth procedure has finished with result to the client.
     *
     * @param isSdkAuth
     *             authentication result
     */
    void onAuthResult(boolean isSdkAuth);
}
