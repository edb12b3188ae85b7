/*
 * Receives parallel lists of service ids and JSON state strings through the IStateNotifyCallback
 * binder stub and routes each pair by its service id. "DistributedCamera" states are parsed with
 * Gson only to log a masked device id. "DistributedCameraSink" states are parsed with org.json and
 * forwarded as a device id and process state to the listener passed at construction. Other ids and
 * empty entries are skipped.
 */
package com.huawei.camera.controller.hm;

import android.emcom.IStateNotifyCallback;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * implement the <code>IStateNotifyCallback</code>.get the response from the emcom when the hmos device state change.
 */
class AllConnectStateNotifyCallback extends IStateNotifyCallback.Stub {
    private static final String TAG = AllConnectStateNotifyCallback.class.getSimpleName();
    /**
     * May be null; in that case sink state changes are dropped without parsing.
     */
    private SinkDeviceConnectListener sinkDeviceConnectListener;

    interface SinkDeviceConnectListener {
        void onSinkDeviceConnectStateChange(String serviceId, int state);
    }

    AllConnectStateNotifyCallback(SinkDeviceConnectListener listener) {
        this.sinkDeviceConnectListener = listener;
    }

    /**
     * get the all connect device state.
     * @param deviceList the service id list
     * @param stateList the json state list
     * @param forceRefresh the flag received with the states
     */
    public void notifyDeviceState(List<String> deviceList, List<String> stateList, boolean forceRefresh) {
        if (deviceList == null || stateList == null) {
            Log.warn(TAG, "receive allConnect data is illegal");
            return;
        }
        // Entries are paired by index, so lists of different sizes cannot be matched and the whole
        // batch is dropped rather than partly handled.
        if (deviceList.size() != stateList.size()) {
            Log.warn(TAG, "receive allConnect data size is illegal");
            return;
        }
        Log.debug(TAG, "mEmcomManagerEx notifyDeviceState receive:" + deviceList + " " + forceRefresh);
        for (int i = 0; i < deviceList.size(); i++) {
            String serviceId = deviceList.get(i);
            // Empty ids or states skip only this pair; the loop continues with the next index.
            if (StringUtil.isEmptyString(serviceId)) {
                continue;
            }
            String jsonState = stateList.get(i);
            if (StringUtil.isEmptyString(jsonState)) {
                continue;
            }
            switch (serviceId) {
                case "DistributedCamera":
                    onGetConnectServiceStateChange(jsonState);
                    break;
                case "DistributedCameraSink":
                    onGetSinkConnectStateChange(jsonState);
                    break;
                default:
                    // Ids other than the two known services are ignored.
                    Log.pass();
                    break;
            }
        }
    }

    private void onGetConnectServiceStateChange(String jsonState) {
        // A new Gson instance is made per call; text that is not valid JSON raises
        // JsonSyntaxException, which is swallowed so the loop goes on.
        Gson gson = new Gson();
        try {
            HmCameraNotifyAllConnectData hmCameraNotifyAllConnectData =
                gson.fromJson(jsonState, HmCameraNotifyAllConnectData.class);
            String deviceId = hmCameraNotifyAllConnectData.getDeviceId();
            Log.debug(TAG, "mEmcomManagerEx notifyDeviceState receive:deviceId" + SecurityUtil.maskedID(deviceId));
        } catch (JsonSyntaxException e) {
            Log.pass();
        }
    }

    private void onGetSinkConnectStateChange(String jsonState) {
        if (sinkDeviceConnectListener == null) {
            return;
        }
        try {
            JSONObject content = new JSONObject(jsonState);
            // optString gives an empty string and optInt gives 0 when a key is absent, so a JSON
            // object missing keys still reaches the listener, e.g. {"deviceId":"x"} calls the
            // listener with "x" and 0; only text that is not a JSON object is caught and logged.
            String serviceId = content.optString("deviceId");
            int state = content.optInt("processState");
            sinkDeviceConnectListener.onSinkDeviceConnectStateChange(serviceId, state);
        } catch (JSONException e) {
            Log.warn(TAG, CameraUtil.getExceptionMessage(e));
        }
    }
}
