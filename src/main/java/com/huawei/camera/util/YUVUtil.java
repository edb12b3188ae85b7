package com.huawei.camera.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.YuvUtil;

/**
 * YUV frame helpers of the camera package.
 */
public final class YUVUtil {
    private YUVUtil() {
    }

    /**
     * Rotates an NV21 frame clockwise.
     *
     * @param data the frame
     * @param width the frame width
     * @param height the frame height
     * @param degrees 0, 90, 180 or 270
     * @return the rotated frame
     */
    public static byte[] rotateYuv(byte[] data, int width, int height, int degrees) {
        return RotationUtil.rotateYuv(data, width, height, degrees);
    }

    /**
     * Decodes a YUV frame into a bitmap.
     *
     * @param data the frame
     * @param width the frame width
     * @param height the frame height
     * @param format the ImageFormat of the frame
     * @param cropRect the part to decode, the whole frame when null
     * @return the bitmap, or null
     */
    public static Bitmap yuvToBitmap(byte[] data, int width, int height, int format, Rect cropRect) {
        return YuvUtil.yuvToBitmap(data, width, height, format, cropRect);
    }
}
