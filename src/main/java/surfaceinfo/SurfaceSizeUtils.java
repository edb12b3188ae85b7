package surfaceinfo;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Size lists for the service host surface exchange: the preview sizes that go with the exchanged
 * surfaces, and the capture sizes that the service host pipeline is configured with.
 */
public final class SurfaceSizeUtils {
    private static final String TAG = "SurfaceSizeUtils";

    private SurfaceSizeUtils() {
    }

    /**
     * Preview sizes for the exchanged surfaces: one entry for the shown preview surface and one
     * for the real normal preview surface that the service host adds, both of the given size.
     *
     * @param previewSize the size of the first preview surface
     * @param characteristics characteristics of the camera, may be null
     * @return the two preview sizes
     */
    public static List<Size> getPreviewSizes(Size previewSize, SilentCameraCharacteristics characteristics) {
        // Both entries are the same given size. A null size gives two null entries.
        List<Size> sizes = new ArrayList<>(2);
        sizes.add(previewSize);
        sizes.add(previewSize);
        Log.debug(TAG, "getPreviewSizes " + previewSize);
        return sizes;
    }

    /**
     * Capture sizes for the service host: the given size when the camera can output it as JPEG,
     * else the largest JPEG size of the same aspect ratio; the given size when the camera lists
     * none.
     *
     * @param captureSize the requested capture size
     * @param characteristics characteristics of the camera, may be null
     * @return a list holding the one capture size
     */
    public static List<Size> getCaptureSizes(Size captureSize, SilentCameraCharacteristics characteristics) {
        // The list always holds exactly one entry, which may be null when the requested size is
        // null.
        List<Size> sizes = new ArrayList<>(1);
        sizes.add(matchJpegSize(captureSize, characteristics));
        Log.debug(TAG, "getCaptureSizes " + sizes.get(0));
        return sizes;
    }

    private static Size matchJpegSize(Size size, SilentCameraCharacteristics characteristics) {
        // Without a size or characteristics, the requested size is returned unchanged.
        if (size == null || characteristics == null) {
            return size;
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] outputSizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
        // With no stream map or no JPEG sizes listed, the requested size is kept.
        if (outputSizes == null) {
            return size;
        }
        Size best = null;
        for (Size candidate : outputSizes) {
            // An exact match wins at once, even when a same-ratio candidate was already kept.
            if (candidate.equals(size)) {
                return size;
            }
            // Same aspect ratio: width * h == height * w, compared in long to avoid overflow.
            boolean sameRatio = (long) candidate.getWidth() * size.getHeight()
                    == (long) candidate.getHeight() * size.getWidth();
            // Among same-ratio sizes, the largest area wins and ties keep the first listed.
            // Example: for 4000x3000, 3264x2448 (area 7,990,272) beats 1600x1200 (area 1,920,000).
            if (sameRatio && (best == null
                    || (long) candidate.getWidth() * candidate.getHeight() > (long) best.getWidth() * best.getHeight())) {
                best = candidate;
            }
        }
        // When no listed size shares the ratio, the requested size is returned even though the
        // camera does not list it.
        return best == null ? size : best;
    }
}
