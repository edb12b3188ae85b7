package com.huawei.camera2.function.pro;

import android.text.TextUtils;
import android.util.Rational;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import app.beauty.ModeRequestHelper;
import app.camera.halffold.LogUtil;
import app.feature.aperture.ProParameterTables;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility of pro mode.
 *
 */
public final class ProOptionConfigurationFactory {
    /**
     * IDs of supported camera for pro mode
     */
    public static final ArrayList<String> proSupportedCameraIds;
    /**
     * Whether has camera supports pro mode
     */
    public static final boolean anyCameraSupportsPro;
    /**
     * Keyed by shutter-speed label; the value is the integer sent as the sensor exposure time.
     * Only labels present here can be applied without "AUTO".
     */
    private static final LinkedHashMap<String, Integer> exposureTimeValues;

    static {
        // Camera IDs whose characteristics report the VA actuator byte as 1, in the order the
        // camera manager lists them.
        proSupportedCameraIds = new ArrayList<>(10);
        for (String id : GlobalCameraManager.getInstance().getCameraIdList()) {
            SilentCameraCharacteristics cameraManager = GlobalCameraManager.getInstance().getCharacteristics(id);
            if (isCustomApertureSupported(cameraManager)) {
                proSupportedCameraIds.add(id);
            }
        }
        // This second pass reaches the same answer as checking whether proSupportedCameraIds is
        // non-empty; it stops at the first supporting camera.
        boolean supportsPro = false;
        for (String cameraId : GlobalCameraManager.getInstance().getCameraIdList()) {
            SilentCameraCharacteristics cameraManager = GlobalCameraManager.getInstance().getCharacteristics(cameraId);
            if (isCustomApertureSupported(cameraManager)) {
                supportsPro = true;
                break;
            }
        }
        anyCameraSupportsPro = supportsPro;
        exposureTimeValues = ProParameterTables.getShutterSpeedMap();
    }

    /**
     * Check whether pro mode is supported by the target camera
     *
     * @param cameraId the ID of camera to be checked
     * @return whether the specified camera support pro mode
     */
    public static boolean isProSupportedCamera(String cameraId) {
        return proSupportedCameraIds.contains(cameraId);
    }

