/*
 * Names the front and back facings and converts to them from an int code, from an alias string, or
 * from the info JSON of a DMSDPDeviceService. The string and JSON paths fall back to BACK whenever
 * they find no match, while the int path maps only 0 to BACK.
 */
package com.huawei.camera.controller.hm;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.dmsdpsdk.DMSDPDeviceService;

import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

enum HmCameraFacingType {
    FRONT("front"),
    BACK("back");

    private String alias;

    HmCameraFacingType(String alias) {
        this.alias = alias;
    }

    public static Object fetchServiceInfo(DMSDPDeviceService dorvotixDeviceService) {
        return getServiceInfo(dorvotixDeviceService);
    }

    /**
     * Any value other than 0, including negatives such as -1, gives FRONT.
     */
    public static HmCameraFacingType getFacingType(int facing) {
        if (facing == 0) {
            return BACK;
        } else {
            return FRONT;
        }
    }

    public static HmCameraFacingType getFacingType(DMSDPDeviceService dorvotixDeviceService) {
        // A null service, or service info that is not a String, gives an empty Optional and
        // therefore BACK.
        Optional<String> serviceInfo = Optional.ofNullable(dorvotixDeviceService)
            .map(HmCameraFacingType::getServiceInfo)
            .map(o -> {
                if (o instanceof String) {
                    return (String) o;
                }
                return null;
            });
        if (!serviceInfo.isPresent()) {
            return BACK;
        }
        String info = serviceInfo.get();
        try {
            JSONObject infoJson = new JSONObject(info);
            JSONObject info2 = infoJson.optJSONObject("extendInfos");
            if (info2 == null) {
                return BACK;
            }
            // A missing key defaults to the back alias, and the value is trimmed and lower-cased,
            // so " Front " becomes "front" and maps to FRONT; unknown values and malformed JSON
            // fall through to BACK.
            String facingType = info2.optString("CAMERA_LOCATION",
                BACK.mapName()).trim().toLowerCase(Locale.ENGLISH);
            for (HmCameraFacingType e: HmCameraFacingType.values()) {
                if (e.mapName().equals(facingType)) {
                    return e;
                }
            }
        } catch (JSONException e1) {
            Log.pass();
        }
        return BACK;
    }

    public static HmCameraFacingType getFacingTypeByStringType(String type) {
        // Unlike the JSON path, no trimming or case folding happens here: "front" matches FRONT,
        // but "FRONT" gives BACK.
        if (StringUtil.isEmptyString(type)) {
            return HmCameraFacingType.BACK;
        }
        for (HmCameraFacingType e : HmCameraFacingType.values()) {
            if (e.mapName().equals(type)) {
                return e;
            }
        }
        return HmCameraFacingType.BACK;
    }

    private static Object getServiceInfo(DMSDPDeviceService dorvotixDeviceService) {
        return dorvotixDeviceService.c();
    }

    String mapName() {
        return alias;
    }
}
