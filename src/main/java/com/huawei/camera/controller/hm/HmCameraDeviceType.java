/*
 * Names the device kinds self, phone and pad, each with a numeric code and a lowercase alias that
 * is used to look it up from strings.
 */
package com.huawei.camera.controller.hm;

import com.huawei.camera2.utils.StringUtil;

enum  HmCameraDeviceType {
    SELF(Integer.MAX_VALUE, "self"),
    PHONE(1, "phone"),
    PAD(2, "pad");

    private String alias;
    private int mDeviceTypeCode;

    HmCameraDeviceType(int deviceTypeCode, String alias) {
        mDeviceTypeCode = deviceTypeCode;
        this.alias = alias;
    }

    /**
     * Matching is exact and case-sensitive, so "Phone", an empty name or null all fall back to
     * SELF.
     */
    public static HmCameraDeviceType getDeviceTypeByName(String type) {
        if (StringUtil.isEmptyString(type)) {
            return HmCameraDeviceType.SELF;
        }
        for (HmCameraDeviceType e : HmCameraDeviceType.values()) {
            if (e.mapName().equals(type)) {
                return e;
            }
        }
        return HmCameraDeviceType.SELF;
    }

    int getDeviceTypeCode() {
        return mDeviceTypeCode;
    }

    String mapName() {
        return alias;
    }
}
