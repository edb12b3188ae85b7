/*
 * Fills a capture request builder with fixed defaults for a set of metadata keys, then an optional
 * raw-dump setting and contrast, saturation and brightness values taken from camera
 * characteristics. A static map holds the fixed defaults; applyDefaults walks it, and every write
 * goes through setParameterSafely, so a key the device rejects is logged and skipped rather than
 * stopping the remaining defaults.
 */
package app.camera;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**********************************************************
 * CaptureDefaults is responsible for setting up default parameters
 * on a capture request.
 **********************************************************/
public final class CaptureDefaults {
    /**
     * Key-to-default map filled once in the static block, with initial capacity 40 for its 39
     * entries; each value is passed to the builder exactly as stored.
     */
    private static final ConcurrentHashMap defaultParams = new ConcurrentHashMap(40);

    static {
        // Most keys default to a byte zero; exposureCompValue is a float zero, and
        // smartSuggestEnterMode and hwStartRecordSmooth are Integer zeros.
        defaultParams.put(CaptureMetadataKeys.faceBeautyMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.dmWaterMarkMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.colorMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.exposureCompValue, 0.0f);
        defaultParams.put(CaptureMetadataKeys.professionalMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.apertureMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.livePhotoMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.colorEffectMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.lightPaintingMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.specificBeautyMultiSettingMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.apertureJalteRo, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.portraitMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.makeUpMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.makeUpEffect, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.dualPrimaryJalteRo, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.smartFocusMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.superSlowMotionMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.norraToEnable, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.fairlightSnapshotMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.fairlightValidScene, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.sensorHdrMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.videoHdrMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.masterAIEnable, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.smartSuggestEnterMode, 0);
        defaultParams.put(CaptureMetadataKeys.hwStructuredLight3DAnimojiMode, (byte) 0);
        // The only nonzero default in the map.
        defaultParams.put(CaptureMetadataKeys.captureTimerMode, (byte) 2);
        defaultParams.put(CaptureMetadataKeys.videoBokehSpotShapeMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.aiMovieMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.hwStructuredLight3DCaptureMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.bodyShapingEnable, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.underWaterMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.normalFrontNightMode, (byte) 0);
        // The one key taken from the extended request key class rather than the app's metadata
        // keys.
        defaultParams.put(CaptureRequestEx.HUAWEI_PORTRAIT_MOVIE_MODE, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.profFocusAssistFlashMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.aiUltraPhotoEnable, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.hwStartRecordSmooth, 0);
        defaultParams.put(CaptureMetadataKeys.video4kBeautyKeepSensorResolution, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.storyMoveMode, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.twoPicturesEnable, (byte) 0);
    }

    /**
     * Writes the map entries first, in the map's unspecified iteration order, which is harmless
     * since each key appears once; then the raw-dump setting, then the three
     * characteristic-derived values. None of the later writes reuses a map key, so nothing set
     * earlier is overwritten.
     */
    public static void applyDefaults(CaptureRequestBuilder captureRequestBuilder, SilentCameraCharacteristics silentCameraCharacteristics) {
        Iterator it = defaultParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            setParameterSafely(captureRequestBuilder, (CaptureRequest.Key) entry.getKey(), entry.getValue());
        }
        // Raw-dump config is added only when the log system user type equals 3; the property falls
        // back to mode=default, is sent as its UTF-8 bytes, and a null result is skipped.
        if (PreferenceUtil.getLogSystemUserType() == 3) {
            String rawbackConfig = PreferenceUtil.getProperty("sys.camera.rawback.config", "mode=default");
            if (rawbackConfig != null) {
                setParameterSafely(captureRequestBuilder, CaptureRequestEx.HUAWEI_DUMP_SENSOR_RAW, rawbackConfig.getBytes(Charset.forName("UTF-8")));
            }
        }
        applyFromCharacteristics(silentCameraCharacteristics, captureRequestBuilder, CaptureMetadataKeys.contrastValue, CameraCapabilityKeys.availbaleContrast);
        applyFromCharacteristics(silentCameraCharacteristics, captureRequestBuilder, CaptureMetadataKeys.saturationValue, CameraCapabilityKeys.availbaleSaturation);
        applyFromCharacteristics(silentCameraCharacteristics, captureRequestBuilder, CaptureMetadataKeys.brightnessValue, CameraCapabilityKeys.availbaleBrightness);
    }

    /**
     * Catches only IllegalArgumentException, logging the key name, value and message, so one
     * unsupported key never stops the remaining defaults; other exceptions still propagate.
     */
    private static void setParameterSafely(CaptureRequestBuilder captureRequestBuilder, CaptureRequest.Key key, Object value) {
        try {
            captureRequestBuilder.set(key, value);
        } catch (IllegalArgumentException e) {
            Log.warn("f", "[HAL unsupport]set parameter(" + key.getName()  + ", " + value +  ") IllegalArgumentException: " + e.getMessage());
        }
    }

    // Uses the middle entry of the supported values as the default.
    private static void applyFromCharacteristics(SilentCameraCharacteristics cameraCharacteristics, CaptureRequestBuilder cameraRequestBuilder, CaptureRequest.Key<Byte> captureRequestKey, CameraCharacteristics.Key<byte[]> characteristicsKey) {
        // Without characteristics, these three values are simply left unset.
        if (cameraCharacteristics == null) {
            return;
        }
        byte[] bArr = cameraCharacteristics.get(characteristicsKey);
        if ((bArr != null) && bArr.length > 0) {
            // Index (length - 1) / 2 picks the exact middle for odd lengths and the lower middle
            // for even ones: 5 values give index 2, 4 give index 1, a single value gives index 0.
            // An absent or empty array sets nothing.
            int i = (bArr.length - 1) / 2;
            setParameterSafely(cameraRequestBuilder, captureRequestKey, bArr[i]);
        }
    }
}
