/*
 * Builds a record of one camera device from Intent extras or from SharedPreferences, and both read
 * the same key constants. Each factory turns raw strings into enums: an empty or unknown device
 * type becomes SELF, and an empty or unknown camera type becomes BACK. Only the Intent factory
 * reads the first-time authentication flag; the SharedPreferences factory leaves it false. The
 * record is then kept in mutable fields with getters, and toString masks both ids before printing.
 */
package com.huawei.camera.controller.hm;

import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.Locale;
import java.util.Optional;

class HmCameraDeviceInfo {

    /**
     * These keys name both the Intent extras and the SharedPreferences entries, so the two
     * factories look up the same fields under the same names.
     */
    static final String BUNDLE_OPTION_NAME_DORVOTIX_DEVICE_ID = "dorvotixDeviceId";

    static final String BUNDLE_OPTION_NAME_DORVOTIX_DEVICE_TYPE = "dorvotixDeviceType";

    static final String BUNDLE_OPTION_NAME_DORVOTIX_CAMERA_TYPE = "dorvotixCameraType";

    static final String BUNDLE_OPTION_NAME_DORVOTIX_NETWORK_ID = "dorvotixNetworkId";

    static final String BUNDLE_OPTION_DEVICE_NAME = "deviceName";

    static final String BUNDLE_OPTION_DEVICE_MODEL = "model";

    static final String BUNDLE_OPTION_FIRST_TIME_AUTHENTICATION = "first_time_authentication";

    static final String BUNDLE_OPTION_NAME_DEVICE_COME_FROM = "deviceFrom";

    private String deviceName = null;

    private String model = null;

    private HmCameraDeviceFromType fromType = HmCameraDeviceFromType.NONE;

    /**
     * Defaults to false and is changed only by setFirstTimeVerify, which the Intent factory calls
     * when the flag extra is a String or a Boolean.
     */
    private boolean isFirstTimeVerify = false;

    private String deviceId;
    private String networkId;
    private HmCameraDeviceType deviceType;
    private HmCameraFacingType facingType;

    HmCameraDeviceInfo(String deviceId, String networkId, HmCameraDeviceType deviceType,
                       HmCameraFacingType facingType) {
        this.deviceId = deviceId;
        this.networkId = networkId;
        this.deviceType = deviceType;
        this.facingType = facingType;
    }

    /**
     * config must not be null, since its extras are read directly; missing string extras come back
     * as null, which the enum lookups turn into the SELF device type and BACK facing.
     */
    static HmCameraDeviceInfo createDeviceInfoFromIntent(Intent config) {
        String deviceId = config.getStringExtra(BUNDLE_OPTION_NAME_DORVOTIX_DEVICE_ID);
        String deviceTypeString = config.getStringExtra(BUNDLE_OPTION_NAME_DORVOTIX_DEVICE_TYPE);
        HmCameraDeviceType type = HmCameraDeviceType.getDeviceTypeByName(deviceTypeString);
        String cameraTypeName = config.getStringExtra(BUNDLE_OPTION_NAME_DORVOTIX_CAMERA_TYPE);
        HmCameraFacingType facingType = HmCameraFacingType.getFacingTypeByStringType(cameraTypeName);
        String networkId = config.getStringExtra(BUNDLE_OPTION_NAME_DORVOTIX_NETWORK_ID);
        HmCameraDeviceInfo info = new HmCameraDeviceInfo(deviceId, networkId, type, facingType);

        String deviceName = config.getStringExtra(BUNDLE_OPTION_DEVICE_NAME);
        info.setDeviceName(deviceName);
        String deviceModel = config.getStringExtra(BUNDLE_OPTION_DEVICE_MODEL);
        info.setModel(deviceModel);
        String comeFromType = config.getStringExtra(BUNDLE_OPTION_NAME_DEVICE_COME_FROM);
        HmCameraDeviceFromType fromType = HmCameraDeviceFromType.getFromTypeFromString(comeFromType);
        info.setFromType(fromType);
        // The flag is accepted as a String, parsed with Boolean.parseBoolean so only a
        // case-insensitive "true" gives true, or as a Boolean; an absent key, another type or no
        // extras at all leaves isFirstTimeVerify at false.
        Optional.ofNullable(config.getExtras()).ifPresent(e -> {
            boolean isVerify;
            Object objFirst = e.get(BUNDLE_OPTION_FIRST_TIME_AUTHENTICATION);
            if (objFirst instanceof String) {
                isVerify = Boolean.parseBoolean((String) objFirst);
            } else if (objFirst instanceof Boolean) {
                isVerify = (Boolean) objFirst;
            } else {
                Log.pass();
                return;
            }
            info.setFirstTimeVerify(isVerify);
        });
        return info;
    }

