package app.camera;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;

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
     * Default values written into every request by applyDefaults. It is filled once when the class
     * loads, and the initial capacity of 40 covers its 38 entries. Iteration order is not fixed,
     * which is fine because each key is set separately.
     */
    private static final ConcurrentHashMap defaultParams = new ConcurrentHashMap(40);

    static {
        defaultParams.put(CaptureMetadataKeys.resetByteKey1, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey2, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey3, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetFloatKey, 0.0f);
        defaultParams.put(CaptureMetadataKeys.resetByteKey4, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey5, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey6, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey7, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey8, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey9, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey10, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey11, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey12, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey13, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey14, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey15, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey16, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey17, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey18, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey19, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey20, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey21, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey22, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetIntKey1, 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey23, (byte) 0);
        // The only entry whose default is not zero.
        defaultParams.put(CaptureMetadataKeys.defaultTwoByteKey, (byte) 2);
        defaultParams.put(CaptureMetadataKeys.resetByteKey24, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey25, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey26, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey27, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey28, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey29, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey30, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey31, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey32, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetIntKey2, 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey33, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey34, (byte) 0);
        defaultParams.put(CaptureMetadataKeys.resetByteKey35, (byte) 0);
    }

    /**
     * Sets the fixed defaults first, then the device-specific and characteristics-based values. A
     * key rejected by the HAL is logged and skipped, so one unsupported key does not stop the
     * others from being set.
     */
    public static void applyDefaults(CaptureRequestBuilder captureRequestBuilder, SilentCameraCharacteristics silentCameraCharacteristics) {
        Iterator it = defaultParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            setParameterSafely(captureRequestBuilder, (CaptureRequest.Key) entry.getKey(), entry.getValue());
        }
        // The rawback config is sent only for device type 3, as UTF-8 bytes of the property value,
        // which defaults to "mode=default" when the property is unset.
        if (PreferenceUtil.getDeviceType() == 3) {
            String rawbackConfig = PreferenceUtil.getProperty("sys.camera.rawback.config", "mode=default");
            if (rawbackConfig != null) {
                setParameterSafely(captureRequestBuilder, CaptureMetadataKeys.rawbackConfigKey, rawbackConfig.getBytes(Charset.forName("UTF-8")));
            }
        }
        applyFromCharacteristics(silentCameraCharacteristics, captureRequestBuilder, CaptureMetadataKeys.contrastKey, CameraCapabilityKeys.availbaleContrast);
        applyFromCharacteristics(silentCameraCharacteristics, captureRequestBuilder, CaptureMetadataKeys.saturationKey, CameraCapabilityKeys.availbaleSaturation);
        applyFromCharacteristics(silentCameraCharacteristics, captureRequestBuilder, CaptureMetadataKeys.brightnessKey, CameraCapabilityKeys.availbaleBrightness);
    }

    /**
     * Catches only IllegalArgumentException, the error a builder raises for a key it does not
     * accept. Any other exception still propagates.
     */
    private static void setParameterSafely(CaptureRequestBuilder captureRequestBuilder, CaptureRequest.Key key, Object obj) {
        try {
            captureRequestBuilder.set(key, obj);
        } catch (IllegalArgumentException e) {
            Log.warn("f", "[HAL unsupport]set parameter(" + key.getName()  + ", " + obj +  ") IllegalArgumentException: " + e.getMessage());
        }
    }

    // Uses the middle entry of the supported values as the default.
    private static void applyFromCharacteristics(SilentCameraCharacteristics cameraCharacteristics, CaptureRequestBuilder cameraRequestBuilder, CaptureRequest.Key<Byte> captureRequestKey, CameraCharacteristics.Key<byte[]> characteristicsKey) {
        // With no characteristics, the key is left at whatever the builder already holds.
        if (cameraCharacteristics == null) {
            return;
        }
        byte[] bArr = cameraCharacteristics.get(characteristicsKey);
        if ((bArr != null) && bArr.length > 0) {
            // Picks the lower middle index. For example, a length of 5 gives 2 and a length of 4
            // gives 1. A null or empty array leaves the key unset.
            int i = (bArr.length - 1) / 2;
            setParameterSafely(cameraRequestBuilder, captureRequestKey, bArr[i]);
        }
    }
}
