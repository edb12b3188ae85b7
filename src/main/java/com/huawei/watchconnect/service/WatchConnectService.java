/*
 * Bound service for a watch-driven camera connection. Creating it marks the service alive in
 * WatchConnectServiceManager and binds to a remote-control service in another package, storing
 * whether the bind succeeded. Destroying it reverses both. If a watch session or its confirm
 * dialog is still active, destroying it also runs the disconnect sequence with code 0.
 */
package com.huawei.watchconnect.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.huawei.camera2.api.external.controller.CameraRemoteCtrlManager;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;

public class WatchConnectService extends Service {
    /**
     * The manager is told to disconnect first; the watch-connect and started-from-watch flags are
     * cleared and the confirm dialog hidden afterwards.
     */
    static void disconnectCamera(int i) {
        WatchConnectServiceManager.getInstance().disconnectHwCamera(i);
        Log.i("WatchConnectService", "disconnectHwCamera: " + i);
        WatchConnectServiceManager.getInstance().setIsInWatchConnectStatus(false);
        WatchConnectServiceManager.getInstance().setStartFromHwWatch(false);
        WatchConnectServiceManager.getInstance().hideConfirmDialog(false);
    }

    @Override
    public final boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return super.bindService(intent, serviceConnection, i);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return new WatchConnectBinder(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.i("WatchConnectService", "onCreate: Service");
        WatchConnectServiceManager.getInstance().setIsWatchConnectServiceAlive(true);
        Intent intent = new Intent();
        intent.setAction("com.huawei.dorvotix.DORVOTIX_CAMERA_REMOTE_CTRL");
        intent.setPackage("com.huawei.dorvotix");
        // Flag 1 is Context.BIND_AUTO_CREATE. onDestroy unbinds using the same connection object
        // from CameraRemoteCtrlManager, which must match the one bound here.
        CameraRemoteCtrlManager.setBindResult(bindService(intent, CameraRemoteCtrlManager.getServiceConnection(), 1));
        Log.i("WatchConnectService", "handleWatchConnectState: end");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        WatchConnectServiceManager.getInstance().setIsWatchConnectServiceAlive(false);
        unbindService(CameraRemoteCtrlManager.getServiceConnection());
        // Without this check, destroying the service during an active session would leave the
        // manager's connection flags set.
        if (WatchConnectServiceManager.getInstance().isInWatchConnectStatus() || WatchConnectServiceManager.getInstance().isConfirmDialogShowing()) {
            Log.i("WatchConnectService", "onDestroy: doDisconnect");
            disconnectCamera(0);
        }
        Log.i("WatchConnectService", "onDestroy: ");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void unbindService(ServiceConnection serviceConnection) {
        super.unbindService(serviceConnection);
    }
}
