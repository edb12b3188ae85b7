/*
 * Keeps one process-wide connection to a remote camera registration service and forwards
 * device-list and dialog-callback requests to it. bindCameraService only asks the system to bind.
 * The system later calls onServiceConnected, which stores the proxy under mServiceInstanceLock and
 * sets the connected flag. It then registers the callback held by KitCameraConnectUtil and replays
 * any show or dismiss request queued there while unbound. The binding-died, null-binding and
 * disconnected callbacks all clear the proxy and flag. Each forwarding method reads the proxy once
 * into a local, then logs and swallows any RemoteException.
 */
package com.huawei.controlcenter.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * CameraConnectorMgr to bind remote services .
 *
 */
public class CameraConnectorMgr implements ServiceConnection {
    private static final String TAG = "CameraConnectorMgr";

    /**
     * Created by the first getInstance call and then shared by every caller for the life of the
     * process.
     */
    private static CameraConnectorMgr sInstance;

    /**
     * Set true only in onServiceConnected and false only in unbindRemoteRegisterService;
     * isServiceConnected also requires a non-null proxy.
     */
    private final AtomicBoolean mIsConnected;

    private final Context mContext;

    /**
     * Makes the proxy and the connected flag change together, so isServiceConnected never sees one
     * updated without the other.
     */
    private final Object mServiceInstanceLock;

    /**
     * Stays null until onServiceConnected succeeds and becomes null again on any unbind path. The
     * forwarding methods read it without the lock.
     */
    private ICameraRegisterService mRemoteRegisterService;

