/*
 * Maps capture-failure sub-scene IDs to the short reason strings sent with CameraBusinessMonitor
 * capture-no-response events.
 */
package com.huawei.camera2.utils.radar;

import com.huawei.camera2.utils.StringUtil;

import java.util.HashMap;

public class CaptureNoResponseReasonMap {

    private static final HashMap<String, String> CAPTURE_NO_RESPONSE_REASON_MAP;

    private static final int DEFAULT_MAP_CAPACITY = 8;

    static {
        // Eight entries are added; with HashMap's default 0.75 load factor, a capacity of 8 grows
        // after the sixth entry.
        CAPTURE_NO_RESPONSE_REASON_MAP = new HashMap<>(DEFAULT_MAP_CAPACITY);
        CAPTURE_NO_RESPONSE_REASON_MAP.put(CameraBusinessRadar.CAMERA_SUB_SCENE_TYPE_STORAGE_DIR_ERR, "storage_dir_err");
        CAPTURE_NO_RESPONSE_REASON_MAP.put(CameraBusinessRadar.CAMERA_SUB_SCENE_TYPE_STORAGE_ACCESS_ERR, "storage_acc_err");
        CAPTURE_NO_RESPONSE_REASON_MAP.put(CameraBusinessRadar.CAMERA_SUB_SCENE_TYPE_FOCUS_HANG, "focus_hang");
        CAPTURE_NO_RESPONSE_REASON_MAP.put(CameraBusinessRadar.CAMERA_SUB_SCENE_TYPE_HAL_SNAPSHOT_NUM_ERR, "snapshot_num_err");
        CAPTURE_NO_RESPONSE_REASON_MAP.put(CameraBusinessRadar.CAMERA_SUB_SCENE_TYPE_CAPTURE_CALL_FAIL, "cpt_call_fail");
        CAPTURE_NO_RESPONSE_REASON_MAP.put(CameraBusinessRadar.CAMERA_SUB_SCENE_TYPE_CAPTURE_SESSION_FAIL, "cpt_sess_fail");
        CAPTURE_NO_RESPONSE_REASON_MAP.put(CameraBusinessRadar.CAMERA_SUB_SCENE_TYPE_CAPTURE_SESSION_ABORT, "cpt_sess_abt");
        CAPTURE_NO_RESPONSE_REASON_MAP.put(CameraBusinessRadar.CAMERA_SUB_SCENE_TYPE_CAPTURE_SESSION_HANG, "cpt_sess_hang");
    }

    private CaptureNoResponseReasonMap() {}

    /**
     * Sub-scenes without an entry, such as SS2005, SS2006, SS2012 and SS2013, have no reason here;
     * whenever StringUtil.isEmptyString reports the value as empty, the method returns an empty
     * string.
     */
    public static String getReportFailReason(String key) {
        String value = CAPTURE_NO_RESPONSE_REASON_MAP.get(key);
        if (StringUtil.isEmptyString(value)) {
            return "";
        }

        return value;
    }
}
