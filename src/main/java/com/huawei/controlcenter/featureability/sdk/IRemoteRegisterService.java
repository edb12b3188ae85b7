package com.huawei.controlcenter.featureability.sdk;

import android.os.IBinder;
import android.os.IInterface;

import com.huawei.controlcenter.featureability.sdk.model.ExtraParams;

/**
 * Interface for accessing remote services
 *
 */

public interface IRemoteRegisterService extends IInterface {

    /**
     * Register feature ability to remote service manager
     *
     * @param packageName client package name
     * @param binder The IBinder of the service to be added.
     * @param extraParams The extraParams of the service to be added.
     * @param callback connect Callback instance
     * @return register result code
     *
     */
    int register(String packageName, IBinder binder, ExtraParams extraParams, IConnectCallback callback) ;

    /**
     * Request a feature ability authenticated.
     *
     * @param packageName client package name
     * @param callback instance
     * @return true if user authenticated passed
     */
    boolean authReq(String packageName, IAuthCallback callback);

    /**
     * Unregister feature ability to remote service manager
     *
     * @param id client register id
     * @return true if unregistered
     *
     */
    boolean unregister(int id);

    /**
     * update connect status
     * @param id client register id
     * @param devices connected devices
     * @param connectStatus connect status
     * @return true if the status was updated
     */
    boolean updateConnectStatus(int id, String devices, int connectStatus);

    /**
     * pop up device list
     * @param showType
      *             where the list is shown from
     * @param callbackProperties extra parameters
     * @return true if the list was shown
     */
    boolean showDeviceList(int showType, ExtraParams callbackProperties);
}
