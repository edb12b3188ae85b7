/*
 * Binder handed out by WatchConnectService.onBind. It turns remote IWatchConnectedService calls
 * into calls on the WatchConnectServiceManager singleton and routes disconnects through the
 * service's shared disconnect sequence.
 */
package com.huawei.watchconnect.service;

import android.util.Log;
import android.view.Surface;

import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.common.service.HwCameraListener;
import com.huawei.common.service.IWatchConnectedService;

final class WatchConnectBinder extends IWatchConnectedService.WatchConnectedServiceStub {
    final WatchConnectService service;

    WatchConnectBinder(WatchConnectService watchConnectService) {
        this.service = watchConnectService;
    }

    @Override
    public final void connectStatus(int i) {
        Log.i("WatchConnectService", "connectStatus: " + i);
        // Only status 0 marks the watch connection active and reports success; any other status is
        // just logged.
        if (i == 0) {
            WatchConnectServiceManager.getInstance().setIsInWatchConnectStatus(true);
            WatchConnectServiceManager.getInstance().connectSuccess();
        }
    }

    @Override
    public final void disconnectHwCamera(int i) {
        Log.i("WatchConnectService", "disconnectHwCamera: " + i);
        this.service.getClass();
        // Uses the same static sequence that onDestroy runs, so both paths clear the same
        // connection flags.
        WatchConnectService.disconnectCamera(i);
    }

    @Override
    public final int registerHwCameraListener(HwCameraListener hwCameraListener) {
        // The manager's return value is passed back to the remote caller unchanged.
        int registerHwCameraListener = WatchConnectServiceManager.getInstance().registerHwCameraListener(hwCameraListener);
        Log.i("WatchConnectService", "registerHwCameraListener: " + hwCameraListener);
        return registerHwCameraListener;
    }

    @Override
    public final int registerSurface(Surface surface) {
        int registerSurface = WatchConnectServiceManager.getInstance().registerSurface(surface);
        Log.i("WatchConnectService", "registerSurface: ");
        return registerSurface;
    }
}
