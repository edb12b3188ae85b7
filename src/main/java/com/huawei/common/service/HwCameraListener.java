/*
 * Declares a binder callback contract for camera events: a notification with an int code and text,
 * an orientation change, an expired surface described by three ints, and dialog dismissal.
 */
package com.huawei.common.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface HwCameraListener extends IInterface {
    String DESCRIPTOR = "com.huawei.common.service.HwCameraListener";

    void onDismissDialog() throws RemoteException;

    void onHwCameraNotify(int i, String str) throws RemoteException;

    void onOrientationChange(int i) throws RemoteException;

    void onSurfaceExpired(int i, int i2, int i3) throws RemoteException;
}