    /**
     * Null characteristics, a missing key or any byte other than 1 all count as unsupported.
     */
    public static boolean isCustomApertureSupported(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.warn("ProOptionConfigurationFactory", "isAutoSwitchWideFovSupported, characteristics == null.");
            return false;
        }
        Byte key = characteristics.get(CameraCapabilityKeys.actuatorVASupported);
        LogUtil.debugByte("ProModeCustomApertureSupported is ", key, "ProOptionConfigurationFactory");
        return key != null && key == 1;
    }

    /**
     * Judge whether the int string is a key contained in the map.
     *
     * @param key     key of int in string.
     * @param dotNum  map keyed by int values.
     * @param special if true the result is always false.
     * @param <T>     generic type.
     * @return if key is valid return true else return false
     */
    protected static <T> boolean containsParsedKey(String key, Map<Integer, T> dotNum, boolean special) {
        if (special) {
            return false;
        }
        if (key == null || dotNum == null) {
            return false;
        }
        // The parsed int is boxed to Integer for the lookup, so it matches Integer keys only.
        int parsedKey = SecurityUtil.parseInt2(key);
        return dotNum.containsKey(parsedKey);
    }

    /**
     * Check if a float value is as the equal of -1. The String.format results are the same for -1.
     *
     * @param evValue the ev value.
     * @return true if a float value is as the equal of -1. false otherwise.
     */
    public static boolean isInvalidFloat(Float evValue) {
        // Both sides are rounded to one decimal, so values such as -1.04 or -0.96 also count as
        // -1. A null evValue formats as "null" and never matches.
        String evValueStr = String.format(Locale.ENGLISH, "%.1f", evValue);
        String invalidStr = String.format(Locale.ENGLISH, "%.1f", -1.0f);
        return invalidStr.equals(evValueStr);
    }

    /**
     * apply ev request parameters.
     *
     * @param mode      current mode
     * @param evRequest current ev value.
     */
    public static void applyEvRequest(Mode mode, String evRequest) {
        if (mode == null || evRequest == null) {
            return;
        }
        try {
            // A null evRequest returns early above, so nothing is applied for it.
            float value = Float.parseFloat(evRequest);
            Log.debug("ProOptionConfigurationFactory", "EVRequest value: " + value);
            // Capture and preview flows get the same value before the preview capture, so the
            // preview reflects what will be shot.
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.exposureCompValue, value);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.exposureCompValue, value);
            mode.getPreviewFlow().capture(null);
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "),
                    "ProOptionConfigurationFactory");
        }
    }

    /**
     * apply wb request parameters.
     *
     * @param mode      current mode
     * @param wbRequest WB value.
     */
    public static void applyWbRequest(Mode mode, int wbRequest) {
        if (mode == null) {
            return;
        }
        Log.debug("ProOptionConfigurationFactory", "wbRequest value: " + wbRequest);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.sensorWbValue, wbRequest);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.sensorWbValue, wbRequest);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * apply aperture request parameters.
     *
     * @param mode           current mode
     * @param apertureRequest aperture value.
     */
    public static void applyApertureRequest(Mode mode, String apertureRequest) {
        if (mode == null) {
            return;
        }
        float value;
        // "AUTO" maps to f-number 0, which the code sends in place of a manual aperture.
        if ("AUTO".equals(apertureRequest)) {
            value = 0.0f;
        } else {
            value = SecurityUtil.parseFloat(apertureRequest);
        }
        Log.debug("ProOptionConfigurationFactory", "apertureRequest value: " + value);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.vaManualFNum, value);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.vaManualFNum, value);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * apply exposure time request parameters.
     *
     * @param mode                current mode
     * @param exposureTimeRequest exposure time value.
     */
    public static void applyExposureTimeRequest(Mode mode, String exposureTimeRequest) {
        if (mode == null || TextUtils.isEmpty(exposureTimeRequest)) {
            return;
        }
        int value;
        if ("AUTO".equals(exposureTimeRequest)) {
            value = 0;
        } else {
            // A label missing from exposureTimeValues returns null, and unboxing it into the int
            // throws NullPointerException.
            value = exposureTimeValues.get(exposureTimeRequest);
        }
        Log.debug("ProOptionConfigurationFactory", "exposureTimeRequest value: " + value);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.sensorExposureTime, value);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.sensorExposureTime, value);

        // The same request is sent twice: as the integer in sensorExposureTime and as a Rational
        // in proExposureTime. Both must be set before the single preview capture below.
        Rational exposureTimeValue;
        if ("AUTO".equals(exposureTimeRequest)) {
            exposureTimeValue = new Rational(0, 1);
        } else {
            exposureTimeValue = ProParameterTables.parseToRational(exposureTimeRequest);
        }
        Log.debug("ProOptionConfigurationFactory", "CaptureRequestEx.HUAWEI_PROF_EXPOSURE_TIME: " +
                exposureTimeValue);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.proExposureTime, exposureTimeValue);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.proExposureTime, exposureTimeValue);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * apply iso request parameters.
     *
     * @param mode       current mode
     * @param isoRequest iso value.
     */
    public static void applyIsoRequest(Mode mode, String isoRequest) {
        if (mode == null || TextUtils.isEmpty(isoRequest)) {
            return;
        }
        int value;
        if ("AUTO".equals(isoRequest)) {
            value = 0;
        } else {
            // Unlike aperture, empty input returns early above, so only non-empty strings other
            // than "AUTO" reach the parse.
            value = SecurityUtil.parseInt(isoRequest);
        }
        Log.debug("ProOptionConfigurationFactory", "isoRequest value: " + value);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.sensorIso, value);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.sensorIso, value);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * apply metering mode request parameters.
     *
     * @param mode               current mode
     * @param meteringModeRequest metering mode value.
     */
    public static void applyByteRequest(Mode mode, byte meteringModeRequest) {
        if (mode == null) {
            return;
        }
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.meteringMode, meteringModeRequest);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.meteringMode, meteringModeRequest);
        mode.getPreviewFlow().capture(null);
    }
}
