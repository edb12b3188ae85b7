/*
 * Supplies the vendor extension defaults that are written onto a capture request builder when the
 * camera is initialised. A static map, filled once at class load, pairs each extension key with
 * its default value. applyToBuilder writes every entry, then a sensor-raw dump command when the
 * system properties call for one, then sets contrast, saturation and brightness to the middle
 * value the device advertises for each. Every write goes through setToBuilder, so a key the
 * builder rejects with IllegalArgumentException is logged and skipped, and the remaining keys are
 * still applied.
 */
package com.huawei.camera2.impl.cameraservice;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PropertiesUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultExtendParameters {
    private static final String TAG = DefaultExtendParameters.class.getSimpleName();
    /**
     * Holds the defaults written by applyToBuilder and is only filled in the static block. As a
     * ConcurrentHashMap it keeps no insertion order, so entries are applied in an unspecified
     * order; that does no harm because each key appears once.
     */
    private static final Map<CaptureRequest.Key, Object> EXTEND_PARAMS = new ConcurrentHashMap<>(40);

    private static final int DEFAULT_MAP_SIZE = 40;

    /**
     * Divisor used by setToCenterInSupports to pick the middle index of a support array.
     */
    private static final int CENTER_IN_SUPPORT = 2;

    private static final String PROPERTY_EDITION_TYPE = "ro.logsystem.usertype";
    /**
     * Value of the edition-type property for which setDumpRawIfNeed adds the sensor-raw dump
     * command. Any other value skips it, including the default of 1 used when the property is
     * absent.
     */
    private static final int USER_TYPE_BETA = 3;
    private static final String PROPERTY_DUMP_SENSOR_RAW = "sys.camera.rawback.config";
    private static final String DUMP_SENSOR_RAW_ENCODE_CHARSET = "UTF-8";
    /**
     * Fallback for the dump property when it is not set, so a matching edition still sends a
     * command without explicit configuration.
     */
    private static final String DUMP_SENSOR_RAW_DEFAULT = "mode=default";

    /**
     * Not instantiable; all members are static.
     */
    private DefaultExtendParameters() {
    }

    static {
        // The boxed type of each value is what reaches builder.set, so it has to match the key's
        // declared type. Most keys take Byte, exposure compensation takes Float, and the two keys
        // given a plain 0 take Integer.
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_DM_WATERMARK_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.ANDROID_HW_COLOR_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, 0f);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_PROFESSIONAL_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_APERTURE_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_LIVE_PHOTO_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_LIGHT_PAINTING_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_BEAUTY_MULTI_SETTING_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_APERTURE_MONO_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_MAKEUP_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_MAKEUP_EFFECT, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_DUAL_PRIMARY_MONO_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HAUWEI_SMART_FOCUS_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_SUPER_SLOW_MOTION_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_FAIR_LIGHT_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_FAIR_LIGHT_VALID_SCENE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_VIDEO_HDR_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.MASTER_AI_ENABLE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.MASTER_AI_ENTER_MODE, 0);
        EXTEND_PARAMS.put(CaptureRequestEx.STRUCTURED_LIGHT_3DANIMOJIMODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_SMART_ZOOM_ENABLE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_SMART_ZOOM_MODE, (byte) 0);
        // Unlike the other mode keys, the capture timer defaults to 2 rather than 0.
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_CAPTURE_TIMER_MODE, (byte) 2);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE,(byte)0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_STRUCTURED_LIGHT_CAPTURE_MODE,(byte)0);
        EXTEND_PARAMS.put(CaptureRequestEx.HAUWEI_BODYSHAPING_ENABLE,(byte)0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_UNDER_WATER_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_NORMAL_FRONT_NIGHT_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_PORTRAIT_MOVIE_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_PROFESSIONAL_ASSIST_FLASH_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_AI_ULTRA_PHOTO_ENABLE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_KEEP_4K_BEAUTY_REMOSACI, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_NOT_STOP_RECORDING, 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_STORY_MOVEMENT_MODE, (byte) 0);
        EXTEND_PARAMS.put(CaptureRequestEx.HUAWEI_TWO_PICTURES_ENABLE,(byte)0);
    }

    /**
     * apply parameter when init the camera
     * @param map parameters support params
     * @param builder current capture builder
     */
    public static void applyToBuilder(SilentCameraCharacteristics map, CaptureRequestBuilder builder) {
        for (Map.Entry<CaptureRequest.Key, Object> entry : EXTEND_PARAMS.entrySet()) {
            setToBuilder(builder, entry.getKey(), entry.getValue());
        }
        // Applied after the static defaults and before the centred values; it adds nothing unless
        // the edition-type property matches.
        setDumpRawIfNeed(builder);

        // set default value when supported center value
        setToCenterInSupports(map, builder, CaptureRequestEx.HUAWEI_CONTRAST_VALUE,
                CameraCharacteristicsEx.HUAWEI_AVAILABLE_CONTRAST);
        setToCenterInSupports(map, builder, CaptureRequestEx.HUAWEI_SATURATION_VALUE,
                CameraCharacteristicsEx.HUAWEI_AVAILABLE_SATURATION);
        setToCenterInSupports(map, builder, CaptureRequestEx.HUAWEI_BRIGHTNESS_VALUE,
                CameraCharacteristicsEx.HUAWEI_AVAILABLE_BRIGHTNESS);
    }

    /**
     * Reads the edition-type property, defaulting to 1 when absent. Only for the value 3 does it
     * read the dump property and send it to the builder as a UTF-8 byte array, since the dump key
     * takes a byte[] rather than a String.
     */
    private static void setDumpRawIfNeed(CaptureRequestBuilder builder) {
        int userType = PropertiesUtil.getInteger(PROPERTY_EDITION_TYPE, 1);
        if (userType == USER_TYPE_BETA) {
            String cmd = PropertiesUtil.get(PROPERTY_DUMP_SENSOR_RAW, DUMP_SENSOR_RAW_DEFAULT);
            // Guards against the properties helper returning null despite the supplied default;
            // nothing is set in that case.
            if (cmd == null) {
                return;
            }
            byte[] cmdUtf8 = cmd.getBytes(Charset.forName(DUMP_SENSOR_RAW_ENCODE_CHARSET));
            setToBuilder(builder, CaptureRequestEx.HUAWEI_DUMP_SENSOR_RAW, cmdUtf8);
        }
    }

    /**
     * Catches only IllegalArgumentException, treated here as a key the HAL does not support, and
     * logs the key name and value. Any other exception propagates to the caller and stops the
     * remaining writes in applyToBuilder.
     */
    private static void setToBuilder(CaptureRequestBuilder builder, CaptureRequest.Key key, Object value) {
        try {
            builder.set(key, value);
        } catch (IllegalArgumentException e) {
            String tag = TAG;
            Log.error(tag, "[HAL unsupport]set parameter(" + key.getName() + ", "
                    + value + ") IllegalArgumentException: " + e.getMessage());
        }
    }

    /**
     * Does nothing when the characteristics object is null or the support array is missing or
     * empty, which leaves the builder's existing value for that key in place.
     */
    private static void setToCenterInSupports(SilentCameraCharacteristics map, CaptureRequestBuilder builder,
                                              CaptureRequest.Key<Byte> key, CameraCharacteristics.Key<byte[]> types) {
        if (map == null) {
            return;
        }
        byte[] supports = map.get(types);
        if (supports != null && supports.length > 0) {
            // Integer division picks the middle entry. With 5 supported values the index is
            // (5-1)/2 = 2, the exact centre; with 4 values it is (4-1)/2 = 1, the lower of the two
            // middle entries; with 1 value it is 0.
            int center = (supports.length - 1) / CENTER_IN_SUPPORT;
            setToBuilder(builder, key, supports[center]);
        }
    }
}
