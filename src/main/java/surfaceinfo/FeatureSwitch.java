package surfaceinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;

/**
 * provide some feature support flag
 */
public final class FeatureSwitch {
    /**
     * Three states: -1 not yet read, 1 car, 0 not a car.
     */
    private static int carCached = -1;

    /**
     * whether device is a car device
     * @return true if ro.build.characteristics is car
     */
    public static boolean isCarDevice() {
        if (carCached == -1) {
            carCached = "car".equals(PreferenceUtil.getProperty("ro.build.characteristics", "")) ? 1 : 0;
        }

        return carCached == 1;
    }

    /**
     * whether the car camera privacy setting is enabled.
     *
     * @param context context
     * @return true if the setting is enabled.
     */
    public static boolean isCarPrivacyEnabled(Context context) {
        Log.info("e", "get car privacy content");
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            Log.error("e", "content resolver is null");
            return false;
        }

        // An unset value defaults to 1, so the result is true unless the setting holds some other
        // value.
        int value = Settings.Secure.getInt(resolver, "cms_camera_enabled", 1);
        return value == 1;
    }
}
