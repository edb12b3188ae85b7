/*
 * Static front end through which callers drive the camera device-list dialog without handling the
 * binding. If CameraConnectorMgr reports a connection, each action is forwarded at once. Otherwise
 * the action's arguments and a pending show or dismiss flag are stored in static fields, and a
 * bind is started. After connecting, CameraConnectorMgr.onServiceConnected reads these fields
 * through the getters, replays the request and clears both flags. Show and dismiss set the two
 * flags to opposite values, so only the latest pending request survives.
 */
package com.huawei.controlcenter.camera;

import android.content.Context;
import android.util.Log;

/**
 * kit camera connect util provides callback, show & dismiss & bind & unbind methods
 *
 */
public class KitCameraConnectUtil {
    private static final String TAG = "KitCameraConnectUtil";

    /**
     * Filled lazily from CameraConnectorMgr.getInstance by most entry points; it always refers to
     * that same singleton.
     */
    private static CameraConnectorMgr sConnector;

    /**
     * Kept so onServiceConnected can register it after a bind that finishes later.
     */
    private static ICameraDialogCallback sICameraDialogCallback;

    /**
     * Pending-request flags written here and read and cleared by onServiceConnected. This class
     * never sets both to true at once.
     */
    private static boolean sIsNeedShow;

    private static boolean sIsNeedDismiss;

    /**
     * Arguments that onServiceConnected passes to showDeviceList when it replays a pending show.
     */
    private static boolean sIsExternalCall;

    private static String sCameraStatus;

    private KitCameraConnectUtil() {
    }

