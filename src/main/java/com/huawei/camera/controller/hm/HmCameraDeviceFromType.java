/*
 * Lists the three sources a camera device can come from, each with a string alias.
 * getFromTypeFromString maps an alias back to its constant by exact, case-sensitive match, and
 * returns NONE for empty or unknown text. Example: "hyperTerminal" gives HYPER_TERMINAL, but
 * "HyperTerminal" gives NONE.
 */
package com.huawei.camera.controller.hm;

import com.huawei.camera2.utils.StringUtil;

/**
 * 来源信息.<br>
 *
 */
enum HmCameraDeviceFromType {
    /**
     * 没有.
     */
    NONE("none"),

    /**
     * hw camera.
     */
    HW_CAMERA("hwCamera"),

    /**
     * 超级终端.
     */
    HYPER_TERMINAL("hyperTerminal");

    /**
     * 别名.
     */
    String alias;

    HmCameraDeviceFromType(String alias) {
        this.alias = alias;
    }

    /**
     * getFromType.
     *
     * @param type type
     * @return HmCameraDeviceFromType
     */
    public static HmCameraDeviceFromType getFromTypeFromString(String type) {
        if (StringUtil.isEmptyString(type)) {
            return NONE;
        }
        for (HmCameraDeviceFromType cameraDeviceFromType : values()) {
            if (cameraDeviceFromType.mapName().equals(type)) {
                return cameraDeviceFromType;
            }
        }
        return NONE;
    }

    String mapName() {
        return alias;
    }
}
