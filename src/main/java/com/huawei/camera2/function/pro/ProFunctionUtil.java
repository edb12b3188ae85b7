/*
 * Pushes professional-mode camera settings (exposure hint, AE lock, exposure compensation, white
 * balance, exposure time, focus mode, ISO and metering) into a Mode's capture and preview flows,
 * and builds the super-ISO lookup used to tell whether an ISO is super-high. The setters write the
 * same request key into both flows and then issue a preview capture(null), so the preview picks up
 * the value at once while the capture flow keeps it for the next still. Every setter returns
 * silently when the mode is null. Exposure-time strings are translated through a table loaded once
 * from ProParamsManager when the class loads.
 */
package com.huawei.camera2.function.pro;

import common.util.log.helper.LogHelper;

import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;
import android.util.Rational;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProFunctionUtil {
    private static final int INVALID_VALUE = -1;
    /**
     * Keys are exposure-time strings and values are the integers sent to the sensor;
     * setSensorExposureTime looks its input up here.
     */
    private static final LinkedHashMap<String, Integer> EXPOSURE_TIME_SUPPORTED_MAP;
    private static final String TAG = "ProOptionConfigurationFactory";
    /**
     * map scale is 3
     */
    private static final int SUPER_ISO_INDEX = 3;

    private ProFunctionUtil() {
    }

    static {
        // Filled once at class load, so the table is fixed for the life of the process.
        EXPOSURE_TIME_SUPPORTED_MAP = ProParamsManager.getExposureTimeSupportedMap();
    }

    public static void initExposureHint(Mode appMode) {
        if (appMode == null) {
            return;
        }
        // Hint mode 1 goes to both flows; only the preview request is resent immediately.
        byte owner = 1;
        appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_HINT_MODE, Byte.valueOf(owner));
        appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_HINT_MODE, Byte.valueOf(owner));
        appMode.getPreviewFlow().capture(null);
    }

    /**
     * for super high ISO exposure time
     * @param superIsoValues super ISO values, in groups of three
     * @return super ISO to exposure time map
     */
    public static Map<Integer, Integer> initSuperIsoExposureTimeMap(int[] superIsoValues) {
        // Returned empty when the input is empty or its length is not a multiple of three, so
        // callers never get null.
        Map<Integer, Integer> result = new HashMap(10);
        if (CollectionUtil.isEmptyCollection(superIsoValues) || superIsoValues.length % SUPER_ISO_INDEX != 0) {
            Log.debug(TAG, "not support super high ISO");
            return result;
        }
        // Each group of three holds an ISO, then its exposure time, then a value that is skipped.
        // For example, {3200, 100, 0, 6400, 200, 0} yields {3200→100, 6400→200}. Pairs where
        // either number is zero or negative are left out.
        int isoIndex = -1;
        for (int i = 0; i < superIsoValues.length; i++) {
            if (i % SUPER_ISO_INDEX == 0) {
                isoIndex = superIsoValues[i];
            } else if (i % SUPER_ISO_INDEX == 1) {
                int expTime = superIsoValues[i];
                if (isoIndex > 0 && expTime > 0) {
                    result.put(isoIndex, expTime);
                }
            } else {
                Log.pass();
            }
        }
        return result;
    }

    /**
     * Always false while a snapshot is in progress or when either argument is null. Otherwise the
     * ISO text is parsed, and the result is true only if that number is a key of the map; for
     * example, "6400" is true when 6400 is present.
     */
    protected static boolean isPhotoSuperIso(boolean isInSnapShotState, String iso, Map<Integer, Integer> highLightMeteringEvMap) {
        if (isInSnapShotState) {
            return false;
        }
        if (null == iso || null == highLightMeteringEvMap) {
            return false;
        }
        return highLightMeteringEvMap.containsKey(SecurityUtil.parseInt2(iso));
    }

    public static void setAeLock(Mode appMode, boolean isAwbLocked) {
        if (appMode == null) {
            return;
        }
        // The flag drives CONTROL_AE_LOCK in both flows; true locks auto exposure.
        appMode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(isAwbLocked));
        appMode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(isAwbLocked));
        appMode.getPreviewFlow().capture(null);
    }

    public static void setEvSensorValue(Mode appMode, String value) {
        if (appMode == null) {
            return;
        }
        try {
            // Text that is not a number is caught below and logged, and neither flow is changed or
            // recaptured.
            float valueF = Float.parseFloat(value);
            Log.debug(TAG, "EVRequest value: " + valueF);
            appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, Float.valueOf(valueF));
            appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, Float.valueOf(valueF));
            appMode.getPreviewFlow().capture(null);
        } catch (NumberFormatException e) {
            LogHelper.logException(e, LogHelper.newMessage(" float parse exception "), TAG);
        }
    }

    public static void setManualWbValue(Mode appMode, int value) {
        if (appMode == null) {
            return;
        }
        Log.debug(TAG, "wbRequest value: " + value);
        appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_WB_VALUE, Integer.valueOf(value));
        appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_WB_VALUE, Integer.valueOf(value));
        appMode.getPreviewFlow().capture(null);
    }

    public static void setSensorExposureTime(Mode appMode, String value) {
        if (appMode == null || TextUtils.isEmpty(value)) {
            return;
        }
        Object exposureTimeRequest = null;
        // "AUTO" maps to 0. Any other value must be a key of EXPOSURE_TIME_SUPPORTED_MAP, because
        // the looked-up Integer is unboxed right after.
        if ("AUTO".equals(value)) {
            exposureTimeRequest = Integer.valueOf(0);
        } else {
            exposureTimeRequest = EXPOSURE_TIME_SUPPORTED_MAP.get(value);
        }

        int expTimeValue = ((Integer) exposureTimeRequest).intValue();
        Log.debug(TAG, "exposureTimeRequest value: " + expTimeValue);
        appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_EXPOSURE_TIME, Integer.valueOf(expTimeValue));
        appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_EXPOSURE_TIME, Integer.valueOf(expTimeValue));

        // The same setting is also sent under a second key as a Rational. "AUTO" becomes 0/1;
        // other strings are parsed by ProParamsManager.
        Rational exposureTimeV2 = null;
        if ("AUTO".equals(value)) {
            exposureTimeV2 = new Rational(0, 1);
        } else {
            exposureTimeV2 = ProParamsManager.parseRational(value);
        }
        Log.debug(TAG, "CaptureRequestEx.HUAWEI_PROF_EXPOSURE_TIME: " + exposureTimeV2);
        appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PROF_EXPOSURE_TIME, exposureTimeV2);
        appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PROF_EXPOSURE_TIME, exposureTimeV2);
        // A single preview capture applies both exposure-time keys together.
        appMode.getPreviewFlow().capture(null);
    }

    public static void setSensorFocusMode(String value, Mode appMode) {
        if (appMode == null || TextUtils.isEmpty(value)) {
            return;
        }
        // Focus strings map to bytes: "AF-S" becomes 1, "AF-C" becomes 2 and "MF" becomes 3. Any
        // other non-empty string is only logged and triggers no capture.
        if ("AF-S".equals(value)) {
            byte owner = 1;
            appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_FOCUS_MODE, Byte.valueOf(owner));
            appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_FOCUS_MODE, Byte.valueOf(owner));
            appMode.getPreviewFlow().capture(null);
        } else if ("AF-C".equals(value)) {
            byte owner = 2;
            appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_FOCUS_MODE, Byte.valueOf(owner));
            appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_FOCUS_MODE, Byte.valueOf(owner));
            appMode.getPreviewFlow().capture(null);
        } else if ("MF".equals(value)) {
            byte owner = 3;
            appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_FOCUS_MODE, Byte.valueOf(owner));
            appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_FOCUS_MODE, Byte.valueOf(owner));
            appMode.getPreviewFlow().capture(null);
        } else {
            Log.debug(TAG, "setAfMode: Ignore this case.");
        }
    }

    public static void setSensorIso(Mode appMode, String value) {
        if (appMode == null || TextUtils.isEmpty(value)) {
            return;
        }
        int isoRequest;
        // "AUTO" sends 0; any other string is converted by SecurityUtil.parseInt and sent as
        // given.
        if ("AUTO".equals(value)) {
            isoRequest = 0;
        } else {
            isoRequest = SecurityUtil.parseInt(value);
        }
        Log.debug(TAG, "isoRequest value: " + isoRequest);
        appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_ISO_VALUE, Integer.valueOf(isoRequest));
        appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_ISO_VALUE, Integer.valueOf(isoRequest));
        appMode.getPreviewFlow().capture(null);
    }

    public static void setSensorMetering(Mode appMode, byte value) {
        if (appMode == null) {
            return;
        }
        // The metering byte is forwarded unchanged, so the caller must supply a value the sensor
        // key accepts.
        appMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_METERING_MODE, Byte.valueOf(value));
        appMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_METERING_MODE, Byte.valueOf(value));
        appMode.getPreviewFlow().capture(null);
    }
}