    /**
     * bindService
     *
     * @param context context
     */
    public static void bindService(Context context) {
        if (context == null) {
            Log.e(TAG, "bindService: context is null");
            return;
        }
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.e(TAG, "bindService: sConnector  is  null");
        }
        // Issues a bind request even if the service is already connected.
        sConnector.bindCameraService();
    }

    /**
     * dismissDeviceDialog
     *
     * @param context context
     */
    public static void dismissDeviceDialog(Context context) {
        if (context == null) {
            Log.e(TAG, "dismissDeviceDialog: context is null");
            return;
        }
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.i(TAG, "dismissDeviceDialog: CameraConnectorMgr is null ");
        }
        if (sConnector.isServiceConnected()) {
            sConnector.dismissDialog();
            Log.i(TAG, "dismissDialog: dismissDialog ");
        } else {
            Log.i(TAG, "dismissDeviceDialog: CameraConnectorMgr not bound.");
            // A dismiss queued while unbound cancels any pending show.
            sIsNeedShow = false;
            sIsNeedDismiss = true;
            sConnector.bindCameraService();
        }
    }

    /**
     * get iCameraDialog callback
     *
     * @return callback
     */
    public static ICameraDialogCallback getCameraCallback() {
        return sICameraDialogCallback;
    }

    /**
     * get Camera Status
     *
     * @return cameraStatus
     */
    public static String getCameraStatus() {
        return sCameraStatus;
    }

    /**
     * get isExternalCall
     *
     * @return sIsExternalCall
     */
    public static boolean getIsExternalCall() {
        return sIsExternalCall;
    }

    /**
     * isNeedDismiss
     *
     * @return sIsNeedDismiss
     */
    public static boolean isNeedDismiss() {
        return sIsNeedDismiss;
    }

    /**
     * isNeedShow
     *
     * @return sIsNeedShow
     */
    public static boolean isNeedShow() {
        return sIsNeedShow;
    }

    /**
     * registerDialogStatusCallback
     *
     * @param context context
     * @param callback callback
     */
    public static void registerDialogStatusCallback(Context context, ICameraDialogCallback callback) {
        if (context == null) {
            Log.e(TAG, "registerDialogStatusCallback: context is null");
            return;
        }
        if (callback == null) {
            // A null callback is only logged; it is still stored below and forwarded.
            Log.e(TAG, "registerDialogStatusCallback: callback is null");
        }
        KitCameraConnectUtil.sICameraDialogCallback = callback;
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.i(TAG, "registerDialogStatusCallback: CameraConnectorMgr is null ");
        }
        if (sConnector.isServiceConnected()) {
            sConnector.registerDialogStatusCallback(callback);
            Log.i(TAG, "registerDialogStatusCallback: registerDialogStatusCallback ");
        } else {
            Log.i(TAG, "registerDialogStatusCallback:  not bound ");
            // While unbound the callback is not sent now; onServiceConnected registers it from
            // getCameraCallback once connected.
            sConnector.bindCameraService();
        }
    }

    /**
     * Shared by both show entry points. A show replayed after connecting uses sIsExternalCall and
     * sCameraStatus rather than these parameters, so callers set those fields first.
     */
    private static void sendRequest(Context context, boolean isExternalCall, String cameraStatus) {
        if (context == null) {
            Log.e(TAG, "sendRequest: context is null");
            return;
        }
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.i(TAG, "sendRequest: CameraConnectorMgr is null ");
        }
        if (sConnector.isServiceConnected()) {
            // The boolean result from the remote service is ignored.
            sConnector.showDeviceList(isExternalCall, cameraStatus);
        } else {
            Log.i(TAG, "sendRequest: CameraConnectorMgr not bound.");
            // A show queued while unbound cancels any pending dismiss.
            sIsNeedShow = true;
            sIsNeedDismiss = false;
            sConnector.bindCameraService();
        }
    }

    /**
     * setExternalCall
     *
     * @param isExternalCall isExternalCall
     */
    public static void setExternalCall(boolean isExternalCall) {
        KitCameraConnectUtil.sIsExternalCall = isExternalCall;
    }

    /**
     * setIsNeedDismiss
     *
     * @param isNeedDismiss isNeedDismiss
     */
    public static void setIsNeedDismiss(boolean isNeedDismiss) {
        KitCameraConnectUtil.sIsNeedDismiss = isNeedDismiss;
    }

    /**
     * setIsNeedShow
     *
     * @param isNeedShow isNeedShow
     */
    public static void setIsNeedShow(boolean isNeedShow) {
        KitCameraConnectUtil.sIsNeedShow = isNeedShow;
    }

    /**
     * showCameraDeviceList
     *
     * @param context context
     * @param isExternalCall isExternalCall
     */
    public static void showCameraDeviceList(Context context, boolean isExternalCall) {
        if (context == null) {
            Log.e(TAG, "showCameraDeviceList: context is null");
            return;
        }
        // Stored so a show replayed after connecting uses the same flag. sCameraStatus is left
        // unchanged.
        sIsExternalCall = isExternalCall;
        sendRequest(context, isExternalCall, null);
    }

    /**
     * showDeviceList
     *
     * @param context context
     * @param cameraStatus cameraStatus
     */
    public static void showDeviceList(Context context, String cameraStatus) {
        if (context == null) {
            Log.e(TAG, "showDeviceList: context is null");
            return;
        }
        Log.i(TAG, "showDeviceList CameraStatus = " + cameraStatus);
        // Example: showDeviceList(ctx, s) while unbound stores s here and sets sIsExternalCall to
        // false. The later replay then calls showDeviceList(false, s).
        sCameraStatus = cameraStatus;
        setExternalCall(false);
        // isExternalCall is false
        sendRequest(context, false, cameraStatus);
    }

    /**
     * unbindService
     *
     * @param context context
     */
    public static void unbindService(Context context) {
        if (context == null) {
            Log.e(TAG, "unbindService: context is null");
            return;
        }
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
        }
        // Only clears the connector's proxy and flag. Pending flags and the stored callback stay
        // as they were.
        sConnector.unbindRemoteRegisterService();
    }

    /**
     * unregisterDialogStatusCallback
     *
     * @param context context
     * @param callback callback
     */
    public static void unregisterDialogStatusCallback(Context context, ICameraDialogCallback callback) {
        if (context == null) {
            Log.e(TAG, "unregisterDialogStatusCallback: context is null");
            return;
        }
        // Unlike the other entry points, this does not create the connector. Before any other
        // entry point has run, it just returns.
        if (sConnector == null) {
            Log.i(TAG, "sendRequest: CameraConnectorMgr is null ");
            return;
        }
        sConnector.unregisterDialogStatusCallback(callback);
        Log.i(TAG, "unregisterDialogStatusCallback: unregisterDialogStatusCallback ");
    }
}
