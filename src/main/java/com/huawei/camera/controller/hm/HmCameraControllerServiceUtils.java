/*
 * Static helpers for the controller service. They build a DMSDPDevice from camera device info and
 * map device type names to three-character ids. They also classify the local product, check a
 * manager's connection to a given device, and send a connection-state notice through
 * EmcomManagerEx. The connection checks read HmCameraManager's state and its DORVOTIX device
 * through small function objects. notifyToAllConnect sends the notice with full ids, then masks
 * the ids in the same object before logging it.
 */
package com.huawei.camera.controller.hm;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.dmsdpsdk.DMSDPDevice;
import com.google.gson.Gson;

import java.util.Optional;

/**
 * DORVOTIX 服务工具类.<br>
 */
class HmCameraControllerServiceUtils {
    private static final String TAG = HmCameraControllerServiceUtils.class.getSimpleName();
    /**
     * Each id pairs with the type name of the same kind below; getDeviceTypeIdByType falls back to
     * the phone id.
     */
    private static final String DEVICE_TYPE_PHONE_ID = "00E";
    private static final String DEVICE_TYPE_PAD_ID = "011";
    private static final String DEVICE_TYPE_CAR_ID = "083";
    private static final String DEVICE_TYPE_PHONE = "phone";
    private static final String DEVICE_TYPE_PAD = "pad";
    private static final String DEVICE_TYPE_CAR = "car";
    // DMSDP设备全连接SERVICETYPE.
    static final String ALL_CONNECT_SERVICE_TYPE = "DistributedCamera";
    // DMSDP设备全连接SERVICETYPE.
    static final String ALL_CONNECT_SERVICE_SINK_TYPE = "DistributedCameraSink";

    private HmCameraControllerServiceUtils() {
    }

    /**
     * Gives an empty Optional when the id is empty, when the type is neither PHONE nor PAD, or
     * when the network id is empty; in the last case the device object has already been built and
     * is discarded.
     */
    static Optional<DMSDPDevice> createDorvotixDevice(HmCameraDeviceInfo cameraDeviceInfo) {
        if (StringUtil.isEmptyString(cameraDeviceInfo.getDeviceId()) || !cameraDeviceInfo.isDeviceTypeMatchs(
                HmCameraDeviceType.PHONE, HmCameraDeviceType.PAD)) {
            return Optional.empty();
        }
        Log.debug(TAG, "get device form id and type");
        DMSDPDevice device = new DMSDPDevice(cameraDeviceInfo.getDeviceId(),
                cameraDeviceInfo.getDeviceType().getDeviceTypeCode());
        if (!StringUtil.isEmptyString(cameraDeviceInfo.getNetworkId())) {
            device.a(cameraDeviceInfo.getNetworkId());
        } else {
            Log.error(TAG, "DEVICE_NETWORK_ID is empty!");
            return Optional.empty();
        }
        return Optional.ofNullable(device);
    }

    /** 通过设备类型获取设备类型id.
     *
     * @param deviceType 设备类型
     * @return 设备类型id
     */
    public static String getDeviceTypeIdByType(String deviceType) {
        // Null or empty input gives the phone id. Example: "car" gives "083", "pad" gives "011",
        // and an unknown name such as "watch" gives "00E".
        if (StringUtil.isEmptyString(deviceType)) {
            return DEVICE_TYPE_PHONE_ID;
        }
        String deviceTypeId;
        switch (deviceType) {
            case DEVICE_TYPE_CAR:
                deviceTypeId = DEVICE_TYPE_CAR_ID;
                break;
            case DEVICE_TYPE_PAD:
                deviceTypeId = DEVICE_TYPE_PAD_ID;
                break;
            case DEVICE_TYPE_PHONE:
            default:
                deviceTypeId = DEVICE_TYPE_PHONE_ID;
                break;
        }
        return deviceTypeId;
    }

    /**
     * 通过自己手机的产品类型获取deviceType.
     *
     * @return phone,pad,car
     */
    public static String getSelfDeviceType() {
        // The car check comes first, so a car product is never reported as pad or phone.
        if (ProductTypeUtil.isCarProduct()) {
            return DEVICE_TYPE_CAR;
        }
        return (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad())
                ? DEVICE_TYPE_PAD : DEVICE_TYPE_PHONE;
    }