    private CameraConnectorMgr(Context context) {
        mServiceInstanceLock = new Object();
        mIsConnected = new AtomicBoolean(false);
        if (context == null) {
            mContext = null;
        } else {
            // Keeping the application context means the singleton holds no reference to the
            // caller's own context.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * getInstance
     *
     * @param context context
     * @return CameraConnectorMgr
     */
    public static synchronized CameraConnectorMgr getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance whatever
        // context they pass.
        if (sInstance == null) {
            sInstance = new CameraConnectorMgr(context);
        }
        return sInstance;
    }

    /**
     * bind camera service
     */
    public void bindCameraService() {
        Intent intent = new Intent();
        // An explicit component targets one fixed service class, so no intent resolution picks
        // another service.
        ComponentName componentName = new ComponentName("com.huawei.controlcenter",
                "com.huawei.controlcenter.camera.service.CameraRegisterService");
        intent.setComponent(componentName);
        try {
            // A true result only means the bind request was accepted; the proxy arrives later
            // through onServiceConnected. BIND_AUTO_CREATE starts the service if it is not
            // running.
            Log.i(TAG, "bindCameraService " + mContext.bindService(intent, this, Context.BIND_AUTO_CREATE));
        } catch (SecurityException e) {
            Log.e(TAG, "bindCameraService  exception is " + e.toString());
        }
    }

    /**
     * dismiss device list
     */
    public void dismissDialog() {
        // A local copy keeps a concurrent unbind from nulling the field between the check and the
        // call.
        ICameraRegisterService remoteService = mRemoteRegisterService;
        if (remoteService == null) {
            Log.e(TAG, "dismissDialog: service is not connected!");
            return;
        }

        try {
            remoteService.dismissDeviceList();
        } catch (RemoteException e) {
            Log.w(TAG, "dismissDialog find a remote exception!" + e.getMessage());
        }
    }

    /**
     * whether service connected
     *
     * @return true is  service connected
     */
    public boolean isServiceConnected() {
        synchronized (mServiceInstanceLock) {
            // both the service reference and the connected flag must be set
            return mRemoteRegisterService != null && mIsConnected.get();
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Log.i(TAG, "onBindingDied: component = " + name);
        unbindRemoteRegisterService();
    }

    @Override
    public void onNullBinding(ComponentName name) {
        Log.i(TAG, "onNullBinding: component = " + name);
        unbindRemoteRegisterService();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected: component = " + name);
        if (service == null) {
            Log.i(TAG, "in onServiceConnected IBinder is null");
            return;
        }

        synchronized (mServiceInstanceLock) {
            // A second connection callback keeps the first proxy and does not replay pending
            // requests again.
            if (mRemoteRegisterService != null) {
                return;
            }

            mRemoteRegisterService = ICameraRegisterService.CameraRegisterServiceStub.asInterface(service);
            mIsConnected.set(true);
            // Registers whatever callback KitCameraConnectUtil last stored, which may be null.
            registerDialogStatusCallback(KitCameraConnectUtil.getCameraCallback());
            // A pending show wins over a pending dismiss. Both flags are cleared after either one
            // is replayed, so the next connection does not repeat it. Example:
            // showCameraDeviceList(ctx, true) while unbound sets show to true; on connect,
            // showDeviceList(true, sCameraStatus) runs here.
            if (KitCameraConnectUtil.isNeedShow()) {
                Log.i(TAG, " onServiceConnected : show showDeviceList");
                showDeviceList(KitCameraConnectUtil.getIsExternalCall(), KitCameraConnectUtil.getCameraStatus());
                KitCameraConnectUtil.setIsNeedShow(false);
                KitCameraConnectUtil.setIsNeedDismiss(false);
            } else if (KitCameraConnectUtil.isNeedDismiss()) {
                Log.i(TAG, "onServiceConnected : dismissDialog");
                // Runs while the lock is held and reads the proxy assigned just above.
                dismissDialog();
                KitCameraConnectUtil.setIsNeedDismiss(false);
                KitCameraConnectUtil.setIsNeedShow(false);
            } else {
                Log.i(TAG,
                        "onServiceConnected : isNeedDismiss is false or isNeedShow is false .");
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected: component = " + name);
        unbindRemoteRegisterService();
    }

    /**
     * register dialog status callback
     *
     * @param callback callback
     */
    public void registerDialogStatusCallback(ICameraDialogCallback callback) {
        ICameraRegisterService remoteService = mRemoteRegisterService;
        if (remoteService == null) {
            Log.e(TAG, "registerDialogStatusCallback: service is not connected!");
            return;
        }

        try {
            remoteService.registerDialogStatusCallback(callback);
        } catch (RemoteException e) {
            Log.w(TAG, "registerDialogStatusCallback find a remote exception!" + e.getMessage());
        }
    }

    /**
     * whether show device list
     *
     * @param isExternalCall isExternalCall
     * @param cameraStatus cameraStatus
     * @return true is show device list
     */
    public boolean showDeviceList(boolean isExternalCall, String cameraStatus) {
        Log.i(TAG, "showDeviceList:  show device list isExternalCall = " + isExternalCall);
        ICameraRegisterService remoteService = mRemoteRegisterService;
        if (remoteService == null) {
            Log.e(TAG, "showDeviceList: service is not connected!");
            return false;
        }
        // Stays false when the remote call throws, so callers cannot tell a failure from a
        // refusal.
        boolean showDeviceList = false;
        try {
            showDeviceList = remoteService.showDeviceList(isExternalCall, cameraStatus);
        } catch (RemoteException e) {
            Log.w(TAG, "showDeviceList find a remote exception!" + e.getMessage());
        }
        return showDeviceList;
    }

    /**
     * unbind Remote Register Service
     */
    public void unbindRemoteRegisterService() {
        Log.i(TAG, "unbindRemoteCardService.");

        synchronized (mServiceInstanceLock) {
            // Only the local proxy and flag are reset; no Context.unbindService call is made here.
            mIsConnected.set(false);
            mRemoteRegisterService = null;
        }
    }

    /**
     * unregister dialog status callback
     *
     * @param callback callback
     */
    public void unregisterDialogStatusCallback(ICameraDialogCallback callback) {
        ICameraRegisterService remoteService = mRemoteRegisterService;
        if (remoteService == null) {
            Log.e(TAG, "unregisterDialogStatusCallback: service is not connected!");
            return;
        }

        try {
            remoteService.unregisterDialogStatusCallback(callback);
        } catch (RemoteException e) {
            Log.w(TAG, "unregisterDialogStatusCallback find a remote exception!" + e.getMessage());
        }
    }
}
