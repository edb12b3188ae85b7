/*
 * Decides whether a remote DMSDP device can serve as a distributed camera, and builds the keyed
 * data map for a DORVOTIX service request. isSupportDistributedCamera gets a JSON string from the
 * device through DorvotixDeviceFunction, then reads a switch flag and a capability bitmask from
 * its "extendInfos" object. createDataMap copies a fixed base entry and adds optional markers
 * taken from the device info. All helpers are static and keep no state.
 */
package com.huawei.camera.controller.hm;

import com.huawei.camera2.utils.Log;
import com.huawei.dmsdpsdk.DMSDPDeviceService;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DORVOTIX 服务工具类.<br>
 */
class DorvotixServiceUtil {
    private static final int CAMERA_CAPABILITY_NONE = 0;
    private static final int CAMERA_CAPABILITY_PREVIEW = 0x1;
    private static final int CAMERA_CAPABILITY_RECORD = 0x2;
    private static final int CAMERA_CAPABILITY_PICTURE = 0x4;
    /**
     * Full support needs all three bits (0x7). Capability 0x3 (preview and record) gives 0x3 & 0x7
     * = 0x3, so it fails; 0xF gives 0x7, so it passes, and extra bits are ignored.
     */
    private static final int CAMERA_FULL_SUPPORT =
            CAMERA_CAPABILITY_PREVIEW | CAMERA_CAPABILITY_RECORD | CAMERA_CAPABILITY_PICTURE;
    private static final String SUPPORT_DISTRIBUTE_CAMERA_SWITCH = "CAMERA_DISTRIBUTED_CONTROLLER";
    /**
     * createDataMap copies this map and never writes to it, so every request starts from the same
     * single entry under key 1.
     */
    private static final Map<Integer, String> DORVOTIX_REQUEST_SERVICE_MAP = new HashMap<Integer, String>() {
        {
            put(1, "distribute_camera_controller");
        }
    };

    private DorvotixServiceUtil() {
    }

    /**
     * string转换
     *
     * @param jsonObject json
     * @return 字符串或null
     */
    public static String asStringOrNull(Object jsonObject) {
        // Any non-String value, including null and numbers, gives null; no toString conversion is
        // tried.
        if (jsonObject instanceof String) {
            return (String) jsonObject;
        }
        return null;
    }

    /**
     * Key 1 is always present, key 2 only for hyper-terminal devices and key 3 only on first-time
     * verification; a null info yields just key 1.
     */
    static Map<Integer, String> createDataMap(HmCameraDeviceInfo info) {
        Map<Integer, String> data = new HashMap<>(DORVOTIX_REQUEST_SERVICE_MAP);
        if (info != null) {
            if (info.getFromType() == HmCameraDeviceFromType.HYPER_TERMINAL) {
                data.put(2, "super_terminal");
            }
            if (info.isFirstTimeVerify()) {
                data.put(3, "first_connect");
            }
        }
        return data;
    }

    /**
     * True only for the two codes listed; every other code, including 0, gives false.
     */
    static boolean isIgnoreCodeInRecall(int ignoreCode) {
        return ignoreCode == 203 || ignoreCode == 205;
    }

    /**
     * 是否支持视频流传输.<br>
     *
     * @param device 辅设备
     * @return dms sdp是否支持
     */
    static boolean isSupportDistributedCamera(DMSDPDeviceService device) {
        Optional<DMSDPDeviceService> deviceOptional = Optional.ofNullable(device);
        // A null device, or a null result at either mapping step, leaves the Optional empty and
        // the method returns false.
        Optional<String> validInfoOptional = deviceOptional.map(DMSDPDeviceService::c)
                .map(new DorvotixDeviceFunction(0));
        if (!validInfoOptional.isPresent()) {
            return false;
        }
        try {
            JSONObject originJsonObject = new JSONObject(validInfoOptional.get());
            JSONObject extendObject = originJsonObject.optJSONObject("extendInfos");
            if (extendObject == null) {
                return false;
            }
            // A missing switch key counts as false, so capability is never read for such devices.
            if (!extendObject.optBoolean(SUPPORT_DISTRIBUTE_CAMERA_SWITCH, false)) {
                return false;
            }
            int cameraCapability = extendObject.optInt("CAMERA_CAPABILITY", CAMERA_CAPABILITY_NONE);
            return (cameraCapability & CAMERA_FULL_SUPPORT) == CAMERA_FULL_SUPPORT;
        } catch (JSONException exception) {
            Log.pass();
        }
        return false;
    }
}
