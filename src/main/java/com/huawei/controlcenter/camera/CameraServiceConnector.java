/*
 * Keeps one process-wide binding to the control center's camera register service and forwards
 * dialog requests to it. bindService starts an explicit-component bind, and onServiceConnected
 * then stores the service, registers the dialog callback and replays any pending show or dismiss
 * request recorded in KitCameraConnectUtil. The forwarding methods log and return when no service
 * is stored, and they swallow RemoteException. The disconnect, binding-died and null-binding
 * callbacks all clear the stored service through unbindService, and mLock guards the pair mService
 * and mBound.
 */
package com.huawei.controlcenter.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CameraServiceConnector implements ServiceConnection {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static CameraServiceConnector sInstance;
    /**
     * Application context, so the singleton does not hold on to an activity; it is null when
     * constructed with a null context.
     */
    private final Context mContext;
    private final Object mLock = new Object();
    /**
     * True between a successful onServiceConnected and the next unbindService.
     */
    private final AtomicBoolean mBound = new AtomicBoolean(false);
    /**
     * Set in onServiceConnected and cleared in unbindService; the forwarding methods read it
     * without the lock.
     */
    private ICameraRegisterService mService;

    private CameraServiceConnector(Context context) {
        this.mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized CameraServiceConnector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraServiceConnector(context);
        }
        return sInstance;
    }

    public final void bindService() {
        Intent intent = new Intent();
        // The explicit component targets the camera register service in the control center
        // package. The bind result is only logged, and the service arrives later through
        // onServiceConnected.
        intent.setComponent(new ComponentName("com.huawei.controlcenter", "com.huawei.controlcenter.camera.service.CameraRegisterService"));
        try {
            // BIND_AUTO_CREATE: binding starts the service if needed.
            Log.i("CameraConnectorMgr", "bindCameraService " + this.mContext.bindService(intent, this, Context.BIND_AUTO_CREATE));
        } catch (SecurityException exception) {
            Log.e("CameraConnectorMgr", "bindCameraService  exception is " + exception.toString());
        }
    }

    public final void showDeviceList(boolean isExternalCall, String mDialogStatus) {
        Log.i("CameraConnectorMgr", "showDeviceList:  show device list isExternalCall = " + isExternalCall);
        // Reading the field once into a local keeps the null check and the call on the same
        // reference even if unbindService clears the field meanwhile; the remote boolean result is
        // dropped.
        ICameraRegisterService iCameraRegisterService = this.mService;
        if (iCameraRegisterService == null) {
            Log.e("CameraConnectorMgr", "showDeviceList: service is not connected!");
            return;
        }
        try {
            iCameraRegisterService.showDeviceList(isExternalCall, mDialogStatus);
        } catch (RemoteException e) {
            Log.w("CameraConnectorMgr", "showDeviceList find a remote exception!" + e.getMessage());
        }
    }

    public final void dismissDialog() {
        ICameraRegisterService iCameraRegisterService = this.mService;
        if (iCameraRegisterService == null) {
            Log.e("CameraConnectorMgr", "dismissDialog: service is not connected!");
            return;
        }
        try {
            iCameraRegisterService.dismissDeviceList();
        } catch (RemoteException e) {
            Log.w("CameraConnectorMgr", "dismissDialog find a remote exception!" + e.getMessage());
        }
    }

    public final void registerDialogStatusCallback(ICameraDialogCallback callback) {
        ICameraRegisterService iCameraRegisterService = this.mService;
        if (iCameraRegisterService == null) {
            Log.e("CameraConnectorMgr", "registerDialogStatusCallback: service is not connected!");
            return;
        }
        try {
            iCameraRegisterService.registerDialogStatusCallback(callback);
        } catch (RemoteException e) {
            Log.w("CameraConnectorMgr", "registerDialogStatusCallback find a remote exception!" + e.getMessage());
        }
    }

    public final void unregisterDialogStatusCallback(ICameraDialogCallback callback) {
        ICameraRegisterService iCameraRegisterService = this.mService;
        if (iCameraRegisterService == null) {
            Log.e("CameraConnectorMgr", "unregisterDialogStatusCallback: service is not connected!");
            return;
        }
        try {
            iCameraRegisterService.unregisterDialogStatusCallback(callback);
        } catch (RemoteException e) {
            Log.w("CameraConnectorMgr", "unregisterDialogStatusCallback find a remote exception!" + e.getMessage());
        }
    }

    public final boolean isConnected() {
        boolean connected;
        synchronized (this.mLock) {
            // Both must hold: a stored service alone, or the flag alone, reports not connected.
            connected = this.mService != null && this.mBound.get();
        }
        return connected;
    }

    /**
     * Resets only this object's state, so isConnected returns false and forwarding calls log and
     * return until the next onServiceConnected.
     */
    public final void unbindService() {
        Log.i("CameraConnectorMgr", "unbindRemoteCardService.");
        synchronized (this.mLock) {
            this.mBound.set(false);
            this.mService = null;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("CameraConnectorMgr", "onServiceConnected: component = " + name);
        // A null binder leaves the connector unconnected.
        if (service == null) {
            Log.i("CameraConnectorMgr", "in onServiceConnected IBinder is null");
            return;
        }
        synchronized (this.mLock) {
            // A repeated connection while a service is stored keeps the first one and skips the
            // callback registration and the replay.
            if (this.mService != null) {
                return;
            }
            IInterface localInterface = service.queryLocalInterface("com.huawei.controlcenter.camera.ICameraRegisterService");
            // In the same process the service object is used directly; otherwise calls go through
            // a proxy over the binder.
            this.mService = localInterface != null && localInterface instanceof ICameraRegisterService
                    ? (ICameraRegisterService) localInterface
                    : new ICameraRegisterService.CameraRegisterServiceStub.CameraRegisterServiceProxy(service);
            this.mBound.set(true);
            // Registration and the replay below run while mLock is held, so isConnected and
            // unbindService wait for these remote calls to finish.
            registerDialogStatusCallback(KitCameraConnectUtil.getCameraCallback());
            // A pending show wins over a pending dismiss. Whichever runs, both pending flags are
            // cleared so the request is not replayed on the next connection.
            if (KitCameraConnectUtil.isNeedShow()) {
                Log.i("CameraConnectorMgr", " onServiceConnected : show showDeviceList");
                showDeviceList(KitCameraConnectUtil.getIsExternalCall(), KitCameraConnectUtil.getCameraStatus());
                KitCameraConnectUtil.setIsNeedShow(false);
                KitCameraConnectUtil.setIsNeedDismiss(false);
                return;
            }
            if (KitCameraConnectUtil.isNeedDismiss()) {
                Log.i("CameraConnectorMgr", "onServiceConnected : dismissDialog");
                dismissDialog();
                KitCameraConnectUtil.setIsNeedDismiss(false);
                KitCameraConnectUtil.setIsNeedShow(false);
            } else {
                Log.i("CameraConnectorMgr", "onServiceConnected : isNeedDismiss is false or isNeedShow is false .");
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        Log.i("CameraConnectorMgr", "onServiceDisconnected: component = " + name);
        // Losing the connection clears the stored service and the bound flag together.
        unbindService();
    }

    @Override // android.content.ServiceConnection
    public final void onBindingDied(ComponentName name) {
        Log.i("CameraConnectorMgr", "onBindingDied: component = " + name);
        // A dead binding is reset the same way as a disconnect.
        unbindService();
    }

    @Override // android.content.ServiceConnection
    public final void onNullBinding(ComponentName name) {
        Log.i("CameraConnectorMgr", "onNullBinding: component = " + name);
        // A service that returns no binder leaves the connector cleared as well.
        unbindService();
    }
}
