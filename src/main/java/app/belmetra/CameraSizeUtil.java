package app.belmetra;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.Log;

import app.ui.VendorKeys;

import java.util.Arrays;

public final class CameraSizeUtil {
    public static final int DEFAULT_INDEX = 0;
    private static final String TAG = "b";
    /**
     * Four values per plain fov entry: ow, oh, dx, dy.
     */
    private static final int DEFAULT_FOV_SIZE = 4;
    /**
     * Six values per entry when keyed by resolution: w, h, then the four fov values.
     */
    private static final int DEFAULT_FOV_SIZE_WITH_RESOLUTION = 6;
    private static final int SENSOR_SIZE = 2;
    private static final int DEFAULT_SENSOR_SIZE = 4;

    /**
     * get default fov from capability
     * <br>storyDefaultFov format is {w0,h0,ox0,oy0,dx0,dy0,..........}
     *
     * @param characteristics is camera characteristics for story.
     * @param sensorSize      is current sensor size
     * @return the default fov array,the format is {ow,oh,dx,dy}
     */
    public static int[] getDefaultFov(SilentCameraCharacteristics characteristics, int[] sensorSize) {
        if (characteristics == null) {
            // With no characteristics, four zeros are returned instead of an empty array.
            return new int[DEFAULT_FOV_SIZE];
        }
        int[] allFovs = characteristics.get(VendorKeys.CameraCapabilityKeys.storyDefaultFov);
        if (allFovs == null) {
            Log.warn(TAG, "getDefaultFov, allFovs is null");
            return new int[0];
        }
        // A length divisible by 6 is read as resolution-keyed even if it is also divisible by 4;
        // e.g. 12 values give two entries.
        if (allFovs.length % DEFAULT_FOV_SIZE_WITH_RESOLUTION == 0) {
            if (sensorSize != null) {
                int fovSize = allFovs.length / DEFAULT_FOV_SIZE_WITH_RESOLUTION;
                for (int i = 0; i < fovSize; i++) {
                    // For sensor {4000,3000} and entry i=1, the values at 6 and 7 are compared and
                    // 8..11 returned.
                    if (sensorSize[DEFAULT_INDEX] == allFovs[i * DEFAULT_FOV_SIZE_WITH_RESOLUTION]
                            && sensorSize[DEFAULT_INDEX + 1] == allFovs[i * DEFAULT_FOV_SIZE_WITH_RESOLUTION + 1]) {
                        return Arrays.copyOfRange(allFovs, i * DEFAULT_FOV_SIZE_WITH_RESOLUTION + 2,
                                (i + 1) * DEFAULT_FOV_SIZE_WITH_RESOLUTION);
                    }
                }
                Log.warn(TAG, "getDefaultFovWithResolution, error data");
            } else {
                Log.warn(TAG, "getDefaultFovWithResolution, null data");
            }
            return new int[DEFAULT_FOV_SIZE];
        }
        if (allFovs.length % DEFAULT_FOV_SIZE == 0) {
            // The whole array is returned unparsed, possibly holding several fov entries.
            return allFovs;
        }
        Log.warn(TAG, "getDefaultFov, error data");
        return new int[0];
    }

    /**
     * get sensor size for specified size from capability, the returned array is dx, dy.
     * <p>
     * the capability format is either {dx,dy} or {w0,h0,dx0,dy0, w1,h1,dx1,dy1, .....}
     *
     * @param characteristics characteristics the camera characteristics for
     *                        story.
     * @param dimension       the dimension of picture
     * @return if found, not empty; Not support or
     *         error data, empty
     */
    public static int[] getSensorSize(SilentCameraCharacteristics characteristics, int[] dimension) {
        if (characteristics == null || dimension == null || dimension.length < SENSOR_SIZE) {
            Log.warn(TAG, "getSensorSize failed, null data");
            return new int[0];
        }
        int[] sensorSize = characteristics.get(VendorKeys.CameraCapabilityKeys.storySensorSize);
        if (sensorSize == null || sensorSize.length < SENSOR_SIZE) {
            Log.warn(TAG, "getSensorSize failed, sensorSize is " + Arrays.toString(sensorSize));
            return new int[0];
        }
        final int range = 1;
        // only one data, it is full size
        if (sensorSize.length == SENSOR_SIZE) {
            return sensorSize;
            // find data by dimension
        } else {
            // Entries are {w,h,dx,dy}; a trailing remainder under 4 values is ignored.
            int size = sensorSize.length / DEFAULT_SENSOR_SIZE;
            for (int i = 0; i < size; ++i) {
                if (dimension[DEFAULT_INDEX] == sensorSize[i * DEFAULT_SENSOR_SIZE + DEFAULT_INDEX]
                        && dimension[DEFAULT_INDEX + range]
                        == sensorSize[i * DEFAULT_SENSOR_SIZE + DEFAULT_INDEX + range]) {
                    return
                            Arrays.copyOfRange(sensorSize, i * DEFAULT_SENSOR_SIZE + SENSOR_SIZE,
                                    i * DEFAULT_SENSOR_SIZE + DEFAULT_SENSOR_SIZE);
                }
            }
            Log.warn(TAG, "getSensorSize, error data");
        }

        return new int[0];
    }
}
