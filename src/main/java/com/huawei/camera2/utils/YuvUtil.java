package com.huawei.camera2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * YUV frame data utility
 */
public class YuvUtil {
    private static final int MULTIPLE_2 = 2;
    private static final int OFFSET = MULTIPLE_2;
    private static final int JPEG_QUALITY = 100;

    private YuvUtil() {
        // nothing to do
    }

    /**
     * Decodes a YUV frame (NV21 or YUY2) into a bitmap, through a JPEG.
     *
     * @param yuv the frame
     * @param width the frame width
     * @param height the frame height
     * @param format the ImageFormat of the frame
     * @param cropRect the part to decode, the whole frame when null
     * @return the bitmap, or null when the frame cannot be decoded
     */
    public static Bitmap yuvToBitmap(byte[] yuv, int width, int height, int format, Rect cropRect) {
        if (yuv == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            YuvImage image = new YuvImage(yuv, format, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compressToJpeg(cropRect == null ? new Rect(0, 0, width, height) : cropRect, JPEG_QUALITY, out);
            byte[] jpeg = out.toByteArray();
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (IllegalArgumentException e) {
            Log.error("YuvUtil", "yuvToBitmap failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Convert nv21 to nv12
     *
     * @param nv21Bytes nv21 byte data
     * @param width width
     * @param height height
     * @return byte array
     */
    public static byte[] convertNv21ToNv12(final byte[] nv21Bytes, int width, int height) {
        // The interleaved chroma starts after width*height Y bytes; each V,U pair is swapped in
        // place, and the input array itself is returned.
        int index = width * height;
        // With an odd number of chroma bytes, index + 1 goes past the end of the array on the last
        // pair.
        while (index < nv21Bytes.length) {
            final byte temp = nv21Bytes[index];
            nv21Bytes[index] = nv21Bytes[index + 1];
            nv21Bytes[index + 1] = temp;
            index += 2;
        }
        return nv21Bytes;
    }

    private static void copyLine(byte[] dst, byte[] src, int dstOffset, int srcOffset, int length) {
        for (int index = 0; index < length; index++) {
            dst[dstOffset + index] = src[srcOffset + index];
        }
    }

    /**
     * Mirror the nv12/21 data
     *
     * @param imageData image data
     * @param width width
     * @param height height
     * @param orientation orientation
     * @return byte array
     */
    public static byte[] mirror(byte[] imageData, int width, int height, int orientation) {
        if (imageData == null || imageData.length == 0) {
            return new byte[0];
        }
        byte[] mirrorData = new byte[imageData.length];
        int inputOffset = width * height;
        // For 90 or 270 it flips left and right: each Y row is reversed, and UV pairs are reversed
        // as whole pairs so U and V keep their order.
        if (orientation == 90 || orientation == 270) {
            int outputOffset = width - 1;
            // Starts at the last pair of the first chroma row; for width 4 that is offset w*h + 2.
            int outputOffset_uv = inputOffset + width - MULTIPLE_2;
            int inputOffset_y = 0;
            int i;
            int j;
            for (i = 0; i < height; i++) {
                for (j = 0; j < width; j++) {
                    mirrorData[outputOffset - j] = imageData[inputOffset_y + j];
                }
                inputOffset_y += width;
                outputOffset += width;
            }
            for (i = 0; i < height / MULTIPLE_2; i++) {
                for (j = 0; j < width / MULTIPLE_2; j++) {
                    mirrorData[outputOffset_uv - j * MULTIPLE_2] = imageData[inputOffset + j * MULTIPLE_2];
                    mirrorData[outputOffset_uv - j * MULTIPLE_2 + 1] = imageData[inputOffset + j * MULTIPLE_2 + 1];
                }
                inputOffset += width;
                outputOffset_uv += width;
            }
        } else {
            // For other orientations it flips top and bottom: rows are copied in reverse order,
            // with the Y and chroma planes handled separately.
            int outputOffset = (height - 1) * width;
            int outputOffset_uv = inputOffset + (height / MULTIPLE_2 - 1) * width;
            int inputOffset_y = 0;
            int i;
            for (i = 0; i < height; i++) {
                copyLine(mirrorData, imageData, outputOffset, inputOffset_y, width);
                outputOffset -= width;
                inputOffset_y += width;
            }
            for (i = 0; i < height / MULTIPLE_2; i++) {
                copyLine(mirrorData, imageData, outputOffset_uv, inputOffset, width);
                outputOffset_uv -= width;
                inputOffset += width;
            }
        }
        return mirrorData;
    }

    /**
     * Flip NV12 image data horizontally or vertically
     *
     * @param nv12 source image data
     * @param inWidth width
     * @param inHeight height
     * @param flipVertical true to flip the image vertical
     * @return flipped image data
     */
    public static byte[] mirrorYuvNv12(final byte[] nv12, int inWidth, int inHeight, boolean flipVertical) {
        final int halfHeight = inHeight / 2;
        final int quarterHeight = halfHeight / 2;
        if (flipVertical) {
            // swap the Y rows
            for (int row = 0; row < halfHeight; row++) {
                swapRow(nv12, inWidth, row * inWidth, (inHeight - 1 - row) * inWidth);
            }
            // swap the UV rows
            for (int row = inHeight; row < inHeight + quarterHeight; row++) {
                swapRow(nv12, inWidth, row * inWidth, (halfHeight - 1 - (row - inHeight) + inHeight) * inWidth);
            }
        } else {
            // Reversing bytes in a chroma row turns U,V into V,U, so convertNv21ToNv12 swaps each
            // pair back to keep NV12.
            for (int row = 0; row < inHeight + halfHeight; row++) {
                final int rowOffset = row * inWidth;
                for (int i = 0; i < inWidth / 2; i++) {
                    final int index0 = rowOffset + i;
                    final int index1 = rowOffset + inWidth - 1 - i;
                    final byte temp = nv12[index0];
                    nv12[index0] = nv12[index1];
                    nv12[index1] = temp;
                }
            }
            convertNv21ToNv12(nv12, inWidth, inHeight);
        }
        return nv12;
    }

    private static void swapRow(byte[] imageData, int width, int rowOffsetN, int rowOffsetM) {
        for (int i = 0; i < width; ++i) {
            int indexN = rowOffsetN + i;
            int indexM = rowOffsetM + i;
            byte temp = imageData[indexN];
            imageData[indexN] = imageData[indexM];
            imageData[indexM] = temp;
        }
    }
}