    static boolean isAlreadyConnected(HmCameraManager manager, String deviceId) {
        if (manager == null) {
            return false;
        }
        // Relies on ManagerState declaration order: any state declared at or after CONNECTED
        // counts as connected. deviceId must be non-null once this branch is taken.
        if (manager.getManagerState().ordinal() >= HmCameraManager.ManagerState.CONNECTED.ordinal()) {
            String connectingDeviceId = Optional.ofNullable(manager.getDorvotixDevice())
                    .map(new DeviceSourceFunction(1)).orElse(null);
            // A device without a source id gives null here, and equals(null) is false.
            return deviceId.equals(connectingDeviceId);
        }
        return false;
    }

    /**
     * True only when the ids match and the state is exactly CONNECTING; a CONNECTED manager gives
     * false.
     */
    static boolean isConnectingDevice(String remoteDeviceId, HmCameraManager manager) {
        if (manager == null) {
            return false;
        }
        Optional<String> connectingIdOptional =
                Optional.ofNullable(manager.getDorvotixDevice()).map(new ConnectingIdFunction(0));
        if (!connectingIdOptional.isPresent()) {
            return false;
        }
        // A null remoteDeviceId never equals a present id, so it gives false.
        if (!connectingIdOptional.get().equals(remoteDeviceId)) {
            return false;
        }
        return manager.getManagerState() == HmCameraManager.ManagerState.CONNECTING;
    }

    static boolean isRemoteDevice(HmCameraDeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.getDeviceType() != HmCameraDeviceType.SELF;
    }

    static boolean isSelectDeviceInGlobalHiPlayList(HmCameraDeviceFromType fromType,
            HmCameraStateManager stateManager) {
        // NONE is in the list when the camera is inactive or not the hw camera; HW_CAMERA never
        // is, and every other source, such as HYPER_TERMINAL, always is.
        switch (fromType) {
            case NONE:
                return !stateManager.isCameraActive() || !stateManager.isHwCamera();
            case HW_CAMERA:
                return false;
            default:
                return true;
        }
    }

    static void notifyToAllConnect(EmcomManagerEx emcomManagerEx, String dorvotixRemoteDeviceId,
            String dorvotixRemoteNetWorkId, int displayState) {
        // A null manager only logs a warning; nothing is sent.
        if (emcomManagerEx != null) {
            HmCameraNotifyAllConnectData openNotifyData =
                    new HmCameraNotifyAllConnectData(dorvotixRemoteDeviceId, dorvotixRemoteNetWorkId,
                            System.currentTimeMillis());
            openNotifyData.setConnectDeviceId(dorvotixRemoteDeviceId);
            openNotifyData.setConnectSource("HiPlay");
            // Process state and error code are both sent as 0.
            openNotifyData.setProcessState(0);
            openNotifyData.setDisplayState(displayState);
            openNotifyData.setErrorCode(0);
            Gson gson = new Gson();
            // The JSON sent here holds the real ids; masking happens only after this call.
            emcomManagerEx.notifyDeviceConnectState(dorvotixRemoteDeviceId, ALL_CONNECT_SERVICE_TYPE,
                    gson.toJson(openNotifyData));
            // Masking changes the same object that was serialized for sending, so moving these
            // lines above the send would transmit masked ids.
            openNotifyData.setConnectDeviceId(SecurityUtil.maskedID(openNotifyData.getConnectDeviceId()));
            openNotifyData.setDeviceId(SecurityUtil.maskedID(openNotifyData.getDeviceId()));
            openNotifyData.setNetworkId(SecurityUtil.maskedID(openNotifyData.getNetworkId()));
            ValueUtil
                    .debugLog("mEmcomManagerEx fake notifyCameraState json data is:", gson.toJson(openNotifyData), TAG);
            return;
        }
        Log.warn(TAG, "mEmcomManagerEx fake notifyCameraState mEmcomManagerEx is null");
    }
}