    static HmCameraDeviceInfo createDeviceInfoFromSharedPreferences(SharedPreferences spf) {
        // A null store yields null rather than a record with default values, so callers must check
        // the result.
        if (spf == null) {
            return null;
        }
        String deviceId = spf.getString(BUNDLE_OPTION_NAME_DORVOTIX_DEVICE_ID, null);
        String deviceTypeString = spf.getString(BUNDLE_OPTION_NAME_DORVOTIX_DEVICE_TYPE, null);
        HmCameraDeviceType type = HmCameraDeviceType.getDeviceTypeByName(deviceTypeString);
        String cameraTypeName = spf.getString(BUNDLE_OPTION_NAME_DORVOTIX_CAMERA_TYPE, null);
        HmCameraFacingType facingType = HmCameraFacingType.getFacingTypeByStringType(cameraTypeName);
        String networkId = spf.getString(BUNDLE_OPTION_NAME_DORVOTIX_NETWORK_ID, null);

        String deviceName = spf.getString(BUNDLE_OPTION_DEVICE_NAME, null);
        String deviceModel = spf.getString(BUNDLE_OPTION_DEVICE_MODEL, null);
        String comeFromType = spf.getString(BUNDLE_OPTION_NAME_DEVICE_COME_FROM, null);
        HmCameraDeviceFromType fromType =
                HmCameraDeviceFromType.getFromTypeFromString(comeFromType);
        // No first-time flag is read here, so a record built from preferences reports false from
        // isFirstTimeVerify until setFirstTimeVerify is called.
        HmCameraDeviceInfo info = new HmCameraDeviceInfo(deviceId, networkId, type, facingType);
        info.setDeviceName(deviceName);
        info.setModel(deviceModel);
        info.setFromType(fromType);
        return info;
    }

    /**
     * Compares by enum identity against each given type and returns true on the first match, or
     * false when called with no arguments; for example, a PAD device checked against (PHONE, PAD)
     * matches on the second element.
     */
    boolean isDeviceTypeMatchs(HmCameraDeviceType... types) {
        for (HmCameraDeviceType t: types) {
            if (deviceType == t) {
                return true;
            }
        }
        return false;
    }

    String getDeviceId() {
        return deviceId;
    }

    String getNetworkId() {
        return networkId;
    }

    HmCameraDeviceType getDeviceType() {
        return deviceType;
    }

    HmCameraFacingType getFacingType() {
        return facingType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getModel() {
        return model;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    HmCameraDeviceFromType getFromType() {
        return fromType;
    }

    public boolean isFirstTimeVerify() {
        return isFirstTimeVerify;
    }

    void setFacingType(HmCameraFacingType facingType) {
        this.facingType = facingType;
    }

    void setFromType(HmCameraDeviceFromType fromType) {
        this.fromType = fromType;
    }

    public void setFirstTimeVerify(boolean firstTimeVerify) {
        isFirstTimeVerify = firstTimeVerify;
    }

    @Override
    public String toString() {
        // The device and network ids pass through SecurityUtil.maskedID, while name and model are
        // printed as they are; Locale.ENGLISH keeps the format independent of the device locale.
        return String.format(Locale.ENGLISH, "deviceId:%s,networkId:%s,deviceType:%s,"
            + "getFacingType:%s,deviceName:%s,deviceModel:%s,isFirstVerify:%s",
            SecurityUtil.maskedID(deviceId), SecurityUtil.maskedID(networkId), deviceType, facingType,
            deviceName, model, isFirstTimeVerify);
    }
}
