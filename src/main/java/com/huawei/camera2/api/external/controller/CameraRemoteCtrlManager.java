/*
 * Sends data requests to a remote service over a Messenger and handles the replies, keyed by a
 * udid column. The static ServiceConnection from getServiceConnection stores the remote Messenger
 * once a caller binds with it; until then, or after a disconnect, requests are dropped with a log.
 * queryData, updateData and updateOrInsertData pack content-provider-style arguments (projection,
 * selection, selection arguments, values) into a Bundle and set replyTo to the local Messenger,
 * whose handler dispatches replies by message code. A query reply is reduced to an allowed flag
 * and passed, together with the intent from setIntent, to the callback from setQueryCallBack.
 */
package com.huawei.camera2.api.external.controller;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraRemoteCtrlManager {
    /**
     * Same value as the literal "1" that handleQueryMessage compares against the trimmed status of
     * a query reply.
     */
    private static final String ALWAYS_ALLOWED = "1";
    /**
     * Message codes exchanged with the remote service. handleMessage compares msg.what against
     * these values written as literals, so both places must change together.
     */
    private static final int DORVOTIX_CAMERA_REMOTE_CTRL_DELETE = 65540;
    private static final int DORVOTIX_CAMERA_REMOTE_CTRL_ERROR = 65536;
    private static final int DORVOTIX_CAMERA_REMOTE_CTRL_INSERT = 65537;
    private static final int DORVOTIX_CAMERA_REMOTE_CTRL_INSERT_OR_UPDATE = 65541;
    private static final int DORVOTIX_CAMERA_REMOTE_CTRL_QUERY = 65538;
    private static final int DORVOTIX_CAMERA_REMOTE_CTRL_UPDATE = 65539;
    /**
     * Bundle key of the reply payload: a long for insert, update and delete replies, a string for
     * query and insert-or-update replies.
     */
    private static final String DMS_DP_RESULT = "dorvotix_result";
    private static final String PROJECTION = "projection";
    private static final String SELECTION = "selection";
    private static final String SELECTION_ARGS = "selectionArgs";
    private static final String TAG = "CameraRemoteCtrlManager";
    private static final String UDID = "udid";
    private static final String VALUES = "values";
    private static final String WATCH_CONNECT_USED_LAST_TIME = "last_use_time";
    private static final String WATCH_DIALOG_STATUS = "status";
    private static final String WATCH_UDID = "udid";
    /**
     * Written by setBindResult and only read back by isSupportService; no method here derives it
     * from the actual binding.
     */
    private static boolean bindResult = false;
    private static volatile CameraRemoteCtrlManager instance;
    /**
     * Static, so every instance shares it. It is assigned on connect and cleared on disconnect,
     * and sendMsgToServer checks it for null before each send.
     */
    private static Messenger mService;
    private static ServiceConnection mConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            CameraRemoteCtrlManager.mService = new Messenger(service);
            if (CameraRemoteCtrlManager.mService == null) {
                Log.error(CameraRemoteCtrlManager.TAG, "mService is null");
            } else {
                Log.debug(CameraRemoteCtrlManager.TAG, "connect success!");
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            CameraRemoteCtrlManager.mService = null;
            Log.debug(CameraRemoteCtrlManager.TAG, "disconnected!");
        }
    };
    /**
     * Must be set before a query reply arrives, because handleQueryMessage calls it without a null
     * check.
     */
    private CameraRemoteCtrlQueryCallBack cameraRemoteCtrlQueryCallBack;
    @SuppressLint({"HandlerLeak"})
    private Messenger cameraRemoteCtrlMessenger = new Messenger(new Handler() {
        // allowed becomes true only when the reply is a non-empty JSON array whose first element,
        // read as a string and parsed as an object, has a status that trims to "1". For example,
        // [{"status":" 1 "}] gives true, while [] or a status of "0" gives false. A JSON error is
        // logged and leaves the flag false.
        private void handleQueryMessage(String queryMessage) {
            boolean allowed = false;
            try {
                JSONArray jsonArray = new JSONArray(queryMessage);
                if (!(jsonArray.length() == 0 || !"1".equals(new JSONObject(jsonArray.getString(0)).optString("status").trim()))) {
                    allowed = true;
                }
            } catch (JSONException e) {
                Log.error(CameraRemoteCtrlManager.TAG, e.getMessage());
            }
            // A stored allow-once preference overrides the parsed result, and the callback then
            // receives true whatever the reply said.
            if (PreferencesUtil.isWatchBeforeAllowOnce()) {
                CameraRemoteCtrlManager.this.cameraRemoteCtrlQueryCallBack.onQueryResult(true, CameraRemoteCtrlManager.this.intent);
            } else {
                CameraRemoteCtrlManager.this.cameraRemoteCtrlQueryCallBack.onQueryResult(allowed, CameraRemoteCtrlManager.this.intent);
            }
        }

        @Override // android.os.Handler
        public void handleMessage(@NonNull Message msgFromServer) {
            // Replies without a data Bundle are rejected before any code is read, since every
            // branch reads its result from that Bundle.
            if (msgFromServer == null || msgFromServer.getData() == null) {
                Log.error(CameraRemoteCtrlManager.TAG, "handleMessage: msgFromServer or msgFromServer.getData() is null");
                return;
            }
            super.handleMessage(msgFromServer);
            String tag = CameraRemoteCtrlManager.TAG;
            Log.debug(tag, "get a message from server: " + msgFromServer.what);
            int what = msgFromServer.what;
            if (what == 65536) {
                Log.error(CameraRemoteCtrlManager.TAG, "switch case DORVOTIX_CAMERA_REMOTE_CTRL_ERROR");
            } else if (what == 65537) {
                Long rowId = Long.valueOf(msgFromServer.getData().getLong(CameraRemoteCtrlManager.DMS_DP_RESULT));
                String insertTag = CameraRemoteCtrlManager.TAG;
                Log.debug(insertTag, "switch case DORVOTIX_CAMERA_REMOTE_CTRL_INSERT, rowId: " + rowId);
                // A row id of 0 is treated as a failed insert.
                if (rowId == null || rowId.longValue() == 0) {
                    Log.error(CameraRemoteCtrlManager.TAG, "insert failed");
                } else {
                    Log.info(CameraRemoteCtrlManager.TAG, "insert sucessfully");
                }
            } else if (what == 65538) {
                String queryMessage = msgFromServer.getData().getString(CameraRemoteCtrlManager.DMS_DP_RESULT);
                ValueUtil.debugLog("switch case DORVOTIX_CAMERA_REMOTE_CTRL_QUERY: ", queryMessage, CameraRemoteCtrlManager.TAG);
                handleQueryMessage(queryMessage);
            } else if (what == 65539) {
                Long updateResult = Long.valueOf(msgFromServer.getData().getLong(CameraRemoteCtrlManager.DMS_DP_RESULT));
                String updateTag = CameraRemoteCtrlManager.TAG;
                Log.debug(updateTag, "switch case DORVOTIX_CAMERA_REMOTE_CTRL_UPDATE: " + updateResult);
            } else if (what != 65540) {
                if (what != 65541) {
                    Log.error(CameraRemoteCtrlManager.TAG, "switch case default");
                    return;
                }
                String result = msgFromServer.getData().getString(CameraRemoteCtrlManager.DMS_DP_RESULT);
                String insertOrUpdateTag = CameraRemoteCtrlManager.TAG;
                Log.debug(insertOrUpdateTag, "switch case DORVOTIX_CAMERA_REMOTE_CTRL_INSERT_OR_UPDATE: " + result);
            } else {
                Long deleteResult = Long.valueOf(msgFromServer.getData().getLong(CameraRemoteCtrlManager.DMS_DP_RESULT));
                String deleteTag = CameraRemoteCtrlManager.TAG;
                Log.debug(deleteTag, "switch case DORVOTIX_CAMERA_REMOTE_CTRL_DELETE: " + deleteResult);
            }
        }
    });
    private Intent intent;

    public interface CameraRemoteCtrlQueryCallBack {
        void onQueryResult(boolean allowed, Intent intent);
    }

    /**
     * Double-checked locking; because instance is volatile, a second thread sees a fully
     * constructed object.
     */
    public static CameraRemoteCtrlManager getInstance() {
        if (instance == null) {
            synchronized (CameraRemoteCtrlManager.class) {
                if (instance == null) {
                    instance = new CameraRemoteCtrlManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callers bind the remote service with this connection; no method here binds it.
     */
    public static ServiceConnection getServiceConnection() {
        return mConn;
    }

    public static boolean isSupportService() {
        Log.debug(TAG, "" + bindResult);
        return bindResult;
    }

    /**
     * Requests are fire-and-forget. When mService is null the message is dropped, and a
     * RemoteException is logged without a retry, so in either case no reply reaches the handler.
     */
    private void sendMsgToServer(Message msgServer) {
        if (msgServer == null) {
            Log.error(TAG, "msgServer is null");
            return;
        }
        try {
            if (mService != null) {
                Log.info(TAG, "send message to server");
                mService.send(msgServer);
            } else {
                Log.error(TAG, "mServer is null");
            }
        } catch (RemoteException e) {
            Log.error(TAG, "RemoteException " + CameraUtil.getExceptionMessage(e));
        }
    }

    public static void setBindResult(boolean needNearByCtrl) {
        bindResult = needNearByCtrl;
    }

    /**
     * Asks for the status column of rows whose udid matches; the reply arrives as
     * DORVOTIX_CAMERA_REMOTE_CTRL_QUERY and ends in handleQueryMessage. An empty udid returns
     * before anything is sent, so the query callback is not called.
     */
    public void queryData(String udId) {
        Log.debug(TAG, "queryData: " + udId);
        if (StringUtil.isEmptyString(udId)) {
            Log.error(TAG, "udId is empty, can not be queried, udId: " + udId);
            return;
        }
        Message msgServer = Message.obtain();
        msgServer.what = 65538;
        // replyTo routes the service's answer to the local handler; without it the reply has no
        // destination.
        msgServer.replyTo = this.cameraRemoteCtrlMessenger;
        Bundle bundle = new Bundle();
        bundle.putStringArray(PROJECTION, new String[]{WATCH_DIALOG_STATUS});
        bundle.putString(SELECTION, "udid=?");
        bundle.putStringArray(SELECTION_ARGS, new String[]{udId});
        msgServer.setData(bundle);
        sendMsgToServer(msgServer);
    }

    /**
     * The stored intent is handed back unchanged with the next query result, so it should be set
     * before queryData is called.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setQueryCallBack(CameraRemoteCtrlQueryCallBack cameraRemoteCtrlQueryCallBack) {
        this.cameraRemoteCtrlQueryCallBack = cameraRemoteCtrlQueryCallBack;
    }

    /**
     * Sets last_use_time to the current wall-clock milliseconds for the row whose udid matches;
     * the value travels as a Parcelable ContentValues under "values".
     */
    public void updateData(String udId) {
        Log.debug(TAG, "updateData: " + udId);
        if (StringUtil.isEmptyString(udId)) {
            Log.error(TAG, "udId is empty, can not be updated, udId: " + udId);
            return;
        }
        Message msgServer = Message.obtain();
        msgServer.what = 65539;
        msgServer.replyTo = this.cameraRemoteCtrlMessenger;
        Bundle bundle = new Bundle();
        ContentValues value = new ContentValues();
        value.put(WATCH_CONNECT_USED_LAST_TIME, Long.valueOf(System.currentTimeMillis()));
        bundle.putParcelable("values", value);
        bundle.putString(SELECTION, "udid=?");
        bundle.putStringArray(SELECTION_ARGS, new String[]{udId});
        msgServer.setData(bundle);
        sendMsgToServer(msgServer);
    }

    /**
     * Sends udid, status and the current time with no selection, leaving the choice between insert
     * and update to the service. Either argument being empty stops the call before anything is
     * sent.
     */
    public void updateOrInsertData(String udId, String status) {
        Log.debug(TAG, "updateOrInsertData: " + udId + ", status: " + status);
        if (StringUtil.isEmptyString(udId) || StringUtil.isEmptyString(status)) {
            Log.error(TAG, "udId or status is empty, can not be queried or inserted, udId: " + udId + ", status: " + status);
            return;
        }
        Message msgServer = Message.obtain();
        msgServer.what = 65541;
        msgServer.replyTo = this.cameraRemoteCtrlMessenger;
        Bundle bundleInsert = new Bundle();
        ContentValues valueInsert = new ContentValues();
        valueInsert.put("udid", udId);
        valueInsert.put(WATCH_DIALOG_STATUS, status);
        valueInsert.put(WATCH_CONNECT_USED_LAST_TIME, Long.valueOf(System.currentTimeMillis()));
        bundleInsert.putParcelable("values", valueInsert);
        msgServer.setData(bundleInsert);
        sendMsgToServer(msgServer);
    }
}
