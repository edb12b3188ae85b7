package com.huawei.util;

import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;

import java.util.Collections;

/**
 * To build thumbnail in post view.
 */
public class PostViewUtils {
    private static final String TAG = PostViewUtils.class.getSimpleName();

    private PostViewUtils() {
    }

    /**
     * Adding thumbnail surface to surface wrap.
     *
     * @param surfaceSize the size of current index surface.
     * @param cameraService    cameraservices for post view.
     */
    public static void addThumbnailSurface(@NonNull Size surfaceSize, @NonNull CameraService cameraService) {
        // A single-image YUV reader means the newest thumbnail frame must be released before
        // another can be acquired.
        ImageReader thumbnailReader = ImageReader.newInstance(surfaceSize.getWidth(), surfaceSize.getHeight(),
                ImageFormat.YUV_420_888, 1);
        Surface thumbnailSurface = thumbnailReader.getSurface();
        SurfaceWrap surfaceWrap = new SurfaceWrap(thumbnailSurface,
                "normal_capture_thumbnail", 2);
        // The reader is handed to the camera service, which then owns it; this method keeps no
        // reference.
        cameraService.setThumbnailImageReader(thumbnailReader);
        cameraService.addSurfaceWraps(Collections.singletonList(surfaceWrap));
    }

    /**
     * Get max size which matches the aspect ratio in thumbnail.
     *
     * @param ratio the aspect ratio needs to match.
     * @param sizes the supported thumbnail sizes.
     * @return the max thumbnail size.
     */
    private static Size getThumbnailMaxSizeForRatio(double ratio, Size [] sizes) {
        // A null or empty list falls back to a fixed square size.
        if (sizes == null || sizes.length <= 0) {
            Log.debug(TAG, "HAL Thumbnail Sizes Is Wrong, Error.");
            // return a default size
            return new Size(540, 540);
        }
        // Zero width marks "nothing matched yet", so any positive-sized candidate can replace it.
        Size retSize = new Size(0, 0);
        for (Size size : sizes) {
            if (size.getWidth() > 0 && size.getHeight() > 0) {
                double sizeRatio = 1.0 * size.getWidth() / size.getHeight();
                // Find the max thumbnail size matches the given aspect ratio.
                if (retSize.getWidth() < size.getWidth() && Math.abs(sizeRatio - ratio) < 0.1) {
                    retSize = size;
                }
            }
        }
        // When no size matches, sizes[0] is used as given, even if it has a zero or negative
        // dimension.
        if (retSize.getHeight() == 0 || retSize.getWidth() == 0) {
            retSize = sizes[0];
            Log.debug(TAG, "Unable to find the size to match the given aspect ratio = " +
                    ratio + " Fall back to width = " + retSize.getWidth() + " height = " + retSize.getHeight());
        }
        return retSize;
    }

    /**
     * Get thumbnail size.
     *
     * @param surfaceSize the size of current index surface.
     * @param service    cameraservices for post view.
     * @return the max thumbnail size.
     */
    public static Size getThumbnailSize(@NonNull Size surfaceSize, @NonNull CameraService service) {
        // A zero surface height gives an infinite or NaN ratio, which matches no size, so the
        // fallback is taken.
        final double ratio = (double) surfaceSize.getWidth() / surfaceSize.getHeight();
        return getThumbnailMaxSizeForRatio(ratio, SizeUtil.getThumbnailSupports(service.getCameraCharacteristics()));
    }
}
